/*
 * Reacts to background-image updates for the image editor while a picked image is selected. It
 * records the origin background path, then runs an enhance-and-save pass for new image bytes. The
 * status and loading view change on the main thread, and file and byte work runs on IO. Afterwards
 * the picker data is cleared and the loading view hidden.
 */
package com.renvivex.eclass.studentzone.ui.activity

import android.arch.lifecycle.Observer
import android.widget.FrameLayout

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.hideNetworkRequestLoadingView
import com.renvivex.eclass.studentzone.common.showNetworkRequestLoadingView
import com.renvivex.eclass.studentzone.vo.drawboard.BoardBackgroundImageVO

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *@description: 初始化ViewModel观察者
 */
internal class ImageEditActivityInitViewModelObserver(
    private val activity: ImageEditActivity
) : Observer<BoardBackgroundImageVO> {

    override fun onChanged(boardBackgroundImageVO: BoardBackgroundImageVO?) {
        // Updates arriving with no selected image are dropped entirely, path and bytes included.
        if (null == activity.imagePickerViewModel.selectedImage.value) {
            return
        }

        boardBackgroundImageVO?.backgroundPath?.let {
            activity.drawBoardsManager?.setOriginBackgroundBitmapPath(it)
        }

        boardBackgroundImageVO?.backgroundByteArray?.let {
            GlobalScope.launch(Dispatchers.Main) {
                activity.setImageEditStatus(ImageEditActivity.ImageEditBoardStatus.ON_EDIT)
                activity.findViewById<FrameLayout>(R.id.root_fl).showNetworkRequestLoadingView()
                withContext(Dispatchers.IO) {
                    // The previous enhanced file is deleted before enhancedBitmapPath is
                    // reassigned to the newly saved file.
                    activity.deleteImage(activity.enhancedBitmapPath)
                    // originByteArray keeps the raw picked bytes, while currentByteArray ends up
                    // referencing the same array as enhancedByteArray.
                    activity.originByteArray = it
                    // Enhancement applies the activity's current rotate value to the raw bytes.
                    activity.enhancedByteArray = activity.hexinUtil.enhancePaper(it, null, activity.rotate)
                    activity.enhancedBitmapPath = activity.saveImageLocal(activity.enhancedByteArray)
                    activity.currentByteArray = activity.enhancedByteArray
                    activity.insertBitmap(activity.enhancedBitmapPath)
                }
                // Runs back on Main only after the whole IO block has returned.
                activity.imagePickerViewModel.clearData()
                activity.findViewById<FrameLayout>(R.id.root_fl).hideNetworkRequestLoadingView()
            }
        }
    }
}
