/*
 * Shows a book's chapters in a list and lets the user tick up to three of them for smart review. A
 * book id arrives either from the view model's selected book or from setBookId, and each non-blank
 * id loads that book's chapters, filtered by the grasped-questions flag read from the activity
 * intent. Each loaded chapter list replaces the list's adapter. One list of selected chapters is
 * shared by the row clicks, the three chip views and setSelectedChapters, and every change to it
 * ends in refreshSelection, which redraws the OK button, the count text and the chips.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.widget

import android.content.Context
import android.graphics.Rect
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.common.getColorCompat
import com.renvivex.eclass.studentzone.common.subscribeBy
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.wrongset.R
import com.renvivex.eclass.studentzone.wrongset.viewmodel.QuestionsViewModel
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO.Chapter
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.android.synthetic.main.layout_smart_review_select_chapters.view.*

class SmartReviewSelectChaptersView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val questionsViewModel by viewModelDelegate(QuestionsViewModel::class)

    // Keeps the latest id passed to setBookId and is merged with the selected-book stream, so
    // either source can trigger a chapter load.
    private val bookIdSubject = BehaviorSubject.create<String>()

    // 已选章节列表
    private val selectedChapters = ArrayList<Chapter>()

    // 是否为已掌握的题目：是为1，否为0
    private val graspedQuestions = if ((context as FragmentActivity).intent.getBooleanExtra("extra_grasped_questions", false)) 1 else 0

    // The context is cast to FragmentActivity here and for the intent extra, so the view throws
    // ClassCastException if it is hosted by any other context.
    init {
        // Attaches the inflated layout to this view, so it must run before the rvChapters and
        // textView* properties below are used.
        LayoutInflater.from(context).inflate(R.layout.layout_smart_review_select_chapters, this, true)

        rvChapters.addItemDecoration(SpaceItemDecoration())
        rvChapters.layoutManager = LinearLayoutManager(context)
        rvChapters.overScrollMode = View.OVER_SCROLL_NEVER

        // Chip N removes the chapter at selection index N-1, matched by value; refreshSelection
        // disables and hides the chips past the list size.
        textViewSelectedChapter1.setOnClickListener { removeChapterByValue(selectedChapters[0].value) }
        textViewSelectedChapter2.setOnClickListener { removeChapterByValue(selectedChapters[1].value) }
        textViewSelectedChapter3.setOnClickListener { removeChapterByValue(selectedChapters[2].value) }

        // Blank ids are dropped; every other id, from either source, asks the view model to load
        // that book's chapters.
        getBookIdObservable(context as FragmentActivity).filter { it.isNotBlank() }.subscribeBy({
            questionsViewModel.loadServerSmartReviewAllChapters(it, graspedQuestions)
        })

        // Each emission builds a fresh adapter; the selection is not cleared, so chapters whose
        // value is still selected come back ticked.
        questionsViewModel.observeSmartReviewAllChapters(context).subscribeBy({
            rvChapters.adapter = ChaptersRecyclerViewAdapter(it)
        })
    }

    // Rows are plain TextViews whose ticked state is rebuilt from selectedChapters on every bind,
    // never stored per item.
    private inner class ChaptersRecyclerViewAdapter(
            private val chapters: List<Chapter>
    ) : RecyclerView.Adapter<ChaptersRecyclerViewAdapter.ChaptersViewHolder>() {

        inner class ChaptersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        private val selectedColor = resources.getColorCompat(R.color.primary)
        private val unselectedColor = resources.getColorCompat(R.color.textPrimary)

        // 章节文本上下padding及Drawable与文本的间距
        private val itemPadding = resources.getDimensionPixelSize(R.dimen.smart_review_chapter_item_drawable_padding)

        override fun onBindViewHolder(holder: ChaptersViewHolder, position: Int) {
            val chapter = chapters[position]

            val itemView = holder.itemView as TextView

            itemView.text = chapter.text
            itemView.setOnClickListener {
                // Once three chapters are selected, clicks on unticked rows are ignored, but
                // ticked rows can always be unticked.
                if (selectedChapters.size >= 3 && !itemView.isSelected) {
                    return@setOnClickListener
                }
                // The row's state is flipped and redrawn before the shared list is updated, so the
                // row's look and the list change together.
                itemView.isSelected = !itemView.isSelected
                updateTickState(itemView)
                toggleChapter(chapter)
            }

            /**
             * Resets first because a recycled view may still be ticked from an earlier chapter;
             * the row is then ticked if any selected chapter has the same value.
             */
            itemView.isSelected = false
            chapter.value.also { value ->
                selectedChapters.forEach {
                    if (it.value == value) {
                        itemView.isSelected = true
                    }
                }
            }

            updateTickState(itemView)
        }

        /**
         * Rows are built in code rather than inflated; the same padding sets the vertical padding
         * and the gap between the tick and the text.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChaptersViewHolder {
            val itemView = TextView(context)
            itemView.compoundDrawablePadding = itemPadding
            itemView.setPadding(0, itemPadding, 0, itemPadding)
            // getDimension already returns pixels, so the text size is given in COMPLEX_UNIT_PX to
            // avoid scaling it twice.
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_major))
            itemView.layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
            )
            return ChaptersViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return chapters.size
        }

        /**
         * Colour and a left-side tick drawable both follow isSelected: primary colour with the
         * normal tick when selected, text colour with the unselected tick otherwise.
         */
        private fun updateTickState(textView: TextView) {
            val isSelected = textView.isSelected
            textView.setTextColor(if (isSelected) selectedColor else unselectedColor)
            textView.setCompoundDrawablesWithIntrinsicBounds(if (isSelected) R.drawable.ic_tick_normal else R.drawable.ic_tick_unselected, 0, 0, 0)
        }
    }

    // Removes only the first chapter whose value matches; an unknown value leaves the list
    // unchanged, but the rows and summary are still redrawn.
    private fun removeChapterByValue(value: String) {
        selectedChapters.firstOrNull { it.value == value }?.let {
            selectedChapters.remove(it)
        }
        // Rebinds all rows so the removed chapter's row loses its tick.
        rvChapters.adapter?.notifyDataSetChanged() // 章节列表刷新，移除勾选的章节

        refreshSelection()
    }

    // Membership is decided by Chapter equality, not by value as in the row binding.
    private fun toggleChapter(chapter: Chapter) {
        if (selectedChapters.contains(chapter)) {
            selectedChapters.remove(chapter)
        } else {
            selectedChapters.add(chapter)
        }
        refreshSelection()
    }

    // Example: with two chapters selected, the OK text is formatted with 2 and enabled, chips 1
    // and 2 show their texts, and chip 3 is made invisible and disabled; with none selected, OK is
    // disabled.
    private fun refreshSelection() {
        val selectedSize = selectedChapters.size
        textViewOK.text = String.format(context.getString(R.string.ok_with_count), selectedSize)
        textViewOK.isEnabled = selectedSize > 0

        textViewSelectedCount.text = String.format(context.getString(R.string.selected_chapter_count), selectedSize)

        for (index in 0..3) {
            val chapter = if (index < selectedSize) selectedChapters[index] else null

            val enabled = chapter != null
            // INVISIBLE rather than GONE keeps the chips' space in the layout.
            val visibility = if (enabled) View.VISIBLE else View.INVISIBLE
            when (index) {
                0 -> {
                    textViewSelectedChapter1.text = chapter?.text
                    textViewSelectedChapter1.isEnabled = enabled
                    textViewSelectedChapter1.visibility = visibility
                }
                1 -> {
                    textViewSelectedChapter2.text = chapter?.text
                    textViewSelectedChapter2.isEnabled = enabled
                    textViewSelectedChapter2.visibility = visibility
                }
                2 -> {
                    textViewSelectedChapter3.text = chapter?.text
                    textViewSelectedChapter3.isEnabled = enabled
                    textViewSelectedChapter3.visibility = visibility
                }
            }
        }
    }

    // Returns the internal list itself, so the caller sees later changes.
    fun getSelectedChapters(): List<Chapter> = selectedChapters

    fun setSelectedChapters(selectedChapters: List<Chapter>) {

        // Iterates over a copy because removeChapterByValue changes the list; each removal also
        // refreshes the rows and summary.
        ArrayList(this.selectedChapters).forEach { chapter ->
            removeChapterByValue(chapter.value)
        }

        this.selectedChapters.clear()
        // The given list is taken as is, with no check for duplicates or for the three-chapter
        // limit.
        this.selectedChapters.addAll(selectedChapters)

        rvChapters.adapter?.notifyDataSetChanged() // 章节列表刷新，添加已选章节

        refreshSelection()
    }

    // Blank ids passed here are filtered out before any load.
    fun setBookId(bookId: String) {
        bookIdSubject.onNext(bookId)
    }

    /**
     * 获取BookId的可观察对象：合并当前选中书本的BookId与通过setBookId设置的BookId。
     */
    private fun getBookIdObservable(activity: FragmentActivity): Observable<String> {
        // Emits ids from both sources as they arrive, so the most recent id from either one
        // decides which chapters are loaded.
        return Observable.merge(
                questionsViewModel.observeSelectedBook(activity).map { it.bookId },
                bookIdSubject
        )
    }

    private inner class SpaceItemDecoration : RecyclerView.ItemDecoration() {
        /**
         * Each row gets the same gap above and below, so two neighbouring rows are separated by
         * twice the dimension.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.top = resources.getDimensionPixelSize(R.dimen.smart_review_chapter_item_space)
            outRect.bottom = outRect.top
        }
    }
}
