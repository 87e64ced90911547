/*
 * Configures the base piece animation for a falling shower: one of ten bitmaps starts at the top
 * edge every 200 ms with a fixed alpha of 200, turns 8 degrees per frame and never fades.
 */
package com.renvivex.eclass.client.controller.anim;

import android.view.View;

import com.renvivex.eclass.client.R;

public class ResultSuccessBannerController extends QuizAnimBaseController {

    private static final int[] bannerImages = new int[]{
            R.mipmap.success_pieces_1, R.mipmap.success_pieces_2, R.mipmap.success_pieces_3,
            R.mipmap.success_pieces_4, R.mipmap.success_pieces_5, R.mipmap.success_pieces_6,
            R.mipmap.success_pieces_7, R.mipmap.success_pieces_8, R.mipmap.success_pieces_9,
            R.mipmap.success_pieces_10
    };

    public ResultSuccessBannerController(View view) {
        super(view);
    }

    @Override
    protected int[] getImageIds() {
        return bannerImages;
    }

    @Override
    protected int getRandomSpeed() {
        // Negative because the base subtracts speed from y: at -4 a piece goes down 4 pixels per
        // frame and leaves a 600-pixel view at y 604, after 151 frames, about 4.5 s.
        return -(3 + random.nextInt(3));
    }

    @Override
    protected int getStartY() {
        return 0;
    }

    @Override
    protected int getRandomAlpha() {
        return 200;
    }

    @Override
    protected int getRotationSpeed() {
        return 8;
    }

    @Override
    protected boolean isFading() {
        return false;
    }

    @Override
    protected int getSpawnDelay() {
        return 200;
    }
}
