/*
 * Shows one feedback item per question and tracks which item is selected through a selector
 * controller. loadAnswers resets the controller, sizes it to the new list, installs a fresh
 * adapter and selects a start index. The adapter builds an item view for each position, using the
 * position as the view id, and marks the item selected when it matches selectedIndex. Item clicks
 * go to onClick, which updates the controller and reads the selected index back from it, and
 * selection changes reach the listener handed to the controller.
 */
package com.renvivex.eclass.libexam.report

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ListView
import com.renvivex.eclass.libexam.R
import com.renvivex.eclass.libexam.model.AnswerCorrectResult
import com.renvivex.eclass.libexam.selector.BaseSelectorController
import com.renvivex.eclass.libexam.selector.ISelectorItemView
import com.renvivex.eclass.libexam.selector.UnCancelableSingleSelectorController

/**
 * @file
 * 题目答题反馈列表, 进包装的ListView
 */

class QuestionReportListView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0
) : ListView(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Source data for the adapter; it is null until loadAnswers runs, and until then the adapter
     * reports zero items.
     */
    private var answers: List<AnswerCorrectResult>? = null
    private var questionAdapter: BaseAdapter? = null
    private val selectorController: BaseSelectorController =
            UnCancelableSingleSelectorController()
    /**
     * Row height in pixels, taken from report_item_height or from the default dimen when the
     * attribute is absent.
     */
    private var itemHeight: Int = 0
    /**
     * Set the first time the adapter builds position 0, so the initial selection runs once per
     * view instance; loadAnswers never clears it.
     */
    private var selectionInitialized = false

    /**
     * -1 means nothing has been selected yet, and getCurrentIndex reports that as 0.
     */
    private var selectedIndex = -1

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.ExamQuestionReportListView)
        itemHeight = array.getDimensionPixelSize(R.styleable.ExamQuestionReportListView_report_item_height,
                resources.getDimensionPixelSize(R.dimen.exam_default_question_list_item_height_80))
        array.recycle()
    }

    /**
     * 加载数据
     * @param list 题目反馈列表
     * @param index 最终选中的item下标
     */
    fun loadAnswers(list: List<AnswerCorrectResult>, index: Int = 0) {
        // Resetting before the data is swapped stops a selection from the old list carrying over.
        selectorController.reset()
        answers = list
        selectorController.setItemCount(list.size)
        questionAdapter = QuestionAdapter()
        adapter = questionAdapter
        setSelection(index)
    }

    /**
     * 设置选中的回调
     */
    fun setOnSelectChangedListener(listener: BaseSelectorController.IOnSelectChangedListener) =
            selectorController.setOnSelectChangedListener(listener)

    fun getCurrentIndex(): Int = if (selectedIndex < 0) {
        0
    } else {
        selectedIndex
    }

    /**
     * getItem only finds views that are already attached as children, so the controller update is
     * posted to run after layout. If the row at that index is not on screen, only selectedIndex
     * changes.
     */
    override fun setSelection(position: Int) {
        super.setSelection(position)
        selectedIndex = position
        post {
            val item = questionAdapter?.getItem(selectedIndex) as View?
            item?.run {
                val selectorView = this as ISelectorItemView
                selectorController.select(this.id, selectorView)
                selectorView.setItemSelected(true)
            }
        }
    }

    override fun onClick(view: View?) {
        // Each view's id equals its adapter position, so the controller's first selected entry is
        // read back as the new index.
        selectorController.select(view?.id!!, view as ISelectorItemView).apply {
            selectedIndex = selectorController.getSelectedList()[0]
        }
    }

    /**
     * 题目列表适配器
     */
    private inner class QuestionAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return this@QuestionReportListView.answers?.size ?: 0
        }

        /**
         * Returns the attached child view whose id equals the position, or null; it never returns
         * the answer data.
         */
        override fun getItem(position: Int): Any? {
            for (i in 0 until childCount) {
                if (getChildAt(i).id == position) {
                    return getChildAt(i)
                }
            }
            return null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Builds a new item on every call and ignores convertView, so the item's state comes only
         * from the current data and selectedIndex.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val reportItem = QuestionReportListItem(context)
            reportItem.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    itemHeight)
            reportItem.id = position
            answers!![position].run {
                val indexTitle = this.indexTitle
                // A blank title falls back to the 1-based order, so questionOrder 4 shows as "5".
                if (indexTitle.isBlank()) {
                    reportItem.setTitle((this.questionOrder + 1).toString())
                } else {
                    reportItem.setTitle(indexTitle)
                }
                reportItem.setStatus(answerStatus)
            }
            reportItem.setOnClickListener(this@QuestionReportListView)
            // On the first build of position 0, an out-of-range selectedIndex, such as -1 before
            // any setSelection, is clamped to 0.
            if (!selectionInitialized) {
                if (position == 0) {
                    if (selectedIndex > -1 && selectedIndex < count) {
                        selectorController.select(selectedIndex, reportItem)
                    } else {
                        selectedIndex = 0
                        selectorController.select(selectedIndex, reportItem)
                    }
                    selectionInitialized = true
                }
            }
            // Rows are rebuilt as they scroll back into view, so the selected state is applied
            // again from selectedIndex every time.
            if (selectedIndex == position) {
                if (!reportItem.isItemSelected()) {
                    selectorController.select(position, reportItem)
                    reportItem.setItemSelected(true)
                }
            } else {
                reportItem.setItemSelected(false)
            }
            return reportItem
        }
    }
}
