/*
 * Builds a two-button dialog with a title. Each setter fills a view in the inflated layout and
 * returns the dialog, so the calls can be chained. A button click runs the given action and then
 * dismisses the dialog unless auto-dismiss was turned off. Either button can be recoloured with a
 * shared highlight colour.
 */
package com.lantara.xizhi_ui_lib.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView

import com.lantara.xizhi_ui_lib.R

/**
 * 弹出框(根据标题点击选择)
 */
class TitleOptionDialog(context: Context) : Dialog(context,R.style.XizhiDialog) {

    /**
     * Read at click time, so setAutoDismiss takes effect even if it is called after the buttons
     * are set.
     */
    private var mAutoDismiss=true

    /**
     * Defaults to colorPrimary. highlightLeft and highlightRight read the value when they are
     * called, so setHighlightColor must come first to change them.
     */
    private var mHighlightColor:Int = 0

    init {
        setContentView(R.layout.xizhi_dialog_title_option_dialog)
        mHighlightColor=context.resources.getColor(R.color.colorPrimary)
    }

    fun setTitleTv(titleResId:Int):TitleOptionDialog{
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = getTextById(titleResId)
        return this
    }

    /**
     * The action runs before any dismiss, so it executes while the dialog is still showing.
     */
    fun setLeftButton(textId:Int,onClickAction:Runnable?=null):TitleOptionDialog{
        val tvLeft = findViewById<TextView>(R.id.tv_left)
        tvLeft.text= getTextById(textId)
        findViewById<TextView>(R.id.tv_left).visibility=View.VISIBLE
        findViewById<TextView>(R.id.tv_left).setOnClickListener {
            onClickAction?.run()
            if(mAutoDismiss)
                dismiss()
        }
        return this
    }

    fun setRightButton(textId:Int,onClickAction:Runnable?=null):TitleOptionDialog{
        val tvRight = findViewById<TextView>(R.id.tv_right)
        tvRight.text= getTextById(textId)
        findViewById<TextView>(R.id.tv_right).visibility=View.VISIBLE
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            onClickAction?.run()
            if(mAutoDismiss)
                dismiss()
        }
        // Only the right button reveals the divider between the two buttons.
        findViewById<View>(R.id.v_divider).visibility=View.VISIBLE
        return this
    }

    fun setHighlightColor(colorResId:Int){
        mHighlightColor=context.resources.getColor(colorResId)
    }

    fun highlightLeft():TitleOptionDialog{
        findViewById<TextView>(R.id.tv_left).setTextColor(mHighlightColor)
        return this
    }

    fun highlightRight():TitleOptionDialog{
        findViewById<TextView>(R.id.tv_right).setTextColor(mHighlightColor)
        return this
    }

    fun setAutoDismiss(autoDismiss:Boolean){
        mAutoDismiss=autoDismiss
    }

    private fun getTextById(resId:Int): CharSequence {
        return context.resources.getText(resId)
    }
}
