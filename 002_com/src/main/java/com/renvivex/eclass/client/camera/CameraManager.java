/*
 * Wraps the legacy Android camera with id 0 for a preview shown on a SurfaceTexture. initCamera
 * must come first: it opens and configures the camera once, choosing a preview size for the given
 * surface size, and then binds the texture. Preview, focus, picture and zoom calls work on that
 * shared mCamera. destroyCamera stops and releases it, and clears the field so a later initCamera
 * opens it again. The zoom step is kept in mZoomLevel and is changed only under the instance lock.
 */
package com.renvivex.eclass.client.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.logic.TakePhotoLogic;
import com.renvivex.eclass.client.utils.CameraUtil;
import com.renvivex.log.loglib.FLog;

public class CameraManager {
    private static final String TAG = CameraManager.class.getSimpleName();
    /**
     * Told when startPreview throws. It may be null, in which case the failure is only logged.
     */
    private IStartPreviewFailedListener mStartPreviewFailedListener;

    private Camera mCamera;
    /**
     * Last surface size passed to initCamera, used to pick the preview size when the camera is
     * created.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Current zoom step, starting at 0. zoomIn never raises it past getMaxZoom and zoomOut never
     * lowers it below 0.
     */
    private int mZoomLevel;

    public CameraManager() {
    }

    public void setStartPreviewFailedListener(IStartPreviewFailedListener listener) {
        mStartPreviewFailedListener = listener;
    }

    /**
     * Repeated calls reuse an open camera and only rebind the texture. If creation fails, the
     * error is logged rather than thrown, mCamera stays null and no texture is set, but an
     * exception from setPreviewTexture does reach the caller.
     */
    public void initCamera(SurfaceTexture surface, int width, int height) throws Exception {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        if (mCamera == null) {
            createCameraIfReady();
        }
        if (mCamera != null) {
            mCamera.setPreviewTexture(surface);
        }
    }

    /**
     * A startPreview failure is reported to the listener instead of being thrown to the caller.
     */
    public void startPreview() {
        if (mCamera != null) {
            FLog.info(TAG, "start preview");
            try {
                mCamera.startPreview();
            } catch (Exception e) {
                FLog.error(TAG, "startPreview failed: " + e.toString());
                if (mStartPreviewFailedListener != null) {
                    mStartPreviewFailedListener.onStartPreviewFailed();
                }
            }
        }
    }

    public void stopPreview() {
        if (mCamera != null) {
            FLog.info(TAG, "stop preview");
            mCamera.stopPreview();
        }
    }

    /**
     * With a null callback, the camera object is sent to CoreManager as the argument of a
     * take-photo action. Otherwise the callback is passed as the JPEG callback, with no shutter or
     * raw callback.
     */
    public void takePicture(Camera.PictureCallback pictureCallback) {
        FLog.info(TAG, "takePicture");
        if (pictureCallback == null) {
            CoreManager.getInstance().onSendAction(new Action(TakePhotoLogic.ACTION_TAKE_PHOTO), mCamera);
        } else {
            mCamera.takePicture(null, null, pictureCallback);
        }
    }

    public void requestFocus() {
        FLog.info(TAG, "requestFocus");
        if (mCamera != null) {
            try {
                // Preview is restarted before autoFocus so focusing runs on a live preview. The
                // null callback means the focus result is not observed.
                mCamera.startPreview();
                mCamera.autoFocus(null);
            } catch (RuntimeException e) {
                FLog.error(TAG, "autoFocus fail");
            }
        }
    }

    /**
     * createCamera stores the camera in mCamera right after opening it, so when a later step
     * throws, destroyCamera here can still release that camera.
     */
    private void createCameraIfReady() {
        try {
            FLog.info(TAG, "createCamera");
            mCamera = createCamera(mSurfaceWidth, mSurfaceHeight);
        } catch (Exception e) {
            FLog.error(TAG, "create camera error", e);
            destroyCamera();
        }
    }

    private Camera createCamera(int width, int height) throws Exception {
        Camera camera = Camera.open(0);
        mCamera = camera;
        Camera.Parameters params = camera.getParameters();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        Camera.Size bestSize = CameraUtil.getOptimalPreviewSize(params.getSupportedPreviewSizes(), width, height);
        FLog.info(TAG, "best preview size: " + bestSize.width + ", " + bestSize.height);
        params.setPreviewSize(bestSize.width, bestSize.height);
        camera.setParameters(params);
        // The permission check runs after configuration, and throwing here makes
        // createCameraIfReady release the camera.
        if (!CameraUtil.isCameraPermissionOpen(camera)) {
            throw new Exception("need camera permission");
        }
        return camera;
    }

    public void zoomIn() {
        if(mCamera == null) {
            return;
        }
        Camera.Parameters params;
        try {
            // Parameters are read outside the lock, and only the bound check and the update are
            // synchronized.
            params = mCamera.getParameters();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        int maxLevel = params.getMaxZoom();
        synchronized (this) {
            if (mZoomLevel >= maxLevel) {
                return;
            }
            ++mZoomLevel;
            params.setZoom(mZoomLevel);
            mCamera.setParameters(params);
        }
    }

    public void zoomOut() {
        synchronized (this) {
            if (mZoomLevel <= 0) {
                return;
            }
            if(mCamera == null) {
                return;
            }
            Camera.Parameters params;
            try {
                params = mCamera.getParameters();
            } catch (RuntimeException e) {
                e.printStackTrace();
                return;
            }
            --mZoomLevel;
            params.setZoom(mZoomLevel);
            mCamera.setParameters(params);
        }
    }

    /**
     * Setting mCamera to null lets the next initCamera open a fresh camera. Release errors are
     * ignored so that the field is still cleared.
     */
    public void destroyCamera() {
        if (mCamera != null) {
            FLog.info(TAG, "destroyPreviewUi");
            mCamera.stopPreview();
            try {
                mCamera.release();
            } catch (Exception e) {
                // can ignore it
            }
            mCamera = null;
        }
    }

    public interface IStartPreviewFailedListener {
        void onStartPreviewFailed();
    }
}
