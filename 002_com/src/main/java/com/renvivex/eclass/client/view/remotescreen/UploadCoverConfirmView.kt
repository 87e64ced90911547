/*
 * Horizontal layout that inflates a confirmation row and offers one setter for its message text.
 * Every constructor runs initView, so the message view is bound before setMessage can be called.
 */
package com.renvivex.eclass.client.view.remotescreen

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.renvivex.eclass.client.R

class UploadCoverConfirmView : LinearLayout {

    private lateinit var contentView: TextView

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        orientation = HORIZONTAL
        View.inflate(context, R.layout.upload_cover_comfirm_view, this)
        contentView = findViewById(R.id.message_view)
    }

    /**
     * resId must be a string resource; TextView.setText looks the text up in resources.
     */
    fun setMessage(resId: Int) {
        contentView.setText(resId)
    }
}
