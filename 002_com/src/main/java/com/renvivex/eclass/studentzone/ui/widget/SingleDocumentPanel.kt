package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import kotlin.jvm.JvmOverloads

/**
 * 文档面板
 */
class SingleDocumentPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
