/*
 * Inserts an image into the draw board helper, and records its path as the boards manager's
 * background. In the helper's callback, it sets the zoom view's visibility and sizes the view,
 * centred, to the scaled image size. It then asks the display view to redraw.
 */
package com.renvivex.eclass.studentzone.ui.activity

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.ui.board.MCustomZoomView

internal fun ImageEditActivity.insertBitmapOnBackground(imagePath: String) {
    // When enhanced is true but the status is not ON_EDIT, neither branch runs, so the zoom view
    // keeps whatever visibility it already had.
    drawBoardHelper.insertBitmap(imagePath) { scaledWidth, scaledHeight ->
        if (imageEditStatus == ImageEditActivity.ImageEditBoardStatus.ON_EDIT && enhanced) {
            //增强模式下展示该控件
            findViewById<MCustomZoomView>(R.id.custom_zoom_view).visibility = View.VISIBLE
        } else if (!enhanced) {
            //非增强模式需隐藏该控件
            findViewById<MCustomZoomView>(R.id.custom_zoom_view).visibility = View.GONE
        }
        findViewById<MCustomZoomView>(R.id.custom_zoom_view)?.layoutParams =
            FrameLayout.LayoutParams(
                scaledWidth.toInt(),
                scaledHeight.toInt(),
                Gravity.CENTER
            )
        iImageDisplayView?.postInvalidate()
    }
    drawBoardsManager?.setBackgroundBitmapPath(imagePath)
}
