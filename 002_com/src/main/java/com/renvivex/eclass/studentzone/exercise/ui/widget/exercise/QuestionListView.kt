/*
 * A ListView of numbered QuestionListItem rows with single selection held by an
 * UnCancelableSingleSelectorController. setQuestionCount must be called first: it sizes the
 * controller and installs the adapter, and selectNext and selectPosition dereference that adapter
 * with !!. Row clicks and the select calls all reach the controller with the row's view id, which
 * getView sets equal to the position; selectedPosition follows the controller. Answers, marks and
 * the pending animation position are stored here and re-applied on every getView, so recycled rows
 * show the state of their current position. An optional interceptor can veto any selection change.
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

open class QuestionListView @JvmOverloads constructor(context: Context,
                                                      attributeSet: AttributeSet?,
                                                      defStyleAttr: Int = 0) : ListView(context, attributeSet, defStyleAttr), View.OnClickListener {

    /**
     * Set after the first bind of row 0 selects it, so that automatic selection happens once per
     * view instance.
     */
    private var initialized = false
    private var adapter: BaseAdapter? = null

    /**
     * When intercept() returns true, clicks and the select calls leave the selection unchanged.
     */
    var interceptor: IClickInterceptor? = null

    private val selectorController: BaseSelectorController = UnCancelableSingleSelectorController()

    /**
     * -1 means nothing has been selected yet.
     */
    private var selectedPosition = -1
    /**
     * Answer text by position; a position without an entry binds as having no answer.
     */
    private var itemTitles: Map<Int, String> = mutableMapOf()
    /**
     * Marks are kept here so they survive row recycling and can be re-applied in getView.
     */
    private val markedPositions = mutableSetOf<Int>()

    /**
     * Taken from the item_height attribute, falling back to a dimen resource; used as each row's
     * layout height.
     */
    private var itemHeight = 0

    /**
     * Position whose next bind animates its answer; -1 means none. getView clears it after one
     * use.
     */
    private var pendingPosition = -1

    companion object {}

    init {
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.QuestionListView)
        itemHeight = array.getDimensionPixelSize(R.styleable.QuestionListView_item_height, resources.getDimensionPixelSize(R.dimen.default_question_list_item_height_80))
        array.recycle()
    }

    fun setItemTitles(map: Map<Int, String>) {
        itemTitles = map
    }

    fun setQuestionCount(count: Int) {
        selectorController.setItemCount(count)
        adapter = QuestionAdapter(count)
        setAdapter(adapter)
    }

    fun setOnSelectChangedListener(listener: BaseSelectorController.IOnSelectChangedListener) {
        selectorController.setOnSelectChangedListener(listener)
    }

    fun selectPrevious(): Boolean {
        if (selectedPosition > 0 && interceptor?.intercept() != true) {
            selectedPosition -= 1
            // Scrolls only when the target is not comfortably visible; the `- 1` also treats the
            // last visible row as out of view. Example: with rows 3 to 8 visible and a target of
            // 8, 7 < 8 holds, so the list scrolls.
            if (firstVisiblePosition > selectedPosition || lastVisiblePosition - 1 < selectedPosition) {
                setSelection(selectedPosition)
            }
            // The interceptor is consulted before anything moves; when no row view exists for the
            // position, false is returned even though selectedPosition has already moved.
            adapter?.getItem(selectedPosition)?.apply {
                onClick(this as View)
                return true
            }
        }
        return false
    }

    fun selectNext(): Boolean {
        // The upper bound keeps selectedPosition at or below count - 1.
        if (selectedPosition < adapter!!.count - 1 && interceptor?.intercept() != true) {
            selectedPosition += 1
            if (firstVisiblePosition > selectedPosition || lastVisiblePosition - 1 < selectedPosition) {
                setSelection(selectedPosition)
            }
            adapter?.getItem(selectedPosition)?.apply {
                onClick(this as View)
                return true
            }
        }
        return false
    }

    fun selectPosition(position: Int): Boolean {
        if (position < adapter!!.count && position >= 0 && interceptor?.intercept() != true) {
           selectedPosition = position
            if (firstVisiblePosition > selectedPosition || lastVisiblePosition - 1 < selectedPosition) {
                setSelection(selectedPosition)
            }
            adapter?.getItem(selectedPosition)?.apply {
                onClick(this as View)
                return true
            }
        }
        return false
    }

    fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
    }

    fun refreshWithPosition(position: Int) {
        pendingPosition = -1
        refreshAdapter()
        // Set after notifyDataSetChanged, so the re-layout that follows animates only this row's
        // answer; getView resets it to -1 once that row is bound.
        pendingPosition = position
    }

    override fun setSelection(position: Int) {
        super.setSelection(position)
        selectedPosition = position
        // Posted because the row for the new position may exist only after layout. If no attached
        // child has that id, the post returns without selecting.
        post {
            (adapter?.getItem(selectedPosition) as View? ?: return@post).apply {
                selectorController.selectItem(id, this as ISelectorItemView)
                setItemSelected(true)
            }
        }
    }

    override fun onClick(v: View?) {
        if (interceptor != null) {
            if (interceptor!!.intercept()) {
                return
            }
        }

        selectorController.selectItem(v!!.id, v as ISelectorItemView)
        // Reads the position back from the controller's list; this relies on row ids being equal
        // to positions, as set in getView.
        selectedPosition = selectorController.selectedList[0]
    }

    /**
     * 设置一行指定index的条目的标记状态
     */
    fun setItemMarked(position: Int, makedVisible: Boolean) {
        if (makedVisible) {
            markedPositions.add(position)
            // With the position used as the view id, the row is found only while it is attached;
            // otherwise the set alone carries the mark to the next bind.
            findViewById<QuestionListItem>(position)?.setMarkVisible(true)
        } else {
            markedPositions.remove(position)
            findViewById<QuestionListItem>(position)?.setMarkVisible(false)
        }
    }

    /**
     * 获取条目显示的id文本
     */
    open fun getQuestionLabel(position: Int): String {
        // One-based label: position 0 shows "1". Subclasses can override this to change every row
        // title.
        return (position+1).toString()
    }

    private inner class QuestionAdapter(private val count: Int) : BaseAdapter() {
        /**
         * Returns the attached row view whose id equals the position, not a data object. It is
         * null when that row is scrolled off, which is what the select calls test.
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

        override fun getCount(): Int {
            return count
        }

        override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
            var view = convertView
            val item: QuestionListItem = if (view == null) {
                // A new row is created only when there is no recycled view; otherwise the recycled
                // view is rebound below.
                QuestionListItem(context).apply {
                    layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
                }
            } else {
                view as QuestionListItem
            }
            val isAnim: Boolean
            // The animation flag is consumed by the first bind of the pending position, so later
            // rebinds of that row are not animated.
            if (position == pendingPosition) {
                isAnim = true
                pendingPosition = -1
            } else {
                isAnim = false
            }

            item.id = position
            item.setTitle(getQuestionLabel(position))
            item.setOnClickListener(this@QuestionListView)
            // 初始化选中第一个
            if (!initialized && position == 0) {
                selectorController.selectItem(0, item)
                selectedPosition = 0
                initialized = true
            }
            // 设置是否选中, 如果是currentItem，可能不是first visible，因此应当绑定成选中状态
            if (selectedPosition == position) {
                if (!item.isItemSelected()) {
                    selectorController.selectItem(position, item)
                    item.setItemSelected(true)
                }
            } else {
                item.setItemSelected(false)
            }
            // 设置答案
            if (itemTitles.containsKey(position)) {
                val answer = itemTitles[position]
                item.setAnswer(answer, isAnim)
            } else {
                item.setAnswer(null, isAnim)
            }
            // 设置标记
            item.setMarkVisible(markedPositions.contains(position))
            return item
        }
    }
}
