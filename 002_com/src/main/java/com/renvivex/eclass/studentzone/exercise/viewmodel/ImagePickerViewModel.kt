/*
 * Collects images for a drawing board: it lists existing photos through PhotoUtil, saves camera
 * frames to a public DCIM folder, and carries picked paths and board thumbnails to observers. The
 * folder is prepared in init and checked again before each save. loadPhotos and onDataChanged
 * share selectedPaths, so after a non-empty load, later calls only republish the first path. reset
 * clears four display LiveData values but keeps selectedPaths, pickedPaths and currentPhotoPath.
 */
package com.renvivex.eclass.studentzone.exercise.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.hardware.Camera
import android.media.MediaScannerConnection
import android.os.Environment
import android.util.Log
import com.renvivex.eclass.studentzone.exercise.InitContentProvider
import com.renvivex.eclass.studentzone.exercise.common.utils.PhotoUtil
import com.renvivex.eclass.studentzone.exercise.vo.drawboard.BoardBackgroundImageVO
import com.renvivex.eclass.studentzone.exercise.vo.drawboard.BoardThumbVO
import com.renvivex.log.loglib.FLog
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class ImagePickerViewModel : ViewModel(), Camera.PictureCallback, PhotoUtil.IDataChangeListener {
    companion object {
    }

    private val photoDirectory =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() +
                "/EasiClass/taken_photo/"

    init {
        // A plain file occupying the folder's name is deleted so that mkdirs can create the
        // directory in its place.
        val file:File = File(photoDirectory);
        if(file.exists() && !file.isDirectory) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    val firstPath: MutableLiveData<String> = MutableLiveData()
    val takenPhotoPath = MutableLiveData<String>()
    val backgroundImage: MutableLiveData<BoardBackgroundImageVO> = MutableLiveData()

    val pickedPaths = MutableLiveData<List<String>>()

    var multiple = false
    var selectedPaths: List<String>? = null
        private set

    var currentPhotoPath: String? = null
    val thumbs = MutableLiveData<List<BoardThumbVO>>()

    fun loadPhotos() {
        // 已加载过, 直接返回第一张图片
        if (selectedPaths.isNullOrEmpty()) {
            // PhotoUtil's returned list goes straight into onDataChanged, the same listener method
            // this object is handed to PhotoUtil as.
            onDataChanged(PhotoUtil.getInstance().loadPhotos(this))
        } else {
            firstPath.value = selectedPaths!![0]
        }
    }

    override fun onDataChanged(data: Any?) {
        // The cast requires a List<String>, and a null argument would fail it. An empty list is
        // stored but posts nothing, so the next loadPhotos queries PhotoUtil again.
        val paths = data as List<String>
        selectedPaths = paths
        if (!selectedPaths.isNullOrEmpty()) {
            firstPath.postValue(selectedPaths!![0])
        }
    }

    override fun onPictureTaken(data: ByteArray?, camera: Camera?) {
        // postValue lets the camera callback run off the main thread; backgroundImage carries both
        // the saved path and the raw bytes.
        currentPhotoPath = saveImageLocal(data)
        takenPhotoPath.postValue(currentPhotoPath)
        backgroundImage.postValue(BoardBackgroundImageVO(currentPhotoPath, data))
    }

    private fun saveImageLocal(data: ByteArray?): String {
        // The name is the folder plus a millisecond timestamp with no extension, so a time of 1234
        // gives .../taken_photo/EasiClass_1234.
        val imgStr = photoDirectory +
                "EasiClass_" + System.currentTimeMillis()
        FLog.info("ImagePickerViewModel", "saveImageLocal: " + imgStr)
        // 创建文件夹
        val dir = File(photoDirectory)
        if (!dir.exists()) {
            try {
                dir.mkdirs()
            } catch (e: Exception) {
                FLog.info("ImagePickerViewModel", "create error: " + Log.getStackTraceString(e))
                e.printStackTrace()
            }
        }
        // 创建文件
        val myCaptureFile = File(imgStr)
        if (!myCaptureFile.exists()) {
            try {
                myCaptureFile.createNewFile()
            } catch (e: Exception) {
                FLog.info("ImagePickerViewModel", "create error: " + Log.getStackTraceString(e))
                e.printStackTrace()
            }
        }
        // 将图片写入文件
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(imgStr)
            fos.write(data)
            fos.flush()

            // Registers the new file with the media store so that gallery apps can list it; this
            // is reached only if the write succeeded.
            MediaScannerConnection.scanFile(InitContentProvider.getAppContext(), arrayOf(imgStr), null, null)
        } catch (e: FileNotFoundException) {
            FLog.info("ImagePickerViewModel", "outputStream error: " + Log.getStackTraceString(e))
            e.printStackTrace()
        } catch (e: IOException) {
            FLog.info("ImagePickerViewModel", "outputStream error: " + Log.getStackTraceString(e))
            e.printStackTrace()
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // Write errors are logged and swallowed, so the path is returned even when nothing was
        // written to it.
        return imgStr
    }

    fun setPickedPaths(paths: List<String>) {
        pickedPaths.postValue(paths)
    }

    fun setThumbs(boardThumbVOS: List<BoardThumbVO>) {
        thumbs.postValue(boardThumbVOS)
    }

    fun reset() {
        // Uses setValue, so reset must be called on the main thread.
        firstPath.value = null
        takenPhotoPath.value = null
        backgroundImage.value = null
        thumbs.value = null
    }
}
