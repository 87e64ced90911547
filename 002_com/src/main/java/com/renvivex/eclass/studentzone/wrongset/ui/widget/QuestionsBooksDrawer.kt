/*
 * Shows the textbooks (subject plus edition) that wrong questions belong to as a selectable
 * vertical list. Book lists come from QuestionsViewModel for question types 0, 1 and 2. Each of
 * these streams only passes data once setQuestionType has pushed its type, and the streams merge
 * into the single SubjectAdapter's list. A click updates the shared selectedBookId and
 * selectedView, informs the view model and the listener, and records the edition, chapter and
 * subject read by the getters. Until setQuestionType is called, only the initial "all subjects"
 * row is shown.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.widget

import android.content.Context
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvivex.eclass.studentzone.common.getColorCompat
import com.renvivex.eclass.studentzone.common.subscribeBy
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.wrongset.R
import com.renvivex.eclass.studentzone.wrongset.viewmodel.QuestionsViewModel
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject

/**
 * 题目写的哪个学科和版本的书
 */
class QuestionsBooksDrawer(context: Context) : RecyclerView(context) {
    /**
     * Starts at -1, which matches none of the three streams, so no book list replaces the
     * placeholder row until setQuestionType runs.
     */
    var currentQuestionType: Int? = -1
        private set
    /**
     * combineLatest in getBooksObservable emits nothing for a type until this subject has emitted
     * that type at least once.
     */
    private val questionTypeSubject: PublishSubject<Int> =
        PublishSubject.create<Int>()

    private val questionsViewModel: QuestionsViewModel by viewModelDelegate(QuestionsViewModel::class)


    // 当前学科
    private var selectedBookId: String? = null
    /**
     * The row currently drawn as selected, kept so a click can unselect and recolor it without
     * rebinding the list.
     */
    private var selectedView: View? = null
    private var bookChangedListener: ((subjectName: String) -> Unit)? = null
    /**
     * These three keep the default label until a click changes them.
     */
    private var edition: String? = FridayConstants.defaultLabel
    private var subject: String? = FridayConstants.defaultLabel
    private var chapter: String? = FridayConstants.defaultLabel
    val currentEdition: String?
        get() = edition

    val currentSubject: String?
        get() = subject

    val currentChapter: String?
        get() = chapter

    init {
        layoutManager = LinearLayoutManager(context)
        overScrollMode = View.OVER_SCROLL_NEVER
        // The placeholder row makes position 0 exist before any data arrives; bindItem treats
        // position 0 as the default selection.
        adapter = SubjectAdapter(
            arrayListOf(
                QuestionsVO.Book(
                    subjectName = context.getString(R.string.all_subject)
                )
            )
        )

        // All three streams write into the same adapter list, and distinctUntilChanged drops a
        // list whose hashCode equals the previous emission's.
        Observable.merge(
            getBooksObservable(0),
            getBooksObservable(1),
            getBooksObservable(2)
        )
            .distinctUntilChanged { book -> book.hashCode() }
            .subscribeBy(onNext = { books ->
                (adapter as SubjectAdapter).run {
                    this.books.clear()
                    this.books.addAll(books)
                    // Type 2 has its counts forced to -1, so the count column is hidden for it.
                    visible = currentQuestionType != 2
                    notifyDataSetChanged()
                }
            })
    }

    /**
     * 根据是否是只看易错题和收藏类型，过滤掉不符合本类型的学科和版本，并且修改对应题目数量
     */
    private fun getBooksObservable(questionType: Int): Observable<List<QuestionsVO.Book>> {
        // Re-emits when either the type or the book list changes. The trailing filter drops book
        // updates from streams that are not current: after switching from 0 to 1, a new type-0
        // book list still pairs with type 0 inside combineLatest and is stopped here.
        return Observable.combineLatest(
            questionTypeSubject.filter { it == questionType },
            questionsViewModel.observeBooks(
                context as FragmentActivity,
                questionType
            ),
            BiFunction<Int, List<QuestionsVO.Book>, List<QuestionsVO.Book>> { _, books ->
                if (questionType == 2) {
                    // Changes the Book objects in place, so anything else holding them also sees
                    // -1.
                    books.forEach { book ->
                        book.questionCount = -1
                    }
                }
                books
            }).filter { currentQuestionType == questionType }
    }

    fun setQuestionType(questionType: Int) {
        // Must be set before onNext, because the filter in getBooksObservable reads this field
        // while handling that same emission.
        currentQuestionType = questionType
        this.questionTypeSubject.onNext(questionType)
    }

    fun setOnBookChangedListener(listener: (subjectName: String) -> Unit) {
        this.bookChangedListener = listener
    }

    inner class SubjectAdapter(val books: ArrayList<QuestionsVO.Book>) :
        RecyclerView.Adapter<SubjectViewHolder>() {
        var visible = true

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectViewHolder {
            return inflateViewHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: SubjectViewHolder, position: Int) {
            bindItem(holder, position)
        }

        private val selectedColor = context.resources.getColorCompat(R.color.primary)
        private val tertiaryTextColor = context.resources.getColorCompat(R.color.textTertiary)
        private val primaryTextColor = context.resources.getColorCompat(R.color.textPrimary)

        private fun inflateViewHolder(parent: ViewGroup, viewType: Int): SubjectViewHolder {
            val itemView: View = LayoutInflater.from(context)
                .inflate(R.layout.all_subject_drawer_item, parent, false)
            return SubjectViewHolder(itemView)
        }

        private fun bindItem(holder: SubjectViewHolder, position: Int) {
            val book = books[position]
            holder.mistakeCountView.visibility = if (visible) View.VISIBLE else View.GONE
            // With no selection yet, row 0 is highlighted and its bookId is adopted as the
            // selection; otherwise the row whose bookId matches is highlighted.
            holder.itemView.isSelected = if (selectedBookId.isNullOrEmpty()) {
                position == 0
            } else {
                book.bookId == selectedBookId
            }
            if (holder.itemView.isSelected) {
                selectedBookId = book.bookId
            }
            holder.subjectView.text = book.subjectName
            holder.editionView.text = book.bookName
            holder.mistakeCountView.text =
                (if (book.questionCount >= 10000 && position != 0) "9999+" else book.questionCount.toString())
            if (holder.itemView.isSelected) {
                selectedView = holder.itemView
            }
            holder.subjectView.setTextColor(if (holder.itemView.isSelected) selectedColor else primaryTextColor)
            holder.editionView.setTextColor(if (holder.itemView.isSelected) selectedColor else tertiaryTextColor)
            holder.mistakeCountView.setTextColor(if (holder.itemView.isSelected) selectedColor else tertiaryTextColor)
            holder.editionView.visibility =
                (if (book.bookName.isNotEmpty()) View.VISIBLE else View.GONE)
            holder.itemView.setOnClickListener {
                // Clicking the already selected book does nothing, so no event or analytics call
                // repeats.
                if (book.bookId == selectedBookId) {
                    return@setOnClickListener
                }
                selectedBookId = book.bookId
                questionsViewModel.selectBook(book)
                bookChangedListener?.invoke(book.subjectName)
                selectedView?.isSelected = false
                updateTextColors(selectedView)
                selectedView = holder.itemView
                selectedView?.isSelected = true
                updateTextColors(selectedView)
                edition = book.bookName
                // For "人教版七年级上", "年级" starts at index 4, so start is 3 and chapter becomes "七年级".
                // Subject is only updated in this branch.
                if (edition!!.contains("年级")) {
                    // 取“年级”前一个字连同“年级”共三个字
                    val start = edition!!.indexOf("年级") - 1
                    chapter = edition?.subSequence(start, start + 3).toString()
                    subject = book.subjectName
                }
                val map = mapOf(
                    FridayConstants.FridayEventProps.subject to book.subjectName,
                    FridayConstants.FridayEventProps.textbook to book.bookName
                )
                // Sends an analytics event with the chosen subject and textbook name.
                FridayUtil.trackEventWithProps("change_wro_discipline", map)
            }
        }

        override fun getItemCount(): Int {
            return books.size
        }

        /**
         * Applies the same color rules as bindItem to a row that is not being rebound.
         */
        private fun updateTextColors(view: View?) {
            if (view != null) {
                view.findViewById<TextView>(R.id.textViewSubject)
                    .setTextColor(if (view.isSelected) selectedColor else primaryTextColor)
                view.findViewById<TextView>(R.id.textViewEdition)
                    .setTextColor(if (view.isSelected) selectedColor else tertiaryTextColor)
                view.findViewById<TextView>(R.id.textViewMistakeCount)
                    .setTextColor(if (view.isSelected) selectedColor else tertiaryTextColor)
            }
        }
    }

    class SubjectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each item layout must contain these three ids, or creating the holder throws.
         */
        val subjectView: TextView = itemView.findViewById<TextView>(R.id.textViewSubject)!!
        val editionView: TextView = itemView.findViewById<TextView>(R.id.textViewEdition)!!
        val mistakeCountView: TextView = itemView.findViewById<TextView>(R.id.textViewMistakeCount)!!
    }
}
