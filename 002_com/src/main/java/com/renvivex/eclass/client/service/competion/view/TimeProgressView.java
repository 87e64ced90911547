/*
 * Full-width timer bar whose visible part shrinks from the left as progress goes from 0 to 1.
 * Nine-patch backgrounds are decoded once at construction. onDraw picks yellow, orange or red by
 * progress in the answer state, or green in the result state. It draws that patch into an
 * offscreen layer, then erases the elapsed left part. setProgress redraws at once, while setStatus
 * takes effect on the next draw.
 */
package com.renvivex.eclass.client.service.competion.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.renvivex.eclass.client.R;

import java.math.BigDecimal;

/**
 * @description: 竞赛页面年动态进度条
 */
public class TimeProgressView extends View
{
    enum TimeStatus {
        ANSWER,    // 选择答案时进度条
        RESULT     // 展示结果时进度条
    }

    private float progress;
    /**
     * Only stored and returned; nothing in this view reads it when drawing.
     */
    private float showResultProgress;
    private NinePatch greenPatch;
    private NinePatch yellowPatch;
    private NinePatch orangePatch;
    private NinePatch redPatch;
    /**
     * Sized to the screen width and the bar-height dimension, not to the view's own measured size.
     */
    private RectF barBounds;

    private BigDecimal answerHighThreshold = BigDecimal.valueOf(0.8); // 进度条红色阈值
    private BigDecimal answerLowThreshold = BigDecimal.valueOf(0.2);   // 进度条橙色阈值

    private TimeStatus status = TimeStatus.ANSWER; // 当前竞赛进度状态
    private DisplayMetrics displayMetrics;

    public TimeProgressView(Context context)
    {
        this(context, null);
    }

    public TimeProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        progress = 0;
        loadPatches();
    }

    public boolean isResultStatus() {
        return status == TimeStatus.RESULT;
    }

    public void setShowResultProgress(float showResultProgress) {
        this.showResultProgress = showResultProgress;
    }

    public float getShowResultProgress() {
        return showResultProgress;
    }

    private void loadPatches()
    {
        Bitmap yellowBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.competition_time_bar_yellow_bg);
        Bitmap orangeBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.competition_time_bar_orange_bg);
        Bitmap redBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.competition_time_bar_red_bg);
        Bitmap greenBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.competition_time_bar_green_bg);
        yellowPatch = new NinePatch(yellowBitmap, yellowBitmap.getNinePatchChunk(), null);
        orangePatch = new NinePatch(orangeBitmap, orangeBitmap.getNinePatchChunk(), null);
        redPatch = new NinePatch(redBitmap, redBitmap.getNinePatchChunk(), null);
        greenPatch = new NinePatch(greenBitmap, greenBitmap.getNinePatchChunk(), null);
        displayMetrics = getResources().getDisplayMetrics();
        barBounds = new RectF(0, 0, displayMetrics.widthPixels, getResources().getDimension(R.dimen.competition_time_bar_height));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // 竞赛进度条显示视图宽度：不足屏幕宽度时重新设置为屏幕宽度
        if ((int)barBounds.width() + 1 < displayMetrics.widthPixels)
        {
            barBounds = new RectF(0, 0, displayMetrics.widthPixels, getResources().getDimension(R.dimen.competition_time_bar_height));
        }

        // The layer isolates the bar, so the SRC_IN rectangle below combines only with the patch
        // pixels and not with whatever lies behind the view.
        canvas.saveLayerAlpha(barBounds, 0xff, Canvas.ALL_SAVE_FLAG);

        // BigDecimal.valueOf widens the float to double, so a value such as 0.2f compares as
        // 0.20000000298…, slightly above the 0.2 threshold.
        BigDecimal progressDecimal = BigDecimal.valueOf(progress);
        NinePatch barPatch;
        // Answer-state example: progress 0.1 stays yellow, 0.5 turns orange and 0.9 turns red.
        if (status == TimeStatus.ANSWER) {
            barPatch = yellowPatch;
            // 大于0.2&&小于0.8显示橙色
            if (progressDecimal.compareTo(answerHighThreshold) <= 0 && progressDecimal.compareTo(answerLowThreshold) > 0) {
                barPatch = orangePatch;
            } else if(progressDecimal.compareTo(answerHighThreshold) > 0) {
                barPatch = redPatch;
            }
        } else {
            barPatch = greenPatch;
        }

        barPatch.draw(canvas, barBounds);

        // paint for the 'cutting edge'
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0x00000000);
        // A fully transparent source under SRC_IN leaves transparent pixels wherever it is drawn,
        // so the rectangle erases that part of the bar.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // The erased width is progress times the bar width: at 1080 px and progress 0.25, the left
        // 270 px are cleared and 270..1080 stays visible.
        Rect cuttingEdge = new Rect(0,0, (int)(barBounds.right * progress) , (int)barBounds.bottom);
        canvas.drawRect(cuttingEdge, paint);
   }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setStatus(TimeStatus status) {
        // There is no invalidate here, so the new colour appears only on the next draw, such as
        // the one setProgress triggers.
        this.status = status;
    }
}
