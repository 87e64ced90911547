/*
 * Runs the take-photo screen. It builds a FrameLayout holding the camera view, the upload preview
 * and a gallery overlay. It drives them from actions that the take-photo logic delivers through
 * one ActionCallback into handleAction. User choices travel the other way as actions posted on
 * CoreManager, such as a retry, a chosen gallery file or a cancel. createView must run before
 * handleIntent, onPause or release, since these use the views it creates, and release removes the
 * actions it registered. The uploaded flag decides whether retaking a photo offers the cancel
 * button.
 */
package com.renvivex.eclass.client.display;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.observer.ActionCallback;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.camera.Camera2Manager;
import com.renvivex.eclass.client.camera2.manager.CameraToolKit;
import com.renvivex.eclass.client.logic.TakePhotoLogic;
import com.renvivex.eclass.client.logic.TopLockScreenLogic;
import com.renvivex.eclass.client.utils.FridayUtil;
import com.renvivex.eclass.client.utils.StringUtils;
import com.renvivex.eclass.client.utils.dialog.AlertDialog;
import com.renvivex.eclass.client.utils.dialog.IOnClickListener;
import com.renvivex.eclass.studentzone.exercise.ui.widget.TimerTextView;
import com.renvivex.eclass.client.view.photo.BaseTakePhotoView;
import com.renvivex.eclass.client.view.photo.GalleryView;
import com.renvivex.eclass.client.view.photo.ImageUploadView;
import com.renvivex.eclass.client.view.photo.TakePhotoView;

import java.io.File;
import java.util.List;

public class TakePhotoViewDisplay extends BaseInteractModuleDisplay implements Camera2Manager.IStartPreviewFailedListener,
        IGalleryController, BaseTakePhotoView.IEntranceClickedListener,
        GalleryView.IOnImageSelectListener {

    /**
     * Set to true when an upload finishes or a saved upload is restored. No shown code sets it
     * back to false, so once true it keeps the cancel button visible on every later retake.
     */
    private boolean uploaded;
    private TakePhotoView takePhotoView;
    private ImageUploadView imageUploadView;
    private View rootView;
    private GalleryView galleryView;
    private View contentView;
    /**
     * Holds the retry dialog so finish() can dismiss it. Either dialog button sets it back to null
     * after dismissing.
     */
    private Dialog dialog;
    private View galleryContainer;
    private CameraToolKit cameraToolKit;
    /**
     * A single callback that forwards every registered action to handleAction.
     */
    private ActionCallback actionCallback;

    public TakePhotoViewDisplay() {
        actionCallback = (action, args) -> handleAction(action, args);
    }

    private View createRootView() {
        // Subclassed inline only to intercept the Back key before children see it.
        FrameLayout rootView = new FrameLayout(context) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Back closes the gallery while it is showing
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // Only the key-up of Back is consumed, and only while the gallery container is
                    // visible. Otherwise the event goes to normal dispatch.
                    if (galleryContainer.getVisibility() == VISIBLE) {
                        closeGallery();
                        return true;
                    }
                }
                return super.dispatchKeyEvent(event);
            }
        };
        // Kept in a field because handleIntent, release and the system UI flag methods reach views
        // and flags through it. Children become findable from it once the inflated layout is added
        // below.
        this.rootView = rootView;
        View view = View.inflate(context, R.layout.take_photo_layout, null);
        takePhotoView = view.findViewById(R.id.take_picture_view_layout);
        imageUploadView = (ImageUploadView) view.findViewById(R.id.image_upload_view_layout);
        imageUploadView.setRootView(this);
        galleryView = view.findViewById(R.id.image_gallery_view);
        galleryView.setImageSelectedListener(this);
        this.galleryContainer = view.findViewById(R.id.gallery_container);
        // This back button only hides the container. The Back key goes through closeGallery
        // instead.
        view.findViewById(R.id.gallery_back).setOnClickListener(v -> hideGallery(v));
        takePhotoView.setEntranceClickedListener(this);
        rootView.addView(view);
        takePhotoView.setStartPreviewFailedListener(this);
        cameraToolKit = new CameraToolKit(context);
        return rootView;
    }

    /**
     * Hides the container only. Unlike closeGallery(), it leaves the system UI flags and the
     * visibility listener as they are.
     */
    private void hideGallery(View view) {
        galleryContainer.setVisibility(View.GONE);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public View createView() {
        // contentView and rootView end up as the same FrameLayout.
        View view = contentView = createRootView();
        // Registration comes before the posts below, so the callback is already in place when the
        // logic answers ACTION_REQUEST_IMAGE_LIST, which handleAction also handles.
        registerActions();
        CoreManager.getInstance().postAction(new Action(TakePhotoLogic.ACTION_BLOCK), false);
        CoreManager.getInstance().postAction(new Action((TakePhotoLogic.ACTION_REQUEST_IMAGE_LIST)));
        CoreManager.getInstance().postAction(new Action(TakePhotoLogic.ACTION_DIRECTORY_TAKE_PHOTO), false);
        return view;
    }

    @Override
    public void handleIntent(Intent intent) {
        TimerTextView textView = (TimerTextView) rootView.findViewById(R.id.timer_text_view);
        // The timer restarts from 0 on each intent and is stopped only in release.
        textView.start(0);
    }

    @Override
    public void release() {
        // Unregistering first keeps late actions from reaching views that are being torn down.
        unregisterActions();
        TimerTextView textView = (TimerTextView) rootView.findViewById(R.id.timer_text_view);
        textView.stop();
        cameraToolKit.release();
    }

    @Override
    public View getView() {
        return contentView;
    }

    /**
     * Dispatches on action equality, and each branch casts args[0] to the type that action
     * carries: Bitmap, int, boolean, String or List<String>. A payload of another type throws
     * ClassCastException. An action matching no branch is ignored.
     */
    private void handleAction(Action action, Object... args) {
        if (action.equals(TakePhotoLogic.ACTION_ADD_PHOTO)) {
            imageUploadView.setVisibility(View.GONE);
        } else if (action.equals(TakePhotoLogic.ACTION_PHOTO_TAKEN)) {
            imageUploadView.setVisibility(View.VISIBLE);
            imageUploadView.onSettingsChanged();
            imageUploadView.showBitmap((Bitmap) args[0]);
            // Capture stays disabled while a taken photo waits in the preview, until
            // ACTION_RE_TAKE_PHOTO enables it again.
            takePhotoView.disableTakePhoto();
        } else if (action.equals(TakePhotoLogic.ACTION_RE_TAKE_PHOTO)) {
            imageUploadView.setVisibility(View.GONE);
            takePhotoView.enableTakePhoto();
            takePhotoView.setCancelButtonVisible(uploaded);
        } else if (action.equals(TakePhotoLogic.ACTION_UPLOAD_PROGRESS_CHANGED)) {
            imageUploadView.onColorChanged((int) args[0]);
        } else if (action.equals(TakePhotoLogic.ACTION_UPLOAD_FINISHED)) {
            uploaded = true;
            imageUploadView.finishUpload(true);
            showToast(context.getResources().getString(R.string.upload_image_success));
        } else if (action.equals(TakePhotoLogic.ACTION_STOP)) {
            finish();
        } else if (action.equals(TakePhotoLogic.ACTION_PAUSE)) {
            imageUploadView.setUploadLocked((boolean) args[0]);
        } else if (action.equals(TakePhotoLogic.ACTION_PRESENTATION)) {
            imageUploadView.setUploadBanned((boolean) args[0]);
            // The same boolean both bans uploading here and is forwarded to the top-lock logic, so
            // a presentation also toggles the lock on top.
            CoreManager.getInstance().postAction(new Action(TopLockScreenLogic.ACTION_LOCK_ON_TOP), args[0]);
        } else if (action.equals(TakePhotoLogic.ACTION_UPLOAD_FAILED)) {
            imageUploadView.finishUpload(false);
            // The dialog's buttons post either ACTION_UPLOAD_PHOTO (retry) or ACTION_ADD_PHOTO
            // (give up).
            showRetryDialog();
        } else if (action.equals(TakePhotoLogic.ACTION_CANCEL_TAKING_PHOTO)) {
            // A null path only hides the preview. A non-null path shows that photo with no actions
            // and blocks taking another.
            if (args[0] == null) imageUploadView.setVisibility(View.GONE);
            else {
                imageUploadView.showPhotoWithoutActions((String) args[0]);
                imageUploadView.setVisibility(View.VISIBLE);
                takePhotoView.disableTakePhoto();
            }
        } else if (action.equals(TakePhotoLogic.ACTION_REQUEST_IMAGE_LIST)
                || action.equals(TakePhotoLogic.ACTION_IMAGE_LIST_CHANGED)) {
            // The newest image is taken to be the last element, so for [a, b, c] the entrance
            // thumbnail becomes c. An empty list leaves the thumbnail as it was but still clears
            // the gallery.
            List <String> paths = (List<String>) args[0];
            if (!paths.isEmpty()) {
                takePhotoView.setEntranceImage(paths.get(paths.size() - 1));
            }
            galleryView.setDate(paths);
        } else if (action.equals(TakePhotoLogic.ACTION_RESTORE_UPLOADED_IMAGE)) {
            String path = (String) args[0];
            // Restores only when the path is non-blank and the file still exists. Otherwise
            // nothing changes, including uploaded.
            if (!StringUtils.isBlank(path) && new File(path).exists()) {
                uploaded = true;
                imageUploadView.setVisibility(View.VISIBLE);
                imageUploadView.setPendingPhotoPath(path);
                closeGallery();
            }
        } else if (action.equals(TakePhotoLogic.ACTION_TAKE_PHOTO)) {
            boolean success = (boolean) args[0];
            if (!success) {
                // A failed capture re-enables the shutter button so the user can try again.
                // Success leaves the button as it is.
                takePhotoView.takePictureButton.setEnabled(true);
            }
        }
    }

    /**
     * Both buttons dismiss the dialog, clear the field, post a follow-up action and report an
     * event. They differ only in which action and event name they use.
     */
    private void showRetryDialog() {
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.upload_image_failed)
                .setActionText(R.string.re_upload_image, context.getResources().getColor(R.color.primary))
                .setCancelText(R.string.common_cancel)
                .setClickListener(new IOnClickListener() {
                    @Override
                    public void onActionClick(AlertDialog dialog) {
                        dialog.dismiss();
                        TakePhotoViewDisplay.this.dialog = null;
                        CoreManager.getInstance().postAction(new Action(TakePhotoLogic.ACTION_UPLOAD_PHOTO));
                        FridayUtil.reportEvent("upload_fail_retry");
                    }

                    @Override
                    public void onCancelClick(AlertDialog dialog) {
                        dialog.dismiss();
                        TakePhotoViewDisplay.this.dialog = null;
                        CoreManager.getInstance().postAction(new Action(TakePhotoLogic.ACTION_ADD_PHOTO));
                        FridayUtil.reportEvent("upload_fail_cancel");
                    }
                })
                .build();
        dialog.show();
    }

    private void registerActions() {
        // This list must stay identical to the one in unregisterActions, or an action would stay
        // registered after release.
        registerActions(actionCallback, TakePhotoLogic.ACTION_ADD_PHOTO,
                TakePhotoLogic.ACTION_PHOTO_TAKEN,
                TakePhotoLogic.ACTION_RE_TAKE_PHOTO,
                TakePhotoLogic.ACTION_UPLOAD_PROGRESS_CHANGED,
                TakePhotoLogic.ACTION_UPLOAD_FINISHED,
                TakePhotoLogic.ACTION_STOP,
                TakePhotoLogic.ACTION_PAUSE,
                TakePhotoLogic.ACTION_PRESENTATION,
                TakePhotoLogic.ACTION_UPLOAD_FAILED,
                TakePhotoLogic.ACTION_CANCEL_TAKING_PHOTO,
                TakePhotoLogic.ACTION_REQUEST_IMAGE_LIST,
                TakePhotoLogic.ACTION_IMAGE_LIST_CHANGED,
                TakePhotoLogic.ACTION_RESTORE_UPLOADED_IMAGE,
                TakePhotoLogic.ACTION_TAKE_PHOTO);
    }

    private void unregisterActions() {
        removeActions(TakePhotoLogic.ACTION_ADD_PHOTO,
                TakePhotoLogic.ACTION_PHOTO_TAKEN,
                TakePhotoLogic.ACTION_RE_TAKE_PHOTO,
                TakePhotoLogic.ACTION_UPLOAD_PROGRESS_CHANGED,
                TakePhotoLogic.ACTION_UPLOAD_FINISHED,
                TakePhotoLogic.ACTION_STOP,
                TakePhotoLogic.ACTION_PAUSE,
                TakePhotoLogic.ACTION_PRESENTATION,
                TakePhotoLogic.ACTION_UPLOAD_FAILED,
                TakePhotoLogic.ACTION_CANCEL_TAKING_PHOTO,
                TakePhotoLogic.ACTION_REQUEST_IMAGE_LIST,
                TakePhotoLogic.ACTION_IMAGE_LIST_CHANGED,
                TakePhotoLogic.ACTION_RESTORE_UPLOADED_IMAGE,
                TakePhotoLogic.ACTION_TAKE_PHOTO);
    }

    @Override
    public void onPause() {
        super.onPause();
        imageUploadView.resetToolBar();
    }

    @Override
    public void finish() {
        super.finish();
        // Any error from dismissing the dialog while finishing is swallowed, so finish never fails
        // because of it.
        if (null != dialog) {
            try {
                dialog.dismiss();
            } catch (Throwable e) {
                // ignore it
            }
        }
    }

    @Override
    public void onEntranceClicked() {
        showGalleryFullscreen();
    }

    private void showGalleryFullscreen() {
        // System UI flags are applied only on API 21 and above. The gallery itself opens on any
        // version.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            // Re-applies fullscreen whenever system UI visibility changes, for example after the
            // user swipes the bars in, for as long as the gallery is open.
            rootView.setOnSystemUiVisibilityChangeListener(visibility -> onUiVisibilityChanged(visibility));
        }
        galleryContainer.setVisibility(View.VISIBLE);
    }

    private void onUiVisibilityChanged(int visibility) {
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void closeGallery() {
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // Replaces the fullscreen listener, so only one listener is active at a time. After
            // the gallery closes, immersive sticky mode with hidden navigation is kept reapplied.
            rootView.setOnSystemUiVisibilityChangeListener(visibility -> onHideUiVisibilityChanged(visibility));
        }
        galleryContainer.setVisibility(View.GONE);
    }

    private void onHideUiVisibilityChanged(int visibility) {
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onImageSelected(String absolutePath) {
        // Closes the gallery first, then posts the chosen path to the logic, then shows the photo
        // in the preview the same way a freshly taken one is shown.
        closeGallery();
        CoreManager.getInstance().postAction(new Action(TakePhotoLogic.ACTION_USE_LOCAL_FILE), absolutePath);
        imageUploadView.showPhotoFromPath(absolutePath);
        imageUploadView.onSettingsChanged();
    }
}
