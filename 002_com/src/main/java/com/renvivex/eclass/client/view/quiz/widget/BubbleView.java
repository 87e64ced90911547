/*
 * Draws a bubble animation whose state and drawing live in a BubbleAnimController created with
 * this view; the view only forwards start, stop and each draw to it.
 */
package com.renvivex.eclass.client.view.quiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.renvivex.eclass.client.controller.anim.BubbleAnimController;
import com.renvivex.eclass.client.controller.anim.QuizAnimBaseController;

public class BubbleView extends View {


    private QuizAnimBaseController animController;

    public BubbleView(Context context) {
        this(context, null);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Init the view.
     */
    private void initView() {
        animController = new BubbleAnimController(this);
        animController.init(getContext());
    }

    public void start() {
        animController.start();
    }

    public void stop() {
        animController.stop();
    }

    /**
     * Pauses the controller for the duration of drawPieces and resumes it afterwards; what pausing
     * does is decided by the controller.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        animController.setPaused(true);
        animController.drawPieces(canvas);
        animController.setPaused(false);
    }
}
