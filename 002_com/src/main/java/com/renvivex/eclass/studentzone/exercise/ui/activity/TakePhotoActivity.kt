/*
 * Hosts a camera capture screen for ImagePickerViewModel and returns the captured image to its
 * caller. onCreate reads two flags from the launching intent and observes three LiveData values.
 * takenPhotoPath switches the view between live camera and a captured photo. A non-empty path is
 * turned into a BoardBackgroundImageVO holding the file bytes, and once backgroundImage is set the
 * activity finishes. Turning the screen off or pressing cancel also finishes, with result flags in
 * the intent.
 */
package com.renvivex.eclass.studentzone.exercise.ui.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.renvivex.eclass.studentzone.base.activity.StudentBaseActivity
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.TakePhotoView
import com.renvivex.eclass.studentzone.exercise.viewmodel.ImagePickerViewModel
import com.renvivex.eclass.studentzone.exercise.vo.drawboard.BoardBackgroundImageVO
import com.renvivex.eclass.studentzone.utils.ScreenListener
import kotlinx.android.synthetic.main.take_photo_activity.*
import java.io.FileInputStream
import java.io.IOException

class TakePhotoActivity : StudentBaseActivity(), TakePhotoView.IButtonClickedListener {

    private var screenListener: ScreenListener? = null
    private var showAlbum: Boolean = true
    /**
     * When false, the takenPhotoPath observer ignores every change, so the observer neither opens
     * the camera nor forwards a photo.
     */
    private var shouldDisplay: Boolean = true
    private var backPressEnabled = true

    private val viewModel by viewModelDelegate(ImagePickerViewModel::class)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hide the navigation bar in sticky immersive mode
        with(window) {
            attributes.systemUiVisibility = attributes.systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            attributes.systemUiVisibility = attributes.systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        setContentView(R.layout.take_photo_activity)
        initPhotoView()
        readIntentExtras()
        // The album entrance thumbnail is set only when showAlbum is true.
        viewModel.firstPath.observe(this, Observer {
            if (it == null || !showAlbum) {
                return@Observer
            }
            take_photo_view.setEntranceImage(it)
        })

        // A null or empty path shows the view and restarts the camera. A real path hides the view
        // and forwards the photo at once through notifyImageSelected, so there is no confirmation
        // step.
        viewModel.takenPhotoPath.observe(this, Observer {
            if (!shouldDisplay) {
                return@Observer
            }
            if (it.isNullOrEmpty()) {
                take_photo_view.visibility = View.VISIBLE
                take_photo_view.openCamera()
                take_photo_view.enableShooting()
            } else {
                take_photo_view.visibility = View.GONE
                take_photo_view.stopPreview()
                notifyImageSelected(null)
            }
        })
        // Any non-null image closes the screen. This path sets no result itself.
        viewModel.backgroundImage.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            finish()
        })
        // Called after the observers are registered, so they can receive the loaded values.
        viewModel.loadPhotos()
        registerScreenListener()
    }

    private fun readIntentExtras() {
        shouldDisplay = intent.getBooleanExtra(keyShouldDisplay, true)
        showAlbum = intent.getBooleanExtra(keyShowAlbum, true)
    }

    private fun registerScreenListener() {
        screenListener = ScreenListener(this)
        screenListener?.setListener(object : ScreenListener.ScreenStateListener {
            override fun onScreenOff() {
                // Sets keyFinished without keyCancel, which lets the caller tell a screen-off exit
                // from a user cancel.
                val intent = Intent().apply { putExtra(keyFinished, true) }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            override fun onScreenOn() {
            }

            override fun onUserPresent() {
            }
        })
    }

    override fun onBackPressed() {
        if (backPressEnabled)
        super.onBackPressed()
    }

    fun initPhotoView() {
        take_photo_view.mListener = this
        take_photo_view.callback = viewModel
    }

    /**
     * Clearing the path makes the takenPhotoPath observer reopen the camera.
     */
    fun reTakePhoto(view: View?) {
        viewModel.takenPhotoPath.value = null
    }

    fun notifyImageSelected(view: View?) {
        viewModel.apply {
            // Does nothing while no photo path is held.
            val path = takenPhotoPath.value ?: return
            val byteArray = readFileBytes(path)
            backgroundImage.value = BoardBackgroundImageVO(path, byteArray)
        }
    }

    /**
     * The buffer is sized from available() and filled by a single read. If opening or reading
     * throws IOException, the exception is printed and the result may be null, and the image is
     * still published with those bytes.
     */
    private fun readFileBytes(path: String): ByteArray? {
        var buffer: ByteArray? = null
        try {
            val inputStream = FileInputStream(path)
            buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return buffer
    }

    override fun onStart() {
        super.onStart()
        // Only re-enables shooting while the camera view is showing. After a photo is taken the
        // view is GONE, so the camera stays idle.
        if (take_photo_view.visibility == View.VISIBLE) {
            take_photo_view.enableShooting()
        }
    }

    override fun onStop() {
        super.onStop()
        if (take_photo_view.visibility == View.VISIBLE) {
            take_photo_view.stopPreview()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the camera and detaches the screen listener that was registered in onCreate.
        take_photo_view.releaseCamera()
        screenListener?.unregister()
    }

    override fun onGalleryEntranceClick() {
        startActivity(Intent(this, ImagePickerActivity::class.java))
    }

    override fun onCancelClick() {
        // Sets both keyFinished and keyCancel so the caller can tell this exit apart from a
        // screen-off exit.
        val intent = Intent().apply { putExtra(keyFinished, true); putExtra(keyCancel, true) }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {

        /**
         * Launches for a result, so the caller gets the outcome under request code 100.
         */
        fun start(originActivity: Activity, showAlbum: Boolean, shouldDisplay: Boolean) {
            val intent = Intent(originActivity, TakePhotoActivity::class.java).apply {
                putExtra(keyShowAlbum, showAlbum)
                putExtra(keyShouldDisplay, shouldDisplay)
                // Always true when started through start; this class never reads it.
                putExtra(keyCanTakePhoto, true)
            }
            originActivity.startActivityForResult(intent, 100)
        }

        val keyCanTakePhoto = "key_can_take_photo"
        val keyFinished = "key_finished"
        private val keyCancel = "KEY_CANCEL"
        val keyShowAlbum = "key_show_album"
        val keyShouldDisplay = "should_display"
    }
}
