/*
 * Wraps the legacy android.hardware.Camera back-facing camera for a preview screen. initCamera
 * opens and configures the camera against a SurfaceTexture, startPreview runs the preview and
 * starts an autofocus, and takePicture hands a JPEG callback to the camera. Focus feedback goes
 * through an optional FocusView. initFocusView must be called before initCamera for the focus area
 * to be set up and for the delayed hide message to have a handler. Zoom steps are kept in
 * mZoomLevel under a lock on the manager, and destroyCamera clears the camera field so the next
 * initCamera reopens it.
 */
package com.renvivex.eclass.studentzone.manager

import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.hardware.Camera.CameraInfo
import android.os.Handler
import android.os.Looper
import android.os.Message

import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.utils.CameraUtil
import com.renvivex.eclass.studentzone.ui.widget.FocusView

import java.lang.ref.WeakReference

class CameraManager {

    companion object {

        private val TAG: String = CameraManager::class.java.simpleName

        /**
         * Message code for the main-thread hide of the focus indicator; autoFocus removes pending
         * ones before each new focus cycle.
         */
        private const val MSG_HIDE_FOCUS = 16

        var xp11: String = "XP11"
        var xp12: String = "XP12"
    }

    /**
     * Invoked when startPreview throws, instead of the exception reaching the caller.
     */
    interface IStartPreviewFailedListener {
        fun onStartPreviewFailed()
    }

    private var camera: Camera? = null

    // widget
    private var focusView: FocusView? = null

    private var mainHandler: Handler? = null

    private var mStartPreviewFailedListener: IStartPreviewFailedListener? = null

    /**
     * Current zoom step, kept between 0 and the camera's maxZoom by zoomIn and zoomOut;
     * destroyCamera does not reset it.
     */
    private var mZoomLevel: Int = 0

    // preview surface
    private var mSurfaceWidth: Int = 0
    private var mSurfaceHeight: Int = 0

    fun setStartPreviewFailedListener(listener: IStartPreviewFailedListener) {
        this.mStartPreviewFailedListener = listener
    }

    /**
     * Stores the surface size used for size selection and the focus area, and opens the camera
     * only if none is held. If opening fails, camera stays null and only the focus area is
     * initialized; setPreviewTexture can still throw to the caller.
     */
    @Throws(Exception::class)
    fun initCamera(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        mSurfaceWidth = width
        mSurfaceHeight = height

        if (camera == null) {
            createCameraIfReady()
        }
        if (camera != null) {
            camera?.setPreviewTexture(surfaceTexture)
            camera?.setDisplayOrientation(0)
        }
        // init focus position
        focusView?.initFocusArea(mSurfaceWidth, mSurfaceHeight)
    }

    /**
     * Does nothing without an opened camera; a failure to start is logged and reported through the
     * listener.
     */
    fun startPreview() {
        if (camera != null) {
            Logger.i(TAG, "start preview")
            try {
                camera?.startPreview()
                requestFocus()
            } catch (e: Exception) {
                Logger.e(TAG, "startPreview failed: $e")
                mStartPreviewFailedListener?.onStartPreviewFailed()
            }
        }
    }

    fun stopPreview() {
        Logger.i(TAG, "stop preview")
        camera?.stopPreview()
    }

    /**
     * No shutter or raw callback is passed, so only the JPEG data reaches callback; a null
     * callback takes no picture.
     */
    fun takePicture(callback: Camera.PictureCallback?) {
        Logger.i(TAG, "takePicture")
        if(callback != null) {
            try {
                camera?.takePicture(null, null, callback)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Restarts the preview before focusing, since the camera's autofocus needs a running preview;
     * the indicator moves to the touched point, and a RuntimeException from the camera is only
     * logged.
     */
    fun requestFocus(x: Float, y: Float) {
        Logger.i(TAG, "requestFocus")
        try {
            if (camera != null) {
                camera?.startPreview()
                focusView?.moveToPosition(x, y)
                autoFocus()
            }

        } catch (exception: RuntimeException) {
            Logger.e(TAG, "autoFocus fail")
        }
    }

    private fun requestFocus() {
        focusView?.resetToDefaultPosition()
        autoFocus()
    }

    /**
     * Cancels a hide left over from an earlier focus so it cannot hide this cycle's indicator. The
     * camera callback then shows success or failure and schedules the hide 1000 ms later on the
     * main looper.
     */
    private fun autoFocus() {
        mainHandler?.removeMessages(MSG_HIDE_FOCUS)
        focusView?.startFocus()

        camera?.autoFocus { success: Boolean, _: Camera ->
            if (success) {
                focusView?.focusSuccess()
            } else {
                focusView?.focusFailed()
            }
            // hide focus view after a delay
            mainHandler?.sendEmptyMessageDelayed(MSG_HIDE_FOCUS, 1000)
        }
    }

    /**
     * On any failure, the partly set up camera is released through destroyCamera, leaving camera
     * null.
     */
    private fun createCameraIfReady() {
        try {
            Logger.i(TAG, "createCamera")
            camera = createCamera(mSurfaceWidth, mSurfaceHeight)
        } catch (e: Exception) {
            Logger.e(TAG, "create camera error")
            destroyCamera()
        }
    }

    /**
     * The handler is bound to the main looper so the hide message touches the view on the UI
     * thread.
     */
    fun initFocusView(focusView: FocusView) {
        this.focusView = focusView
        mainHandler = MainHandler(focusView, Looper.getMainLooper())
    }

    @Throws(Exception::class)
    private fun createCamera(width: Int, height: Int): Camera {
        val camera: Camera = Camera.open(CameraInfo.CAMERA_FACING_BACK)
        // Assigned before configuration so that, if a later step throws, destroyCamera can still
        // release the opened device.
        this.camera = camera
        val cameraParam: Camera.Parameters = camera.parameters
        val cameraInfo = CameraInfo()
        Camera.getCameraInfo(CameraInfo.CAMERA_FACING_BACK, cameraInfo)

        // preview size
        val previewSize = CameraUtil.getOptimalPreviewSize(cameraParam.supportedPreviewSizes, width, height)
        // The !! expects CameraUtil to return a size; a null result throws, and
        // createCameraIfReady then releases the camera.
        Logger.i(TAG, "best preview size: ${previewSize!!.width}, ${previewSize.height}")
        cameraParam.setPreviewSize(previewSize.width, previewSize.height)
        // picture size
        val pictureSize = CameraUtil.getOptimalPictureSize(cameraParam.supportedPictureSizes, width, height)
        Logger.i(TAG, "best picture size: ${pictureSize!!.width}, ${pictureSize.height}")
        cameraParam.setPictureSize(pictureSize.width, pictureSize.height)

        camera.parameters = cameraParam

        // check permission
        if (!CameraUtil.isCameraPermissionOpen(camera)) {
            throw Exception("need camera permission")
        }
        return camera
    }

    /**
     * Raises the zoom by one step only while below maxZoom; for example, with maxZoom 30 and
     * mZoomLevel 30, nothing changes.
     */
    fun zoomIn() {
        val camera = this.camera ?: return
        val parameters: Camera.Parameters
        try {
            parameters = camera.parameters
        } catch (e: RuntimeException) {
            e.printStackTrace()
            return
        }
        val maxZoom = parameters.maxZoom
        synchronized(this@CameraManager) {
            if (mZoomLevel < maxZoom) {
                mZoomLevel++
                parameters.zoom = mZoomLevel
                this.camera?.parameters = parameters
            }
        }
    }

    /**
     * Lowers the zoom by one step and stops at 0, with the check and the update both under the
     * lock.
     */
    fun zoomOut() {
        synchronized(this@CameraManager) {
            if (mZoomLevel <= 0 || camera == null) {
                return
            }
            val parameters: Camera.Parameters
            try {
                parameters = this.camera!!.parameters
            } catch (e: RuntimeException) {
                e.printStackTrace()
                return
            }
            mZoomLevel--
            parameters.zoom = mZoomLevel
            this.camera?.parameters = parameters
        }
    }

    /**
     * Stops the preview before release and nulls the field so a later initCamera opens a fresh
     * camera; exceptions from release are ignored.
     */
    fun destroyCamera() {
        if (camera != null) {
            Logger.i(TAG, "destroyCamera")
            camera?.stopPreview()
            try {
                camera?.release()
            } catch (e: Exception) {
            }
            camera = null
        }
    }

    /**
     * Holds the view weakly so queued hide messages do not keep it alive; a message arriving after
     * the view is collected is dropped.
     */
    private class MainHandler internal constructor(
            focusView: FocusView, looper: Looper) :
            Handler(looper) {

        internal val focusView: WeakReference<FocusView> = WeakReference(focusView)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (focusView.get() != null) {
                when (msg.what) {
                    MSG_HIDE_FOCUS -> {
                        focusView.get()?.resetToDefaultPosition()
                        focusView.get()?.hideFocusView()
                    }
                }
            }
        }

    }
}
