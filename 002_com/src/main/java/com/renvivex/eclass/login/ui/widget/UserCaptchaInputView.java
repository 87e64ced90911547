/*
 * Reuses the login input layout for captcha entry, with a tappable captcha image on the right. The
 * caller supplies the image as a Base64 string. Tapping the image asks the registered listener to
 * fetch a new captcha, and the caller is expected to pass the result back through setCaptchaImage.
 */
package com.renvivex.eclass.login.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvivex.eclass.login.R;

/**
 * <p>
 * [功能描述]：验证码输入框
 */
public class UserCaptchaInputView extends UserLoginInputView implements View.OnClickListener {

    private ImageView captchaImage;

    private IRefreshListener refreshListener;

    public UserCaptchaInputView(Context context) {
        this(context, null, 0);
    }

    public UserCaptchaInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserCaptchaInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    private void setupViews() {
        captchaImage = new ImageView(getContext());
        // Fixed width and height come from dimension resources, and FIT_XY stretches any decoded
        // image to fit them.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.content_captcha_image_width), getResources().getDimensionPixelSize(R.dimen.content_captcha_image_height));
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        captchaImage.setLayoutParams(params);
        addView(captchaImage);
        captchaImage.setBackgroundColor(Color.TRANSPARENT);
        // The view itself handles taps on the image and forwards them to the refresh listener.
        captchaImage.setOnClickListener(this);
        captchaImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Replaces the numeric input type set by the parent class; the parent's 8-character length
        // filter still applies.
        inputText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputText.setHintTextColor(getResources().getColor(R.color.login_text_hint_color));
    }

    /**
     * Keeps only one listener; a later call replaces the earlier one, and passing null turns
     * refresh taps off.
     */
    public void setRefreshListener(IRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input. If the bytes are not a
     * decodable image, decodeByteArray returns null and the image is cleared.
     */
    public void setCaptchaImage(String base64) {
        byte[] tmp = Base64.decode(base64, Base64.DEFAULT);
        captchaImage.setImageBitmap(BitmapFactory.decodeByteArray(tmp, 0, tmp.length));
    }

    @Override
    public void onClick(View v) {
        // Taps before any listener is set are ignored.
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * 重新加载验证码监听器
     */
    public interface IRefreshListener {

        /**
         * 重新加载验证码
         */
        void onRefresh();
    }
}
