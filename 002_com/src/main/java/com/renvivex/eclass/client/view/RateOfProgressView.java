/*
 * Draws a circular progress ring behind the TextView's own text. updateProgress stores a
 * percentage and redraws the view. onDraw paints a full background circle, then a theme-coloured
 * arc that starts at the top and sweeps clockwise in proportion to the percentage.
 */
package com.renvivex.eclass.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvivex.eclass.client.R;

/**
 * 进度条
 */
public class RateOfProgressView extends TextView {

    private Paint paint;
    private RectF arcRect = new RectF();
    private int strokeWidth;
    /**
     * Percentage from updateProgress; 100 sweeps the full circle.
     */
    private int progress;

    public RateOfProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public RateOfProgressView(Context context) {
        this(context, null, 0);
    }

    public RateOfProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.rate_of_progress_view_end_color));
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.rate_of_progress_stroke_width);
        paint.setStrokeWidth(strokeWidth);
    }

    /** The dialog's progress callback: the percentage drawn by the arc. */
    public void updateProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The rectangle is set only on the first draw after it has a width.
        if (arcRect.width()==0f){
            // Inset by half the stroke width so the stroke stays inside the view; with a stroke of
            // 8 on a 100x100 view, the rectangle is 4 to 96 on each axis.
            arcRect.set(strokeWidth/2, strokeWidth/2, getWidth()-strokeWidth/2, getHeight()-strokeWidth/2);
        }
        paint.setColor(getResources().getColor(R.color.rate_of_progress_progress_bg_color));
        canvas.drawArc(arcRect, 0f, 360, false, paint);

        paint.setColor(getResources().getColor(R.color.main_theme_color));
        // Integer maths is used, so a progress of 25 gives 90 degrees and 33 gives 11880/100 = 118
        // degrees; -90 starts the arc at the top.
        canvas.drawArc(arcRect, -90f, progress*360/100, false, paint);
    }
}
