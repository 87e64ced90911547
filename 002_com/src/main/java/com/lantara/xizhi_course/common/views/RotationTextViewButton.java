/*
 * Lays out a horizontal button made of a text label followed by an image that spins without end.
 * initView reads the styled XML attributes once, builds both children and starts the rotation at
 * once. The public setters later change the label, its colour or the background. A listener on the
 * animation records whether it has ended, and restartAnimation relies on that flag, so a restart
 * only happens once the animation has ended, for example through cancelAnimation.
 */
package com.lantara.xizhi_course.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantara.xizhi_course.R;
import com.lantara.xizhi_course.amins.ZRotationAnimation;

/*
 * 自定义包含旋转动画图片的按钮控件
 */

public class RotationTextViewButton extends LinearLayout{

    private ImageView imageView;
    private int backgroundColor;
    private int rotationResId;
    private int rotationCycle;
    private int textColor;
    private String text;  //按钮文本
    private float textSize;
    private int gravity;
    private boolean textBold;
    private float rotationViewWidth;
    private float rotationViewHeight;
    private float divider;
    private TextView textView;
    private ZRotationAnimation zRotationAnimation;
    /**
     * Written only by the animation listener: false on start, true once onAnimationEnd fires.
     */
    private boolean isRotationAnimationFinished = false;

    public RotationTextViewButton(Context context) {
        this(context, null);
    }

    /**
     * Every constructor builds the child views. Later setters use textView, so
     * it must exist before they are called.
     */
    public RotationTextViewButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    public RotationTextViewButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(final Context context, AttributeSet attrs){
        // Without attrs no styled values are read, so the fields keep their Java defaults of zero,
        // false and null.
        if(attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RotationTextViewButton);
            backgroundColor = typedArray.getInt(R.styleable.RotationTextViewButton_rotationButtonBackgroundColor, 0xffffff);
            rotationResId = typedArray.getResourceId(R.styleable.RotationTextViewButton_rotationImgResourceId, R.drawable.xizhi_topic_icon_tri_jiexi);
            rotationCycle = typedArray.getInt(R.styleable.RotationTextViewButton_rotationCycle, 3000);
            text = typedArray.getString(R.styleable.RotationTextViewButton_textViewText);
            textBold = typedArray.getBoolean(R.styleable.RotationTextViewButton_textBold,true);
            textColor = typedArray.getInt(R.styleable.RotationTextViewButton_textViewTextColor, 0xff3b4664);
            textSize = typedArray.getFloat(R.styleable.RotationTextViewButton_textViewTextSize, 16.f);
            gravity = typedArray.getInt(R.styleable.RotationTextViewButton_textViewGravity,Gravity.CENTER);
            // Dimension fallbacks are dp converted to pixels by dp2px, so 16dp becomes 32 pixels
            // at a density of 2.0.
            rotationViewWidth = typedArray.getDimension(R.styleable.RotationTextViewButton_rotationViewWidth, dp2px(context,16));
            rotationViewHeight = typedArray.getDimension(R.styleable.RotationTextViewButton_rotationViewHeight, dp2px(context,10));
            divider = typedArray.getDimension(R.styleable.RotationTextViewButton_rotationViewDivider, dp2px(context,9));
            // recycle hands the TypedArray back to the system, so no reads may follow it.
            typedArray.recycle();
        }
        setBackgroundColor(backgroundColor);

        LinearLayout.LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The right margin is the gap between the label and the spinning image.
        textViewParams.setMargins(0,0,(int)divider,0);
        textView = new TextView(context);
        // Null or empty text leaves the label blank.
        if(!"".equals(text) && text != null){
            textView.setText(text);
        }
        if(textBold){
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        textView.setTextColor(textColor);
        // textSize is taken as sp, so the default of 16 means 16 scaled pixels, not raw pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        textView.setGravity(gravity);
        addView(textView,textViewParams);

        //TextView文本右边的旋转图片
        imageView = new ImageView(context);
        imageView.setImageResource(rotationResId);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
                (int)rotationViewWidth,(int)rotationViewHeight);
        // The pivot is the image's centre, half its width and half its height in pixels, so the
        // image turns in place from 0 to 360 degrees.
        zRotationAnimation = new ZRotationAnimation(rotationViewWidth * 0.5f,
                rotationViewHeight * 0.5f,0,360);
        // One full turn takes rotationCycle milliseconds (3000 by default). RESTART with INFINITE
        // repeats and a linear interpolator give an even spin that never ends on its own.
        zRotationAnimation.setDuration(rotationCycle);
        zRotationAnimation.setRepeatMode(Animation.RESTART);
        zRotationAnimation.setRepeatCount(Animation.INFINITE);
        zRotationAnimation.setInterpolator(new LinearInterpolator());

        zRotationAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isRotationAnimationFinished = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isRotationAnimationFinished = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageView.startAnimation(zRotationAnimation);
        addView(imageView,imageViewParams);
    }

    public boolean isAnimationFinished(){
        return isRotationAnimationFinished;
    }

    //取消动画效果
    public void cancelAnimation(){
        if(zRotationAnimation == null){
            return;
        }
        zRotationAnimation.cancel();
    }

    //重新开启动画效果
    public void restartAnimation() {
        if(imageView == null){
            return;
        }
        // Because the repeat count is infinite, this branch only runs after the listener has seen
        // an end, such as one that follows cancelAnimation.
        if(isAnimationFinished()){
            imageView.startAnimation(zRotationAnimation);
        }
    }

    /*
     * 设置按钮背景颜色
     */
    public void setButtonBackgroundColor(int buttonBackgroundColor){
        this.backgroundColor = buttonBackgroundColor;
        setBackgroundColor(buttonBackgroundColor);
    }

    /*
     * 设置按钮文本颜色
     */
    public void setButtonTextColor(int buttonTextColor){
        this.textColor = buttonTextColor;
        textView.setTextColor(buttonTextColor);
    }

    /*
     * 设置按钮文本
     */
    public void setButtonText(CharSequence text){
        // Keeps the stored field in step with the label; a null text is stored as null.
        this.text = text == null ? null : text.toString();
        textView.setText(text);
    }

    /*
     * 设置转动视图的宽
     */
    public void setRotationViewWidth(float width){
        this.rotationViewWidth = width;
    }

    /*
     * 设置转动视图的高
     */
    public void setRotationViewHeight(float height){
        this.rotationViewHeight = height;
    }

    /**
     * Converts dp to whole pixels, rounding to the nearest by adding 0.5 before the cast. 16dp at
     * a density of 1.5 gives 24 + 0.5 = 24.5, which truncates to 24.
     */
    public static int dp2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }


}
