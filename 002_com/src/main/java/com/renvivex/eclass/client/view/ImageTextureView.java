/*
 * Forwards every display call to the inner ImageSurfaceView and turns the texture's lifecycle
 * callbacks into its surfaceChanged and surfaceDestroyed. The inner view gets its size through
 * layout in onSizeChanged. Frames come back through the redirected lockCanvas and
 * unlockCanvasAndPost. The texture is non-opaque, so transparent background pixels show what lies
 * behind the view.
 */
package com.renvivex.eclass.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.renvivex.eclass.client.view.board.IImageDisplayView;
import com.renvivex.libpostil.interfaces.IShapeDrawer;

/**
 * ImageSurfaceView on a TextureView: the fit, pan, zoom and drawing are ImageSurfaceView's, run by one
 * that is never attached, has this view's size and draws each frame on this view's texture.
 */
public class ImageTextureView extends TextureView implements IImageDisplayView, TextureView.SurfaceTextureListener {
    private final ImageSurfaceView mImage;

    public ImageTextureView(Context context) {
        this(context, null);
    }

    public ImageTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Redirects the frame's canvas calls away from the inner view's own holder, which gets no
        // surface since the view is never attached, to this view's texture.
        mImage = new ImageSurfaceView(context) {
            @Override
            protected Canvas lockCanvas(Rect dirty) {
                return ImageTextureView.this.lockCanvas(dirty);
            }

            @Override
            protected void unlockCanvasAndPost(Canvas canvas) {
                ImageTextureView.this.unlockCanvasAndPost(canvas);
            }
        };
        setSurfaceTextureListener(this);
        setOpaque(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The inner view is never attached, so its getWidth and getHeight, used by the fit and the
        // redraw rectangle, are only what this layout call sets.
        mImage.layout(0, 0, w, h);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Treated as a size change so the first frame is fitted and drawn.
        onSurfaceTextureSizeChanged(surface, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // A null holder is fine here, since surfaceChanged uses only the width and height.
        mImage.surfaceChanged(null, 0, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Stops further drawing; returning true lets the TextureView release the texture.
        mImage.surfaceDestroyed(null);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Same touch filter as the surface view, so board touches still pass when drawing is off.
        return mImage.takesTouch(event) && super.dispatchTouchEvent(event);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        mImage.setBitmap(bitmap);
    }

    @Override
    public void setBitmapAndAdjustSize(Bitmap bitmap) {
        mImage.setBitmapAndAdjustSize(bitmap);
    }

    @Override
    public Bitmap getOriginBitmap() {
        return mImage.getOriginBitmap();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setShapeDrawer(IShapeDrawer drawer) {
        mImage.setShapeDrawer(drawer);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mImage.onTouch(v, event);
    }

    @Override
    public void postInvalidate() {
        mImage.postInvalidate();
    }

    @Override
    public void postInvalidate(int left, int top, int right, int bottom) {
        mImage.postInvalidate(left, top, right, bottom);
    }

    @Override
    public void refreshDisplay() {
        mImage.refreshDisplay();
    }

    @Override
    public void applyBackgroundColor(int color) {
        mImage.applyBackgroundColor(color);
    }

    @Override
    public void setDisplayRotation(int rotation) {
        mImage.setDisplayRotation(rotation);
    }

    @Override
    public void release() {
        mImage.release();
    }

    @Override
    public void setDrawingEnabled(boolean drawable) {
        mImage.setDrawingEnabled(drawable);
    }
}
