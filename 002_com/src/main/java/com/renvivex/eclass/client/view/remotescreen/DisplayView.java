/*
 * Shows a remote screenshot, lets the user annotate it, and posts save, upload and collect actions
 * to the core manager. loadImage hides the toolbar and disables upload, then starts a Glide load
 * that draws the image centred on a white bitmap the size of the screen. On success it stops the
 * loading animation, shows the toolbar, may enable upload and posts a load-finished action; on
 * failure it tries again while the view is still attached. The drawer built over the image display
 * view takes tool choices from the toolbar and undo state back from itself. External device
 * connect and disconnect events turn drawing off and on.
 */
package com.renvivex.eclass.client.view.remotescreen;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.helper.ConnectionInfoHelper;
import com.renvivex.eclass.client.logic.RemoteScreenshotLogic;
import com.renvivex.eclass.client.utils.FridayUtil;
import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.eclass.studentzone.exercise.ui.widget.TimerTextView;
import com.renvivex.eclass.studentzone.exercise.ui.widget.board.BoardToast;
import com.renvivex.eclass.client.view.board.DrawBoardToolBar;
import com.renvivex.eclass.client.view.board.IImageDisplayView;
import com.renvivex.eclass.client.view.board.IToolListener;
import com.renvivex.eclass.client.view.board.ImageDisplayViewBuilder;
import com.renvivex.libpostil.drawer.SimpleShapeDrawer;
import com.renvivex.libpostil.interfaces.IShapeDrawer;
import com.renvivex.libpostil.interfaces.IUndoRedoListener;
import com.renvivex.libpostil.interfaces.ToolType;
import com.renvivex.libseewoboardservice.interfaces.IExternalDeviceListener;
import com.renvivex.libseewoboardservice.interfaces.IMotionEventDispatcher;
import com.renvivex.log.loglib.FLog;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class DisplayView extends RelativeLayout implements View.OnClickListener, IToolListener, SimpleShapeDrawer.IPostilChangeListener, IUndoRedoListener, IExternalDeviceListener {

    private static final String logTag = "DisplayView";
    private View loadingIconView;
    private View coverLayerView;
    private DrawBoardToolBar toolBar;
    private ObjectAnimator loadingAnimator;
    private CheckableButton uploadButton;
    private CheckableButton collectButton;
    private IImageDisplayView imageDisplayView;
    private IShapeDrawer shapeDrawer;
    private IOnUploadOrCollectClickedListener uploadClickListener;
    /**
     * Set when a stroke starts and cleared by saveScreenshot, alongside the toolbar's own saved
     * flag.
     */
    private boolean hasUnsavedChanges;

    /**
     * The last loaded bitmap; collectRunnable writes it out, and it is null until a load succeeds.
     */
    private Bitmap screenshotBitmap;

    /**
     * Set only in onDetachedFromWindow and never cleared, so once it is true no more retries are
     * scheduled.
     */
    private boolean detached;

    /**
     * Only read in onImageReady, which decides whether the upload button is enabled after a load.
     */
    private boolean uploadEnabled;

    private IMotionEventDispatcher motionEventDispatcher;

    /**
     * exec stores the given path and calls run at once on the caller's thread; run passes that
     * path to the shape drawer.
     */
    private RemoteScreenshotLogic.SaveFileRunnable saveRunnable = new RemoteScreenshotLogic.SaveFileRunnable() {
        private String path;

        @Override
        public void run() {
            shapeDrawer.setPath(path);
        }

        @Override
        public void exec(String path) {
            this.path = path;
            run();
        }
    };

    private RemoteScreenshotLogic.SaveFileRunnable collectRunnable = new RemoteScreenshotLogic.SaveFileRunnable() {
        private String path;

        @Override
        public void run() {
            // If no image has loaded yet there is nothing to collect, so no file is written.
            if (screenshotBitmap == null) {
                return;
            }

            try {
                FileOutputStream fos = new FileOutputStream(path);
                // Writes the screenshot as JPEG at quality 80. I/O errors are only printed, so a
                // failed write is not reported to the caller.
                screenshotBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void exec(String path) {
            this.path = path;
            run();
        }
    };

    public DisplayView(Context context) {
        this(context, null, 0);
    }

    public DisplayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DisplayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        // Clipping is turned off so that children can draw outside this layout's bounds.
        setClipChildren(false);
        setClipToOutline(false);
        setClipToPadding(false);
    }

    public void loadImage(final String path) {
        FLog.info(logTag, "load image: " + path);
        // Until the new image is ready the toolbar stays hidden and upload is disabled;
        // onImageReady undoes both.
        toolBar.setVisibility(INVISIBLE);
        toolBar.setHasSavedImage(true);
        uploadButton.setIsCheck(false);
        uploadButton.setEnabled(false);
        // The load is posted so that it starts on the view's thread after the current work;
        // loadImageSafely swallows any exception Glide throws while the request is being set up.
        post(() -> loadImageSafely(path));
    }

    private void loadImageSafely(String path) {
        try {
            loadWithGlide(path);
        } catch (Exception e) {
        }
    }

    private void loadWithGlide(String path) {
        Glide.with(DisplayView.this)
                .asBitmap()
                .load(path)
                .apply(new RequestOptions()
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .transform(fitTransformation)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
                        FLog.errorWithThrowable(logTag, "load image error: " + o, e);

                        // Retry the same load after a failure while still attached
                        if (!detached) {
                            // Each failure posts another attempt, so loading repeats until it
                            // succeeds or the view detaches; retryLoad checks the flag again
                            // because detaching can happen between the post and its run.
                            post(() -> retryLoad(o));
                        }
                        return false;
                    }

                    private void retryLoad(Object o) {
                        if (detached) {
                            return;
                        }
                        try {
                            loadWithGlide((String) o);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                        FLog.debug(logTag, "load mode: " + o + " on ready");
                        // The order here removes the loading state before onImageReady shows the
                        // toolbar, and only then tells the logic layer the load has finished.
                        stopLoadingAnimation();
                        findViewById(R.id.remote_screen_loading_layout).setVisibility(GONE);
                        onImageReady();
                        CoreManager.getInstance().postAction(new Action(RemoteScreenshotLogic.ACTION_LOAD_FINISHED));
                        return false;
                    }
                })
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        // Keeps the bitmap for collecting and hands it to the display view, which
                        // sizes itself to it.
                        showBitmap((Bitmap) resource, transition);
                    }

                    public void showBitmap(Bitmap resourceImage, Transition<? super Bitmap> transition) {
                        screenshotBitmap = resourceImage;
                        imageDisplayView.setBitmapAndAdjustSize(resourceImage);
                    }
                });
    }

    /**
     * Only stores the flag and keeps the button disabled. The button becomes enabled in
     * onImageReady, and only if the flag is true at that time.
     */
    public void setUploadEnabled(boolean enabled) {
        uploadEnabled = enabled;
        uploadButton.setEnabled(false);
    }

    private void onImageReady() {
        toolBar.setVisibility(VISIBLE);
        toolBar.setHasSavedImage(false);
        if (uploadEnabled) {
            uploadButton.setEnabled(true);
        }
    }

    @Override
    public void onDrawStart() {
        hasUnsavedChanges = true;
        toolBar.setHasSavedImage(false);
    }

    /**
     * Returns the toolbar's bounds in this layout's coordinates, as a new Rect on each call.
     */
    public Rect getPostilRect() {
        return new Rect(toolBar.getLeft(), toolBar.getTop(), toolBar.getRight(), toolBar.getBottom());
    }

    /**
     * Hides the spinner, restores the label, and marks the button checked so it draws its badge.
     */
    public void showUploadSuccess() {
        findViewById(R.id.uploading_view).setVisibility(GONE);
        uploadButton.setText(R.string.upload_image);
        uploadButton.setClickable(true);
        uploadButton.setIsCheck(true);
        toolBar.setHasSavedImage(true);
    }

    /**
     * A collected screenshot keeps the "collected" label and stops taking clicks; otherwise the
     * button returns to its clickable collect label.
     */
    public void updateCollectButton(boolean collected) {
        findViewById(R.id.collecting_view).setVisibility(GONE);
        if (collected) {
            collectButton.setText(R.string.remote_collected);
            collectButton.setClickable(false);
        } else {
            collectButton.setText(R.string.remote_collect);
            collectButton.setClickable(true);
        }
    }

    public void setOnUploadClickedListener(IOnUploadOrCollectClickedListener onUploadClickedListener) {
        uploadClickListener = onUploadClickedListener;
    }

    /**
     * Posts the upload action together with saveRunnable, the target path and the names of the
     * finish and progress actions.
     */
    public void uploadScreenshot(String savePath) {
        CoreManager.getInstance().postAction(
                new Action(RemoteScreenshotLogic.ACTION_UPLOAD),
                saveRunnable, savePath,
                RemoteScreenshotLogic.ACTION_UPLOAD_FINISH,
                RemoteScreenshotLogic.ACTION_UPLOAD_PROGRESS_CHANGED);
    }

    public void collectScreenshot(String savePath) {
        CoreManager.getInstance().postAction(
                new Action(RemoteScreenshotLogic.ACTION_COLLECT),
                collectRunnable
        );
    }

    public void checkUnsavedChanges() {
        if (toolBar.getHasSavedImage()) {
            boolean hasUnsavedChanges = this.hasUnsavedChanges;
        }
    }

    public void resetToolBar() {
        if (toolBar != null) {
            toolBar.dismissPopups();
        }
    }

    private void initViews() {
        // Inflates the layout into this view, so the findViewById calls below look up children of
        // this layout.
        inflate(getContext(), R.layout.remote_screen_display_view, this);
        loadingIconView = findViewById(R.id.remote_screen_loading_icon_view);
        coverLayerView = findViewById(R.id.view_cover_layer);
        toolBar = (DrawBoardToolBar) findViewById(R.id.postil_tool_view);
        toolBar.showSaveButton();
        toolBar.hideCameraButton();
        uploadButton = findViewById(R.id.remote_screen_upload_button);
        imageDisplayView = ImageDisplayViewBuilder.create(getContext());
        imageDisplayView.getView().setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Inserting at index 0 places the image view behind every inflated child, so the toolbar
        // and buttons stay on top of the screenshot.
        addView(imageDisplayView.getView(), 0);
        uploadButton.setOnClickListener(this);
        collectButton = findViewById(R.id.collect_button);
        collectButton.setOnClickListener(v -> {
            onCollectButtonClicked(v);
        });

        // Must run after the image view and toolbar exist, because the drawer wraps the image view
        // and registers itself with the toolbar.
        initPostilDrawer();
        startLoadingAnimation();
        ((TimerTextView) findViewById(R.id.timer_text_view)).start(0);
    }

    private void onCollectButtonClicked(View v) {
        if (uploadClickListener != null) {
            uploadClickListener.onCollectClicked();
        }
    }

    private void startLoadingAnimation() {
        // Pulses the loading icon's alpha from 0.05 to 0.15 and back every 1500 ms, repeating
        // until it is cancelled on load success or detach.
        loadingAnimator = ObjectAnimator.ofFloat(loadingIconView, "alpha", 0.05f, 0.15f, 0.05f);
        loadingAnimator.setInterpolator(new LinearInterpolator());
        loadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        loadingAnimator.setRepeatMode(ObjectAnimator.RESTART);
        loadingAnimator.setDuration(1500);
        loadingAnimator.start();
    }

    private void initPostilDrawer() {
        shapeDrawer = new SimpleShapeDrawer(imageDisplayView);
        ((SimpleShapeDrawer) shapeDrawer).setHintView(findViewById(R.id.postil_eraser_view),
                R.drawable.ic_answer_palette_pen_suspend, R.drawable.ic_answer_palette_eraser_suspend);
        shapeDrawer.setEditable(true);
        shapeDrawer.setToolType(ToolType.BRUSH);
        shapeDrawer.setUndoRedoListener(this);
        toolBar.setToolListener(this);
        ((SimpleShapeDrawer) shapeDrawer).setChangeListener(this);
    }

    private void stopLoadingAnimation() {
        loadingAnimator.cancel();
    }

    @Override
    public void onClick(View v) {
        submitUpload();
    }

    /**
     * While uploading, the button stops taking clicks and its text is cleared so that the spinner
     * shows instead.
     */
    public void setUploadingState(boolean isUploading) {
        uploadButton.setClickable(!isUploading);
        findViewById(R.id.uploading_view).setVisibility(isUploading ? VISIBLE : GONE);
        uploadButton.setText(isUploading ? "" : getContext().getString(R.string.upload_image));
    }

    public void setCollectingState(boolean isCollecting) {
        collectButton.setClickable(!isCollecting);
        findViewById(R.id.collecting_view).setVisibility(isCollecting ? VISIBLE : GONE);
        collectButton.setText(isCollecting ? "" : getContext().getString(R.string.remote_collect));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the pulse on reattach only while the loading layout is still visible, that is,
        // only when no image has loaded yet.
        if (findViewById(R.id.remote_screen_loading_layout).getVisibility() != GONE
                && !loadingAnimator.isStarted()) {
            loadingAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Set before anything else so that pending retry posts see the view as gone.
        detached = true;
        super.onDetachedFromWindow();
        stopLoadingAnimation();
        if (shapeDrawer != null) {
            shapeDrawer.invalidateShapes();
        }

        // The dispatcher is released once and then nulled, so a second detach does not release it
        // again.
        if (motionEventDispatcher != null) {
            motionEventDispatcher.release();
            motionEventDispatcher = null;
        }

        ((TimerTextView) findViewById(R.id.timer_text_view)).stop();
    }

    private void saveScreenshot() {
        // Posts the save action with saveRunnable, then marks the toolbar saved and clears the
        // unsaved flag at once, without waiting for the save to finish.
        CoreManager.getInstance().postAction(new Action(RemoteScreenshotLogic.ACTION_SAVE), saveRunnable);
        toolBar.setHasSavedImage(true);
        hasUnsavedChanges = false;
        FridayUtil.reportEvent("save_student");
    }

    private void submitUpload() {
        // The click goes to the listener's onUploadClicked(), then the submit event is reported
        // with the current subject.
        if (null != uploadClickListener) {
            uploadClickListener.onUploadClicked();
        }

        Map<String, Object> extras = new HashMap<>();
        String subject = ConnectionInfoHelper.getInstance().getSubject();
        extras.put("subject", subject);

        FridayUtil.reportMapEvent("pad_screenshots_submit", extras);
    }

    @Override
    public void onRedoStateChanged(boolean enableRedo) {

    }

    @Override
    public void onUndoStateChanged(boolean enableUndo) {
        // Posted so that the toolbar is updated on the view's thread; any undo state change also
        // marks the image as unsaved.
        post(() -> applyUndoState(enableUndo));
    }

    private void applyUndoState(boolean enableUndo) {
        toolBar.setHasSavedImage(false);
        toolBar.setCanUndo(enableUndo);
    }

    // Draws the loaded image centered on a white, screen-sized bitmap
    private BitmapTransformation fitTransformation = new BitmapTransformation() {
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int width = SystemUtil.getScreenWidth();
            int height = SystemUtil.getScreenHeight();
            Bitmap bmp = pool.get(width, height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bmp);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(toTransform, null, computeFitRect(toTransform, width, height), null);
            return bmp;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // The cache key comes from this transformation's hashCode().
            messageDigest.update((hashCode() + "").getBytes(StandardCharsets.UTF_8));
        }
    };

    private Rect computeFitRect(Bitmap original, int destWidth, int destHeight) {
        FLog.info(logTag, "origin size: " + original.getWidth() + ", " + original.getHeight() + ", dest size: " + destWidth + ", " + destHeight);
        Rect originRect;
        // An image smaller than the screen in both dimensions is centred at its own size; for
        // example, 400x300 on a 1920x1080 screen gives (760, 390, 1160, 690).
        if (original.getWidth() < destWidth && original.getHeight() < destHeight) {
            int deltaX = (destWidth - original.getWidth()) / 2;
            int deltaY = (destHeight - original.getHeight()) / 2;
            return new Rect(deltaX, deltaY, destWidth - deltaX, destHeight - deltaY);
        } else {
            originRect = new Rect(0, 0, original.getWidth(), original.getHeight());
            // Otherwise it is scaled by the smaller of the two ratios so that it fits and keeps
            // its aspect ratio, and a zero dimension falls back to a ratio of 1 to avoid dividing
            // by zero. For example, 3840x1080 into 1920x1080 gives a scale of 0.5, a size of
            // 1920x540 and the rectangle (0, 270, 1920, 810).
            float wScale = original.getWidth() > 0 ? (float) destWidth / original.getWidth() : 1;
            float hScale = original.getHeight() > 0 ? (float) destHeight / original.getHeight() : 1;
            float scale = wScale > hScale ? hScale : wScale;
            // The compound assignment truncates the scaled float back to an int.
            originRect.right *= scale;
            originRect.bottom *= scale;
            int deltaX = (destWidth - originRect.width()) / 2;
            int deltaY = (destHeight - originRect.height()) / 2;
            originRect.left += deltaX;
            originRect.right += deltaX;
            originRect.top += deltaY;
            originRect.bottom += deltaY;
            return originRect;
        }
    }

    @Override
    public void onBrushSelected(int color, int size) {
        if (shapeDrawer != null) {
            shapeDrawer.setToolType(ToolType.BRUSH);
            shapeDrawer.setColor(color);
            shapeDrawer.setScale((float) size);
        }
    }

    @Override
    public void onEraserSelected(int size) {
        shapeDrawer.setToolType(ToolType.ERASER);
        shapeDrawer.setScale((float) size);
    }

    @Override
    public void onClearShapes() {
        if (shapeDrawer != null) {
            shapeDrawer.clearShapes();
        }
    }

    @Override
    public void onClear() {

    }

    @Override
    public void onNextPage() {
        // The toolbar's next-page callback is used here to undo the last shape.
        if (shapeDrawer != null) {
            ((SimpleShapeDrawer) shapeDrawer).undo();
        }
    }

    @Override
    public void onOpenFile() {

    }

    @Override
    public void onSave() {
        saveScreenshot();
    }

    @Override
    public void onConnected() {
        // When an external device connects, drawing on the image is turned off and a connected
        // toast is shown; disconnecting reverses this. Both are posted to the view's thread.
        post(() -> showNoDrawingToast());
    }

    private void showNoDrawingToast() {
        BoardToast.INSTANCE.showConnectedToast(getContext());
        if (null != imageDisplayView) {
            imageDisplayView.setDrawingEnabled(false);
        }
    }

    @Override
    public void onDisconnected() {
        post(() -> showDrawingToast());
    }

    private void showDrawingToast() {
        BoardToast.INSTANCE.showDisconnectedToast(getContext());
        if (null != imageDisplayView) {
            imageDisplayView.setDrawingEnabled(true);
        }
    }

    @Override
    public void onDrawEnd() {

    }

    /**
     * Receives the upload and collect clicks that this view forwards from its two buttons.
     */
    public interface IOnUploadOrCollectClickedListener {
        void onUploadClicked();

        void onCollectClicked();
    }
}
