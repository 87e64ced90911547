/*
 * Spins a loading image by stepping its image matrix from a main-thread Handler. Attaching the
 * view to a window starts a self-repeating delayed message, and each message rotates the matrix
 * and schedules the next one. Detaching removes the pending message, which stops the loop.
 * showLoadingImage sizes the view to the bitmap so that rotation happens around the image centre.
 */
package com.renvivex.eclass.login.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvivex.eclass.login.R;

/**
 * <p>
 *     [功能描述]：进度条
 */
public class ProgressView extends ImageView {

    /**
     * Tags the rotation messages so that they can be removed as a group when the loop stops or
     * restarts.
     */
    private static final int ROTATE_IMAGE_MSG = 0x1234;

    /**
     * Accumulates rotation across steps, because postRotate adds to the current angle rather than
     * replacing it.
     */
    private Matrix rotateMatrix = new Matrix();

    private Handler rotateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ROTATE_IMAGE_MSG) {
                // Each step adds 45 degrees about the view centre every 100 ms, so eight steps
                // (about 800 ms) make one full turn.
                rotateMatrix.postRotate(45, getWidth() / 2, getHeight() / 2);
                setImageMatrix(rotateMatrix);
                rotateHandler.sendEmptyMessageDelayed(ROTATE_IMAGE_MSG, 100);
            }
        }
    };

    public ProgressView(Context context) {
        this(context, null, 0);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    private void setupView() {
        // The image matrix only takes effect in MATRIX scale type, so this is required for the
        // rotation to show.
        setScaleType(ScaleType.MATRIX);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void showLoadingImage() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_loading);
        // The cast requires a LinearLayout parent that has already assigned layout params; any
        // other parent type throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.width = bitmap.getWidth();
        params.height = bitmap.getHeight();
        setLayoutParams(params);
        setImageBitmap(bitmap);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears any earlier message first, so that repeated attaches never run two rotation loops
        // at once.
        rotateHandler.removeMessages(ROTATE_IMAGE_MSG);
        rotateHandler.sendEmptyMessageDelayed(ROTATE_IMAGE_MSG, 100);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, the handler would keep posting messages and rotating a view that is no
        // longer on screen.
        rotateHandler.removeMessages(ROTATE_IMAGE_MSG);
    }
}
