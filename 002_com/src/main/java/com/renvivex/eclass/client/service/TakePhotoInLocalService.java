/*
 * Runs a photo-capture overlay as a service. onCreate builds one view tree and adds it as an
 * overlay window. It then subscribes to the TakePhotoLogic actions and posts requests for the
 * image list and for a direct photo. onStartCommand reads the register key and the mode from the
 * intent. In only-camera mode the gallery entrance is hidden, and a taken photo is shown in the
 * insert view instead of ending the service. Results return through callback, which updates the
 * entrance thumbnail, gallery, shutter button and insert view, while a gallery pick goes through
 * onUpload; the flow ends with stopSelf, after which onDestroy unsubscribes and removes the
 * overlay.
 */
package com.renvivex.eclass.client.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.observer.ActionCallback;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.logic.TakePhotoLogic;
import com.renvivex.eclass.client.utils.StringUtils;
import com.renvivex.eclass.client.view.photo.BaseTakePhotoView;
import com.renvivex.eclass.client.view.photo.GalleryView;
import com.renvivex.eclass.client.view.photo.ImageInsertView;
import com.renvivex.eclass.client.view.photo.ImageSelectedView;
import com.renvivex.eclass.client.view.photo.LocalTakePhotoView;

import java.util.List;

/**
 * The service itself implements all four listener interfaces, so it is handed as the listener to
 * the gallery, the take-photo view, the selector view and the action subscriptions.
 */
public class TakePhotoInLocalService extends FlowViewBaseService implements GalleryView.IOnImageSelectListener,
        BaseTakePhotoView.IEntranceClickedListener, ActionCallback, ImageSelectedView.IOnImageSelectorActionListener {
    public static final String REGISTER_KEY = "register_key";
    public static final String FUNCTION_KEY = "function_key";
    /**
     * When FUNCTION_KEY carries this value, the entrance is hidden, a taken photo goes to the
     * insert view and ACTION_INSERT_FINISH ends the service; with any other or missing value,
     * ACTION_PHOTO_TAKEN stops the service at once.
     */
    public static final String FUNCTION_ONLY_CAMERA = "function_only_camera";
    private ImageInsertView imageInsertLayout;
    /**
     * Null until onStartCommand reads it; each comparison is null-checked, so a missing extra
     * falls into the default mode.
     */
    private String function;
    /**
     * Gates onUpload: when this key is blank the picked path is not posted, though the service
     * still stops.
     */
    private String mRegisterKey;
    private LocalTakePhotoView mTakePhotoView;
    private ImageSelectedView mImageSelectorView;
    private GalleryView mGalleryView;
    private View mGalleryContainer;
    /**
     * FrameLayout wrapper that is handed to addContentView and whose system UI visibility
     * showGallery sets.
     */
    private View mRootView;
    /**
     * Window params returned by addContentView; showGallery changes their flags and reapplies them
     * through updateWindow.
     */
    private WindowManager.LayoutParams mLayoutParams;

    @Override
    public void onCreate() {
        super.onCreate();
        // Views are built before subscribing and posting, because callback writes straight into
        // them and would hit null fields otherwise.
        initViews();
        registerActions();
        // The reply arrives in callback under the same action and fills the gallery and the
        // entrance thumbnail.
        postAction(new Action(TakePhotoLogic.ACTION_REQUEST_IMAGE_LIST));
        postAction(new Action(TakePhotoLogic.ACTION_DIRECTORY_TAKE_PHOTO), true);
    }

    private void initViews() {
        mRootView = new FrameLayout(this);
        mRootView.requestFocus();
        // Inflated with a null parent and then added to the wrapper, so the wrapper is the single
        // view placed in the window.
        View rootView = View.inflate(this, R.layout.take_photo_local_layout, null);
        mTakePhotoView = (LocalTakePhotoView) rootView.findViewById(R.id.take_picture_view_layout);
        mImageSelectorView = (ImageSelectedView) rootView.findViewById(R.id.image_upload_view_layout);
        imageInsertLayout = (ImageInsertView) rootView.findViewById(R.id.image_insert_layout);
        mImageSelectorView.setImageSelectorActionListener(this);
        mGalleryView = (GalleryView) rootView.findViewById(R.id.image_gallery_view);
        mGalleryView.setImageSelectedListener(this);
        mTakePhotoView.setEntranceClickedListener(this);
        mTakePhotoView.setCancelButtonVisible(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts "ExamLogic_cancel" and then stops the service; onDestroy then unsubscribes
                // and removes the overlay.
                postAction(new Action("ExamLogic_cancel"));
                stopSelf();
            }
        });
        mGalleryContainer = rootView.findViewById(R.id.gallery_container);
        // Back only hides the container; it leaves the window flags and the system UI settings
        // that showGallery applied as they were.
        rootView.findViewById(R.id.gallery_back).setOnClickListener(v -> mGalleryContainer.setVisibility(View.GONE));
        ((FrameLayout) mRootView).addView(rootView);
        // The returned params are kept so that later flag changes can be reapplied to this same
        // window.
        mLayoutParams = addContentView(mRootView);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves the register key and the mode as they were.
        if (intent != null) {
            mRegisterKey = intent.getStringExtra(REGISTER_KEY);
            function = intent.getStringExtra(FUNCTION_KEY);
            // onStartCommand runs after onCreate, so mTakePhotoView already exists here.
            if (function != null && function.equals(FUNCTION_ONLY_CAMERA)) {
                mTakePhotoView.hideEntrance();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Unsubscribing comes first, so no callback reaches the views after the overlay has been
        // removed.
        unregisterActions();
        removeOverlayView();
        super.onDestroy();
    }

    @Override
    public void onImageSelected(final String path) {
        // A gallery pick takes the same path as the selector's upload: it may post the path, then
        // it stops the service.
        onUpload(path);
    }

    @Override
    public void onEntranceClicked() {
        showGallery();
    }

    private void showGallery() {
        // A raw flags value is written into the shared params; it only takes effect when
        // updateWindow runs below.
        mLayoutParams.flags = 134284930;
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            mRootView.setSystemUiVisibility(View.INVISIBLE);
            // The listener reapplies the same value on every system UI change, so the setting
            // stays in force.
            mRootView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    mRootView.setSystemUiVisibility(View.INVISIBLE);
                }
            });
        }
        updateWindow(mLayoutParams);
        // The container is shown only after the window has been updated.
        mGalleryContainer.setVisibility(View.VISIBLE);
    }

    private void hideGallery() {
        mLayoutParams.flags = 263554;
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            mRootView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            });
        }
        updateWindow(mLayoutParams);
        mGalleryContainer.setVisibility(View.GONE);
    }

    /**
     * unregisterActions lists the same six actions; keep both lists in step, or onDestroy leaves a
     * subscription behind.
     */
    private void registerActions() {
        subscribeActions(this, TakePhotoLogic.ACTION_REQUEST_IMAGE_LIST,
                TakePhotoLogic.ACTION_IMAGE_LIST_CHANGED,
                TakePhotoLogic.ACTION_PHOTO_TAKEN,
                TakePhotoLogic.ACTION_TAKE_PHOTO,
                TakePhotoLogic.ACTION_RE_TAKE_PHOTO,
                TakePhotoLogic.ACTION_INSERT_FINISH);
    }

    private void unregisterActions() {
        unsubscribeActions(TakePhotoLogic.ACTION_REQUEST_IMAGE_LIST,
                TakePhotoLogic.ACTION_IMAGE_LIST_CHANGED,
                TakePhotoLogic.ACTION_PHOTO_TAKEN,
                TakePhotoLogic.ACTION_TAKE_PHOTO,
                TakePhotoLogic.ACTION_RE_TAKE_PHOTO,
                TakePhotoLogic.ACTION_INSERT_FINISH);

    }

    @Override
    public void callback(Action action, Object... region) {
        if (action.equals(TakePhotoLogic.ACTION_REQUEST_IMAGE_LIST)
                || action.equals(TakePhotoLogic.ACTION_IMAGE_LIST_CHANGED)) {
            // region[0] must be a List of path strings; it is a raw List, so a wrong element type
            // only fails at the cast.
            List list = (List) region[0];
            if (!list.isEmpty()) {
                // The last element becomes the thumbnail: for [a, b, c] the entrance shows c. An
                // empty list keeps the previous thumbnail.
                mTakePhotoView.setEntranceImage((String) list.get(list.size() - 1));
            }
            // The gallery receives the list even when it is empty.
            mGalleryView.setDate(list);
        } else if (action.equals(TakePhotoLogic.ACTION_PHOTO_TAKEN)) {
            // In only-camera mode the photo is kept on screen for insertion; in any other mode the
            // service ends here.
            if (function != null && function.equals(FUNCTION_ONLY_CAMERA)) {
                imageInsertLayout.setVisibility(View.VISIBLE);
                // Expects region[0] to be the Bitmap and region[1] the saved path.
                imageInsertLayout.showImage((Bitmap) region[0]);
                imageInsertLayout.setPhotoPath((String) region[1]);
            } else {
                stopSelf();
            }
        } else if (action.equals(TakePhotoLogic.ACTION_TAKE_PHOTO)) {
            // region[0] is unboxed, so a null throws; false re-enables the shutter, while true
            // leaves the button as it is.
            if (!(boolean) region[0]) {
                mTakePhotoView.takePictureButton.setEnabled(true);
            }
        } else if (action.equals(TakePhotoLogic.ACTION_RE_TAKE_PHOTO)) {
            // Retaking hides the insert preview and re-enables the shutter so that another photo
            // can be taken.
            imageInsertLayout.setVisibility(View.GONE);
            mTakePhotoView.takePictureButton.setEnabled(true);
        } else if (action.equals(TakePhotoLogic.ACTION_INSERT_FINISH)) {
            // Only-camera mode ends here; in the other mode the service has already stopped at
            // ACTION_PHOTO_TAKEN.
            if (function != null && function.equals(FUNCTION_ONLY_CAMERA)) {
                stopSelf();
            }
        }

    }

    @Override
    public void onUpload(final String path) {
        if(!StringUtils.isBlank(mRegisterKey)){
            // The path is the only payload posted with "ExamLogic_photo".
            postAction(new Action("ExamLogic_photo"), path);
        }

        stopSelf();
    }

    @Override
    public void onRetake() {
        // The selector is hidden before the preview restarts, so the camera view is visible again.
        mImageSelectorView.setVisibility(View.GONE);
        mTakePhotoView.startPreview();
    }
}
