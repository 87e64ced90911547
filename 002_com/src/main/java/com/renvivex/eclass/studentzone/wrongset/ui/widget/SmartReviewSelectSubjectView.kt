/*
 * Shows the books from QuestionsViewModel as a two-column staggered grid of text items, keeps one
 * of them selected and reports each tap through onSubjectSelected. The constructor subscribes to
 * observeBooks. Every emission is filtered, then either creates the adapter or replaces the
 * adapter's list in place. The view must be created inside a SmartReviewActivity, because the
 * context is cast to it. Adapter binds and click listeners share the selection through
 * selectedView and selectedBookId.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.widget

import android.annotation.SuppressLint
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
import com.renvivex.eclass.studentzone.common.getColorStateListCompat
import com.renvivex.eclass.studentzone.common.getDrawableCompat
import com.renvivex.eclass.studentzone.common.subscribeBy
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.wrongset.R
import com.renvivex.eclass.studentzone.wrongset.ui.activity.SmartReviewActivity
import com.renvivex.eclass.studentzone.wrongset.viewmodel.QuestionsViewModel
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO
import kotlinx.android.synthetic.main.layout_smart_review_select_subject.view.*

/**
 * 包   名：  com.renvivex.eclass.studentzone.wrongset.ui.widget
 * 功能描述： 展示能用智能复习的科目选择View
 */
class SmartReviewSelectSubjectView : FrameLayout {

    companion object

    // Called on every tap on an item, including a repeated tap on the book that is already
    // selected.
    var onSubjectSelected: ((book: QuestionsVO.Book) -> Unit)? = null

    private val questionsViewModel by viewModelDelegate(QuestionsViewModel::class)

    // The TextView currently drawn as selected, which is unselected by the next tap on another
    // item; selectedBookId is the lasting record, because views are recycled.
    private var selectedView: TextView? = null
    private var selectedBookId: String? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_smart_review_select_subject, this, true)
        (rvSubjects.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rvSubjects.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rvSubjects.addItemDecoration(SpaceItemDecoration(resources.getDimensionPixelSize(R.dimen.drawer_item_space)))
        // The second argument is 1 when the launching intent has extra_grasped_questions set to
        // true, otherwise 0.
        questionsViewModel.observeBooks(context as SmartReviewActivity,
                if ((context as Activity).intent.getBooleanExtra("extra_grasped_questions", false)) 1 else 0)
                .subscribeBy({ books ->
                    val availableBooks = filterBooks(books)
                    // Only the first emission creates an adapter; later ones refill the same
                    // adapter, so the selection fields stay tied to live views.
                    if (rvSubjects.adapter == null) {
                        rvSubjects.adapter = SubjectsAdapter(context, availableBooks)
                    } else {
                        (rvSubjects.adapter as SubjectsAdapter).run {
                            // Mutates the adapter's own ArrayList, which is why the adapter keeps
                            // it as a public ArrayList.
                            this.books.clear()
                            this.books.addAll(availableBooks)
                            notifyDataSetChanged()
                        }
                    }
                })
    }

    /**
     * 筛选可以用智能复习的books
     */
    private fun filterBooks(books: List<QuestionsVO.Book>) = arrayListOf<QuestionsVO.Book>().apply {
        // Order is kept; a book is dropped if it has no questions or an empty subject code, so an
        // all-dropped list gives an empty grid.
        books.forEach {
            if (it.questionCount > 0 && it.subjectCode.isNotEmpty()) {
                add(it)
            }
        }
    }

    private inner class SpaceItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // spanIndex is 0 or 1 here. With spacing 20, span 0 gets left 0 and right 10, span 1
            // gets left 10 and right 0, so the 20 px gap sits only between the columns.
            val position = (view.layoutParams as StaggeredGridLayoutManager.LayoutParams).spanIndex
            outRect.left = spacing * position / 2
            outRect.right = spacing - spacing * (position + 1) / 2
            // Row count is ceil(itemCount / 2); for example, 5 items give 3 rows.
            val columnCount = Math.ceil(parent.adapter!!.itemCount.toDouble() / 2).toInt()
            // The row is taken as layout position / 2, so position 4 of 5 is row 2, the last row,
            // and gets no bottom spacing; every other row gets spacing below it.
            val lastItemPosition = parent.getChildLayoutPosition(view) / 2
            if (lastItemPosition != columnCount - 1) {
                outRect.bottom = spacing
            }
        }
    }

    private inner class SubjectsAdapter(private val context: Context, val books: ArrayList<QuestionsVO.Book>) : RecyclerView.Adapter<SubjectsViewHolder>() {

        /**
         * Each item is a bare TextView, styled once in SubjectsViewHolder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SubjectsViewHolder(context, TextView(context))

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: SubjectsViewHolder, position: Int) {
            val book = books[position]
            holder.itemView.run {
                this as TextView
                // Setting gravity START here overrides the CENTER gravity set in the holder's init
                // on every bind.
                isSingleLine = true
                gravity = Gravity.START
                ellipsize = TextUtils.TruncateAt.END
                // Subject name and book name are joined with no separator.
                text = "${book.subjectName}${book.bookName}"
                // Views are recycled, so the selection is restored from selectedBookId rather than
                // kept on the view; the view now bound to it becomes the one a tap clears.
                isSelected = book.bookId == selectedBookId
                if (isSelected) selectedView = this
                setOnClickListener {
                    // A repeated tap on the view that already holds this book changes nothing, but
                    // the callback below still fires.
                    if (selectedView != this || selectedBookId != book.bookId) {
                        selectedView?.isSelected = false
                        isSelected = true
                        selectedView = this
                        selectedBookId = book.bookId
                    }
                    onSubjectSelected?.invoke(book)
                }
            }
        }

        override fun getItemCount() = books.size

    }

    // Styling runs once per created view; the text colour state list and the background selector
    // change how the item looks when isSelected changes.
    private inner class SubjectsViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            (itemView as TextView).run {
                maxLines = 1
                includeFontPadding = false
                setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_minor))
                gravity = Gravity.CENTER
                ellipsize = TextUtils.TruncateAt.END
                val paddingVertical = this@SmartReviewSelectSubjectView.resources.getDimensionPixelSize(R.dimen.drawer_item_vertical_padding)
                val paddingHorizontal = this@SmartReviewSelectSubjectView.resources.getDimensionPixelSize(R.dimen.drawer_item_horizontal_padding)
                setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
                setTextColor(this@SmartReviewSelectSubjectView.resources.getColorStateListCompat(R.color.study_task_filter_button_text_color))
                background = this@SmartReviewSelectSubjectView.resources.getDrawableCompat(R.drawable.selector_button_round_without_stroke_bg)
            }
        }

    }
}
