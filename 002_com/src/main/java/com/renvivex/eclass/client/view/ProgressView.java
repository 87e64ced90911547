/*
 * Shows a loading image that spins in place for as long as the view is attached to a window.
 * onSizeChanged scales the bitmap to fill the view through the image matrix. A main-looper Handler
 * then adds a 45 degree turn to that same matrix every 100 ms, so the image makes a full turn
 * every 800 ms. Attaching the view starts the loop, and detaching it stops the loop.
 */
package com.renvivex.eclass.client.view;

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

import com.renvivex.eclass.client.R;
import com.renvivex.log.loglib.FLog;

/**
 * 加载
 */
public class ProgressView extends ImageView {

    private Matrix matrix = new Matrix();
    private Bitmap bitmap;

    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x1234){
                // The turn is applied on top of the existing scale around the view's centre; each
                // tick then schedules the next one, which keeps the loop running.
                matrix.postRotate(45, getWidth()/2, getHeight()/2);
                setImageMatrix(matrix);
                handler.sendEmptyMessageDelayed(0x1234, 100);
            }
        }
    };

    public ProgressView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ProgressView(Context context) {
        this(context, null, 0);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(){

        setScaleType(ScaleType.MATRIX);
        setBackgroundColor(Color.TRANSPARENT);

        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_loading);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size would produce a zero scale, so that layout pass is skipped.
        if (w==0 || h==0){
            return;
        }

        // X and Y are scaled separately so the bitmap fills the view exactly; for a 100x100 view
        // and a 50x40 bitmap, the scales are 2 and 2.5.
        float scale = w / (float)bitmap.getWidth();
        float scaleY = h / (float)bitmap.getHeight();
        FLog.info("ProgressView", "onSizeChanged: "+w+", "+h+", "+oldw+", "+oldh+", "+scale);
        // The reset drops any rotation built up so far before the new scale is applied.
        matrix.reset();
        matrix.postScale(scale, scaleY);
        setImageMatrix(matrix);
        setImageBitmap(bitmap);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Any pending tick is cleared first, so attaching again does not start a second loop
        // running alongside the first.
        handler.removeMessages(0x1234);
        handler.sendEmptyMessageDelayed(0x1234, 100);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        handler.removeMessages(0x1234);
    }
}
