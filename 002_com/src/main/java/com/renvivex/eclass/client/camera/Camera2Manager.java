package com.renvivex.eclass.client.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.camera2.FocusView;
import com.renvivex.eclass.client.camera2.callback.ICameraEvent;
import com.renvivex.eclass.client.camera2.callback.RequestCallback;
import com.renvivex.eclass.client.camera2.module.PhotoModule;
import com.renvivex.eclass.client.logic.TakePhotoLogic;
import com.renvivex.log.loglib.FLog;

/**
 * The camera of a photo view (the camera2 successor of CameraManager): opens the preview on the
 * view's texture through the camera2 module, focuses where the student taps and takes the picture.
 * Without a callback of the view, the picture is taken by TakePhotoLogic (ACTION_TAKE_PHOTO with
 * the module), which hands its bytes on to the displays.
 */
public class Camera2Manager {
    private static final String TAG = "Camera2Manager";

    private final ICameraEvent cameraEvent;
    private final FocusView focusView;
    private final PhotoModule photoModule;
    private IStartPreviewFailedListener previewFailedListener;
    private boolean previewing;

    public Camera2Manager(Context context, ICameraEvent cameraEvent, FocusView focusView) {
        this.cameraEvent = cameraEvent;
        this.focusView = focusView;
        this.photoModule = new PhotoModule(context);
    }

    public void setPreviewFailedListener(IStartPreviewFailedListener listener) {
        previewFailedListener = listener;
    }

    /** Opens the camera on the texture; a camera that can't be opened is reported to the listener. */
    public void startPreview(SurfaceTexture surfaceTexture, int width, int height) {
        FLog.info(TAG, "start preview " + width + "x" + height);
        previewing = photoModule.open(surfaceTexture, width, height);
        if (!previewing && previewFailedListener != null) {
            previewFailedListener.onStartPreviewFailed();
        }
    }

    /** The sensor's orientation against the screen, in degrees (90: the preview must be turned). */
    public int getState() {
        return photoModule.getSensorOrientation();
    }

    public void stopPreview() {
        previewing = false;
        photoModule.stopPreview();
    }

    public void pausePreview() {
        photoModule.stopPreview();
    }

    public void resumePreview() {
        if (previewing) {
            photoModule.startPreview();
        }
    }

    public void focusAt(float x, float y) {
        if (!previewing) {
            return;
        }
        focusView.showAt(x, y);
        photoModule.focus(x, y, new RequestCallback() {
            @Override
            public void onDataBack(byte[] data, int width, int height) {
            }

            @Override
            public void onViewChange(int width, int height) {
            }

            @Override
            public void onAFStateChanged(int state) {
                focusView.hide();
            }
        });
    }

    public void takePicture(final Camera.PictureCallback pictureCallback) {
        FLog.info(TAG, "takePicture");
        if (pictureCallback == null) {
            CoreManager.getInstance().postAction(new Action(TakePhotoLogic.ACTION_TAKE_PHOTO), photoModule);
            return;
        }
        boolean taking = photoModule.takePicture(new RequestCallback() {
            @Override
            public void onDataBack(byte[] data, int width, int height) {
                if (!previewing) {
                    cameraEvent.onPhotoDiscarded();
                    return;
                }
                pictureCallback.onPictureTaken(data, null);
            }

            @Override
            public void onViewChange(int width, int height) {
            }

            @Override
            public void onAFStateChanged(int state) {
            }
        });
        if (!taking) {
            cameraEvent.resetTakeButton();
        }
    }

    /** The preview's surface is gone: the focus mark goes and the shutter may be used again. */
    public void resetUi() {
        focusView.hide();
        cameraEvent.resetTakeButton();
    }

    public void release() {
        previewing = false;
        photoModule.release();
    }

    public interface IStartPreviewFailedListener {
        default void onStartPreviewFailed() {
        }
    }
}
