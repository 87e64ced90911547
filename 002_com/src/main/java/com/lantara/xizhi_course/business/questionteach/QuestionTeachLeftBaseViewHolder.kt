/*
 * Base holder for the step rows of a RecyclerView. Its execute methods pass fold, question and
 * knowledge-point clicks on to an optional ViewHolderListener, and they do nothing while no
 * listener is set.
 */
package com.lantara.xizhi_course.business.questionteach

import android.support.v7.widget.RecyclerView
import android.view.View

import com.lantara.xizhi_course.dto.bean.CQTTopicBean

open class QuestionTeachLeftBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /*回调监听*/
    var mViewHolderListener: ViewHolderListener? = null

    /*折叠事件*/
    fun executeTopicAnalysisCompressEvent(position: Int) {
        mViewHolderListener?.executeTopicAnalysisCompressEvent(position)
    }

    /*查看问答事件*/
    fun executeTopicAnalysisCheckQAEvent(id: String) {
        mViewHolderListener?.executeTopicAnalysisCheckQAEvent(id)
    }

    /*跳转知识点视频*/
    fun executeTopicAnalysisCheckTopicEvent(topic: CQTTopicBean) {
        mViewHolderListener?.executeTopicAnalysisCheckTopicEvent(topic)
    }

    /**
     * 事件监听(回调)
     */
    interface ViewHolderListener {//查看知识点视频
        /**
         * The base class passes a non-null topic and id, but implementers must still accept null,
         * because these parameters are declared nullable.
         */
        fun executeTopicAnalysisCheckTopicEvent(topic: CQTTopicBean?)

        //折叠
        fun executeTopicAnalysisCompressEvent(position: Int)

        //查看问答
        fun executeTopicAnalysisCheckQAEvent(qaId: String?)
    }
}
