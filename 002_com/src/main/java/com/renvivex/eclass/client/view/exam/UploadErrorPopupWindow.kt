package com.renvivex.eclass.client.view.exam

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.renvivex.eclass.client.R

/** The tip over a failed upload: a tap on "upload again" runs onCancelClicked. */
class UploadErrorPopupWindow(context: Context, onCancelClicked: () -> Unit) : PopupWindow(context) {

    init {
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(0))
        width = LinearLayout.LayoutParams.WRAP_CONTENT
        height = LinearLayout.LayoutParams.WRAP_CONTENT
        contentView = LayoutInflater.from(context).inflate(R.layout.exam_pop_upload_error, null)
        contentView.findViewById<View>(R.id.exam_re_upload).setOnClickListener { onCancelClicked() }
    }
}
