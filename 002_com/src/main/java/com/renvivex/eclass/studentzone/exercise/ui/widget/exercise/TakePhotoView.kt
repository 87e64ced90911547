/*
 * Hosts a live camera preview with capture, gallery and cancel buttons, plus pinch-to-zoom and
 * tap-to-focus gestures. Camera work goes through a CameraManager. The camera is opened once the
 * preview TextureView reports its surface, and it is released when that surface is destroyed.
 * Pressing capture disables the capture button. enableShooting turns it back on and restarts the
 * preview. Gallery and cancel taps are forwarded to mListener, and the captured picture goes to
 * callback.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.exercise.manager.CameraManager
import com.renvivex.eclass.studentzone.exercise.ui.widget.FocusView

class TakePhotoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener, TextureView.SurfaceTextureListener {
    /**
     * Null until the preview surface becomes available, which makes openCamera a no-op before
     * then.
     */
    private var mSurfaceTexture: SurfaceTexture? = null
    private val mCameraManager = CameraManager()
    private var mIsOpened: Boolean = false
    private var mGalleryEntranceButton: ImageButton? = null
    var mListener: IButtonClickedListener? = null
    private var mTakePictureButton: Button? = null
    /**
     * Passed as-is to takePicture and may be null.
     */
    var callback: Camera.PictureCallback? = null
    /**
     * Width and height are only set in onSurfaceTextureAvailable. Later size changes leave them
     * unchanged, because onSurfaceTextureSizeChanged does nothing.
     */
    private var mWidth: Int = 0
    private var mHeight: Int = 0

    interface IButtonClickedListener {
        fun onCancelClick()
        fun onGalleryEntranceClick()
    }

    init {
        initViews(context)
    }

    /**
     * Undoes the disabling done in onClick after a capture and restarts the preview, so another
     * photo can be taken.
     */
    fun enableShooting() {
        mTakePictureButton!!.isEnabled = true
        mCameraManager.startPreview()
    }

    fun stopPreview() {
        mCameraManager.stopPreview()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initViews(context: Context) {
        View.inflate(context, R.layout.take_photo_view_layout, this)
        mTakePictureButton = findViewById(R.id.take_picture_view)
        mTakePictureButton!!.setOnClickListener(this)
        mGalleryEntranceButton = findViewById(R.id.photo_gallery_entrance_btn)
        mGalleryEntranceButton!!.setOnClickListener(this)
        findViewById<View>(R.id.photo_cancel_taking_photo_btn).setOnClickListener(this)

        findViewById<TextureView>(R.id.camera_preview_view).apply {
            setOnTouchListener(CameraOnTouchListener())
            setOnClickListener(this@TakePhotoView)
            surfaceTextureListener = this@TakePhotoView
        }
        // The focus indicator is added last, so it draws above the preview. It starts hidden, and
        // its display is left to the CameraManager.
        val focusView = FocusView(context)
        focusView.visibility = View.GONE
        addView(focusView)
        mCameraManager.setFocusView(focusView)
    }

    fun setEntranceImage(path: String) {
        Logger.i(TAG, "update entrance image: " + path)
        mGalleryEntranceButton!!.visibility = View.VISIBLE
        ImageLoader.displayUrlToButton(path, mGalleryEntranceButton!!)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.take_picture_view -> {
                mCameraManager.takePicture(callback)
                // Disabling the button stops repeated taps from requesting more captures until
                // enableShooting is called again.
                mTakePictureButton!!.isEnabled = false
            }

            R.id.photo_gallery_entrance_btn -> mListener?.onGalleryEntranceClick()

            R.id.photo_cancel_taking_photo_btn -> mListener?.onCancelClick()

            else -> {
            }//IGNORE
        }
    }

    /**
     * Needs both a stored surface texture and the flag to be clear. The stored width and height
     * are passed as the preview size.
     */
    fun openCamera() {
        if (mSurfaceTexture != null && !mIsOpened) {
            try {
                mCameraManager.attachPreviewTexture(mSurfaceTexture!!, mWidth, mHeight)
            } catch (e: Exception) {
                Logger.e(TAG, "init camera error")
                // The flag is not set on a failure, so later calls try initialisation again.
                e.printStackTrace()
            }

        }
    }

    fun releaseCamera() {
        mCameraManager.releaseCamera()
    }

    fun setStartPreviewFailedListener(listener: CameraManager.IStartPreviewFailedListener) {
        mCameraManager.setStartPreviewFailedListener(listener)
    }

    /**
     * The texture and size are stored before openCamera reads them. enableShooting follows, so the
     * preview starts only after the texture has been attached.
     */
    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        mSurfaceTexture = surfaceTexture
        mWidth = width
        mHeight = height
        openCamera()
        enableShooting()
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {

    }

    /**
     * Releases the camera when the preview surface goes away.
     */
    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        mCameraManager.releaseCamera()
        return false
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {

    }

    /**
     * Consumes every touch that reaches this frame, so touches are not passed on to views behind
     * it.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        return true
    }

    /**
     * Holds the gesture state between events. A second finger starts a pinch, moves zoom step by
     * step, and a short tap focuses at the lift point.
     */
    private inner class CameraOnTouchListener : View.OnTouchListener {
        private val mStartPoint = PointF()
        private var mDownSpace: Float = 0.toFloat()
        private var mDownTime: Long = 0
        private var mIsPointer: Boolean = false

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // Masking strips the pointer-index bits, so a second finger going down is matched as
            // ACTION_POINTER_DOWN.
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> actionDown(event)
                MotionEvent.ACTION_POINTER_DOWN -> actionPointDown(event)
                MotionEvent.ACTION_MOVE -> actionMove(event)
                MotionEvent.ACTION_UP -> actionUp(event)
            }
            // Returning true keeps the rest of the gesture, its moves and lift, coming to this
            // listener.
            return true
        }

        private fun actionDown(event: MotionEvent) {
            mDownTime = System.currentTimeMillis()
        }

        private fun actionPointDown(event: MotionEvent) {
            // Only the moment exactly two fingers are down starts a pinch. A third finger does not
            // reset the baseline.
            if (event.pointerCount == 2) {
                mIsPointer = true
                mStartPoint.set(event.x, event.y)
                mDownSpace = spacing(event)
            }
        }

        /**
         * Each move is compared with the previous spacing, not the starting one. For example, with
         * a baseline of 200px, 215 zooms in and becomes the new baseline. A following 220 changes
         * nothing but still becomes the baseline. Slow changes under 10px per event therefore
         * never zoom.
         */
        private fun actionMove(event: MotionEvent) {
            if (mIsPointer) {
                val newSpace = spacing(event)
                val offset = 10f
                if (newSpace > mDownSpace + offset) {
                    // Zoom in
                    mCameraManager.zoomIn()
                } else if (newSpace < mDownSpace - offset) {
                    // Zoom out
                    mCameraManager.zoomOut()
                }
                mDownSpace = newSpace
            }
        }

        private fun actionUp(event: MotionEvent) {
            if (mIsPointer) {
                mIsPointer = false
            }

            // The time is measured from the first finger's ACTION_DOWN. A lift within 300 ms
            // focuses at that point, which can also follow a quick pinch.
            if (System.currentTimeMillis() - mDownTime < 300) {
                mCameraManager.focusAt(event.x, event.y)
            }
        }

        /**
         * Distance in pixels between the first two pointers. With fewer than two pointers it
         * returns 1.
         */
        private fun spacing(event: MotionEvent): Float {
            if (event.pointerCount >= 2) {
                val x = event.getX(0) - event.getX(1)
                val y = event.getY(0) - event.getY(1)
                return Math.sqrt((x * x + y * y).toDouble()).toFloat()
            }
            return 1f
        }
    }

    companion object {
        private val TAG = TakePhotoView::class.java.simpleName
    }
}
