/*
 * Draws a success banner animation whose state lives in a ResultSuccessBannerController, created
 * and initialized in the constructor.
 */
package com.renvivex.eclass.client.view.quiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.renvivex.eclass.client.controller.anim.QuizAnimBaseController;
import com.renvivex.eclass.client.controller.anim.ResultSuccessBannerController;

public class ResultBannerView extends View {

    private QuizAnimBaseController animController;

    public ResultBannerView(Context context) {
        this(context, null);
    }

    public ResultBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResultBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animController = new ResultSuccessBannerController(this);
        animController.init(context);
    }

    /**
     * Each frame pauses the controller, lets it draw its pieces onto the canvas and resumes it;
     * this view makes no start or stop call.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        animController.setPaused(true);
        animController.drawPieces(canvas);
        animController.setPaused(false);
    }
}
