/*
 * Shows the books from QuestionsViewModel as a two-column staggered grid of single-line labels and
 * reports the book the user taps. Each emission from observeBooks is filtered to books that have
 * questions and a subject code, then bound to the list. SubjectsAdapter binds the labels, and
 * SubjectsViewHolder styles them. The current choice is held in two fields: the highlighted view
 * and the chosen book id. Each tap hands the book to onSubjectSelected. The view must be hosted by
 * a SmartReviewActivity, because init casts its context to that type.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.support.v7.widget.StaggeredGridLayoutManager
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.getCompatColorStateList
import com.renvivex.eclass.studentzone.common.getCompatDrawable
import com.renvivex.eclass.studentzone.common.subscribes
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.ui.activity.SmartReviewActivity
import com.renvivex.eclass.studentzone.viewmodel.QuestionsViewModel
import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO
import kotlinx.android.synthetic.main.layout_smart_review_select_subject.view.*
import kotlin.math.ceil

class SmartReviewSelectSubjectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Runs on every tap, including a repeat tap on the book that is already selected, so receivers
     * must tolerate the same book twice.
     */
    var onSubjectSelected: ((QuestionsVO.Book) -> Unit)? = null
    /**
     * Holds the label that currently shows the highlight, so a tap on another label can clear it.
     * Binding reassigns it whenever a recycled label is bound to the selected book.
     */
    private var selectTextView: TextView? = null
    /**
     * Holds the selected book's id, which outlives view recycling and list refreshes, unlike the
     * view reference.
     */
    private var selectBookId: String? = null
    private val questionsViewModel by viewModelDelegate<QuestionsViewModel>()

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_smart_review_select_subject, this, true)

        val itemAnimator = rvSubjects.itemAnimator as SimpleItemAnimator
        // 禁用列表刷新动画
        itemAnimator.supportsChangeAnimations = false
        rvSubjects.layoutManager = StaggeredGridLayoutManager(SPAN_COUNT, StaggeredGridLayoutManager.VERTICAL)
        rvSubjects.addItemDecoration(SpaceItemDecoration(resources.getDimensionPixelSize(R.dimen.drawer_item_space)))

        // The grasped-questions flag comes from the host's launch intent and picks which book set
        // observeBooks emits. A context that is not an Activity throws here.
        val isGrasped = (context as Activity).intent.getBooleanExtra("extra_grasped_questions", false)
        // The subscription is made once, in init. Every later emission goes through the branch
        // below.
        questionsViewModel.observeBooks(context as SmartReviewActivity, isGrasped).subscribes(onSuccess = {
            val validBookVO = getValidSubjects(it)
            if (rvSubjects.adapter == null) {
                rvSubjects.adapter = SubjectsAdapter(context, validBookVO)
            } else {
                // Later emissions refill the adapter's existing list in place and rebind every
                // item, so the selection id is reapplied to the new rows.
                val subjectsAdapter = rvSubjects.adapter as SubjectsAdapter
                subjectsAdapter.bookVOs.clear()
                subjectsAdapter.bookVOs.addAll(validBookVO)
                subjectsAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Keeps the incoming order. For example, books with question counts 3, 0 and 5, where the
     * third has a zero-length subjectCode, yield only the first book.
     */
    private fun getValidSubjects(books: List<QuestionsVO.Book>): ArrayList<QuestionsVO.Book> {
        val validBook = ArrayList<QuestionsVO.Book>()
        books.forEach {
            // 题目为 0 的教材不展示
            if (it.questionCount > 0) {
                if (0 < it.subjectCode.length) {
                    validBook.add(it)
                }
            }
        }
        return validBook
    }

    inner class SubjectsAdapter(val context: Context, val bookVOs: ArrayList<QuestionsVO.Book>) :
            RecyclerView.Adapter<SubjectsViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectsViewHolder {
            // Item views are built in code rather than inflated, so all their styling comes from
            // SubjectsViewHolder and onBindViewHolder.
            return SubjectsViewHolder(context, TextView(context))
        }

        override fun getItemCount(): Int = bookVOs.size

        override fun onBindViewHolder(holder: SubjectsViewHolder, position: Int) {
            val bookVO = bookVOs[position]
            (holder.itemView as TextView).apply {
                // Binding reapplies single-line mode and START gravity, which overrides the CENTER
                // gravity set when the holder was created.
                isSingleLine = true
                gravity = Gravity.START
                ellipsize = TextUtils.TruncateAt.END
                text = "${bookVO.subjectName}${bookVO.bookName}"
                // A recycled view only shows as selected when it is bound to the stored bookId.
                // Keeping the id, rather than the view, means the selection survives scrolling and
                // data refreshes; the view now bound to it becomes the one a tap clears.
                isSelected = bookVO.bookId == selectBookId
                if (isSelected) selectTextView = this
                setOnClickListener {
                    // A different view, or this view recycled for another book, takes over the
                    // highlight. The callback still fires when the current view is tapped again.
                    if (selectTextView != this || selectBookId != bookVO.bookId) {
                        selectTextView?.isSelected = false
                        isSelected = true
                        selectTextView = this
                        selectBookId = bookVO.bookId
                    }
                    onSubjectSelected?.invoke(bookVO)
                }
            }
        }
    }

    inner class SubjectsViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            val viewResources = this@SmartReviewSelectSubjectView.resources
            (itemView as TextView).apply {
                maxLines = 1
                includeFontPadding = false
                // Text size is read in pixels, so the dimension resource already includes density
                // scaling.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_minor))
                gravity = Gravity.CENTER
                ellipsize = TextUtils.TruncateAt.END
                val padding = viewResources.getDimensionPixelSize(R.dimen.drawer_item_vertical_padding)
                val horizontalPadding = viewResources.getDimensionPixelSize(R.dimen.drawer_item_horizontal_padding)
                setPadding(horizontalPadding, padding, horizontalPadding, padding)
                setTextColor(viewResources.getCompatColorStateList(R.color.study_task_filter_button_text_color))
                background = viewResources.getCompatDrawable(R.drawable.selector_button_round_without_stroke_bg)
            }
        }
    }

    private class SpaceItemDecoration(val itemSpace: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val layoutParams = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
            val index = layoutParams.spanIndex
            // The column gap is split across both spans so that the outer edges get no space. With
            // itemSpace 10, span 0 gets left 0 and right 5, and span 1 gets left 5 and right 0.
            outRect.left = itemSpace * index / SPAN_COUNT
            outRect.right = itemSpace - itemSpace * (index + 1) / SPAN_COUNT
            // The row is taken as layout position / SPAN_COUNT. With 5 items, totalRow is 3, and
            // position 4 falls in row 2, so it gets no bottom space.
            val totalRow = ceil(parent.adapter!!.itemCount.toDouble() / SPAN_COUNT).toInt()
            // 最后一行不留底部间距
            if (parent.getChildLayoutPosition(view) / SPAN_COUNT != totalRow - 1) {
                outRect.bottom = itemSpace
            }
        }
    }

    companion object {
        /**
         * Used by both the layout manager and the decoration's offset math, so changing it keeps
         * the two consistent.
         */
        private const val SPAN_COUNT = 2
    }
}
