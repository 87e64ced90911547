/*
 * Vertical answer card of count question rows with one selected row. setQuestionCount must run
 * first: it sizes the selector controller and creates the adapter that the switch methods
 * dereference with !!. Each row view's id is set to its position, so getItem, mark and onClick map
 * views to positions, but only for rows currently laid out as children. Answers, marks and the
 * selected position are kept here and reapplied in getView, which keeps them across row recycling.
 * An optional interceptor can veto each selection change.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ListView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.ui.widget.selector.BaseSelectorController
import com.renvivex.eclass.studentzone.ui.widget.selector.ISelectorItemView
import com.renvivex.eclass.studentzone.ui.widget.selector.UnCancelableSingleSelectorController

open class QuestionListView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet?, defStyle: Int = 0
) : ListView(context, attributeSet, defStyle), View.OnClickListener {
    private val controller: BaseSelectorController = UnCancelableSingleSelectorController()
    private var adapter: BaseAdapter? = null
    private var itemSelection = -1
    private var itemHeight = 0
    private var resultMap: Map<Int, String> = mapOf()
    private val markSet = mutableSetOf<Int>()
    var interceptor: IClickInterceptor? = null

    private var isInit = false

    /**
     * 用于有答案更新以后，使用动画来进行展示
     */
    private var updateIndex = -1

    init {
        // Item height comes from the first styleable attribute, falling back to the default
        // dimension resource.
        val typeArray = context.obtainStyledAttributes(attributeSet, R.styleable.QuestionListView)
        itemHeight = typeArray.getDimensionPixelSize(
                0, resources.getDimensionPixelSize(R.dimen.default_question_list_item_height_80))
        typeArray.recycle()
    }

    /**
     * Stored by reference; rows read it only in getView, so a notifyDataSetChanged overload must
     * follow.
     */
    fun initResultMap(map: Map<Int, String>) {
        resultMap = map
    }

    fun setQuestionCount(count: Int) {
        controller.initSize(count)
        adapter = QuestionAdapter(count)
        setAdapter(adapter)
    }

    fun setOnSelectChangedListener(listener: BaseSelectorController.IOnSelectChangedListener) {
        controller.setOnSelectChangedListener(listener)
    }

    /**
     * 切换到上一题
     *
     * @return true 切换成功、false 切换失败
     */
    fun switchToPrev(): Boolean {
        // lastVisiblePosition - 1 treats the last visible row as possibly cut off: with rows 0..7
        // visible, moving to row 7 scrolls with setSelection(7).
        if (itemSelection > 0 && interceptor?.checkInterceptor() != true) {
            itemSelection--
            if (firstVisiblePosition > itemSelection || lastVisiblePosition - 1 < itemSelection) {
                setSelection(itemSelection)
            }
            // If no child view has that id yet, false is returned although itemSelection has
            // already moved.
            adapter?.getItem(itemSelection)?.let {
                onClick(it as View)
                return true
            }
        }
        return false
    }

    /**
     * 切换到下一题
     *
     * @return true 切换成功、false 切换失败
     */
    fun switchToNext(): Boolean {
        if (itemSelection < adapter!!.count - 1 && interceptor?.checkInterceptor() != true) {
            itemSelection++
            if (firstVisiblePosition > itemSelection || lastVisiblePosition - 1 < itemSelection) {
                setSelection(itemSelection)
            }
            adapter?.getItem(itemSelection)?.let {
                onClick(it as View)
                return true
            }
        }
        return false
    }

    fun switchTo(index: Int): Boolean {
        // Out-of-range indexes, negatives included, return false and change nothing.
        if (index < adapter!!.count && index >= 0 && interceptor?.checkInterceptor() != true) {
            itemSelection = index
            if (firstVisiblePosition > index || lastVisiblePosition - 1 < index) {
                setSelection(itemSelection)
            }
            adapter?.getItem(itemSelection)?.let {
                onClick(it as View)
                return true
            }
        }
        return false
    }

    fun notifyDataSetChanged() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * Adapter notification only requests a layout, so getView runs after updateIndex is set. That
     * row animates its answer once, then getView resets updateIndex to -1 so later binds do not
     * animate.
     */
    fun notifyDataSetChanged(index: Int) {
        updateIndex = -1
        notifyDataSetChanged()
        updateIndex = index
    }

    /**
     * The posted runnable runs after the scroll's layout, when the row view exists as a child. It
     * then registers that view with the controller and highlights it, or does nothing if the row
     * is still not laid out.
     */
    override fun setSelection(position: Int) {
        super.setSelection(position)
        itemSelection = position
        post(object : Runnable {
            override fun run() {
                (adapter?.getItem(itemSelection) as View? ?: return).let {
                    controller.updateSelection(it.id, it as ISelectorItemView)
                    it.setItemSelected(true)
                }
            }
        })
    }

    override fun onClick(v: View?) {
        if (interceptor?.checkInterceptor() == true) {
            return
        }
        // itemSelection is read back from the controller's first selected entry, which is a
        // position because each row id equals its position.
        controller.updateSelection(v!!.id, v as ISelectorItemView)
        itemSelection = controller.getSelectedList()[0]
    }

    /**
     * markSet keeps the state for rows bound later; findViewById reaches the row only while it is
     * a child and returns null otherwise.
     */
    fun mark(index: Int, mark: Boolean) {
        if (mark) {
            markSet.add(index)
            findViewById<QuestionListItem>(index)?.mark(true)
        } else {
            markSet.remove(index)
            findViewById<QuestionListItem>(index)?.mark(false)
        }
    }

    open fun getItemText(position: Int): String {
        return (position + 1).toString()
    }

    private inner class QuestionAdapter(private val count: Int) : BaseAdapter() {

        override fun getCount(): Int {
            return count
        }

        /**
         * Returns the laid-out child whose id matches position, or null; it does not return a data
         * object.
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

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Recycled rows are reused, so the id, label, selection, answer and mark are all
            // rewritten on every bind.
            val itemView: QuestionListItem = convertView as QuestionListItem? ?: QuestionListItem(
                    context).apply {
                layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        itemHeight)
            }
            val answered = position == updateIndex
            if (answered) {
                updateIndex = -1
            }
            itemView.id = position
            itemView.updatePosition(getItemText(position))
            itemView.setOnClickListener(this@QuestionListView)
            // First bind of row 0 selects it once, which gives the list its default selection.
            if (!isInit && position == 0) {
                controller.updateSelection(0, itemView)
                itemSelection = 0
                isInit = true
            }
            if (itemSelection == position) {
                // A recycled view may still show another position's selection, so the else branch
                // clears it; the controller is updated only when the view is not already selected.
                if (!itemView.isItemSelected()) {
                    controller.updateSelection(position, itemView)
                    itemView.setItemSelected(true)
                }
            } else {
                itemView.setItemSelected(false)
            }
            if (resultMap.containsKey(position)) {
                itemView.updateAnswered(resultMap[position], answered)
            } else {
                itemView.updateAnswered(null, answered)
            }
            itemView.mark(markSet.contains(position))
            return itemView
        }
    }

    companion object {
        private const val TAG = "QuestionListView";
    }
}
