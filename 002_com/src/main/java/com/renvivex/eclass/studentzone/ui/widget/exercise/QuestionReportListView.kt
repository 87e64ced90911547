/*
 * Shows a list of answered questions, one QuestionReportListItem row per AnswerCorrectResult,
 * labelled with its index title or number and its answer status, with one row kept highlighted.
 * setQuestionData resets the single-choice controller, sizes it to the list, installs a new
 * adapter and moves to a starting row. Row clicks come back through onClick, which hands the row
 * to the controller and then reads the chosen index back from it. itemSelection is the shared
 * state: getView compares each bound position with it to highlight or clear recycled rows, and
 * getCurrentIndex reports it. Each row's view id equals its position, and getItem and the
 * controller calls rely on that to find rows.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ListView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.repository.model.AnswerCorrectResult
import com.renvivex.eclass.studentzone.ui.widget.selector.BaseSelectorController
import com.renvivex.eclass.studentzone.ui.widget.selector.ISelectorItemView
import com.renvivex.eclass.studentzone.ui.widget.selector.UnCancelableSingleSelectorController

class QuestionReportListView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int = 0)
    : ListView(context, attributeSet, defStyle), View.OnClickListener {

    private val controller: BaseSelectorController = UnCancelableSingleSelectorController()
    /**
     * -1 means nothing chosen yet; when row 0 is first bound, a value outside 0 until count is
     * replaced with 0.
     */
    private var itemSelection = -1
    /**
     * Becomes true after row 0 is first bound, so that first selection sync in getView runs once.
     */
    private var isInit = false
    private var correctResultList: List<AnswerCorrectResult>? = null
    private var adapter: BaseAdapter? = null
    private var itemHeight = 0

    init {
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.QuestionReportListView)
        // Reads the first attribute of the QuestionReportListView styleable and falls back to the
        // default 80 item height dimen; every row gets this fixed height.
        itemHeight = typedArray.getDimensionPixelSize(0,
                resources.getDimensionPixelSize(R.dimen.default_question_list_item_height_80))
        typedArray.recycle()
    }

    fun setQuestionData(list: List<AnswerCorrectResult>, selection: Int = 0) {
        // The controller is reset before it is sized again, so no selection from the previous list
        // is carried over.
        controller.reset()
        correctResultList = list
        controller.initSize(list.size)

        adapter = QuestionAdapter()
        setAdapter(adapter)
        setSelection(selection)
    }

    fun setOnSelectChangedListener(listener: BaseSelectorController.IOnSelectChangedListener) {
        controller.setOnSelectChangedListener(listener)
    }

    fun getCurrentIndex() = if (itemSelection < 0) 0 else itemSelection

    /**
     * Scrolls the list, records the index, then posts the highlight so that the lookup runs after
     * layout has attached rows; if the row with that id is not on screen, getItem returns null and
     * nothing is highlighted.
     */
    override fun setSelection(position: Int) {
        super.setSelection(position)
        itemSelection = position
        post {
            val itemView = adapter?.getItem(itemSelection) as View?
            itemView?.let {view ->
                controller.updateSelection(view.id, view as ISelectorItemView)
                (view as? ISelectorItemView)?.setItemSelected(true)
            }
        }

    }

    override fun onClick(view: View?) {
        // The clicked view's id is its position, set in getView; the controller's first selected
        // entry then becomes the current index.
        controller.updateSelection(view?.id!!, view as ISelectorItemView)
        itemSelection = controller.selectedList[0]
    }

    private inner class QuestionAdapter: BaseAdapter() {

        override fun getCount() = correctResultList?.size ?: 0

        /**
         * Searches only the rows currently attached to the list, by view id rather than by data;
         * for example, position 12 while only rows 5 to 11 are attached gives null.
         */
        override fun getItem(position: Int): Any? {
            for (i in 0 until this@QuestionReportListView.childCount) {
                if (this@QuestionReportListView.getChildAt(i).id == position) {
                    return this@QuestionReportListView.getChildAt(i)
                }
            }
            return null
        }

        override fun getItemId(position: Int) = position.toLong()

        @SuppressLint("SetTextI18n")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: QuestionReportListItem
            if (convertView == null) {
                view = QuestionReportListItem(context)
                view.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
            } else {
                view = convertView as QuestionReportListItem
            }

            // getItem and onClick find rows by this id, so it must be reassigned every time a
            // recycled view is rebound.
            view.id = position

            // A blank index title falls back to the 1-based order, so questionOrder 4 is shown as
            // "5".
            val indexTitle = correctResultList!![position].indexTitle
            if (indexTitle.isBlank()) {
                view.updatePosition((correctResultList!![position].questionOrder + 1).toString())
            } else {
                view.updatePosition(indexTitle)
            }

            view.updateStatus(correctResultList!![position].answerStatus)
            view.setOnClickListener(this@QuestionReportListView)

            if (!isInit && position == 0) {
                if (itemSelection > -1 && itemSelection < count) {
                    controller.updateSelection(itemSelection, view)
                } else {
                    itemSelection = 0
                    controller.updateSelection(itemSelection, view)
                }
                isInit = true
            }

            //Adapter会复用界面
            if (itemSelection == position) {
                // The controller is told only when this row is not already highlighted, so
                // rebinding the selected row does not repeat the update.
                if (!view.isItemSelected()) {
                    controller.updateSelection(position, view)
                    view.setItemSelected(true)
                }
            } else {
                // A recycled view may still carry an earlier highlight, so every other position is
                // cleared.
                view.setItemSelected(false)
            }
            return view
        }

    }
}
