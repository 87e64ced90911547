/*
 * A private singleton drag listener for the zoom view that sends one FridayUtil event on each
 * onDraging call.
 */
package com.renvivex.eclass.studentzone.ui.activity

import com.renvivex.eclass.studentzone.common.friday.FridayUtil
import com.renvivex.eclass.studentzone.ui.board.MCustomZoomView

private object ImageEditActivityOnCreate2 :
    MCustomZoomView.IDragListener {
    override fun onDraging() {
        FridayUtil.onEvent("pad_subjective_item_photo_tailor")
    }
}
