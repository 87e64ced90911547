/*
 * Shows a cancelable recommendation dialog that is sized in init and filled through chainable
 * setters. The window keeps the layout's base proportions but shrinks so its height fits within
 * the screen height minus 100 dp. Each setter writes one TextView, makes it visible and returns
 * the dialog, so calls can be chained before show.
 */
package com.renvivex.eclass.studentzone.studytask.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.studytask.R

class RecommendDialog(
    activityContext: Context,
    themeResId: Int = R.style.DialogStyle50_Enable_Close
) : Dialog(activityContext, themeResId) {

    init {
        setContentView(R.layout.dialog_recommend_window)
        setCancelable(true)
        val dialogWindow = window
        // 限制高度 100dp
        val screenHeight = SystemUtil.getScreenHeight()
        val limitHeight = screenHeight - DensityUtils.dp2px(context,100f)
        val layoutParams = dialogWindow?.attributes

        if (layoutParams != null) {
            // 原始 dp
            val maxWidth = DensityUtils.dp2px(context,426.7f)
            val maxHeight = DensityUtils.dp2px(context,586.7f)
            // 根据限制比例
            val ratio = if (maxHeight > limitHeight) (limitHeight / maxHeight.toFloat()) else 1f
            layoutParams.width = (maxWidth * ratio).toInt()
            layoutParams.height = (maxHeight * ratio).toInt()
            dialogWindow.attributes = layoutParams
            (dialogWindow.decorView.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0).clipToOutline = true
        }
    }

    fun setTaskName(title: String): RecommendDialog {
        // These views can be found because setContentView ran in init; the setters work in any
        // order, and a field never set keeps the layout's own visibility.
        findViewById<TextView>(R.id.tvTaskName).text = title
        findViewById<TextView>(R.id.tvTaskName).visibility = View.VISIBLE
        return this
    }

    fun setRecommendText(recommendString: String): RecommendDialog {
        findViewById<TextView>(R.id.tvRecommend).text = recommendString
        findViewById<TextView>(R.id.tvRecommend).visibility = View.VISIBLE
        return this
    }

    fun setLikeText(likeString: String): RecommendDialog {
        findViewById<TextView>(R.id.tvLike).text = likeString
        findViewById<TextView>(R.id.tvLike).visibility = View.VISIBLE
        return this
    }

    fun setStudentName(name: String): RecommendDialog {
        findViewById<TextView>(R.id.tvStudentName).text = name
        findViewById<TextView>(R.id.tvStudentName).visibility = View.VISIBLE
        return this
    }

    fun setAdage(adage: String): RecommendDialog {
        findViewById<TextView>(R.id.tvAdage).text = adage
        findViewById<TextView>(R.id.tvAdage).visibility = View.VISIBLE
        return this
    }
}
