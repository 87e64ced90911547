/*
 * Shows a list of answer results as QuestionReportListItem cells and tracks one selected index
 * together with a single-selector controller. setData resets the controller, builds a new adapter
 * and calls setSelection. The adapter builds a fresh cell for each position and gives it that
 * position as its view id, and that id is how the controller, clicks and getItem find cells.
 * setSelection and onClick write selectedIndex, and getView reads it to mark the matching cell
 * selected and clear the others as rows are rebuilt.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ListView
import com.renvivex.eclass.studentzone.base.widget.selector.BaseSelectorController
import com.renvivex.eclass.studentzone.base.widget.selector.ISelectorItemView
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.widget.selector.UnCancelableSingleSelectorController
import com.renvivex.eclass.studentzone.repository.model.AnswerCorrectResult

class QuestionReportListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ListView(context, attrs, defStyleAttr), View.OnClickListener {
    private var results: MutableList<AnswerCorrectResult>? = null
    private var adapter: BaseAdapter? = null
    private val selectorController: BaseSelectorController = UnCancelableSingleSelectorController()

    private var initialSelectionDone = false

    private var selectedIndex: Int = -1

    /**
     * Row height in pixels, taken from report_item_height or else from
     * default_question_list_item_height_80, and applied to each cell in getView.
     */
    private var itemHeight: Int

    init {
        context.obtainStyledAttributes(attrs, R.styleable.QuestionReportListView)
            .run {
                itemHeight = getDimensionPixelSize(
                    R.styleable.QuestionReportListView_report_item_height,
                    this@QuestionReportListView.resources.getDimensionPixelSize(R.dimen.default_question_list_item_height_80)
                )
                recycle()
            }
    }

    /**
     * The selectedIndex parameter shadows the field; setSelection copies it into the field.
     */
    fun setData(list: MutableList<AnswerCorrectResult>, selectedIndex: Int = 0) {
        selectorController.reset()
        results = list
        selectorController.setItemCount(list.size)
        adapter = QuestionAdapter()
        setAdapter(adapter)
        setSelection(selectedIndex)
    }

    fun setOnSelectChangedListener(listener: BaseSelectorController.IOnSelectChangedListener) {
        selectorController.setOnSelectChangedListener(listener)
    }

    /**
     * A value of -1, before any selection, reads as 0.
     */
    fun getCurrentIndex() = if (selectedIndex < 0) 0 else selectedIndex

    override fun setSelection(position: Int) {
        super.setSelection(position)
        selectedIndex = position
        // Posted so that the cell with that id has been laid out as a child; if that row is not
        // among the current children, getItem returns null and the post does nothing more.
        this@QuestionReportListView.post {
            val currentView =
                adapter?.getItem(selectedIndex) as View? ?: return@post
            val selectorItem = currentView as ISelectorItemView
            selectorController.select(
                currentView.id,
                selectorItem
            )
            selectorItem.setItemSelected(true)
        }
    }

    override fun onClick(v: View) {
        val selectorItem = v as ISelectorItemView
        selectorController.select(v.id, selectorItem)
        val selectedIndexList = selectorController.selectedList
        // The first entry of the controller's selected list becomes the new index.
        selectedIndex = selectedIndexList[0]
    }

    private inner class QuestionAdapter : BaseAdapter() {
        override fun getCount(): Int = results?.size ?: 0

        /**
         * Returns the visible child whose id equals position, not a data item, or null when that
         * row is not a current child.
         */
        override fun getItem(position: Int): Any? {
            for (i in 0 until childCount) {
                if (getChildAt(i).id == position) {
                    return getChildAt(i)
                }
            }
            return null
        }

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // convertView is not reused; each call builds a new cell.
            return QuestionReportListItem(context).apply {
                layoutParams =
                        AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
                // The id doubles as the row index for the controller, getItem and onClick.
                id = position
                this@QuestionReportListView.let {
                results!![position].indexTitle.run {
                    // A blank indexTitle falls back to questionOrder plus one, so questionOrder 4
                    // shows "5".
                    if (this.isBlank()) {
                        setIndexTitle((results!![position].questionOrder + 1).toString())
                    } else {
                        setIndexTitle(this)
                    }
                }
                setAnswerStatus(this@QuestionReportListView.results!![position].answerStatus)
                setOnClickListener(this@QuestionReportListView)

            }
                // 是否初始化状态
                // 是否有指定的index传入
                if (!initialSelectionDone && position == 0) {
                    // Runs once, on the first build of row 0. An in-range selectedIndex is
                    // registered with the controller, and any other value becomes 0.
                    if (selectedIndex > -1 && selectedIndex < count) {
                        selectorController.select(selectedIndex, this)
                    } else {
                        selectedIndex = 0
                        selectorController.select(selectedIndex, this)
                    }
                    initialSelectionDone = true
                }

                // Rebuilt rows follow selectedIndex: the matching cell is registered and selected
                // if it is not already, and every other cell is cleared.
                if (selectedIndex == position) {
                    if (!isItemSelected()) {
                        selectorController.select(position, this)
                        this.setItemSelected(true)
                    }
                } else {
                    this.setItemSelected(false)
                }
            }
        }
    }
}
