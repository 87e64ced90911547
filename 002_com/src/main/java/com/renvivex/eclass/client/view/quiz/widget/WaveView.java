/*
 * Animates two wave images scrolling in opposite directions along the bottom edge. A HandlerThread
 * ticks every 30 ms and calls postInvalidate. Each onDraw advances both offsets by one step before
 * drawing, so the redraw rate drives the motion. The thread is started in the constructor, quit on
 * detach and recreated on the next attach.
 */
package com.renvivex.eclass.client.view.quiz.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.renvivex.eclass.client.R;

public class WaveView extends View {

    private static final String TAG = "WaveView";

    private Bitmap waveBitmap1;
    private Bitmap waveBitmap2;

    private Rect rect1 = new Rect();
    private Rect rect2 = new Rect();
    private int offset1;
    private int offset2;
    /**
     * Pixels moved per frame, set on first draw to width / 80; a view narrower than 80 pixels gets
     * 0 and the waves stay still.
     */
    private int step;
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * True while onDraw runs; during that time the handler skips postInvalidate but still
     * schedules the next tick.
     */
    private boolean drawing;
    private int height1;
    private int height2;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBitmaps();
    }

    private void initBitmaps() {
        waveBitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.img_wave_1);
        waveBitmap2 = BitmapFactory.decodeResource(getResources(), R.mipmap.img_wave_2);

        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new WaveHandler(handlerThread.getLooper());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (handlerThread == null) {
            handlerThread = new HandlerThread(TAG);
            handlerThread.start();
            handler = new WaveHandler(handlerThread.getLooper());
        }
        // Starts the tick loop, which keeps rescheduling itself until the thread is quit.
        handler.sendEmptyMessage(0x124);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Quitting ends the loop and drops pending ticks; nulling the field lets
        // onAttachedToWindow start a fresh thread.
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawing = true;
        super.onDraw(canvas);
        // height1 stays 0 until the first draw, so step and the bitmap heights are computed once,
        // after layout has given the view its width.
        if (height1 == 0) {
            step = getWidth() / 80;
            height1 = waveBitmap1.getHeight();
            height2 = waveBitmap2.getHeight();
        }
        // Example: width 800 gives step 10. With a 400-pixel bitmap, offset1 runs 10, 20, … 390, 0
        // and offset2 runs 390, 380, … 0, each wrapping by the bitmap width.
        offset1 = (offset1 + step) % waveBitmap1.getWidth();
        offset2 = (offset2 - step + waveBitmap2.getWidth()) % waveBitmap2.getWidth();

        // Each bitmap is drawn twice, at [offset, offset+w] and at [offset-w, offset], so the seam
        // moves with the offset and no gap opens within that span; both copies sit flush with the
        // bottom edge.
        rect1.set(offset1, getHeight() - height1, offset1 + waveBitmap1.getWidth(), getHeight());
        canvas.drawBitmap(waveBitmap1, null, rect1, null);
        rect1.set(offset1 - waveBitmap1.getWidth(), getHeight() - height1, offset1, getHeight());
        canvas.drawBitmap(waveBitmap1, null, rect1, null);
        rect2.set(offset2, getHeight() - height2, offset2 + waveBitmap2.getWidth(), getHeight());
        canvas.drawBitmap(waveBitmap2, null, rect2, null);
        rect2.set(offset2 - waveBitmap2.getWidth(), getHeight() - height2, offset2, getHeight());
        canvas.drawBitmap(waveBitmap2, null, rect2, null);

        drawing = false;
    }

    private class WaveHandler extends Handler {

        private WaveHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x124) {
                if (!drawing) {
                    postInvalidate();
                }
                // Rescheduled every 30 ms whether or not a redraw was requested.
                sendEmptyMessageDelayed(0x124, 30);
            }
        }
    }
}
