/*
 * Draws a TextView title with a thin horizontal line on each side of the text, each line kept
 * dividerMargin away from the text. Lines appear only after setShowDivider(true), since the flag
 * starts false.
 */
package com.renvivex.eclass.client.view.quiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvivex.eclass.client.R;

public class DividerTitleView extends TextView {

    private Paint paint;
    private int dividerMargin;
    private boolean showDivider;

    public DividerTitleView(Context context) {
        this(context, null);
    }

    public DividerTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DividerTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Alpha is set after the color, so it replaces the color's own alpha, and the 2-pixel stroke
     * is drawn at low opacity.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.secondary_text_color));
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(25);
        dividerMargin = getResources().getDimensionPixelSize(R.dimen.quiz_result_name_list_divider_margin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showDivider) return;
        if (getWidth() == 0) return;
        int centerY = getHeight() / 2;
        // leftBorder is where centered text would start. Example: width 300, text width 100 and
        // margin 10 give leftBorder 100, a left line from 0 to 90 and a right line from 210 to
        // 300, both at half height.
        int leftBorder = (int) ((getWidth() - getPaint().measureText(getText().toString())) / 2);
        canvas.drawLine(0, centerY, leftBorder - dividerMargin, centerY, paint);
        canvas.drawLine(getWidth() - leftBorder + dividerMargin, centerY, getWidth(), centerY, paint);
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }
}
