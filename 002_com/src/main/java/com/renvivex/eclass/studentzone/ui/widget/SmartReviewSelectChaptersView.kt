/*
 * A panel for choosing up to three chapters of a book for smart review. A book id can come from
 * the view model's book selection or from setBookId. Each non-blank id triggers a chapter load,
 * and each loaded list replaces the RecyclerView adapter. The view and its adapter share
 * selectedChapterList. List rows toggle entries in it, and the three chip views at the top remove
 * them. After each change, refreshUI redraws the OK button, the count and the chips.
 */
package com.renvivex.eclass.studentzone.ui.widget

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
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.getCompatColor
import com.renvivex.eclass.studentzone.common.subscribes
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.viewmodel.QuestionsViewModel
import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import kotlinx.android.synthetic.main.layout_smart_review_select_chapters.view.*

class SmartReviewSelectChaptersView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    // Gives each row the same top and bottom offset, so two neighbouring rows are separated by
    // twice the dimension.
    private inner class SpaceItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.top = resources.getDimensionPixelSize(R.dimen.smart_review_chapter_item_space)
            outRect.bottom = outRect.top
        }
    }

    private val bookIdSelectedSubject = BehaviorSubject.create<String>()
    private val questionsViewModel: QuestionsViewModel by viewModelDelegate(QuestionsViewModel::class)
    // Read once from the hosting activity's intent and passed to every chapter load.
    private var questionType: Int

    init {
        // The view must be hosted by a FragmentActivity, otherwise this cast throws a
        // ClassCastException.
        val activity = context as FragmentActivity
        // 1 = grasped questions, 0 = normal questions
        questionType = if (activity.intent.getBooleanExtra("extra_grasped_questions", false)) 1 else 0
        LayoutInflater.from(context).inflate(R.layout.layout_smart_review_select_chapters, this, true)
        rvChapters.addItemDecoration(SpaceItemDecoration())
        rvChapters.layoutManager = LinearLayoutManager(context)
        rvChapters.overScrollMode = OVER_SCROLL_NEVER
        // Chip n removes selectedChapterList[n-1]. refreshUI enables a chip only when a chapter
        // fills that index, so the index stays in range.
        textViewSelectedChapter1.setOnClickListener { unSelectChapter(selectedChapterList[0].value) }
        textViewSelectedChapter2.setOnClickListener { unSelectChapter(selectedChapterList[1].value) }
        textViewSelectedChapter3.setOnClickListener { unSelectChapter(selectedChapterList[2].value) }

        val bookObservable = getBookIdObservable(activity)
        // Blank ids are dropped so they never start a load.
        bookObservable.filter { it.isNotBlank() }
                .subscribes {
                    questionsViewModel.loadServerSmartReviewAllChapters(it, questionType)
                }
        // Each emission builds a new adapter. It reads selectedChapterList when binding, so
        // chapters that stay selected after a reload show as ticked again when their value
        // matches.
        questionsViewModel.observeSmartReviewAllChapters(activity).subscribes {
            rvChapters.adapter = ChaptersRecyclerViewAdapter(it)
        }
    }

    // This feeds the subject merged in getBookIdObservable. A non-blank id leads to a chapter
    // load.
    fun setBookId(bookId: String) {
        bookIdSelectedSubject.onNext(bookId)
    }

    // Order matters: index 0–2 maps to chips 1–3. The adapter adds and removes entries here.
    internal val selectedChapterList = ArrayList<QuestionsVO.Chapter>()

    var selectedChapters: List<QuestionsVO.Chapter>
        get() = selectedChapterList
        set(value) {
            // Iterates over a copy because unSelectChapter removes entries from the list being
            // walked.
            ArrayList(selectedChapterList).forEach { unSelectChapter(it.value) }
            selectedChapterList.clear()
            selectedChapterList.addAll(value)
            rvChapters.adapter?.notifyDataSetChanged()
            refreshUI()
        }

    // Matching uses the Chapter's equals. The adapter flips the row's own tick first, so no
    // adapter notify is needed here.
    internal fun toggleChapterSelection(chapter: QuestionsVO.Chapter) {
        if (selectedChapterList.contains(chapter)) {
            selectedChapterList.remove(chapter)
        } else {
            selectedChapterList.add(chapter)
        }
        refreshUI()
    }

    // Matches by value rather than by object. An unknown id leaves the list unchanged, but the
    // rows and chips are still refreshed.
    private fun unSelectChapter(chapterId: String) {
        val chapterOld = selectedChapterList.firstOrNull { it.value == chapterId }
        if (chapterOld != null) {
            selectedChapterList.remove(chapterOld)
        }
        rvChapters.adapter?.notifyDataSetChanged()
        refreshUI()
    }

    private fun refreshUI() {
        val selectedChaptersSize = selectedChapterList.size
        textViewOK.text = String.format(context.getString(R.string.ok_with_count), selectedChaptersSize)
        // The OK button stays disabled until at least one chapter is selected.
        textViewOK.isEnabled = selectedChaptersSize > 0
        textViewSelectedCount.text = String.format(context.getString(R.string.selected_chapter_count), selectedChaptersSize)
        // With two chapters selected, chips 1–2 show their text and chip 3 is disabled and
        // INVISIBLE, which keeps its space. Index 3 matches no branch.
        for (i in 0..3) {
            val chapterVO = if (i < selectedChaptersSize) selectedChapterList[i] else null
            val chapterSelected = chapterVO != null
            val visibility = if (chapterSelected) View.VISIBLE else View.INVISIBLE
            when (i) {
                0 -> {
                    textViewSelectedChapter1.text = chapterVO?.text
                    textViewSelectedChapter1.isEnabled = chapterSelected
                    textViewSelectedChapter1.visibility = visibility
                }
                1 -> {
                    textViewSelectedChapter2.text = chapterVO?.text
                    textViewSelectedChapter2.isEnabled = chapterSelected
                    textViewSelectedChapter2.visibility = visibility
                }
                2 -> {
                    textViewSelectedChapter3.text = chapterVO?.text
                    textViewSelectedChapter3.isEnabled = chapterSelected
                    textViewSelectedChapter3.visibility = visibility
                }
            }
        }
    }

    // Either source can emit a book id. The view model's selection is mapped to its bookId first.
    private fun getBookIdObservable(activity: FragmentActivity): Observable<String> {
        return Observable.merge(questionsViewModel.observeBookSelected(activity).map { it.bookId },
                bookIdSelectedSubject)
    }

    // Shows one loaded chapter list and draws each row's tick from the shared selection.
    inner class ChaptersRecyclerViewAdapter(private val chapterVOs: List<QuestionsVO.Chapter>) : RecyclerView.Adapter<ChaptersRecyclerViewAdapter.ChaptersViewHolder>() {

        private val selectTextColor = resources.getCompatColor(R.color.primary)
        private val unSelectTextColor = resources.getCompatColor(R.color.textPrimary)
        private val drawablePadding = resources.getDimensionPixelSize(R.dimen.smart_review_chapter_item_drawable_padding)

        override fun onBindViewHolder(holder: ChaptersViewHolder, position: Int) {
            val chapterVO = chapterVOs[position]
            val textView = holder.itemView as TextView
            textView.text = chapterVO.text
            textView.setOnClickListener {
                // When three chapters are already chosen, clicks on unticked rows do nothing.
                // Ticked rows can still be cleared, which brings the count back to two.
                if (selectedChapterList.size >= 3 && !textView.isSelected) {
                    // at most 3 chapters can be selected
                } else {
                    textView.isSelected = !textView.isSelected
                    refreshItemSelectUI(textView)
                    toggleChapterSelection(chapterVO)
                }
            }

            // Rows are recycled, so the tick is reset and then set again only if a selected
            // chapter has this row's value.
            textView.isSelected = false
            val chapterId = chapterVO.value
            selectedChapterList.filter { it.value == chapterId }.forEach { textView.isSelected = true }
            refreshItemSelectUI(textView)
        }

        /**
         * Text colour and left tick icon both follow isSelected.
         */
        internal fun refreshItemSelectUI(textView: TextView) {
            textView.setTextColor(if (textView.isSelected) selectTextColor else unSelectTextColor)
            textView.setCompoundDrawablesWithIntrinsicBounds(if (textView.isSelected) R.drawable.ic_tick_normal else R.drawable.ic_tick_unselected, 0, 0, 0)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChaptersViewHolder {
            // Rows are built in code as plain TextViews, not inflated from a layout.
            val tempTextView = TextView(context)
            tempTextView.compoundDrawablePadding = drawablePadding
            tempTextView.setPadding(0, drawablePadding, 0, drawablePadding)
            tempTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_major))
            tempTextView.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            return ChaptersViewHolder(tempTextView)
        }

        override fun getItemCount() = chapterVOs.size

        class ChaptersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
