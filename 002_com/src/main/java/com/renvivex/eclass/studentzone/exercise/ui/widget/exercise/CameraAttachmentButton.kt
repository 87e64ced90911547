/*
 * Variant of ImageAttachmentButton that also implements the attachment button click listener. It
 * returns openCameraView as the upload trigger view and places the top icon on tvCameraImageView,
 * if present.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.renvivex.eclass.libexam.attachment.BaseAttachmentButton

class CameraAttachmentButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ImageAttachmentButton(context, attrs, defStyleAttr),
    BaseAttachmentButton.IOnAttachmentButtonClickedListener {
    override fun getTriggerUploadView(): View = openCameraView!!

    override fun setTopIcon(resId: Int) {
        tvCameraImageView?.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0)
    }

    override fun getType(): Int {
        return 2
    }
}
