/*
 * Runs the local camera screen: a take-photo view with a gallery entrance, a gallery of existing
 * images, a selected-image view, and an insert view used only in camera-only mode. createView
 * builds the views, registers six photo actions, and then asks for the image list and for the
 * take-photo mode. Replies arrive in callback, where image lists refresh the entrance thumbnail
 * and the gallery, and capture results either open the insert view or close the screen. A
 * function_key of "function_only_camera" hides the gallery entrance and routes each taken photo to
 * the insert view. Choosing a gallery image sends its path, but only when a register key is set,
 * and then closes.
 */
package com.renvivex.eclass.client.display;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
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
 * This instance is passed as the action callback and as the listener of the take-photo, gallery
 * and selected-image views, so all of their events arrive through the methods below.
 */
public class TakePhotoInLocalDisplay extends BaseInteractModuleDisplay implements ActionCallback, BaseTakePhotoView.IEntranceClickedListener,
        GalleryView.IOnImageSelectListener, ImageSelectedView.IOnImageSelectorActionListener {
    private View rootView;
    private LocalTakePhotoView takePhotoView;
    private GalleryView galleryView;
    private ImageSelectedView imageSelectedView;
    private ImageInsertView imageInsertView;
    /**
     * Both keys stay null until handleIntent reads them, and a null key counts as not set.
     */
    private String functionKey;
    private String registerKey;
    private View galleryContainer;

    @Override
    public View createView() {
        initViews();
        // Registering before sending lets replies under these action names reach callback.
        registerActions();
        sendAction(new Action(TakePhotoLogic.ACTION_REQUEST_IMAGE_LIST));
        sendAction(new Action(TakePhotoLogic.ACTION_DIRECTORY_TAKE_PHOTO), true);
        return rootView;
    }

    private void initViews() {
        // The inflated layout is wrapped in a FrameLayout that becomes the returned view.
        rootView = new FrameLayout(context);
        rootView.requestFocus();

        View layoutView = View.inflate(context, R.layout.take_photo_local_layout, null);
        takePhotoView = (LocalTakePhotoView) layoutView.findViewById(R.id.take_picture_view_layout);
        imageSelectedView = (ImageSelectedView) layoutView.findViewById(R.id.image_upload_view_layout);
        imageInsertView = (ImageInsertView) layoutView.findViewById(R.id.image_insert_layout);
        imageSelectedView.setImageSelectorActionListener(this);
        galleryView = (GalleryView) layoutView.findViewById(R.id.image_gallery_view);
        galleryView.setImageSelectedListener(this);
        takePhotoView.setEntranceClickedListener(this);
        takePhotoView.setCancelButtonVisible(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sends the cancel action before closing the screen.
                sendAction(new Action("ExamLogic_cancel"));
                finish();
            }
        });

        galleryContainer = layoutView.findViewById(R.id.gallery_container);
        layoutView.findViewById(R.id.gallery_back).setOnClickListener(v -> hideGallery(v));

        ((FrameLayout) rootView).addView(layoutView);

    }

    private void hideGallery(View v) {
        galleryContainer.setVisibility(View.GONE);
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            registerKey = intent.getStringExtra("register_key");
            functionKey = intent.getStringExtra("function_key");
            // Camera-only mode hides the gallery entrance, and callback and onUpload check this
            // same value.
            if (functionKey != null && functionKey.equals("function_only_camera")) {
                takePhotoView.hideEntrance();
            }
        }
    }

    @Override
    public void onPause() {
        // Only the insert view's toolbar is reset here.
        if (imageInsertView != null) {
            imageInsertView.resetToolBar();
        }
    }

    @Override
    public void release() {
        unregisterActions();
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void onImageSelected(String path) {
        onUpload(path);
    }

    @Override
    public void onEntranceClicked() {
        showGallery();
    }

    private void registerActions() {
        registerActions(this, TakePhotoLogic.ACTION_REQUEST_IMAGE_LIST, TakePhotoLogic.ACTION_IMAGE_LIST_CHANGED
                , TakePhotoLogic.ACTION_PHOTO_TAKEN, TakePhotoLogic.ACTION_TAKE_PHOTO, TakePhotoLogic.ACTION_RE_TAKE_PHOTO
                , TakePhotoLogic.ACTION_INSERT_FINISH);
    }

    private void unregisterActions() {
        removeActions(TakePhotoLogic.ACTION_REQUEST_IMAGE_LIST, TakePhotoLogic.ACTION_IMAGE_LIST_CHANGED
                , TakePhotoLogic.ACTION_PHOTO_TAKEN, TakePhotoLogic.ACTION_TAKE_PHOTO, TakePhotoLogic.ACTION_RE_TAKE_PHOTO
                , TakePhotoLogic.ACTION_INSERT_FINISH);
    }

    @Override
    public void callback(Action action, Object... args) {
        if (action.equals(TakePhotoLogic.ACTION_REQUEST_IMAGE_LIST)
                || action.equals(TakePhotoLogic.ACTION_IMAGE_LIST_CHANGED)) {
            // args[0] must be the image list. The newest image, the last element, becomes the
            // entrance thumbnail. An empty list keeps the old thumbnail but still clears the
            // gallery through setDate.
            List<String> imageList = (List<String>) args[0];
            if (!imageList.isEmpty()) {
                takePhotoView.setEntranceImage(imageList.get(imageList.size() - 1));
            }
            galleryView.setDate(imageList);
        } else if (action.equals(TakePhotoLogic.ACTION_PHOTO_TAKEN)) {
            if (functionKey != null && functionKey.equals("function_only_camera")) {
                // Camera-only mode shows the insert view with the bitmap from args[0] and the path
                // from args[1]. Other modes close the screen at once.
                imageInsertView.setVisibility(View.VISIBLE);
                imageInsertView.showImage((Bitmap) args[0]);
                imageInsertView.setPhotoPath((String) args[1]);
            } else {
                finish();
            }
        } else if (action.equals(TakePhotoLogic.ACTION_TAKE_PHOTO)) {
            boolean success = (boolean) args[0];
            // The take-picture button is enabled again only after a failed capture.
            if (!success) {
                takePhotoView.takePictureButton.setEnabled(true);
            }
        } else if (action.equals(TakePhotoLogic.ACTION_RE_TAKE_PHOTO)) {
            // Retaking hides the insert view and lets the user capture again.
            imageInsertView.setVisibility(View.GONE);
            takePhotoView.takePictureButton.setEnabled(true);
        } else if (action.equals(TakePhotoLogic.ACTION_INSERT_FINISH)) {
            // This action closes the screen only in camera-only mode.
            if (functionKey != null && functionKey.equals("function_only_camera")) {
                finish();
            }
        }
    }

    @Override
    public void onUpload(String path) {
        // The path is sent only when a register key is set, but the screen closes either way.
        if (!StringUtils.isBlank(registerKey)) {
            sendAction(new Action("ExamLogic_photo"), new Object[]{path});
        }
        finish();
    }

    @Override
    public void onRetake() {
        // Hides the selected image and enables capture again.
        imageSelectedView.setVisibility(View.GONE);
        takePhotoView.enableTakePhoto();
    }

    private void showGallery() {
        galleryContainer.setVisibility(View.VISIBLE);
    }
}
