/*
 * A variant of ImageAttachmentButton whose upload is triggered by openCameraView and whose top
 * icon is drawn on tvCameraImageView, skipped when that view is null. Its getType reports 2.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

import android.content.Context
import android.util.AttributeSet
import android.view.View

class CameraAttachmentButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageAttachmentButton(context, attrs, defStyleAttr), BaseAttachmentButton.IOnAttachmentButtonClickedListener {
    override fun getTriggerUploadView(): View? = openCameraView

    override fun setTopIcon(topIcon: Int) {
        tvCameraImageView?.let {
            it.setCompoundDrawablesWithIntrinsicBounds(0, topIcon, 0, 0)
        }
    }

    override fun getType(): Int = 2

}
