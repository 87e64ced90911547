package com.renvivex.eclass.client.service.exam.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.renvivex.eclass.client.R
import com.renvivex.eclass.client.model.message.classexam.bean.ExamQuestion

/**
 * The class exam's questions on the reflector (view only): each question's number and its body,
 * with its options under it, in a web view.
 */
class QuestionAdapter(private val context: Context) : RecyclerView.Adapter<QuestionAdapter.Holder>() {

    private val questions = ArrayList<ExamQuestion>()
    private val webViews = ArrayList<WebView>()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val order: TextView = view.findViewById(R.id.exam_reflector_question_order)
        val body: WebView = view.findViewById(R.id.exam_reflector_question_body)
    }

    fun addQuestions(list: List<ExamQuestion>) {
        questions.addAll(list)
        notifyDataSetChanged()
    }

    fun releaseWebViews() {
        webViews.forEach { it.destroy() }
        webViews.clear()
    }

    override fun getItemCount(): Int = questions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(context).inflate(R.layout.exam_reflector_question_item, parent, false))
        webViews.add(holder.body)
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val question = questions[position]
        holder.order.text = context.getString(R.string.exam_question_order, question.questionOrder + 1)
        val html = StringBuilder("<html><body>").append(question.body ?: "")
        question.options?.forEach { html.append("<p>").append(it.option).append(". ").append(it.body ?: "").append("</p>") }
        holder.body.loadDataWithBaseURL("", html.append("</body></html>").toString(), "text/html; charset=UTF-8", "utf-8", "")
    }
}
