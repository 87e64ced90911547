/*
 * Shared photo-picking state that lets screens pass image paths to each other through LiveData. On
 * creation it makes sure the DCIM photo folder exists as a directory. Camera bytes from
 * onPictureTaken are written to a timestamped JPEG in that folder, and the path is then posted to
 * the display and selection LiveData. The latest gallery image comes either from the cached
 * imageList or from PhotoUtil, with this object registered as its listener, and it reaches
 * entranceImagePath through onDataChanged.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.hardware.Camera
import android.media.MediaScannerConnection
import android.os.Environment
import android.util.Log

import com.renvivex.eclass.studentzone.StudentApplication
import com.renvivex.eclass.studentzone.common.utils.PhotoUtil
import com.renvivex.eclass.studentzone.vo.drawboard.BoardBackgroundImageVO
import com.renvivex.eclass.studentzone.vo.drawboard.BoardThumbVO
import com.renvivex.log.loglib.FLog

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * 拍照取图界面ViewModel
 * 可以在取图界面和截图界面之间进行数据交换
 */
class ImagePickerViewModel : ViewModel(), PhotoUtil.IDataChangeListener, Camera.PictureCallback {

    companion object {
        private const val TAG = "ImagePickerViewModel"
    }

    /**
     * 原始完整照片地址,可用于不同界面之间的数据传输。
     */
    var originPaperPath: String? = null
    
    /**
     * Cache of image paths; element 0 is treated as the latest image.
     */
    var imageList : List<String>? = null

    /**
     * 照片存放路径
     */
    private val mDCIMFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/EasiClass/taken_photo/"

    /**
     * 笔记本主界面放图片处
     */
    val entranceImagePath = MutableLiveData<String>()

    /**
     * 截图界面显示图片处
     */
    val displayImagePath = MutableLiveData<String>()

    var enhanced = false

    /**
     * 用户选中的图片
     */
    val selectedImage = MutableLiveData<BoardBackgroundImageVO>()

    /**
     * 笔记本已保存背景图
     */
    val savedImagePath = MutableLiveData<List<String>>()

    var saveBoardBackgroundVO = MutableLiveData<List<BoardThumbVO>>()

    init {
        val file = File(mDCIMFolderPath)
        if (file.exists() && !file.isDirectory) { // 如果存在了文件而不是文件夹，会影响图片保存
            file.delete()
        }

        // mkdirs also creates missing parents, and its result is ignored.
        if (!file.exists()) {
            file.mkdirs()
        }
    }

    fun getLatestImage() {
        if (imageList == null || imageList!!.isEmpty()) {
            // With nothing cached, PhotoUtil's list goes straight through onDataChanged, which
            // caches it and posts its first path.
            onDataChanged(PhotoUtil.getInstance().getImageList(this))
        } else {
            // Uses setValue, so this branch must run on the main thread, unlike onDataChanged.
            entranceImagePath.value = imageList!![0]
        }

    }

    override fun onDataChanged(data: Any) {
        // Only the outer List type is checked at runtime; the element type is not.
        imageList = data as List<String>
        if (imageList != null && !imageList!!.isEmpty()) {
            // postValue lets this run off the main thread. An empty list leaves entranceImagePath
            // unchanged.
            entranceImagePath.postValue(imageList!![0])
        }
    }


    override fun onPictureTaken(data: ByteArray?, camera: Camera?) {
        // saveImageLocal returns the planned path whether or not the write succeeded.
        originPaperPath = saveImageLocal(data)
        displayImagePath.postValue(originPaperPath)
        selectedImage.postValue(BoardBackgroundImageVO(originPaperPath, data))
    }

    fun saveCurrentDrawBoard(paths: List<String>){
        savedImagePath.postValue(paths)
    }

    fun saveCurrentDrawBoardBackgroundVOs(boardThumbVOS: List<BoardThumbVO>) {
        saveBoardBackgroundVO.postValue(boardThumbVOS)
    }

    private fun saveImageLocal(data: ByteArray?): String {
        // For example, currentTimeMillis 12345 gives EasiClass_12345.jpg. Two captures in the same
        // millisecond get the same name, and the second write replaces the first.
        val imageName = "EasiClass_" + System.currentTimeMillis() + ".jpg"
        val filePath = mDCIMFolderPath + imageName
        FLog.i(TAG, "saveImageLocal: $filePath")
        val dir = File(mDCIMFolderPath)
        // The directory is checked again in case it was removed after init. Failures are only
        // logged.
        if (!dir.exists()) {
            try {
                dir.mkdirs()
            } catch (e: Exception) {
                FLog.i(TAG, "create error: " + Log.getStackTraceString(e))
                e.printStackTrace()
            }

        }

        val file = File(filePath)
        // A failure here is only logged, and the write below is still attempted.
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: Exception) {
                FLog.i(TAG, "create error: " + Log.getStackTraceString(e))
                e.printStackTrace()
            }

        }

        var outputStream: FileOutputStream? = null
        try {
            outputStream = FileOutputStream(filePath)
            outputStream.write(data)
            outputStream.flush()
            // Registers the file with the media scanner so it appears in media queries. This step
            // is skipped when opening or writing throws.
            MediaScannerConnection.scanFile(StudentApplication.application, arrayOf(filePath), null, null)
        } catch (e: FileNotFoundException) {
            FLog.i(TAG, "outputStream error: " + Log.getStackTraceString(e))
            e.printStackTrace()
        } catch (e: IOException) {
            FLog.i(TAG, "outputStream error: " + Log.getStackTraceString(e))
            e.printStackTrace()
        } finally {
            try {
                // Closed in finally so the stream is released even when the write fails.
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return filePath

    }

    /**
     * Uses setValue, so it must be called on the main thread. imageList, originPaperPath and
     * savedImagePath are left unchanged.
     */
    fun clearData() {
        entranceImagePath.value = null
        displayImagePath.value = null
        selectedImage.value = null
        saveBoardBackgroundVO.value = null
    }
}
