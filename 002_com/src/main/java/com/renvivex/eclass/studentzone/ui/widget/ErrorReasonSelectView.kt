/*
 * Shows a horizontal row of wrong-answer reasons as pill-shaped text items and tracks one chosen
 * index. setData rebuilds the row: it resets the SingleSelectorController, copies the reasons, and
 * creates one ItemView per reason whose view id is its list index. Every item click, including the
 * programmatic one for the preselected reason, goes through onClick. onClick flips the item's own
 * look, passes the id to the controller and stores the controller's first selected index in
 * itemSelection. The getters read data at that index, so setData must run before a selection is
 * read.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.repository.model.WrongAnswerReason
import com.renvivex.eclass.studentzone.ui.widget.selector.ISelectorItemView
import com.renvivex.eclass.studentzone.ui.widget.selector.SingleSelectorController

class ErrorReasonSelectView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null, style: Int = 0
) : LinearLayout(context, attributeSet, style), View.OnClickListener {

    /**
     * Reason name to preselect; it is compared with each item's text while buildTextView runs, so
     * it is assigned before any view is built.
     */
    private var selected: String? = null

    private val data = mutableListOf<WrongAnswerReason>()

    private val controller = SingleSelectorController()

    /**
     * Index into data of the chosen reason, or -1 for none; onClick keeps it in step with the
     * controller.
     */
    private var itemSelection = -1

    init {
        orientation = HORIZONTAL
    }

    fun setData(selected: String?, data: List<WrongAnswerReason>?) {
        // Views are cleared even when data is null; the stored list, the controller and
        // itemSelection are then left as they were.
        removeAllViews()
        this.selected = selected
        data?.let {
            // The controller and itemSelection are reset before items are built, because building
            // may already click the preselected item.
            controller.reset()
            itemSelection = -1
            controller.initSize(it.size)
            this.data.clear()
            this.data.addAll(it)
            for (i in it.indices) {
                // The index doubles as the view id, which onClick passes to the controller and
                // which later indexes data.
                buildTextView(i, it[i].typeName)
            }
        }
    }

    private fun buildTextView(id: Int, text: String?) {
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT).apply {
            rightMargin = resources.getDimensionPixelSize(R.dimen.exercise_error_reason_item_margin_left)
        }
        val itemView = ItemView(context).apply {
            this.id = id
            this.text = text
            this.layoutParams = layoutParams
            setOnClickListener(this@ErrorReasonSelectView)
            // For example, with selected "Careless" and names ["Careless", "Concept"], item 0 is
            // clicked here, before addView, so it starts highlighted and itemSelection follows the
            // controller.
            if (text == selected) {
                onClick(this)
            }
        }
        addView(itemView)
    }

    /**
     * Returns -1 when nothing is selected, instead of indexing data with -1; the name and text are
     * then empty.
     */
    fun getSelectedUid(): Int = itemSelection.takeIf { it >= 0 }?.let { data[it].uid } ?: -1

    fun getSelectedName(): String = itemSelection.takeIf { it >= 0 }?.let { data[it].typeName } ?: ""

    fun getSelectedText(): String = itemSelection.takeIf { it >= 0 }?.let { data[it].typeName } ?: ""

    /**
     * Only ISelectorItemView children may arrive here, or the cast throws. The item's look is
     * toggled first, then the controller is updated with the same id, and only its first selected
     * index is kept.
     */
    override fun onClick(it: View?) {
        (it as ISelectorItemView).apply {
            setItemSelected(!isItemSelected)
        }
        controller.updateSelection(it.id, it as ISelectorItemView)
        itemSelection = if (controller.selectedList.isEmpty()) -1 else controller.selectedList[0]
    }

    private class ItemView @JvmOverloads constructor(
            context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
    ) : TextView(context, attrs, defStyleAttr), ISelectorItemView {

        /**
         * Reported through isItemSelected; setItemSelected keeps it in step with the colours and
         * background.
         */
        var mIsSelected = false

        init {
            textSize = 16f
            setTextColor(resources.getColor(R.color.textPrimary))
            setBackgroundResource(R.drawable.un_clickable_round_button)
            gravity = Gravity.CENTER
            setPadding(resources.getDimensionPixelSize(R.dimen.exercise_error_reason_item_padding_horizontal), 0,
                    resources.getDimensionPixelSize(R.dimen.exercise_error_reason_item_padding_horizontal), 0)
        }

        override fun setItemSelected(selected: Boolean) {
            if (selected) {
                setTextColor(resources.getColor(R.color.white))
                setBackgroundResource(R.drawable.active_round_button)
            } else {
                setTextColor(resources.getColor(R.color.textPrimary))
                setBackgroundResource(R.drawable.un_clickable_round_button)
            }
            mIsSelected = selected
        }

        override fun isItemSelected(): Boolean {
            return mIsSelected
        }
    }
}
