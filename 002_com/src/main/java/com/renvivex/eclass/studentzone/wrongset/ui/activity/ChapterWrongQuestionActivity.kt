package com.renvivex.eclass.studentzone.wrongset.ui.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import com.renvivex.eclass.studentzone.common.addLoadingView
import com.renvivex.eclass.studentzone.common.removeLoadingView
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.wrongset.R
import com.renvivex.eclass.studentzone.wrongset.ui.widget.ErrorQuestionItemView
import com.renvivex.eclass.studentzone.wrongset.ui.widget.QuestionsRecyclerViewAdapter
import com.renvivex.eclass.studentzone.wrongset.viewmodel.ChapterWrongQuestionViewModel
import com.renvivex.eclass.studentzone.wrongset.vo.exercise.ErrorQuestionItemVO
import kotlinx.android.synthetic.main.activity_chapter_wrong_question.*

/**
 * 一个章节的错题：列表、标记掌握、单题或全部重做
 */
class ChapterWrongQuestionActivity : FragmentActivity() {

    companion object {
        private const val PAGE_SIZE = 10
        private const val REQUEST_REDO = 123
        private const val EXTRA_BOOK_ID = "book_id"
        private const val EXTRA_CHAPTER_ID = "chapter_id"
        private const val EXTRA_CHAPTER_NAME = "chapter_name"

        fun launch(context: Context, bookId: String, chapterId: String, chapterName: String) {
            context.startActivity(Intent(context, ChapterWrongQuestionActivity::class.java)
                    .putExtra(EXTRA_BOOK_ID, bookId)
                    .putExtra(EXTRA_CHAPTER_ID, chapterId)
                    .putExtra(EXTRA_CHAPTER_NAME, chapterName)
                    .addFlags(if (context is Activity) 0 else Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    private val viewModel: ChapterWrongQuestionViewModel by viewModelDelegate(ChapterWrongQuestionViewModel::class)
    private val questions = ArrayList<ErrorQuestionItemVO>()
    private lateinit var adapter: QuestionsRecyclerViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chapter_wrong_question)
        textViewTitle.text = intent.getStringExtra(EXTRA_CHAPTER_NAME)
        imageViewBack.setOnClickListener { finish() }
        adapter = QuestionsRecyclerViewAdapter(this, questions,
                object : ErrorQuestionItemView.IOnChangeStatusListener {
                    override fun onChange(position: Int, questionId: String, questionType: Int, toGraspQuestion: Boolean) {
                        viewModel.updateQuestionStatus(questionId, position)
                    }
                },
                object : ErrorQuestionItemView.IOnRedoButtonClickListener {
                    override fun onClick(position: Int) {
                        viewModel.startRedoSingle(this@ChapterWrongQuestionActivity, position)
                    }
                })
        recyclerViewQuestions.adapter = adapter
        textViewRedoAll.setOnClickListener { viewModel.startRedoAll(this) }
        errorTipsView.setOnReloadListener {
            chapterRootView.addLoadingView()
            viewModel.refresh()
        }
        viewModel.resultLiveData.observe(this, Observer { result ->
            chapterRootView.removeLoadingView()
            val vo = result?.data ?: return@Observer
            if (result.status == RepositoryData.Status.SUCCESS) {
                questions.subList(Math.min(vo.entry.page * PAGE_SIZE, questions.size), questions.size).clear()
                questions.addAll(vo.entry.items.map { it.itemVO })
                adapter.setLoadMoreEnabled(!vo.entry.last)
                adapter.notifyDataSetChanged()
                textViewCount.text = vo.count.toString()
                // 本章没有错题：空状态，不能重做
                textViewRedoAll.visibility = if (questions.isEmpty()) View.GONE else View.VISIBLE
                errorTipsView.setTips(getString(R.string.no_wrong_questions))
                errorTipsView.setReloadVisibility(View.GONE)
                errorTipsView.visibility = if (questions.isEmpty()) View.VISIBLE else View.GONE
            } else if (questions.isEmpty()) {
                errorTipsView.setTips(getString(if (result.message == "network_error") R.string.network_error else R.string.server_error))
                errorTipsView.setReloadVisibility(View.VISIBLE)
                errorTipsView.visibility = View.VISIBLE
            }
        })
        chapterRootView.addLoadingView()
        viewModel.loadChapter(intent.getStringExtra(EXTRA_BOOK_ID) ?: "", intent.getStringExtra(EXTRA_CHAPTER_ID) ?: "")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_REDO) {
            viewModel.refresh()
        }
    }
}
