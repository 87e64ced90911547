/*
 * Rebuilds the current bytes from the original bytes and the rotation, either enhanced or warped,
 * saves them locally, inserts the saved path as the board image, and finally records the chosen
 * flag.
 */
package com.renvivex.eclass.studentzone.ui.activity

internal fun ImageEditActivity.switchEnhancePaperOnBackground(enhancePaper: Boolean) {
    //增强/非增强处理由hexinUtil提供
    if (enhancePaper) {
        //增强
        currentByteArray = hexinUtil.enhancePaper(
            originByteArray,
            null,
            rotate,
        )
    } else {
        //非增强
        currentByteArray = hexinUtil.warpImage(
            originByteArray,
            null,
            rotate,
        )
    }
    tempSwitchEnhanceBitmapPath = saveImageLocal(currentByteArray, true)
    insertBitmap(tempSwitchEnhanceBitmapPath)
    enhanced = enhancePaper
}
