/*
 * Base camera screen that hosts a TextureView preview driven by Camera2Manager, a shutter button,
 * a cancel button, a round gallery-entrance button and a FocusView overlay. The preview starts
 * only once the surface texture is available and the preview is not already running; cameraStarted
 * tracks this and is cleared when the shutter is disabled or the surface is destroyed. Subclasses
 * supply the Camera.PictureCallback used by the shutter and the cancel behaviour. Touches on the
 * preview are split into short taps, which focus at the touch point, and two-finger gestures,
 * which pause or resume the preview as the fingers spread or close.
 */
package com.renvivex.eclass.client.view.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.camera.Camera2Manager;
import com.renvivex.eclass.client.camera2.FocusView;
import com.renvivex.eclass.client.camera2.callback.ICameraEvent;
import com.renvivex.eclass.client.utils.FridayUtil;
import com.renvivex.log.loglib.FLog;

import java.security.MessageDigest;

public abstract class BaseTakePhotoView extends FrameLayout implements TextureView.SurfaceTextureListener,
        View.OnClickListener, ICameraEvent {
    private static final String logTag = "BaseTakePhotoView";

    /**
     * Shutter debounce window in milliseconds; starting lastClickTime at minus this value lets the
     * first press pass whatever the clock reads.
     */
    private long clickIntervalMillis = 1000;
    private Long lastClickTime = -clickIntervalMillis;

    /**
     * Set when the TextureView surface becomes available; startPreview does nothing while it is
     * null.
     */
    private SurfaceTexture surfaceTexture;
    private boolean cameraStarted;
    private Camera2Manager cameraManager;
    private ImageButton entranceButton;
    private IEntranceClickedListener entranceClickedListener;
    private FocusView focusView;
    private boolean entranceHidden;
    private View cancelButton;
    /**
     * Surface size from onSurfaceTextureAvailable, passed to the camera when the preview starts;
     * later size changes are not recorded.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    public BaseTakePhotoView(Context context) {
        this(context, null, 0);
    }

    public BaseTakePhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseTakePhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        // initViews must run first because the manager is built with the FocusView it creates.
        cameraManager = new Camera2Manager(context, this, focusView);
    }

    public void enableTakePhoto() {
        // Pairs with onClick, which disables the shutter after each capture; startPreview is
        // skipped if the preview already runs or the surface is not ready.
        takePictureButton.setEnabled(true);
        startPreview();
    }

    public void disableTakePhoto() {
        takePictureButton.setEnabled(false);
        // Disabling the button also stops the preview; enableTakePhoto restarts it.
        cameraManager.stopPreview();
        cameraStarted = false;
    }

    private void initViews(Context context) {
        inflate(context, R.layout.take_photo_view_layout_client, this);
        takePictureButton = (Button) findViewById(R.id.take_picture_view);
        takePictureButton.setOnClickListener(this);

        entranceButton = (ImageButton) findViewById(R.id.photo_gallery_entrance_btn);
        entranceButton.setOnClickListener(this);

        cancelButton = findViewById(R.id.photo_cancel_taking_photo_btn);
        cancelButton.setOnClickListener(this);

        TextureView cameraPreviewView = (TextureView) findViewById(R.id.camera_preview_view);
        cameraPreviewView.setOnTouchListener(new CameraOnTouchListener());
        cameraPreviewView.setOnClickListener(this);
        cameraPreviewView.setSurfaceTextureListener(this);

        // Added after inflating so it is drawn above the inflated layout.
        focusView = new FocusView(context);
        focusView.setVisibility(GONE);
        addView(focusView);
    }

    public void hideEntrance() {
        // Once hidden, setEntranceImage returns early, so the button stays gone for the life of
        // this view.
        entranceHidden = true;
        entranceButton.setVisibility(GONE);
    }

    public void setEntranceImage(String uri) {
        if (entranceHidden) {
            return;
        }
        FLog.info(logTag, "update entrance image: " + uri);
        entranceButton.setVisibility(VISIBLE);
        // Memory cache is skipped so a new image at the same uri is reloaded; the result is
        // cropped round with a white outline.
        Glide.with(getContext()).load(uri)
                .apply(new RequestOptions().skipMemoryCache(true).transform(new StrokeCircleCrop()))
                .into(entranceButton);
    }

    public void setEntranceClickedListener(IEntranceClickedListener entranceClickedListener) {
        this.entranceClickedListener = entranceClickedListener;
    }

    public static interface IEntranceClickedListener {
        void onEntranceClicked();
    }

    public Button takePictureButton;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.take_picture_view:
                long time = System.currentTimeMillis();
                // A press counts only if more than clickIntervalMillis passed since the last
                // recorded press; a rejected press also resets the time, so rapid tapping keeps
                // extending the block, e.g. presses at 0, 600 and 1400 ms take only the first, as
                // 1400 - 600 is 800.
                if (time - lastClickTime > clickIntervalMillis) {
                    FridayUtil.reportEvent("click_photo_shoot_btn");
                    cameraManager.takePicture(getCallback());
                    // Stays disabled until enableTakePhoto is called.
                    takePictureButton.setEnabled(false);
                    lastClickTime = time;
                } else {
                    lastClickTime = System.currentTimeMillis();
                }
                break;
            case R.id.camera_preview_view:
                break;
            case R.id.photo_cancel_taking_photo_btn:
                onCancelPhoto();
                break;
            case R.id.photo_gallery_entrance_btn:
                if (entranceClickedListener != null) {
                    entranceClickedListener.onEntranceClicked();
                }
            default:
                break;
        }
    }

    protected abstract void onCancelPhoto();

    public void setCancelButtonVisible(boolean visible) {
        setCancelButtonVisible(visible, null);
    }

    public void setCancelButtonVisible(boolean visible, OnClickListener listener) {
        // A given listener replaces this view's own click handling, so onCancelPhoto is no longer
        // called for that button.
        cancelButton.setVisibility(visible ? VISIBLE : GONE);
        if (listener != null) {
            cancelButton.setOnClickListener(listener);
        }
    }

    protected abstract Camera.PictureCallback getCallback();

    public void startPreview() {
        // Guarded so repeated calls do not restart a running preview; a failure is logged and
        // leaves cameraStarted false, so a later call can try again.
        if (surfaceTexture != null && !cameraStarted) {
            try {
                cameraManager.startPreview(surfaceTexture, surfaceWidth, surfaceHeight);
                // Only when the manager reports state 90 is the preview re-mapped by
                // adjustPreviewTransform.
                if (cameraManager.getState() == 90) {
                    adjustPreviewTransform();
                }
                cameraStarted = true;
            } catch (Exception e) {
                FLog.errorWithThrowable(logTag, "init camera error", e);
                e.printStackTrace();
            }
        }
    }

    private void adjustPreviewTransform() {
        Matrix matrix = new Matrix();
        TextureView textureView = (TextureView) findViewById(R.id.camera_preview_view);
        float centerX = textureView.getWidth() / 2f;
        float centerY = textureView.getHeight() / 2f;
        // Scales x by height/width and y by width/height about the centre, then rotates 270
        // degrees, so the swapped axes fill the view; e.g. a 1080x1920 view scales x by about 1.78
        // and y by 0.5625 before the turn.
        matrix.postScale(textureView.getHeight() / (float) textureView.getWidth(), textureView.getWidth() / (float) textureView.getHeight(), centerX, centerY);
        matrix.postRotate(270, centerX, centerY);
        ((TextureView) findViewById(R.id.camera_preview_view)).setTransform(matrix);
    }

    private void releasePreview() {
        // Clearing the flag lets startPreview run again when a new surface arrives.
        cameraStarted = false;
        cameraManager.release();
    }

    public void setStartPreviewFailedListener(Camera2Manager.IStartPreviewFailedListener listener) {
        cameraManager.setPreviewFailedListener(listener);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        surfaceWidth = width;
        surfaceHeight = height;
        startPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        cameraManager.resetUi();
        releasePreview();
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private static class StrokeCircleCrop extends CircleCrop {
        /**
         * Bytes fed to Glide's disk cache key; equals and hashCode match any instance, so Glide
         * treats every instance as the same transformation.
         */
        private static final byte[] cacheKeyBytes = "com.renvivex.eclass.client.StrokeCircleCrop.2"
                .getBytes(CHARSET);

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Bitmap bitmap = super.transform(pool, toTransform, outWidth, outHeight);
            // Copy into a mutable ARGB_8888 bitmap, because Canvas can only draw on a mutable
            // bitmap.
            bitmap = Bitmap.createBitmap(bitmap).copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(4);
            // A 4 px stroke centred on radius width/2 - 2 spans from width/2 - 4 to width/2, so
            // the ring stays inside the bitmap edge; e.g. 100 px wide gives radius 48.
            canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2 - 2, paint);
            return bitmap;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof StrokeCircleCrop;
        }

        @Override
        public int hashCode() {
            return "com.renvivex.eclass.client.StrokeCircleCrop.2".hashCode();
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            messageDigest.update(cacheKeyBytes);
        }
    }

    private class CameraOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            // Masking strips the pointer index bits so a second finger's press matches
            // ACTION_POINTER_DOWN.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    onDown(event);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    onPointerDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onPointerMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                    onUp(event);
                    break;
                default:
                    break;
            }
            // Returning true keeps the rest of the gesture coming to this listener.
            return true;
        }

        private boolean zooming;
        private PointF startPoint = new PointF();
        private float lastSpacing;
        private long downTime;

        private void onDown(MotionEvent event) {
            downTime = System.currentTimeMillis();
        }

        private void onPointerDown(MotionEvent event) {
            // Zooming starts only at the moment a second finger lands, with the spacing measured
            // then as the baseline.
            if (event.getPointerCount() == 2) {
                zooming = true;
                startPoint.set(event.getX(), event.getY());
                lastSpacing = spacing(event);
            }
        }

        private void onPointerMove(MotionEvent event) {
            if (zooming) {
                float spacing = spacing(event);
                // A 3 px dead zone ignores jitter; lastSpacing is updated on every move, so each
                // step is compared with the previous one, not with the start.
                if (spacing > lastSpacing + 3) {
                    // zoom in
                    cameraManager.pausePreview();
                } else if (spacing < lastSpacing - 3) {
                    // zoom out
                    cameraManager.resumePreview();
                }
                lastSpacing = spacing;
            }
        }

        private void onUp(MotionEvent event) {
            if (zooming) {
                // zooming is reset only when the last finger lifts.
                zooming = false;
            }
            // a short tap focuses at the touched point
            if (System.currentTimeMillis() - downTime < 100) {
                cameraManager.focusAt(event.getX(), event.getY());
            }
        }

        private float spacing(MotionEvent event) {
            if (event.getPointerCount() >= 2) {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            } else {
                // With fewer than two pointers it returns 1, so a move after one finger lifts
                // during a pinch reads as closing and resumes the preview.
                return 1;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reports every event as handled so the gesture is not passed on to parent views.
        super.onTouchEvent(ev);
        return true;
    }
}
