/*
 * Shows a photo full screen, lets the user draw pen and eraser strokes over it, and hands the
 * result to TakePhotoLogic for upload. A photo arrives through showBitmap, showPhotoFromPath,
 * showPhotoWithoutActions or setPendingPhotoPath. Each of these decodes it through a new
 * DrawBoardHelper into the shared imageDisplayView, with a SimpleShapeDrawer layered on top for
 * strokes. The postil button swaps the action bar for the drawing toolbar, and any stroke sets
 * photoChanged. On upload, a changed photo is first written to a new JPEG under uploadDir on a
 * background thread, and then its path is posted. Retake and upload requests go out as CoreManager
 * actions, and the result comes back through finishUpload.
 */
package com.renvivex.eclass.client.view.photo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.display.IGalleryController;
import com.renvivex.eclass.client.helper.ConnectionInfoHelper;
import com.renvivex.eclass.client.helper.DrawBoardHelper;
import com.renvivex.eclass.client.logic.RemoteScreenshotLogic;
import com.renvivex.eclass.client.logic.TakePhotoLogic;
import com.renvivex.eclass.client.utils.DialogUtils;
import com.renvivex.eclass.client.utils.FridayUtil;
import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.eclass.client.utils.ToastUtils;
import com.renvivex.eclass.client.utils.dialog.AlertDialog;
import com.renvivex.eclass.client.utils.dialog.IOnClickListener;
import com.renvivex.eclass.studentzone.exercise.ui.widget.board.BoardToast;
import com.renvivex.eclass.client.view.board.DrawBoardToolBar;
import com.renvivex.eclass.client.view.board.IImageDisplayView;
import com.renvivex.eclass.client.view.board.IToolListener;
import com.renvivex.eclass.client.view.board.ImageDisplayViewBuilder;
import com.renvivex.eclass.client.view.remotescreen.CheckableButton;
import com.renvivex.libpostil.drawer.SimpleShapeDrawer;
import com.renvivex.libpostil.interfaces.IShapeDrawer;
import com.renvivex.libpostil.interfaces.IUndoRedoListener;
import com.renvivex.libpostil.interfaces.ToolType;
import com.renvivex.libseewoboardservice.interfaces.IExternalDeviceListener;
import com.renvivex.libseewoboardservice.interfaces.IMotionEventDispatcher;
import com.renvivex.log.loglib.FLog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The view is its own click, toolbar, postil-change, undo/redo and external-device listener, so
 * the callbacks below all act on this one instance's fields.
 */
public class ImageUploadView extends FrameLayout
    implements View.OnClickListener, IToolListener, SimpleShapeDrawer.IPostilChangeListener,
    IUndoRedoListener, IExternalDeviceListener {
    private Dialog dialog;
    private IGalleryController galleryController;
    /**
     * Set by finishUpload and setPendingPhotoPath and not cleared in this class; once true,
     * tapping upload shows a replace-confirmation dialog first.
     */
    private boolean hasUploadedImage;

    private IImageDisplayView imageDisplayView;
    /**
     * Becomes true when a stroke starts and makes the next upload save the drawer output to a new
     * file instead of posting the stored photo. It is cleared once that save is started, and on
     * Cancel unless Complete was used earlier.
     */
    private boolean photoChanged;
    /**
     * Set when Complete is tapped after drawing, so a later Cancel keeps photoChanged true; reset
     * after each upload request.
     */
    private boolean postilSubmitted;

    private IMotionEventDispatcher motionDispatcher;

    /**
     * Folder under the public DCIM directory where annotated photos are written before upload;
     * savePhoto creates it when missing.
     */
    private String uploadDir =
        (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/EasiClass/" +
            "UploadPhoto/");

    /**
     * Checked by retakePhoto together with uploadBanned; when both are set, the locked (upload
     * paused) dialog wins.
     */
    private boolean uploadLocked;
    private boolean uploadBanned;
    /**
     * Path supplied by setPendingPhotoPath; on a confirmed re-upload with no new strokes this file
     * is sent again, then the field is cleared.
     */
    private String pendingPhotoPath;
    private CheckableButton uploadButton;

    private IShapeDrawer shapeDrawer;
    private DrawBoardToolBar toolBar;
    private DrawBoardHelper drawBoardHelper;

    public ImageUploadView(Context context) {
        this(context, null);
    }

    public ImageUploadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageUploadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setUploadLocked(boolean uploadLocked) {
        this.uploadLocked = uploadLocked;
    }

    public void setUploadBanned(boolean uploadBanned) {
        this.uploadBanned = uploadBanned;
    }

    /**
     * Adds the image display view at index 0 of its FrameLayout container, so the container's
     * other children are drawn above the photo.
     */
    private void initView(Context context) {
        inflate(context, R.layout.image_upload_layout, this);
        setBackgroundColor(0xff000000);
        imageDisplayView = ImageDisplayViewBuilder.create(getContext());
        imageDisplayView.getView().setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout imageDisplayViewContainer = findViewById(R.id.image_display_view_container);
        imageDisplayViewContainer.addView(imageDisplayView.getView(), 0);
        findViewById(R.id.upload_image_view).setOnClickListener(this);
        findViewById(R.id.re_take_photo_view).setOnClickListener(this);
        findViewById(R.id.image_postil_view).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_complete).setOnClickListener(this);
        toolBar = (DrawBoardToolBar) findViewById(R.id.draw_board_tool_bar_view);
        toolBar.hideCameraButton();
        uploadButton = findViewById(R.id.upload_image_view);
    }

    /**
     * Shapes of any previous drawer are invalidated before a new drawer is built on the current
     * display view, so each photo starts with an empty editable layer. The pen/eraser hint view
     * and both listeners are attached to the new instance.
     */
    private void initShapeDrawer() {
        if (shapeDrawer != null) {
            shapeDrawer.invalidateShapes();
        }
        shapeDrawer = new SimpleShapeDrawer(imageDisplayView);
        ((SimpleShapeDrawer) shapeDrawer).setHintView(findViewById(R.id.postil_eraser_view),
            R.drawable.ic_answer_palette_pen_suspend, R.drawable.ic_answer_palette_eraser_suspend);
        shapeDrawer.setEditable(true);
        shapeDrawer.setUndoRedoListener(this);
        ((SimpleShapeDrawer) shapeDrawer).setChangeListener(this);
        shapeDrawer.clearShapes();
    }

    /**
     * Resets the drawer and releases the old image, then decodes the bitmap asynchronously through
     * a helper sized to the screen. On success the helper's bitmap is shown; on failure a
     * broken-image toast is shown and a retake is requested.
     */
    public void showBitmap(Bitmap bitmap) {
        findViewById(R.id.image_upload_action_group_layout).setVisibility(View.VISIBLE);
        initShapeDrawer();
        imageDisplayView.release();

        setVisibility(View.VISIBLE);
        drawBoardHelper = new DrawBoardHelper(SystemUtil.getScreenWidth(), SystemUtil.getScreenHeight());
        drawBoardHelper.insertBitmap(bitmap, res -> {
            if (res) {
                imageDisplayView.setBitmap(drawBoardHelper.getBitmapOrNull());
            } else {
                FLog.error("ImageUploadView", "onLoadFailed");
                ToastUtils.showToast(getContext(), R.string.image_broken);
                CoreManager.getInstance().postAction(new Action(TakePhotoLogic.ACTION_RE_TAKE_PHOTO));
            }
            return null;
        });
    }

    /**
     * Loads asynchronously and keeps the upload, retake and postil action bar visible.
     */
    public void showPhotoFromPath(String filePath) {
        findViewById(R.id.image_upload_action_group_layout).setVisibility(View.VISIBLE);
        loadPhoto(filePath);
        initShapeDrawer();
    }

    /**
     * Same load as showPhotoFromPath, but the action bar is hidden, so the photo can only be
     * viewed.
     */
    public void showPhotoWithoutActions(String filePath) {
        findViewById(R.id.image_upload_action_group_layout).setVisibility(View.GONE);
        loadPhoto(filePath);
        initShapeDrawer();
    }

    public void resetToolBar() {
        if (toolBar != null) {
            toolBar.dismissPopups();
        }
    }

    /**
     * Dismisses any dialog this view opened, clears the drawer's shapes and releases the motion
     * dispatcher. Dismissal errors are only logged, so the cleanup after them still runs.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            Log.e("test", "onDetachedFromWindow");
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("ImageUploadView", e.toString());
        }
        if (shapeDrawer != null) {
            shapeDrawer.invalidateShapes();
        }
        if (motionDispatcher != null) {
            motionDispatcher.release();
            motionDispatcher = null;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.upload_image_view) {
            // With an earlier upload present, the user must confirm the replacement. Confirming
            // applies the same choice as below, plus the option of re-sending pendingPhotoPath.
            if (hasUploadedImage) {
                dialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.uploaded_image_will_be_replace)
                    .setMessage(R.string.uploaded_image_will_be_replace_msg)
                    .setActionText(R.string.cover_uploaded_image, getContext().getResources().getColor(R.color.primary))
                    .setCancelText(R.string.common_cancel)
                    .setClickListener(new IOnClickListener() {
                        @Override
                        public void onActionClick(AlertDialog dialog) {
                            dialog.dismiss();
                            // Order of preference: the annotated photo (saved first), then the
                            // pending path, then an upload action with no path.
                            if (photoChanged) {
                                savePhoto(saveFileRunnable, new RemoteScreenshotLogic.ISaveFileCallback() {
                                    @Override
                                    public void onSaveFileFinished(String path) {
                                        // The save callback runs on the worker thread started by
                                        // savePhoto, so the upload is posted back to this view's
                                        // thread.
                                        post(() -> {
                                            uploadPhoto(path);
                                        });
                                    }
                                });
                                // Cleared as soon as the save is started, before the background
                                // write finishes.
                                photoChanged = false;
                            } else if (pendingPhotoPath != null) {
                                uploadPhoto(pendingPhotoPath);
                                pendingPhotoPath = null;
                            } else {
                                uploadPhoto(null);
                            }
                            postilSubmitted = false;
                        }

                        @Override
                        public void onCancelClick(AlertDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .build();
                dialog.show();
            } else {
                if (photoChanged) {
                    savePhoto(saveFileRunnable, new RemoteScreenshotLogic.ISaveFileCallback() {
                        @Override
                        public void onSaveFileFinished(String path) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    uploadPhoto(path);
                                }
                            });
                        }
                    });
                    photoChanged = false;
                } else {
                    uploadPhoto(null);
                }
                postilSubmitted = false;
            }
        } else if (viewId == R.id.re_take_photo_view) {
            uploadButton.setIsCheck(false);
            retakePhoto(false);
            FridayUtil.reportEvent("click_photo_reshoot_btn");
        } else if (viewId == R.id.image_uploading_state_button) {
            retakePhoto(true);
        } else if (viewId == R.id.image_postil_view) {
            findViewById(R.id.image_upload_action_group_layout).setVisibility(View.GONE);
            setPostilMode(true);
            Map<String, Object> map = new HashMap<>();
            map.put("subject", ConnectionInfoHelper.getInstance().getSubject());
            FridayUtil.reportMapEvent("pad_pohto_mark_click", map);
        } else if (viewId == R.id.tv_cancel) {
            setPostilMode(false);
            shapeDrawer.resetCache();
            if (!postilSubmitted) {
                photoChanged = false;
            }
            findViewById(R.id.image_upload_action_group_layout).setVisibility(View.VISIBLE);
            Map<String, Object> map = new HashMap<>();
            map.put("subject", ConnectionInfoHelper.getInstance().getSubject());
            FridayUtil.reportMapEvent("pad_pohto_mark_cannel", map);
        } else if (viewId == R.id.tv_complete) {
            if (photoChanged) {
                postilSubmitted = true;
            }
            setPostilMode(false);
            findViewById(R.id.image_upload_action_group_layout).setVisibility(View.VISIBLE);
            shapeDrawer.finishDrawing();
            Map<String, Object> map = new HashMap<>();
            map.put("subject", ConnectionInfoHelper.getInstance().getSubject());
            FridayUtil.reportMapEvent("pad_pohto_mark_submit", map);
            FridayUtil.reportMapEvent("pad_pohto_mark_cannel", map);

        }
    }


    /**
     * Turning the mode off switches the drawer back to SELECTOR, so the pen or eraser picked in
     * the toolbar is not left active once the toolbar is hidden. Turning it on resets the toolbar
     * tools and registers this view as their listener.
     */
    private void setPostilMode(boolean enable) {
        if (enable) {
            toolBar.resetTools();
            toolBar.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_cancel).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_complete).setVisibility(View.VISIBLE);
            toolBar.setToolListener(this);
        } else {
            shapeDrawer.setToolType(ToolType.SELECTOR);
            toolBar.setVisibility(View.GONE);
            findViewById(R.id.tv_cancel).setVisibility(View.GONE);
            findViewById(R.id.tv_complete).setVisibility(View.GONE);
        }
    }


    /**
     * Passed to savePhoto. exec runs on the worker thread, stores the target path and hands it to
     * the drawer's setPath; the upload callback fires only after exec returns.
     */
    private RemoteScreenshotLogic.SaveFileRunnable saveFileRunnable = new RemoteScreenshotLogic.SaveFileRunnable() {
        private String filePath;

        @Override
        public void run() {
            shapeDrawer.setPath(filePath);
        }

        @Override
        public void exec(String filePath) {
            this.filePath = filePath;
            run();
        }
    };

    /**
     * Switches the button to its uploading state first. An empty or null path posts
     * ACTION_UPLOAD_PHOTO with no argument; otherwise the path is attached.
     */
    private void uploadPhoto(String photoPath) {
        showUploading();
        if (TextUtils.isEmpty(photoPath)) {
            CoreManager.getInstance().postAction(new Action(TakePhotoLogic.ACTION_UPLOAD_PHOTO));
        } else {
            CoreManager.getInstance().postAction(new Action(TakePhotoLogic.ACTION_UPLOAD_PHOTO), photoPath);
        }
        FridayUtil.reportEvent("click_photo_upload_btn");
    }

    /**
     * Blanks and disables the upload button and shows the uploading view until finishUpload
     * restores them.
     */
    private void showUploading() {
        uploadButton.setText("");
        uploadButton.setClickable(false);
        findViewById(R.id.uploading_view).setVisibility(VISIBLE);
    }

    /**
     * Restores the label and clickability. The checked state can only turn on here (on success, or
     * if already checked), so a failed re-upload keeps an earlier success mark. hasUploadedImage
     * is set even when the upload fails.
     */
    public void finishUpload(boolean success) {
        uploadButton.setText(getContext().getString(R.string.remote_screenshot_upload));
        uploadButton.setClickable(true);
        uploadButton.setIsCheck(success || uploadButton.isChecked());
        hasUploadedImage = true;
        findViewById(R.id.uploading_view).setVisibility(View.GONE);
    }

    /**
     * Records that an upload already exists and remembers its path, checks the button and loads
     * the photo for display.
     */
    public void setPendingPhotoPath(String path) {
        findViewById(R.id.image_upload_action_group_layout).setVisibility(View.VISIBLE);
        hasUploadedImage = true;
        pendingPhotoPath = path;
        uploadButton.setIsCheck(true);
        loadPhoto(path);
    }

    /**
     * Locked takes priority over banned. The dialog is kept in the field so that
     * onDetachedFromWindow can dismiss it.
     */
    private void retakePhoto(boolean failedUpload) {
        if (uploadLocked) {
            dialog = DialogUtils.INSTANCE.showUploadPausedDialog(getContext());
        } else if (uploadBanned) {
            dialog = DialogUtils.INSTANCE.showPresentationOngoingDialog(getContext());
        } else {
            CoreManager.getInstance().postAction(new Action(TakePhotoLogic.ACTION_RE_TAKE_PHOTO));
        }
    }

    /**
     * Returns true so that touches are consumed here and never reach views behind this one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }

    /**
     * The toolbar's size value is used directly as the drawer's scale.
     */
    @Override
    public void onBrushSelected(int color, int size) {
        if (shapeDrawer != null) {
            shapeDrawer.setToolType(ToolType.BRUSH);
            shapeDrawer.setColor(color);
            shapeDrawer.setScale((float) size);
        }
    }

    public void onColorChanged(int i) {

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
    public void onSave() {
    }

    @Override
    public void onClear() {
    }

    /**
     * The toolbar's next-page callback is mapped to undoing the last stroke.
     */
    @Override
    public void onNextPage() {
        if (shapeDrawer != null) {
            ((SimpleShapeDrawer) shapeDrawer).undo();
        }
    }

    @Override
    public void onOpenFile() {
    }

    public void onSettingsChanged() {
    }

    /**
     * The toolbar update is posted to the view's thread instead of running inside the drawer's
     * callback.
     */
    @Override
    public void onUndoStateChanged(boolean canUndo) {
        post(new Runnable() {
            @Override
            public void run() {
                toolBar.setCanUndo(canUndo);
            }
        });
    }

    @Override
    public void onRedoStateChanged(boolean canRedo) {
    }

    /**
     * Any new stroke marks the photo as changed, so the next upload writes a new file first.
     */
    @Override
    public void onDrawStart() {
        photoChanged = true;
    }

    public void onDrawEnd() {

    }

    /**
     * Works like showBitmap but decodes from a path. On success it closes the gallery if one is
     * set, creates the drawer if none exists yet, and shows the bitmap with
     * setBitmapAndAdjustSize. On failure it shows a toast and requests a retake.
     */
    private void loadPhoto(String path) {
        imageDisplayView.release();

        setVisibility(View.VISIBLE);
        drawBoardHelper = new DrawBoardHelper(SystemUtil.getScreenWidth(), SystemUtil.getScreenHeight());
        drawBoardHelper.insertBitmap(path, res -> {

            if (res) {
                if (galleryController != null) {
                    galleryController.closeGallery();
                }

                if (shapeDrawer == null) {
                    initShapeDrawer();
                }
                imageDisplayView.setBitmapAndAdjustSize(drawBoardHelper.getBitmapOrNull());
            } else {
                FLog.error("ImageUploadView", "onLoadFailed");
                ToastUtils.showToast(getContext(), R.string.image_broken);
                CoreManager.getInstance().postAction(new Action(TakePhotoLogic.ACTION_RE_TAKE_PHOTO));
            }
            return null;
        });
    }

    private void showBoardToast() {
        BoardToast.INSTANCE.showConnectedToast(getContext());
    }

    /**
     * External-device events are posted so that the connected and disconnected toasts are shown
     * from the view's thread.
     */
    @Override
    public void onConnected() {
        post(() -> showBoardToast());
    }

    private void hideBoardToast() {
        BoardToast.INSTANCE.showDisconnectedToast(getContext());
    }

    @Override
    public void onDisconnected() {
        post(() -> hideBoardToast());
    }


    // Creates a new photo file and writes the annotated image into it on a background thread.
    private void savePhoto(RemoteScreenshotLogic.SaveFileRunnable saveFileRunnable,
        RemoteScreenshotLogic.ISaveFileCallback callback) {
        // Each failed step below returns early without starting the thread, so the callback is not
        // called.
        File photoDir = new File(uploadDir);
        if (!photoDir.exists()) {
            if (!photoDir.mkdirs()) {
                return;
            }
        }
        // Name is upload_photo_<current millis>.jpg; an existing file with that name is deleted
        // first.
        File photoFile = new File(photoDir, "upload_photo_" + System.currentTimeMillis() + ".jpg");
        if (photoFile.exists()) {
            if (!photoFile.delete()) {
                return;
            }
        }
        // An IOException is only printed, so the thread still starts and exec still receives the
        // path.
        try {
            if (!photoFile.createNewFile()) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // exec and the callback run one after the other on the same worker thread, so the callback
        // gets the path only after the drawer has been given it.
        new Thread() {
            @Override
            public void run() {
                saveFileRunnable.exec(photoFile.getAbsolutePath());
                if (callback != null) {
                    callback.onSaveFileFinished(photoFile.getAbsolutePath());
                }
            }
        }.start();
    }

    /**
     * Stores the gallery controller that loadPhoto closes after a successful load.
     */
    public void setRootView(IGalleryController controller) {
        this.galleryController = controller;
    }


}
