/*
 * Shows a drawer list of textbooks for question types 0, 1 and 2, with one "all subjects" row
 * until book data arrives. setQuestionType records the type and pushes it into a subject; each
 * per-type stream pairs that with the view model's books for the same type, and the merged result
 * replaces the adapter's list. Tapping a row stores the chosen book id, tells the view model and
 * listener, recolours the old and new rows, derives a grade label and subject, and logs an
 * analytics event. The getters return the type and the values from the last accepted tap.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.getCompatColor
import com.renvivex.eclass.studentzone.common.subscribes
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.common.friday.FridayConstants
import com.renvivex.eclass.studentzone.common.friday.FridayUtil
import com.renvivex.eclass.studentzone.viewmodel.QuestionsViewModel
import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject

class QuestionsBooksDrawer(context: Context) : RecyclerView(context) {
    /**
     * Starts at -1, so the filter in getBooksObservable blocks every stream until setQuestionType
     * is called.
     */
    private var questionType: Int? = -1
    private val questionTypeSubject = PublishSubject.create<Int>()
    private val questionsViewModel by viewModelDelegate(QuestionsViewModel::class)
    private var onBookChangedListener: ((String?) -> Unit)? = null
    /**
     * Null or empty means nothing has been chosen yet, and binding then selects row 0.
     */
    private var selectBookId: String? = null
    private var selectView: View? = null
    /**
     * These keep the default option until a tap on a book whose name contains a grade label.
     */
    private var currentBookName: String? = FridayConstants.DEFAULT_OPTION
    private var currentSubject: String? = FridayConstants.DEFAULT_OPTION
    private var currentChapter: String? = FridayConstants.DEFAULT_OPTION

    init {
        layoutManager = LinearLayoutManager(context)
        overScrollMode = View.OVER_SCROLL_NEVER

        adapter = SubjectAdapter(
                arrayListOf(QuestionsVO.Book(subjectName = context.getString(R.string.all_subject)))
        )

        // A list whose hashCode equals the previous one's is dropped, so the adapter and showCount
        // are not touched for it.
        Observable.merge(
                getBooksObservable(0),
                getBooksObservable(1),
                getBooksObservable(2)
        ).distinctUntilChanged(List<QuestionsVO.Book>::hashCode).subscribes({ books ->
            (adapter as SubjectAdapter).run {
                 this.books.run {
                     clear()
                     addAll(books)
                 }
                 // Counts are hidden for type 2, matching the -1 set on that stream's books.
                 showCount = questionType != 2
                 notifyDataSetChanged()
            }
        })
    }

    fun questionsBookName() = currentBookName

    fun getCurrentQuestionType(): Int? = questionType

    fun getCurrentSubject(): String? = currentSubject

    fun getCurrentChapter(): String? = currentChapter

    private fun getBooksObservable(questionType: Int): Observable<List<QuestionsVO.Book>> {
        // combineLatest emits only after both sources have emitted, so nothing appears for a type
        // until setQuestionType has pushed it at least once.
        return Observable.combineLatest(
                questionTypeSubject.filter { it == questionType },
                questionsViewModel.observeBooks(context as FragmentActivity, questionType),
                BiFunction { _: Int, books: List<QuestionsVO.Book> ->
                    if (questionType == 2) books.onEach {
                        // This changes the book objects in place rather than copying them.
                        it.questionCount = -1
                    }
                    books
                }
        ).filter {
            // combineLatest re-emits whenever this type's books change, even after another type
            // was chosen; checking the live field drops those out-of-date lists.
            this.questionType == questionType
        }
    }

    fun setQuestionType(questionType: Int) {
        this.questionType = questionType
        this.questionTypeSubject.onNext(questionType)
    }

    fun setOnBookChangedListener(listener: (String?) -> Unit) {
        onBookChangedListener = listener
    }

    inner class SubjectAdapter(val books: ArrayList<QuestionsVO.Book>): RecyclerView.Adapter<SubjectViewHolder>() {
        private val subjectUnSelectColor = context.resources.getCompatColor(R.color.textPrimary)
        private val itemUnSelectColor = context.resources.getCompatColor(R.color.textTertiary)
        private val itemSelectColor = context.resources.getCompatColor(R.color.primary)
        var showCount = true

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectViewHolder {
            return SubjectViewHolder(LayoutInflater.from(context).inflate(R.layout.all_subject_drawer_item, parent, false))
        }

        override fun onBindViewHolder(holder: SubjectViewHolder, position: Int) {
            val book = books[position]
            holder.textViewMistakeCount.visibility = if (showCount) View.VISIBLE else View.GONE
            // With no stored id the first row counts as selected, and the next line stores its id
            // so later binds match by id.
            holder.itemView.isSelected = if (selectBookId.isNullOrEmpty() ) position == 0 else book.bookId == selectBookId
            if (holder.itemView.isSelected) selectBookId = book.bookId
            holder.textViewSubject.text = book.subjectName
            holder.textViewEdition.text = book.bookName
            // Rows after the first cap the text: 12345 at position 3 shows "9999+", but the same
            // count at position 0 shows "12345".
            holder.textViewMistakeCount.text = if (book.questionCount >= 10000 && position != 0) "9999+" else book.questionCount.toString()


            // Keeping the selected view lets a tap recolour it directly without rebinding the
            // list.
            if (holder.itemView.isSelected) selectView = holder.itemView
            holder.textViewSubject.setTextColor(if (holder.itemView.isSelected) itemSelectColor else subjectUnSelectColor)
            holder.textViewEdition.setTextColor(if (holder.itemView.isSelected) itemSelectColor else itemUnSelectColor)
            holder.textViewMistakeCount.setTextColor(if (holder.itemView.isSelected) itemSelectColor else itemUnSelectColor)
            holder.textViewEdition.visibility = if (book.bookName.isNullOrEmpty()) View.GONE else View.VISIBLE
            holder.itemView.setOnClickListener {
                // Tapping the row that is already selected does nothing.
                if (book.bookId != selectBookId) {
                    selectBookId = book.bookId
                    questionsViewModel.selectBook(book)
                    onBookChangedListener?.invoke(book.subjectName)
                    // The old view is deselected and recoloured before selectView is replaced;
                    // reversing the order would leave two rows highlighted.
                    selectView?.isSelected = false
                    refreshItemSelectUI(selectView)
                    selectView = holder.itemView
                    selectView?.isSelected = true
                    refreshItemSelectUI(selectView)
                    currentBookName = book.bookName
                    // A null bookName is treated as having no grade label.
                    if (currentBookName?.contains("年级") == true) {
                        // Grade label: the character before "年级" together with "年级"
                        currentChapter = currentBookName?.subSequence(currentBookName!!.indexOf("年级") - 1, currentBookName!!.indexOf("年级") + 2).toString()
                        // Subject and chapter change only when a grade label is found; otherwise
                        // they keep their earlier values.
                        currentSubject = book.subjectName
                    }
                    // The event carries both subject and textbook name; either may be null.
                    val map = mapOf(
                        Pair(FridayConstants.FridayEventProps.SUBJECT, book.subjectName),
                        Pair(FridayConstants.FridayEventProps.TEXTBOOK, book.bookName)
                    )
                    FridayUtil.onEvent("change_wro_discipline", map)
                }
            }
        }

        /**
         * Colours follow the view's current isSelected flag and look up the text views by id,
         * because only the View is held here, not its holder.
         */
        fun refreshItemSelectUI(itemView: View?) {
            itemView?.run {
                findViewById<TextView>(R.id.textViewSubject).setTextColor(if (itemView.isSelected) itemSelectColor else subjectUnSelectColor)
                findViewById<TextView>(R.id.textViewEdition).setTextColor(if (itemView.isSelected) itemSelectColor else itemUnSelectColor)
                findViewById<TextView>(R.id.textViewMistakeCount).setTextColor(if (itemView.isSelected) itemSelectColor else itemUnSelectColor)
            }
        }

        override fun getItemCount() = books.size
    }

    /**
     * Looks up the three text views once, when the holder is created, so binding does not search
     * the layout again.
     */
    class SubjectViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val textViewSubject: TextView = itemView.findViewById(R.id.textViewSubject)
        val textViewEdition: TextView = itemView.findViewById(R.id.textViewEdition)
        val textViewMistakeCount: TextView = itemView.findViewById(R.id.textViewMistakeCount)
    }
}
