/*
 * A ProgressBar that draws a filled circle with a percentage centred in it, using its own progress
 * and max fields rather than the inherited ones. Colours, text size and max come from styled
 * attributes. setProgress clamps and stores the value and then posts a redraw, and onDraw reads
 * that value back.
 */
package com.lantara.xizhi_homework.xizhiview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.lantara.xizhi_homework.R;

public class XiZhiHWNumberProgressBar extends ProgressBar {

    private int progress;//进度 最小为0 最大为max
    private float textSize;//文字的大小
    private int textColor;//文字的颜色
    private int circleColor;
    private int max;//最大进度
    private Paint paint = new Paint();//画笔

    public XiZhiHWNumberProgressBar(Context context) {
        this(context, null);
    }

    public XiZhiHWNumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XiZhiHWNumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.XiZhiHWNumberProgressBar);

        textColor = typedArray.getColor(R.styleable.XiZhiHWNumberProgressBar_XiZhiHWNumberProgressBarTextColor, 0xFFFFFFFF);

        textSize = typedArray.getDimension(R.styleable.XiZhiHWNumberProgressBar_XiZhiHWNumberProgressBarTextSize, 15);

        max = typedArray.getInteger(R.styleable.XiZhiHWNumberProgressBar_XiZhiHWNumberProgressBarMax, 100);

        circleColor = typedArray.getColor(R.styleable.XiZhiHWNumberProgressBar_XiZhiHWNumberProgressBarCircleColor, 0xFF888888);

        typedArray.recycle();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The centre is (w/2, w/2), so the drawing sits in the middle only when the view is as
        // tall as it is wide; the halving is integer division.
        float x = getWidth() / 2;//圆心的x坐标:使用getWidth才是容器的宽度

        super.onDraw(canvas);

        //绘制整个圆圈
        paint.setStrokeWidth(0);
        paint.setColor(circleColor);
        // The radius works out to x * 96 / 131, so a 262 px wide view gives x = 131 and a radius
        // of 96.
        canvas.drawCircle(x, x, x - x / 131 * 35, paint);

        //设置字体 以及字体的一些样式
        paint.setColor(textColor);
        paint.setTextSize(textSize);//这个时候paint才能获取到字体的宽高
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // The percentage is truncated, so a progress of 2 out of a max of 3 shows 66%.
        int percent = (int) (((float) progress / (float) max) * 100);  //中间的进度百分比
        float measureText = paint.measureText(percent + "%");   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间
        // Adding half the text size to the baseline roughly centres the digits vertically.
        canvas.drawText(percent + "%", x - measureText / 2, x + textSize / 2, paint); //画出进度百分比
    }

    /**
     * 让进度条进入线程安全的状态，通过监听progress变化进行重绘
     * 使用synchronized关键字保证线程安全
     * 每次更新完进度条都要调用invalidate()
     */
    @Override
    public synchronized void setProgress(int progress) {

        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are clamped, so 150 with a max of 100 stores 100, while negative values
        // throw instead.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            // postInvalidate schedules onDraw on the UI thread, so this setter can be called from
            // a worker thread.
            postInvalidate();  //在非UI线程中刷新进度条
        }

    }
}
