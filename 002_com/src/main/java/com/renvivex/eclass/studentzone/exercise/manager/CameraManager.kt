/*
 * Drives the back camera through the legacy android.hardware.Camera API for a preview and capture
 * screen. attachPreviewTexture records the requested size, opens and configures the camera if none
 * is held, and binds it to the SurfaceTexture. startPreview then starts frames and runs an
 * autofocus cycle. Focus results go to an optional FocusView, and a main-looper handler hides the
 * indicator a second after each cycle via message 16. Zoom steps move a shared zoomLevel within
 * 0..maxZoom, and releaseCamera frees the device so a later attach reopens it.
 */
package com.renvivex.eclass.studentzone.exercise.manager

import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.exercise.common.utils.CameraUtil
import com.renvivex.eclass.studentzone.exercise.ui.widget.FocusView
import java.lang.ref.WeakReference

class CameraManager {

    /**
     * Notified when camera startPreview throws, so the screen can react instead of getting an
     * exception.
     */
    interface IStartPreviewFailedListener {
        fun onStartPreviewFailed()
    }

    companion object {
        private val TAG = CameraManager::class.java.simpleName
        private var modelXp12 = "XP12"
        private var modelXp11 = "XP11"
    }

    private var camera: Camera? = null

    /**
     * Last size given to attachPreviewTexture; openCamera picks preview and picture sizes from it,
     * and the FocusView receives it.
     */
    private var previewWidth = 0

    private var previewHeight = 0

    /**
     * Zoom step currently applied. It is kept across releaseCamera.
     */
    private var zoomLevel: Int = 0

    private var startPreviewFailedListener: IStartPreviewFailedListener? = null

    fun setStartPreviewFailedListener(listener: IStartPreviewFailedListener) {
        this.startPreviewFailedListener = listener
    }

    /**
     * The size is stored before createCamera because openCamera reads it. If opening fails, camera
     * stays null, the texture is not bound and the caller sees no exception.
     */
    fun attachPreviewTexture(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        previewWidth = width
        previewHeight = height

        if (camera == null) {
            createCamera()
        }
        if (camera != null) {
            camera?.setPreviewTexture(surfaceTexture)
            camera?.setDisplayOrientation(0)
        }
        if (focusView!= null) {
            focusView!!.setPreviewSize(previewWidth, previewHeight)
        }
    }

    fun startPreview() {
        // An exception from startPreview or the focus reset is logged and passed to the listener,
        // not rethrown.
        if (camera!=null) {
            Logger.info(TAG, "start preview")
            try {
                camera?.startPreview()
                resetFocus()
            } catch (e: Exception) {
                Logger.error(TAG, "startPreview failed: $e")
                startPreviewFailedListener?.onStartPreviewFailed()
            }
        }
    }

    fun stopPreview() {
        Logger.info(TAG, "stop preview")
        camera?.stopPreview()
    }

    /**
     * A null callback skips capture. Shutter and raw callbacks are null, so only the JPEG callback
     * gets data.
     */
    fun takePicture(callback: Camera.PictureCallback?) {
        Logger.info(TAG, "takePicture")
        if (callback != null) {
            try {
                camera?.takePicture(null, null, callback)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun focusAt(x: Float, y: Float) {
        Logger.info(TAG, "requestFocus")
        if (camera != null) {
            try {
                // Preview is restarted first because autofocus only works while preview is
                // running; x and y only place the indicator.
                camera?.startPreview()
                focusView?.setFocusPosition(x, y)
                startAutoFocus()
            } catch (e: RuntimeException)
            {
                Logger.error(TAG,"autoFocus fail")
            }
        }
    }

    private fun resetFocus() {
        focusView?.reset()
        startAutoFocus()
    }

    private fun startAutoFocus() {
        // Drops a pending hide from an earlier cycle so it cannot clear this cycle's indicator
        // mid-focus.
        handler?.removeMessages(16)
        focusView?.startFocus()
        camera?.autoFocus(Camera.AutoFocusCallback { success, _ ->
            if (success) {
                focusView?.focusSuccess()
            } else {
                focusView?.focusFailed()
            }
            // hide the focus indicator one second after focusing ends
            handler?.sendEmptyMessageDelayed(16, 1000)
        })
    }

    /**
     * Any failure, including the permission exception from openCamera, releases whatever was
     * opened and leaves camera null.
     */
    private fun createCamera() {
        try {
            Logger.info(TAG, "createCamera")

            camera = openCamera(previewWidth, previewHeight)
        } catch (e: Exception) {
            Logger.error(TAG, "create camera error")
            releaseCamera()
        }
    }

    /**
     * Holds the FocusView weakly so a delayed message does not keep the view alive.
     */
    private class MainHandler (focusView: FocusView, looper: Looper) : Handler(looper) {
        private val focusViewRef = WeakReference(focusView)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (focusViewRef.get() != null) {
                if (msg.what == 16) {
                    focusViewRef.get()?.reset()
                    focusViewRef.get()?.hide()
                }
            }
        }
    }

    private var focusView:FocusView? = null
    private var handler: Handler? = null


    /**
     * Call before attachPreviewTexture so the view receives the preview size.
     */
    fun setFocusView(focusView: FocusView) {
        this.focusView = focusView
        handler = MainHandler(focusView, Looper.getMainLooper())
    }

    private fun openCamera(width: Int, height: Int): Camera {
        val camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK)
        // Assigned before configuring so that, if a later step throws, releaseCamera in
        // createCamera can still free it.
        this.camera = camera
        val parameters = camera.parameters

        val cameraInfo = Camera.CameraInfo()
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, cameraInfo)

        val previewSize = CameraUtil.findOptimalSize(parameters.supportedPreviewSizes, width, height)
        Logger.info(TAG, "best preview size: ${previewSize!!.width}, ${previewSize.height}")
        parameters.setPreviewSize(previewSize.width, previewSize.height)

        val pictureSize = CameraUtil.findFullHdSize(parameters.supportedPictureSizes, width, height)
        Logger.info(TAG, "best picture size: ${pictureSize!!.width}, ${pictureSize.height}")
        parameters.setPictureSize(pictureSize.width, pictureSize.height)

        camera.parameters = parameters
        // Checked after parameters are applied; throwing here sends control to createCamera's
        // catch.
        if (!CameraUtil.hasPermission(camera)) {
            throw Exception("need camera permission")
        }
        return camera
    }

    fun zoomIn() {
        val camera = camera ?: return
        // Reading parameters can throw, for example after release; the zoom request is then
        // ignored.
        val parameters = try {
            camera.parameters
        } catch (e: RuntimeException) {
            e.printStackTrace()
            return
        }
        val maxZoom = parameters.maxZoom
        // Guards the read-modify-write of zoomLevel. With maxZoom 30, a level of 29 becomes 30 and
        // a further call returns unchanged.
        synchronized(this) {
            if (zoomLevel >= maxZoom) return

            zoomLevel++
            parameters.zoom = zoomLevel
            this.camera?.parameters = parameters
        }
    }

    fun zoomOut() {
        synchronized(this) {
            // The lower bound is checked before any camera call, so at level 0 nothing is read or
            // written.
            if (zoomLevel <= 0) return
            camera ?: return

            val parameters = try {
                camera!!.parameters
            } catch (e: RuntimeException) {
                e.printStackTrace()
                return
            }

            zoomLevel--
            parameters.zoom = zoomLevel
            this.camera?.parameters = parameters
        }
    }

    fun releaseCamera() {
        if (camera != null) {
            Logger.info(TAG, "destroyCamera")
            camera?.stopPreview()
            // Release errors are ignored. The field is still cleared, so the next attach opens a
            // fresh camera.
            try {
                camera?.release()
            } catch (e: Exception) {
            }
            camera = null
        }
    }

}
