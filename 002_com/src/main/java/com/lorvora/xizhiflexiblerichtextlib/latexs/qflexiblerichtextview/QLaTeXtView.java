/*
 * Shows text with LaTeX formulas drawn as bitmap image spans and inner images attached by a
 * helper, and paints a horizontal scroll-bar bitmap in the foreground that fades with touch.
 * setTextWithFormula spans the formulas and images onto the builder and then sets the text. When
 * no line records exist, it posts a task that walks the laid-out lines, records each line's
 * character range and height (only when index sections exist), and computes how far the widest
 * line overflows the inner width. onMeasure supplies the width behind that overflow and the bar's
 * travel range, onTouchEvent moves the bar inside those ranges and drives the fade animators, and
 * onDrawForeground paints it with the animated alpha. Once line records exist, later calls render
 * each formula with the height of the line that holds it.
 */
package com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lorvora.xizhiflexiblerichtextlib.bean.IndexSectionBean;
import org.scilab.forge.jlatexmath.core.AjLatexMath;
import org.scilab.forge.jlatexmath.core.Insets;
import org.scilab.forge.jlatexmath.core.TeXFormula;
import org.scilab.forge.jlatexmath.core.TeXIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QLaTeXtView extends AppCompatTextView implements LatexScrollChangeListener, ScrollBarAnimation {

    /**
     * Together with a positive overflow, this decides whether the bar is moved and drawn at all.
     */
    protected boolean isScrollHorizontally = true;

    /**
     * paddingLeft and paddingRight are taken off the measured width for both the overflow and the
     * bar's travel range, and paddingLeft is also the bar's leftmost x.
     */
    protected float paddingLeft;
    protected float paddingTop;
    protected float paddingRight;
    protected float paddingBottom;
    protected float paddingStart;
    protected float paddingEnd;
    protected float padding;

    /**
     * Pixels by which the widest laid-out line exceeds the inner width, or 0 when the text fits;
     * it is the upper bound of scrollBarInnerPositionX.
     */
    private float availableHorizontalDistance;
    /**
     * Pixels the bar can travel, set in onMeasure as width minus left and right padding minus bar
     * width.
     */
    private float deltaHorizontalDistance;

    //在坐标系上刻度尺显示的位置
    protected float scrollBarPositionX;
    /**
     * Pixel size of the bar bitmap; the width also shortens the travel range.
     */
    protected int scrollBarHeight;
    protected int scrollBarWidth;
    /**
     * Second offset of the bar, moved by the raw finger distance and kept in [0,
     * availableHorizontalDistance]; it is added to scrollBarPositionX when drawing.
     */
    protected float scrollBarInnerPositionX;
    /**
     * Drawable resource rendered into scrollBarBitmap on the first draw that needs the bar.
     */
    protected int scrollBarRes;
    /**
     * Cached bar image; once built it is reused, so changes to scrollBarRes or tintColor after the
     * first draw do not show until this is set back to null.
     */
    protected Bitmap scrollBarBitmap;
    protected int tintColor;
    private Paint paint = new Paint();
    /**
     * Bar opacity from 0 to 1, starting at 0 so the bar stays invisible until a touch fades it in.
     */
    private float alpha = 0;

    /**
     * Reused on every draw to read the canvas clip bounds without allocating.
     */
    private Rect rect = new Rect();
    private Matrix matrix;

    /**
     * Click listeners by id, handed to the inner-image helper for every image it resolves.
     */
    private Map<Integer, View.OnClickListener> mInnerImageOnClickListenerMap = new HashMap<>();

    /**
     * mMoveX is the last x already applied to the bar; it is reset on down and after each update
     * so each move applies only the new distance.
     */
    private float mTouchX;
    private float mMoveX;

    /**
     * Bar pixels per finger pixel, travel range divided by overflow: with 300 px of travel and 600
     * px of overflow it is 0.5, so a 10 px drag shifts the bar 5 px.
     */
    private float scale;

    private int mMeasureWidth;

    /**
     * Posted so it runs after the new text has been laid out; clearing first keeps a repeated
     * measure from appending a second set of line records.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            clearQLayoutLineBeanList();
            measureQLaTeXtView();
        }
    };

    public float getScrollBarInnerPositionX() {
        return scrollBarInnerPositionX;
    }

    public void setScrollBarInnerPositionX(float scrollBarInnerPositionX) {
        // Clamps into [0, availableHorizontalDistance]: with an overflow of 120, an input of 150
        // becomes 120 and -5 becomes 0.
        if (scrollBarInnerPositionX < 0) {
            this.scrollBarInnerPositionX = 0;
        } else if (scrollBarInnerPositionX > availableHorizontalDistance) {
            this.scrollBarInnerPositionX = availableHorizontalDistance;
        } else {
            this.scrollBarInnerPositionX = scrollBarInnerPositionX;
        }
    }

    public float getScrollBarPositionX() {
        return scrollBarPositionX;
    }

    public void setScrollBarPositionX(float scrollBarPositionX) {
        // Clamps into [paddingLeft, paddingLeft + deltaHorizontalDistance]: with paddingLeft 16
        // and travel 284, the bar's x stays within 16..300.
        if (scrollBarPositionX < paddingLeft) {
            this.scrollBarPositionX = paddingLeft;
        } else if (scrollBarPositionX > paddingLeft + deltaHorizontalDistance) {
            this.scrollBarPositionX = paddingLeft + deltaHorizontalDistance;
        } else {
            this.scrollBarPositionX = scrollBarPositionX;
        }
    }


    /**
     * One record per layout line with its start and end character offsets and its height; when
     * non-empty it switches formula rendering to the line-height-aware bitmap.
     */
    protected List<QLayoutLineBean> qLayoutLineBeanList = new ArrayList<>();

    /**
     * Only whether this list is empty is read here, and that gates line recording and the render
     * callback.
     */
    protected List<IndexSectionBean> indexSectionBeanList = new ArrayList<>();


    public QLaTeXtView(Context context) {
        super(context);
        // Each constructor creates the matrix that positions the bar on every draw.
        matrix = new Matrix();
    }

    public QLaTeXtView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
    }

    public QLaTeXtView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        matrix = new Matrix();
    }


    public void setTextWithFormula(QTextWithFormula formula) {
        List<QTextWithFormula.Formula> formulas = formula.getFormulas();
        List<QInnerImageBean> innerImageBeans = formula.getInnerImageBeans();

        // Formulas and images are spanned onto the builder before setText so the spans are present
        // when the text is laid out.
        processFormulas(formulas, formula);
        processInnerImage(innerImageBeans, formula);

        setText(formula);

        // The measure task is posted only while there are no line records; with index sections
        // present, one measure fills the records and later calls skip re-measuring.
        if (this.qLayoutLineBeanList != null && this.qLayoutLineBeanList.size() == 0 && runnable != null) {
            post(runnable);
        }
    }

    public void addOnInnerImageViewClickListener(int id, View.OnClickListener onClickListener) {
        // A second registration under the same id replaces the first listener.
        mInnerImageOnClickListenerMap.put(id, onClickListener);
    }

    private void processInnerImage(List<QInnerImageBean> innerImageBeans, SpannableStringBuilder stringBuilder) {
        for (QInnerImageBean innerImageBean : innerImageBeans) {
            // Each image bean is resolved by the helper against the same builder, with this view
            // and the listener map.
            InnerImageHelperKt.resolveInnerImageSpan(getContext(), QLaTeXtView.this,
                    stringBuilder, innerImageBean, mInnerImageOnClickListenerMap);
        }
    }


    /**
     * Each formula is parsed, rendered to a bitmap and set as a centered image span over [start,
     * end); an exception inside the try is only logged, and that formula's characters get no image
     * span.
     */
    private void processFormulas(List<QTextWithFormula.Formula> formulas, SpannableStringBuilder stringBuilder) {
        for (QTextWithFormula.Formula formula : formulas) {
            TeXFormula partialTeXFormula = TeXFormula.getPartialTeXFormula(formula.content);
            try {
                Bitmap b;
                // Line records exist only after a measure with index sections, so the first pass
                // uses the plain bitmap sized to the icon itself.
                if (qLayoutLineBeanList != null && qLayoutLineBeanList.size() > 0) {
                    b = getBitmap(partialTeXFormula, formula);
                } else {
                    b = getBitmap(partialTeXFormula, formula.getTintColor(), formula.getBackgroundColor());
                }
                QCenteredImageSpan characterStyle = new QCenteredImageSpan(getContext(), b);
                stringBuilder.setSpan(characterStyle, formula.start, formula.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                Log.i("LatexException", "formula error message: " + e.getMessage());
            }
        }
    }

    //有分段时才高亮
    private boolean needHighlight() {
        return indexSectionBeanList != null && indexSectionBeanList.size() > 0;
    }

    /**
     * 恢复到初始状态
     */
    public void clearQLayoutLineBeanList() {
        if (qLayoutLineBeanList != null) {
            qLayoutLineBeanList.clear();
        }
    }


    /**
     * The end offset of each line becomes the start of the next, so the records tile the text with
     * no gaps, while the largest line right edge is kept as the content width.
     */
    private void measureQLaTeXtView() {
        int lineCount = getLineCount();

        int start = 0;
        Rect lineBounds = new Rect();

        int w = 0;
        Layout layout = getLayout();
        for (int i = 0; i < lineCount; i++) {
            layout.getLineBounds(i, lineBounds);
            int end = layout.getLineEnd(i);
            if (needHighlight()) {
                qLayoutLineBeanList.add(new QLayoutLineBean(start, end, lineBounds.height()));
            }
            start = end;
            int right = (int) layout.getLineRight(i);
            if (right > w) {
                w = right;
            }
        }
        int delta = (int) (w - (mMeasureWidth - paddingLeft - paddingRight));
        availableHorizontalDistance = delta > 0 ? delta : 0;
        // scale is updated only when there is overflow, which keeps the division off a zero
        // denominator; otherwise it keeps its previous value.
        if (delta > 0) {
            scale = deltaHorizontalDistance / availableHorizontalDistance;
        }
        // Runs after the records and the overflow are set, so the listener sees the finished
        // measure.
        adjustHighlight();
    }

    private void adjustHighlight() {
        if (needHighlight()) {
            if (onQLaTeXtViewRenderListener != null) {
                onQLaTeXtViewRenderListener.onQLaTeXtViewRender();
            }
        }
    }

    /**
     * 是否需要滚动条
     *
     * @return true，需要显示滚动条，false，无需显示滚动条
     */
    private boolean needScrollBar() {
        return isScrollHorizontally && availableHorizontalDistance > 0;
    }

    /**
     * 获取滚动条Bitmap
     *
     * @param resId 滚动条资源id
     * @return 滚动条Bitmap
     */
    protected Bitmap getScrollBarBitmap(int resId) {
        // Draws the drawable stretched to the bar's width and height into a new ARGB_4444 bitmap.
        int scrollBarWidth = this.scrollBarWidth;
        int scrollBarHeight = this.scrollBarHeight;

        Drawable d = getContext().getResources().getDrawable(resId);
        Bitmap bitmap = Bitmap.createBitmap(scrollBarWidth, scrollBarHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bitmap;
    }

    /**
     * 重点色彩处理
     *
     * @param sourceImg 原始bitmap
     * @param color     颜色
     * @return 转色后的bitmap
     */
    protected Bitmap tintBitmap(Bitmap sourceImg, int color) {
        // SRC_IN keeps the source's alpha and replaces its color with the given one, so the bar's
        // shape stays and only its color changes; a null source gives null.
        if (sourceImg == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(sourceImg.getWidth(), sourceImg.getHeight(), sourceImg.getConfig());
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceImg, 0, 0, paint);
        return result;
    }


    //重新生成bitmap
    private Bitmap getBitmap(TeXFormula texFormula, QTextWithFormula.Formula formula) {
        // Renders a formula as tall as the line that holds it, centred on a background-filled
        // placeholder.
        int lineLength = qLayoutLineBeanList.size();

        Paint paint = this.getPaint();
        float textSize = paint.getTextSize();
        // Divides the pixel text size by the paint's density for the TeX size, e.g. 42 px at
        // density 3 gives 14.
        float textSizeScale = textSize / ((TextPaint) paint).density;

        //设置颜色
        texFormula.setColor(formula.getTintColor());
        texFormula.setBackground(formula.getBackgroundColor());

        //最大宽度
        TeXIcon teXIcon = texFormula.new TeXIconBuilder()
                .setStyle(0)
                .setSize(textSizeScale)
                .setWidth(9, textSizeScale, 0)
                .setIsMaxWidth(true)
                .setInterLineSpacing(9, AjLatexMath.getLeading(textSizeScale))
                .build();
        // Insets of 5 on every side are set before the icon's width and height are read for the
        // bitmaps.
        Insets insets = new Insets(5, 5, 5, 5);
        teXIcon.setInsets(insets);

        float lineHeight = 0;
        // Keeps the height of the last record whose range fully contains [start, end); if none
        // does, such as a formula spanning two lines, lineHeight stays 0 and the placeholder is
        // only insets.top (5) tall.
        for (int i = 0; i < lineLength; i++) {
            QLayoutLineBean qLayoutLineBean = qLayoutLineBeanList.get(i);
            if (formula.start < qLayoutLineBean.getLineStartIndex()) {
                continue;
            }
            if (formula.end > qLayoutLineBean.getLineEndIndex()) {
                continue;
            }
            lineHeight = qLayoutLineBean.getLineHeight();
        }

        // The placeholder has the icon's width and the line height plus the top inset, and is
        // filled with the formula's background color.
        Bitmap placeHoldBitmap = Bitmap.createBitmap(teXIcon.getIconWidth(), (int)(lineHeight + insets.top), Bitmap.Config.ARGB_4444);
        Canvas canvasPlaceHolder = new Canvas(placeHoldBitmap);
        canvasPlaceHolder.drawColor(formula.getBackgroundColor());

        //真实图片
        Bitmap trueIconBitmap = Bitmap.createBitmap(teXIcon.getIconWidth(), teXIcon.getIconHeight(), Bitmap.Config.ARGB_4444);
        Canvas trueIconCanvas = new Canvas(trueIconBitmap);
        teXIcon.paintIcon(trueIconCanvas, 0, 0);

        return addBackgroundOverPlaceHolderUseIcon(placeHoldBitmap, trueIconBitmap);
    }

    /**
     * Centres the icon on the placeholder and returns the placeholder with the icon drawn in.
     */
    private Bitmap addBackgroundOverPlaceHolderUseIcon(Bitmap placeHoldBitmap, Bitmap trueIconBitmap) {
        Bitmap bitmapTemp;
        if (!placeHoldBitmap.isMutable()) {
            // A Canvas needs a mutable bitmap, so an immutable placeholder is first copied as
            // mutable ARGB_8888.
            bitmapTemp = placeHoldBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            bitmapTemp = placeHoldBitmap;
        }

        Paint paint = new Paint();
        Canvas canvas = new Canvas(bitmapTemp);
        int layerId = canvas.saveLayer(0, 0, bitmapTemp.getWidth(), bitmapTemp.getHeight(), null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        // E.g. a 100x60 placeholder and an 80x40 icon give an offset of (10, 10); an icon taller
        // than the placeholder gets a negative top and is cut off at the edges.
        int leftTemp = (bitmapTemp.getWidth() - trueIconBitmap.getWidth()) / 2;
        int topTemp = (bitmapTemp.getHeight() - trueIconBitmap.getHeight()) / 2;
        canvas.drawBitmap(trueIconBitmap, leftTemp, topTemp, paint);

        // Restoring to the saved layer count composites the layer back into bitmapTemp before it
        // is returned.
        canvas.restoreToCount(layerId);
        return bitmapTemp;
    }

    /**
     * Renders a formula on a bitmap of exactly the icon's size, filled with the background color
     * before the icon is painted over it.
     */
    private Bitmap getBitmap(TeXFormula texFormula, int tintColor, int backgroundColor) {
        Paint paint = this.getPaint();

        float textSize = paint.getTextSize();
        float textSizeScale = textSize / ((TextPaint) paint).density;

        //设置颜色
        texFormula.setColor(tintColor);
        texFormula.setBackground(backgroundColor);

        //最大宽度
        TeXIcon teXIcon = texFormula.new TeXIconBuilder()
                .setStyle(0)
                .setSize(textSizeScale)
                .setWidth(9, textSizeScale, 0)
                .setIsMaxWidth(true)
                .setInterLineSpacing(9, AjLatexMath.getLeading(textSizeScale))
                .build();
        Insets insets = new Insets(5, 5, 5, 5);
        teXIcon.setInsets(insets);

        Bitmap bitmap = Bitmap.createBitmap(teXIcon.getIconWidth(), teXIcon.getIconHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        teXIcon.paintIcon(canvas, 0, 0);
        return bitmap;
    }


    /**
     * Notified after a measure, only when index sections exist.
     */
    private OnQLaTeXtViewRenderListener onQLaTeXtViewRenderListener;

    public OnQLaTeXtViewRenderListener getOnQLaTeXtViewRenderListener() {
        return onQLaTeXtViewRenderListener;
    }

    public void setOnQLaTeXtViewRenderListener(OnQLaTeXtViewRenderListener onQLaTeXtViewRenderListener) {
        this.onQLaTeXtViewRenderListener = onQLaTeXtViewRenderListener;
    }

    /**
     * Called after the line records and overflow have been computed.
     */
    public interface OnQLaTeXtViewRenderListener {
        void onQLaTeXtViewRender();
    }

    /**
     * Built lazily on first use and then reused for every later fade.
     */
    private ValueAnimator fadeInValueAnimator;
    private ValueAnimator fadeOutValueAnimator;

    @Override
    public void onStartScroll() {
        this.stopAnimation();
        this.startFadeInAnimation();
    }

    @Override
    public void onStopScroll() {
        this.stopAnimation();
        this.startFadeOutAnimation();
    }

    @Override
    public void onScroll() {
        this.stopAnimation();
        this.showScrollBarAlways();
    }

    @Override
    public void startFadeInAnimation() {
        if (this.fadeInValueAnimator == null) {
            PropertyValuesHolder alphaPVH = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
            this.fadeInValueAnimator = ValueAnimator.ofPropertyValuesHolder(alphaPVH);
            this.fadeInValueAnimator.setDuration(800);
            this.fadeInValueAnimator.setInterpolator(new LinearInterpolator());
            this.fadeInValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    QLaTeXtView.this.alpha = (float) animation.getAnimatedValue("alpha");
                    QLaTeXtView.this.invalidate();
                }
            });
            this.fadeInValueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    QLaTeXtView.this.alpha = 1.0f;
                    QLaTeXtView.this.invalidate();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        if (this.fadeInValueAnimator != null) {
            this.fadeInValueAnimator.start();
        }
    }

    @Override
    public void startFadeOutAnimation() {
        if (this.fadeOutValueAnimator == null) {
            PropertyValuesHolder alphaPVH = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
            this.fadeOutValueAnimator = ValueAnimator.ofPropertyValuesHolder(alphaPVH);
            this.fadeOutValueAnimator.setDuration(1000);
            this.fadeOutValueAnimator.setInterpolator(new LinearInterpolator());
            this.fadeOutValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    QLaTeXtView.this.alpha = (float) animation.getAnimatedValue("alpha");
                    QLaTeXtView.this.invalidate();
                }
            });
            this.fadeOutValueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    QLaTeXtView.this.alpha = 0.0f;
                    QLaTeXtView.this.invalidate();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        if (this.fadeOutValueAnimator != null) {
            this.fadeOutValueAnimator.start();
        }
    }

    @Override
    public void stopAnimation() {
        if (this.fadeOutValueAnimator != null) {
            this.fadeOutValueAnimator.cancel();
        }

        if (this.fadeInValueAnimator != null) {
            this.fadeInValueAnimator.cancel();
        }
    }

    @Override
    public void showScrollBarAlways() {
        this.alpha = 1.0f;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the size from the width spec rather than the measured width: e.g. 720 px, padding
        // 16 on each side and a bar 80 px wide give 608 px of travel.
        mMeasureWidth = MeasureSpec.getSize(widthMeasureSpec);
        deltaHorizontalDistance = mMeasureWidth - paddingLeft - paddingRight - scrollBarWidth;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mTouchX = (int) event.getX();
                mMoveX = mTouchX;
                onStartScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                onStopScroll();
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_CANCEL:
                onStopScroll();
                return super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);
        }

        // Down also reaches this block, with a delta of 0, so onScroll there cancels the fade-in
        // just started and sets alpha to 1 at once.
        if (needScrollBar()) {
            // A drag to the left moves the bar right: with scale 0.5 and a 20 px move left,
            // scrollBarPositionX grows by 10 and scrollBarInnerPositionX by 20, each then clamped.
            float delta = event.getX() - mMoveX;
            //横向移动距离
            delta = delta * scale;
            float targetPositionX = getScrollBarPositionX() - delta;
            setScrollBarInnerPositionX(getScrollBarInnerPositionX() - event.getX() + mMoveX);
            setScrollBarPositionX(targetPositionX);
            // Stores the x just applied, so the next move event only adds the new distance.
            mMoveX = (int) event.getX();
            onScroll();
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        if (needScrollBar()) {
            canvas.getClipBounds(rect);
            matrix.reset();
            matrix.postTranslate(getScrollBarPositionX() + getScrollBarInnerPositionX(), rect.bottom - scrollBarHeight);
            this.paint.setAlpha((int) (this.alpha * 255.0F));
            if (scrollBarBitmap == null) {
                // On the first draw the bar is rendered from its resource and cropped at full
                // size, then cached; tinting is skipped when tintColor equals the constant treated
                // as the default.
                scrollBarBitmap = Bitmap.createBitmap(getScrollBarBitmap(scrollBarRes),
                        0,
                        0,
                        scrollBarWidth,
                        scrollBarHeight);
                //默认颜色无需着色
                if (tintColor != 0x4A4A4A) {
                    scrollBarBitmap = tintBitmap(scrollBarBitmap, tintColor);
                }
            }
            canvas.drawBitmap(scrollBarBitmap, matrix, paint);
        }
    }
}
