/*
 * A DialogFragment shown as a full-width window pinned to the top of the screen and configured
 * only through its arguments Bundle. The nested builder packs a layout id and a cancelable flag
 * into that Bundle, attaches it to a new or given fragment and adds the fragment with a
 * state-loss-tolerant commit. A layout id of 0 hands view creation to onDialogCreateView for
 * subclasses to override.
 */
package com.renvivex.eclass.studentzone.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import com.renvivex.eclass.studentzone.R

/**
 * 允许传入 [LayoutRes] 或者直接重写 [onDialogCreateView] 方法渲染UI
 */
open class FullDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "FullDialogFragment"

        /**
         * The cast throws ClassCastException when the context is not a FragmentActivity.
         */
        fun createBuilder(context: Context) = FullDialogFragmentBuilder(context as FragmentActivity)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity, R.style.CommonDialogStyle)
        dialog.setContentView(R.layout.dialog_common)
        val window = dialog.window as Window
        val wl = window.attributes
        wl.gravity = Gravity.TOP
        wl.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = wl
        // arguments!! throws when no Bundle was set; showAllowingStateLoss always sets one before
        // adding the fragment.
        arguments!!.getBoolean(PARAMS_KEY_CANCEL_ABLE).let {
            setCancelable(it)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return (arguments as Bundle).let { bundle: Bundle ->
            if (bundle.getInt(PARAMS_KEY_CONTENT_RES) > 0)
                LayoutInflater.from(activity).inflate(bundle.getInt(PARAMS_KEY_CONTENT_RES), null)
            else
                onDialogCreateView(inflater, container, savedInstanceState)
        }
    }

    /**
     * Default used when no layout id was given: it dismisses the dialog and returns no view, so
     * subclasses without a layout must override this.
     */
    open fun onDialogCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dismiss()
        return null
    }

    class FullDialogFragmentBuilder(
            private val mActivity: FragmentActivity?
    ) {
        private var mContentResId: Int = 0

        private var mCancelable: Boolean = true

        /**
         * 创建传递给 Dialog 的参数
         */
        private fun prepareArguments(): Bundle {
            val bundle = Bundle()
            bundle.putInt(PARAMS_KEY_CONTENT_RES, mContentResId)
            bundle.putBoolean(PARAMS_KEY_CANCEL_ABLE, mCancelable)
            return bundle
        }

        /**
         * 设置内容区域 UI
         */
        fun setContentResId(@LayoutRes resID: Int): FullDialogFragmentBuilder {
            mContentResId = resID
            return this
        }

        fun setCancelable(cancelable: Boolean): FullDialogFragmentBuilder {
            mCancelable = cancelable
            return this
        }

        /**
         * 打开弹窗
         */
        fun showAllowingStateLoss(subFragment: FullDialogFragment? = null) {
            // With no activity the call silently does nothing.
            if (mActivity == null) {
                return
            }

            val fragment = subFragment ?: FullDialogFragment()
            // This replaces any arguments already set on a passed subFragment.
            fragment.arguments = prepareArguments()
            val trans = mActivity.supportFragmentManager.beginTransaction()
            trans.add(fragment, null)
            // commitAllowingStateLoss runs even after onSaveInstanceState instead of throwing,
            // though the addition may then be lost on restore.
            trans.commitAllowingStateLoss()
        }
    }

}
