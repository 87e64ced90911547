package com.renvivex.eclass.studentzone.exercise.ui.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.viewmodel.ImagePickerViewModel
import com.renvivex.eclass.studentzone.exercise.vo.drawboard.BoardThumbVO
import com.renvivex.eclass.studentzone.exercise.vo.drawboard.DrawBoardActivityVO
import kotlinx.android.synthetic.main.activity_image_edit.*
import java.io.File
import java.io.FileOutputStream

/**
 * The photo answer's editor (absent from the tree; written from its callers, the paper panels'
 * start, and the flat copy's ImageEditActivity pieces): with no photo given it opens the camera
 * (TakePhotoActivity), and the photo taken, or the given photo at currentIndex, is shown, can be
 * turned (the pieces' rotate) and is saved. Saving hands the thumbs to the picker view model with
 * source type 2 (camera), which the paper screen uploads as the question's picture answer.
 */
class ImageEditActivity : FragmentActivity() {

    private val imagePickerViewModel by viewModelDelegate(ImagePickerViewModel::class)
    private var drawBoardActivityVO: DrawBoardActivityVO? = null
    private val thumbs = mutableListOf<BoardThumbVO>()
    private var currentIndex = 0
    private var rotate = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_edit)
        drawBoardActivityVO = intent.getSerializableExtra(KEY_BACKGROUND) as? DrawBoardActivityVO
        drawBoardActivityVO?.let {
            thumbs.addAll(it.boardThumbVOList.map { thumb -> thumb.copy(sourceType = 2) })
            currentIndex = it.currentIndex.coerceIn(0, maxOf(thumbs.size - 1, 0))
        }
        rotate_tv.setOnClickListener { rotateCurrent() }
        cancel_tv.setOnClickListener { finish() }
        save_tv.setOnClickListener { save() }
        if (thumbs.isEmpty()) {
            // A photo left in the shared picker from an earlier answer must not end the camera at once.
            imagePickerViewModel.reset()
            imagePickerViewModel.backgroundImage.observe(this, Observer { image ->
                val path = image?.backgroundPath ?: return@Observer
                thumbs.add(BoardThumbVO(path, "", sourceType = 2))
                currentIndex = thumbs.size - 1
                showCurrent()
            })
            TakePhotoActivity.start(this, true, true)
        } else {
            showCurrent()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera closed (cancelled or the screen went off) without a photo: nothing to edit.
        if (requestCode == 100 && thumbs.isEmpty() && imagePickerViewModel.backgroundImage.value?.backgroundPath == null) {
            finish()
        }
    }

    private fun showCurrent() {
        val path = thumbs.getOrNull(currentIndex)?.backgroundPath ?: return
        image_edit_iv.setImageBitmap(BitmapFactory.decodeFile(path))
    }

    /** Turns the current photo a quarter clockwise into a new file, which replaces the answer's picture. */
    private fun rotateCurrent() {
        val thumb = thumbs.getOrNull(currentIndex) ?: return
        val bitmap = BitmapFactory.decodeFile(thumb.backgroundPath) ?: return
        rotate = (rotate + 90) % 360
        val turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(90f) }, true)
        val file = File(cacheDir, "image_edit_" + System.currentTimeMillis() + ".jpg")
        FileOutputStream(file).use { turned.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        thumb.backgroundPath = file.absolutePath
        thumb.replace = true
        showCurrent()
    }

    private fun save() {
        imagePickerViewModel.setPickedPaths(thumbs.map { it.backgroundPath })
        imagePickerViewModel.setThumbs(thumbs)
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        private const val KEY_BACKGROUND = "KEY_BACKGROUND"

        fun start(context: Context, drawBoardActivityVO: DrawBoardActivityVO) {
            context.startActivity(Intent(context, ImageEditActivity::class.java).putExtra(KEY_BACKGROUND, drawBoardActivityVO))
        }
    }
}
