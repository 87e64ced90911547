/*
 * Draws a fixed tip string above a seek bar's thumb that follows the current progress. The
 * constructors funnel into init, which reads the styled attributes and, when the text is
 * non-empty, builds the paint and enlarges the padding so the text fits. onDraw then draws the bar
 * and places the text using that padding and the measured text size. With no text, no paint is
 * made and the bar behaves as a plain AppCompatSeekBar.
 */
package com.lantara.xizhi_common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lantara.xizhi_common.R;

public class ZSeekBarWithTipText extends AppCompatSeekBar {
    /**
     * Half the measured text width. The cast to int happens before halving, so a width of 41.6
     * becomes 41 and then 20; it is used both for padding and to centre the text.
     */
    private int halfTextWidth;
    private float tipTextHeight;
    private Paint paint;
    private int tipTextSize = 16;//字体默认大小
    private int tipTextColor = 0x00FFFFFF;//默认字体颜色
    private int tipTextBottom = 5;//距离滑块字体下边距
    private String tipText;//提示文本

    public ZSeekBarWithTipText(Context context) {
        this(context, null);
    }

    public ZSeekBarWithTipText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ZSeekBarWithTipText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ZSeekBar);
            tipText = typedArray.getString(R.styleable.ZSeekBar_tipText);
            // getDimension returns pixels, so the defaults of 16 and 5 act as raw pixel values
            // when the attributes are absent.
            tipTextSize = (int) typedArray.getDimension(R.styleable.ZSeekBar_tipTextSize, tipTextSize);
            tipTextColor = typedArray.getColor(R.styleable.ZSeekBar_tipTextColor, tipTextColor);
            tipTextBottom = (int) typedArray.getDimension(R.styleable.ZSeekBar_tipTextBottom, tipTextBottom);
            typedArray.recycle();
        }
        if (!TextUtils.isEmpty(tipText)) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(tipTextSize);
            paint.setColor(tipTextColor);
            //动态修改padding,保证padding的宽度足够容纳文字

            //滑块的宽高的一半
            int thumbHeight = getThumb().getIntrinsicHeight() / 2;
            int thumbWidth = getThumb().getIntrinsicWidth() / 2;

            halfTextWidth = (int) paint.measureText(tipText) / 2;
            //文字的高度
            tipTextHeight = paint.descent() - paint.ascent();

            //padding的左右两边
            int paddingWidth = halfTextWidth > thumbWidth ? halfTextWidth : thumbWidth;
            //padding的顶部
            int paddingHeight = (int) (thumbHeight + getPaddingTop() + tipTextHeight + tipTextBottom);

            // Horizontal padding grows by the larger of half the text width and half the thumb
            // width, so text centred over the thumb at either end stays inside the view. Top
            // padding becomes the old top plus half the thumb height, the text height and the
            // bottom gap.
            setPadding(paddingWidth + getPaddingLeft(), paddingHeight, paddingWidth + getPaddingRight(), getPaddingBottom());
        }
    }

    /**
     * Progress maps linearly onto the progress drawable's width: progress 30 of max 100 on a
     * 200-pixel bar gives 60. Left padding is added and half the text width subtracted so the text
     * is centred over that point.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(tipText)) {
            canvas.save();
            Rect bounds = getProgressDrawable().getBounds();
            //进度条的高度
            int progressHeight = bounds.height();
            //进度条的宽度
            int progressWidth = bounds.width();
            //进度条已经设置的进度的宽度
            int len = (getProgress() * progressWidth / getMax());
            //文字x坐标，为进度条已经设置的宽度减去文字宽度的一半，使文字中心对准进度位置
            int leftX = len + getPaddingLeft() - halfTextWidth;
            //文字基线的y坐标
            int startY = (int) (progressHeight + getPaddingTop() - tipTextHeight);
            canvas.drawText(tipText, leftX,startY, paint);
            canvas.restore();
        }
    }

}
