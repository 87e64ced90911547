/*
 * Shows one notice bar for an unread message. setData hides the bar when the message is not valid;
 * otherwise it shows either the recommend row or the reply row and fills that row's text from
 * string resources. Both rows send clicks to one callback with the message's uid and getResType().
 * The stored message is read at click time, so setQuestionCallBack and setData can be called in
 * either order.
 */
package com.renvivex.eclass.studentzone.studytask.ui.widget.task

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.studytask.R
import com.renvivex.eclass.studentzone.studytask.vo.task.UnReadMsgVO
import kotlinx.android.synthetic.main.view_import_notice.view.*
import kotlin.jvm.JvmOverloads

/**
 * @description 互动题重要提醒条目
 */
class ImportNoticeBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Null until setQuestionCallBack is called, and clicks on either row are ignored while it is
     * null.
     */
    private var questionCallBack: ((String, Int) -> Unit)? = null
    private var message: UnReadMsgVO? = null
    init {
        // Inflation must come before bindClickListeners, because the synthetic llReplayLayout and
        // llRecommendLayout references resolve against the children added here.
        LayoutInflater.from(context).inflate(R.layout.view_import_notice, this, true)
        isClickable = true
        isFocusable = true
        bindClickListeners()
    }

    private fun bindClickListeners() {
        llReplayLayout.setOnClickListener {
            message?.let {
                questionCallBack?.invoke(it.uid, it.getResType())
            }
        }
        llRecommendLayout.setOnClickListener {
            message?.let {
                questionCallBack?.invoke(it.uid, it.getResType())
            }
        }
    }


    fun setQuestionCallBack(action: (uid: String, resType: Int) -> Unit) {
        this.questionCallBack = action
    }

    fun setData(message: UnReadMsgVO) {
        // The bar and both rows are hidden first so that a bar reused for a new message never
        // keeps a row from the previous one. Only one branch below turns a single row back on.
        visibility = View.GONE
        llRecommendLayout.visibility =  View.GONE
        llReplayLayout.visibility =  View.GONE
        // The message is stored even when it is invalid, but then the bar stays GONE and cannot be
        // clicked.
        this.message = message
        if (!message.isValid()) {
            return
        }
        visibility = View.VISIBLE
        if (message.isRecommend()) {
            llRecommendLayout.visibility =  View.VISIBLE
            tvRecommendNotice.text =
                resources.getString(
                    R.string.recommend_new_notice_other,
                    message.teacherName,
                    message.questionIndex
                )
        } else {
            llReplayLayout.visibility =  View.VISIBLE
            when {
                message.isQuestion() -> {
                    tvLikeMsgView.text = resources.getString(
                        R.string.recommend_new_replay_question,
                        message.teacherName,
                        message.questionIndex
                    )
                }
                else -> {
                    var materialName = message.materialName
                    // Longer names are cut so the reply text stays short. A 20-character name
                    // becomes its first 14 characters plus "...", which is 17 in all. Names of 14
                    // characters or fewer pass through unchanged.
                    if (materialName.length > 14) {
                        materialName = materialName.substring(0, 14) + "..."
                    }
                    tvLikeMsgView.text = resources.getString(
                        R.string.recommend_new_replay_material,
                        message.teacherName,
                        materialName
                    )
                }
            }
        }
    }
}
