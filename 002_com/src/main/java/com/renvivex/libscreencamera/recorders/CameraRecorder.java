/*
 * Streams the back camera through a draw task that renders frames to two wrapped targets: a
 * preview surface made from a TextureView's SurfaceTexture, and the input surface of an encoder
 * helper. Setup is driven by onSurfaceTextureAvailable, which opens the camera and creates the
 * draw task when no camera is open, builds the encoder if it isn't built yet, and then attaches a
 * fresh preview. The draw task's onTaskStart callback points the camera preview at the task's
 * texture. start() has to come after that surface callback, because it enables the encode wrapper
 * created there. Encoder size is the receiver size, swapped in portrait and shrunk by √2 per side
 * unless clarity is CLEARLY.
 */
package com.renvivex.libscreencamera.recorders;

import static com.renvivex.libscreencamera.GlobalConstants.CLEARLY;
import static com.renvivex.libscreencamera.GlobalConstants.ERROR_CAMERA_CREATE;
import static com.renvivex.libscreencamera.GlobalConstants.ERROR_CAMERA_FOCUS;
import static com.renvivex.libscreencamera.GlobalConstants.ERROR_CAMERA_PREVIEW;
import static com.renvivex.libscreencamera.GlobalConstants.ERROR_CAMERA_RELEASE;
import static com.renvivex.libscreencamera.GlobalConstants.ERROR_CAMERA_SET_PARAMS;
import static com.renvivex.libscreencamera.GlobalConstants.ERROR_CAMERA_SURFACE_AVAILABLE;
import static com.renvivex.libscreencamera.GlobalConstants.FLASHLIGHT_OFF;
import static com.renvivex.libscreencamera.GlobalConstants.FLASHLIGHT_ON;
import static com.renvivex.libscreencamera.GlobalConstants.ROTATION_0;
import static com.renvivex.libscreencamera.GlobalConstants.ROTATION_270;
import static com.renvivex.libscreencamera.GlobalConstants.TAG_PREFIX;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.TextureView;

import com.renvivex.libscreencamera.MediaCodecInitException;
import com.renvivex.libscreencamera.base.VideoStreamRecorder;
import com.renvivex.libscreencamera.models.Size;
import com.renvivex.libscreencamera.models.SurfaceWrapper;
import com.renvivex.libscreencamera.utils.CameraUtil;
import com.renvivex.libscreencamera.utils.LogUtil;

import java.util.HashMap;

public class CameraRecorder extends VideoStreamRecorder implements TextureView.SurfaceTextureListener {

    private static final String TAG = TAG_PREFIX + CameraRecorder.class.getSimpleName();

    /**
     * Dividing each side by √2 halves the pixel count: 1920x1080 becomes 1357x763 after
     * truncation, about 1,035,000 pixels against 2,073,600.
     */
    private static final float CLEAR_RATIO = (float) Math.sqrt(2);

    private int mClarityFlag;

    /**
     * Receiver size as the caller or configureMediaCodec gave it, before any clarity scaling or
     * portrait swap.
     */
    private int mRemoteWidth;
    private int mRemoteHeight;

    private Camera mCamera;

    /**
     * Picked in createCamera from the camera's supported sizes; it also sizes the draw task and
     * the encoder's source.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;

    private SurfaceWrapper mPreviewSurfaceWrapper;
    private SurfaceWrapper mEncodeSurfaceWrapper;

    /**
     * True when the view is narrower than it is tall; this also picks the 270-degree initial
     * rotation.
     */
    private boolean mIsVertical;
    private int mInitRotation = ROTATION_270;

    /**
     * Starts true so the first available surface starts the encoder and notifies the rebuild
     * listener.
     */
    private boolean mIsSurfaceDestroyed = true;

    private static final int DEFAULT_MAX_ENCODE_HEIGHT = 1080;

    private int mSurfaceWidth;
    private int mSurfaceHeight;

    /**
     * Optional extra encoder settings, which may be null; the map is cleared after the first
     * encoder setup.
     */
    private HashMap<String, Integer> mParams;


    private int mMaxEncodeHeight;

    private ISurfaceRebuildListener mISurfaceRebuildListener;

    public SurfaceWrapper getPreviewSurfaceWrapper() {
        return mPreviewSurfaceWrapper;
    }

    public SurfaceWrapper getEncodeSurfaceWrapper() {
        return mEncodeSurfaceWrapper;
    }

    public void setOnSurfaceRebuildListener(ISurfaceRebuildListener listener) {
        mISurfaceRebuildListener = listener;
    }

    public CameraRecorder(int clarityFlag, int receiveWidth, int receiveHeight)
            throws MediaCodecInitException {
        this(clarityFlag, receiveWidth, receiveHeight, DEFAULT_MAX_ENCODE_HEIGHT);
    }

    public CameraRecorder(int clarityFlag, int receiveWidth, int receiveHeight, int maxEncodeHeight)
            throws MediaCodecInitException{
        this(clarityFlag, receiveWidth, receiveHeight, maxEncodeHeight, null);
    }

    public CameraRecorder(int clarityFlag, int receiveWidth, int receiveHeight,
                          HashMap<String, Integer> params)
            throws MediaCodecInitException{
        this(clarityFlag, receiveWidth, receiveHeight, DEFAULT_MAX_ENCODE_HEIGHT, params);
    }

    /**
     * Only stores settings; the camera, draw task and encoder are made later, once the TextureView
     * surface is available.
     */
    public CameraRecorder(int clarityFlag, int receiveWidth, int receiveHeight, int maxEncodeHeight,
                          HashMap<String, Integer> params)
            throws MediaCodecInitException{
        mClarityFlag = clarityFlag;
        mRemoteWidth = receiveWidth;
        mRemoteHeight = receiveHeight;
        mMaxEncodeHeight = maxEncodeHeight;
        mParams = params;
    }

    /**
     * Recomputes the receiver size for the new clarity, swapped in portrait, reconfigures the
     * codec and then restarts it so the size takes effect.
     */
    public void setClarity(int clarity) {
        mClarityFlag = clarity;
        if (mIsVertical) {
            mEncoderHelper.configureMediaCodec(getReceiverHeight(), getReceiverWidth());
        } else {
            mEncoderHelper.configureMediaCodec(getReceiverWidth(), getReceiverHeight());
        }
        restartMediaCodec();
    }

    /**
     * Takes the encode wrapper off the draw task before the restart; onMediaCodecRestart attaches
     * the new codec surface afterwards.
     */
    public void restartMediaCodec() {
        if (mEncoderHelper == null) {
            return;
        }
        mDrawTask.removeSurface(mEncodeSurfaceWrapper);
        mEncoderHelper.restart();
    }

    public void focus() {
        if (mCamera != null) {
            try {
                // Null means autofocus runs with no completion callback; a camera runtime failure
                // is reported as ERROR_CAMERA_FOCUS.
                mCamera.autoFocus(null);
            } catch (RuntimeException e) {
                onHandleError(ERROR_CAMERA_FOCUS, "auto focus exception: " + e);
            }
        }
    }

    public void setFlashlightMode(int mode) {
        if (mCamera != null) {
            // Any mode other than FLASHLIGHT_ON or FLASHLIGHT_OFF leaves the flash setting as it
            // is, but the parameters are still written back.
            Camera.Parameters params = mCamera.getParameters();
            if (mode == FLASHLIGHT_ON) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else if (mode == FLASHLIGHT_OFF) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            try {
                mCamera.setParameters(params);
            } catch (Exception e) {
                onHandleError(ERROR_CAMERA_SET_PARAMS, "set flashlight " + mode + " error: " + e);
            }
        }
    }

    /**
     * 设置预览窗口的旋转角度（书写角度）
     * @param rotation 0, 90, 180, 270
     */
    public void setPreviewRotation(int rotation) {
        // Returns with no change when isCheckRotation rejects the value, or while the wrapper
        // doesn't exist yet.
        if (!isCheckRotation(rotation)) {
            return;
        }
        if (mPreviewSurfaceWrapper != null) {
            mPreviewSurfaceWrapper.setRotation(rotation);
        }
    }

    /**
     * 设置共享桌面的旋转角度（书写角度）
     * @param rotation 0, 90, 180, 270
     */
    public void setEncodeRotation(int rotation) {
        if (!isCheckRotation(rotation)) {
            return;
        }
        if (mEncodeSurfaceWrapper != null) {
            mEncodeSurfaceWrapper.setRotation(rotation);
        }
    }

    /**
     * 恢复预览
     */
    public void resumePreview() {
        // These pause and resume methods only flip a wrapper's valid flag; the wrapper stays
        // registered with the draw task and nothing is stopped or released.
        if (mPreviewSurfaceWrapper != null) {
            mPreviewSurfaceWrapper.setValid(true);
        }
    }

    /**
     * 暂停预览
     */
    public void pausePreview() {
        if (mPreviewSurfaceWrapper != null) {
            mPreviewSurfaceWrapper.setValid(false);
        }
    }

    /**
     * 恢复编码（共享桌面）
     */
    public void resumeEncode() {
        if (mEncodeSurfaceWrapper != null) {
            mEncodeSurfaceWrapper.setValid(true);
        }
    }

    /**
     * 暂停编码（共享桌面）
     */
    public void pauseEncode() {
        if (mEncodeSurfaceWrapper != null) {
            mEncodeSurfaceWrapper.setValid(false);
        }
    }


    /**
     * Requires the encode wrapper built in onSurfaceTextureAvailable.
     */
    @Override
    public void start() {
        // 保证编码一打开就可以工作
        mEncodeSurfaceWrapper.setValid(true);
        startEncoder();
    }

    @Override
    public void onTaskStart() {
        super.onTaskStart();
        try {
            LogUtil.onLog(TAG, "start preview");
            // The camera's frames go to the draw task's own SurfaceTexture; a failure is reported
            // through onHandleError, not thrown.
            mCamera.setPreviewTexture(mDrawTask.getSurfaceTexture());
            mCamera.startPreview();
        } catch (Exception e) {
            onHandleError(ERROR_CAMERA_PREVIEW, "start preview error: " + e);
        }
    }

    @Override
    public void stop() {
        destroyCamera();
        if (mEncoderHelper != null) {
            // The helper is nulled after stopping, so restartMediaCodec returns early from then
            // on.
            mEncoderHelper.stop();
            mEncoderHelper = null;
        }
        super.stop();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        // A portrait view such as 1080x1920 gives rotation 270 and swaps width and height in later
        // encoder sizes; a landscape or square view gives 0.
        if (width < height) {
            mInitRotation = ROTATION_270;
            mIsVertical = true;
        } else {
            mInitRotation = ROTATION_0;
            mIsVertical = false;
        }
        // The camera and draw task are made only while no camera is open; later surfaces reuse
        // them.
        if (mCamera == null) {
            createCameraIfReady();
        }
        // The encoder is built only when no encode wrapper exists, so it isn't rebuilt for later
        // surfaces once it has succeeded.
        if (mCamera != null && mEncodeSurfaceWrapper == null) {
            try {
                initEncodeHelper();
            } catch (MediaCodecInitException e) {
                // The encoder surface is not created after a failure, so a later surface retries.
                onHandleError(ERROR_CAMERA_SURFACE_AVAILABLE, e.toString());
                return;
            }
            initEncodeSurface();
        }
        if (mCamera != null) {
            // Each new surface gets a new preview wrapper; resumeBySurfaceDestroyed does anything
            // only while the destroyed flag is set.
            initPreviewSurface(surface);
            resumeBySurfaceDestroyed();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture s) {
        // 只移除预览的 Surface，编码任务继续
        if (mDrawTask != null) {
            // Returning true lets the TextureView release its SurfaceTexture; no preview is
            // rebuilt until the next available callback.
            mDrawTask.removeSurface(mPreviewSurfaceWrapper);
        }
        return true;
    }

    @Override
    public void onMediaCodecRestart() {
        // The new codec surface is marked valid at once, so encoding resumes after a restart even
        // if it was paused before.
        mEncodeSurfaceWrapper.setSurface(mEncoderHelper.getCodecSurface());
        mEncodeSurfaceWrapper.setValid(true);
        mDrawTask.addSurface(mEncodeSurfaceWrapper);
        onEncoderStart();
    }

    @Override
    public void configureMediaCodec(int receiverWidth, int receiverHeight) {
        // Keeps the unscaled receiver size for getReceiverWidth and getReceiverHeight, while the
        // codec gets the given size with only the portrait swap.
        mRemoteWidth = receiverWidth;
        mRemoteHeight = receiverHeight;
        if (mIsVertical) {
            super.configureMediaCodec(receiverHeight, receiverWidth);
        } else {
            super.configureMediaCodec(receiverWidth, receiverHeight);
        }
    }

    private void initEncodeHelper() throws MediaCodecInitException {
        if (mIsVertical) {
            // Source is the preview size and target is the receiver size; both are swapped in
            // portrait.
            mEncoderHelper = setupEncoderHelper(new Size(mPreviewHeight, mPreviewWidth)
                    , new Size(getReceiverHeight(), getReceiverWidth()), mMaxEncodeHeight, mParams);
        } else {
            mEncoderHelper = setupEncoderHelper(new Size(mPreviewWidth, mPreviewHeight)
                    , new Size(getReceiverWidth(), getReceiverHeight()), mMaxEncodeHeight, mParams);
        }
        // A null helper is turned into an exception so onSurfaceTextureAvailable can report it and
        // skip creating the surfaces.
        if (mEncoderHelper == null) {
            throw new MediaCodecInitException();
        }
        // Clears the caller's own map object, so it is empty from then on.
        if (mParams != null)
            mParams.clear();
        onEncoderStart();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // do nothing
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // do nothing
    }

    private void initEncodeSurface() {
        if (mEncodeSurfaceWrapper != null) {
            mDrawTask.removeSurface(mEncodeSurfaceWrapper);
        }
        mEncodeSurfaceWrapper = new SurfaceWrapper();
        mEncodeSurfaceWrapper.setSurface(mEncoderHelper.getCodecSurface());
        mEncodeSurfaceWrapper.setRotation(mInitRotation);
        // Starts invalid, so nothing reaches the encoder until start(), resumeEncode or a codec
        // restart marks it valid.
        mEncodeSurfaceWrapper.setValid(false);
        mEncodeSurfaceWrapper.setSurfaceListener(this);
        if (mDrawTask != null) {
            mDrawTask.addSurface(mEncodeSurfaceWrapper);
        }
    }

    private void initPreviewSurface(SurfaceTexture surface) {
        if (mPreviewSurfaceWrapper != null) {
            // The old wrapper is removed first so the draw task doesn't keep a surface from an
            // earlier SurfaceTexture.
            mDrawTask.removeSurface(mPreviewSurfaceWrapper);
        }
        mPreviewSurfaceWrapper = new SurfaceWrapper();
        Surface previewSurface = new Surface(surface);
        mPreviewSurfaceWrapper.setSurface(previewSurface);
        mPreviewSurfaceWrapper.setRotation(mInitRotation);
        mPreviewSurfaceWrapper.setValid(true);
        if (mDrawTask != null) {
            mDrawTask.addSurface(mPreviewSurfaceWrapper);
        }
    }

    private Camera createCamera(int reqPreviewWidth, int reqPreviewHeight) throws Exception {
        Camera camera;// 实例对象
        Camera.Parameters parameters;// 配置信息
        int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;// 默认打开后置

        camera = Camera.open(cameraId);//创建 camera
        // Stored before the remaining steps so that, if one of them throws, destroyCamera in
        // createCameraIfReady still releases the opened camera.
        mCamera = camera;
        parameters = camera.getParameters();

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        Camera.Size optimalPreviewSize = CameraUtil.getOptimalPreviewSize(
                parameters.getSupportedPreviewSizes(), reqPreviewHeight, reqPreviewWidth);
        // 保存固定的预览尺寸
        mPreviewWidth = optimalPreviewSize.width;
        mPreviewHeight = optimalPreviewSize.height;

        //设置预览尺寸
        parameters.setPreviewSize(mPreviewWidth, mPreviewHeight);
        // The draw task is sized to the chosen preview size and reports back to this recorder,
        // whose onTaskStart then starts the preview.
        mDrawTask = setupTask(mPreviewWidth, mPreviewHeight);
        mDrawTask.setTaskListener(this);

        //设置 camera 参数信息
        camera.setParameters(parameters);
        // A missing permission is thrown as an exception and goes through the same error path as a
        // failure to open.
        if (!CameraUtil.isCameraPermissionOpen(camera)) {
            throw new Exception("need camera permission");
        }
        return camera;
    }

    private void createCameraIfReady() {
        try {
            LogUtil.onLog(TAG, "createCamera");
            mCamera = createCamera(mSurfaceWidth, mSurfaceHeight);
            // The base start runs only after the camera and draw task exist.
            super.start();
        } catch (Exception e) {
            onHandleError(ERROR_CAMERA_CREATE, "create camera error: " + e);
            destroyCamera();
        }
    }

    private void destroyCamera() {
        if (mCamera != null) {
            LogUtil.onLog(TAG, "destroyCamera");
            mCamera.stopPreview();
            try {
                mCamera.release();
            } catch (Exception e) {
                onHandleError(ERROR_CAMERA_RELEASE, "camera release exception: " + e);
            }
            // Cleared even when release throws, so a second call does nothing.
            mCamera = null;
        }
    }

    private void stopBySurfaceDestroyed() {
        mIsSurfaceDestroyed = true;
        destroyCamera();
        if (mEncoderHelper != null) {
            mEncoderHelper.stop();
            mEncoderHelper = null;
        }
        if (mDrawTask != null) {
            mDrawTask.releaseSelf();
        }
    }

    private void resumeBySurfaceDestroyed() {
        if (mIsSurfaceDestroyed) {
            startEncoder();
            mIsSurfaceDestroyed = false;
            if (mISurfaceRebuildListener != null) {
                mISurfaceRebuildListener.onSurfaceRebuild();
            }
        }
    }

    private int getReceiverWidth() {
        // Example: with CLEARLY, 1280 stays 1280; with any other flag it becomes (int)(1280 /
        // 1.41421) = 905.
        return mClarityFlag == CLEARLY ? mRemoteWidth : (int) (mRemoteWidth / CLEAR_RATIO);
    }

    private int getReceiverHeight() {
        return mClarityFlag == CLEARLY ? mRemoteHeight : (int) (mRemoteHeight / CLEAR_RATIO);
    }

    /**
     * Called from resumeBySurfaceDestroyed once the preview has been rebuilt and the encoder
     * started for a new surface.
     */
    public interface ISurfaceRebuildListener {
        /**
         * 共享桌面和预览窗口重建完成
         */
        void onSurfaceRebuild();
    }

}
