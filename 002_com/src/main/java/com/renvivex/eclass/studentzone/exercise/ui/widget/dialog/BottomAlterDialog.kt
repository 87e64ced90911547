/*
 * Bottom confirm/cancel dialog. onCreate sets the layout and wires the confirm and cancel views to
 * two callback fields, and the chained setters replace those fields. Each click runs whichever
 * callback is stored at that moment, so setters may be called before or after onCreate.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.dialog

import android.content.Context
import android.support.annotation.StringRes
import android.widget.TextView

import com.renvivex.eclass.studentzone.exercise.R

class BottomAlterDialog(context: Context) : BottomDialogBase(context) {

    /**
     * Both callbacks default to no-ops, so a click before any setter is called does nothing.
     */
    private var confirmCallBack: () -> Unit = {}

    private var cancelCallBack: () -> Unit = {}

    override fun onCreate() {
        setContentView(R.layout.dialog_bottom_base)
        initClickListeners()
    }

    /**
     * The title view is looked up in the layout that onCreate installs, so this needs onCreate to
     * have run first.
     */
    fun setTitleMsg(@StringRes titleId: Int): BottomAlterDialog = apply {
        findViewById<TextView>(R.id.tvTitleView).apply {
            setText(titleId)
        }
    }

    fun setCancelCallBack(callback: () -> Unit): BottomAlterDialog = apply {
        cancelCallBack = callback
    }

    fun setPositiveCallBack(callback: () -> Unit): BottomAlterDialog = apply {
        confirmCallBack = callback
    }

    private fun initClickListeners() {
        findViewById<TextView>(R.id.tvConfirm).apply {
            setOnClickListener {
                confirmCallBack()
            }
        }
        findViewById<TextView>(R.id.tvCancel).apply {
            setOnClickListener {
                cancelCallBack()
            }
        }
    }
}
