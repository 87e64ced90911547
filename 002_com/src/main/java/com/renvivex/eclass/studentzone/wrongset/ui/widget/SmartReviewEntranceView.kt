/*
 * Inflates a header with a back button and three chapter labels. The labels are filled from
 * QuestionsViewModel's smart-review chapter stream. The context is cast to a FragmentActivity and
 * used as the LifecycleOwner for that observation, so the view must live in one. Callers drive
 * loading through updateEntrance, which asks the view model for chapters. The results arrive
 * through the observer registered in init and refresh the labels.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.widget

import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.wrongset.R
import com.renvivex.eclass.studentzone.common.subscribeBy
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.wrongset.viewmodel.QuestionsViewModel

import kotlinx.android.synthetic.main.layout_smart_review_entrance.view.*

import kotlin.jvm.JvmOverloads

class SmartReviewEntranceView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val questionsViewModel by viewModelDelegate(QuestionsViewModel::class)
    /**
     * Last requested book id, used to skip loading the same book again.
     */
    private var bookId: String? = null

    var onBackBtnClicked: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_smart_review_entrance, this, true)
        val chapterTextViews = arrayOf<TextView>(
            textViewChapter1,
            textViewChapter2,
            textViewChapter3
        )
        ivBack.setOnClickListener {
            onBackBtnClicked?.invoke()
        }
        questionsViewModel.observeSmartReviewChapters((context as FragmentActivity) as LifecycleOwner)
            .subscribeBy({ chapters ->
                // Show up to three chapters, hiding the slots that have none
                for (i in 0..2) {
                    // Two chapters show slots 0 and 1 and hide slot 2. Chapters beyond the third
                    // are ignored.
                    val chapter = if (i < chapters.size) {
                        chapters[i]
                    } else {
                        null
                    }
                    val text = chapter?.text
                    chapterTextViews[i].text = text
                    chapterTextViews[i].visibility = if (chapter == null) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }
            })
    }

    fun updateEntrance(bookId: String?, grasped: Boolean, showBackBtn: Boolean = false) {
        // Only a change of book id triggers a load, so changing only grasped does not reload.
        // Passing null clears the stored id without loading, so the earlier id will load again
        // next time.
        if (this.bookId != bookId) {
            if (bookId != null) {
                questionsViewModel.loadServerSmartReviewChapters(bookId, grasped)
            }
            this.bookId = bookId
        }
        // Back-button visibility is applied on every call, even when the id is unchanged.
        ivBack.visibility = if (showBackBtn) View.VISIBLE else View.GONE
    }
}
