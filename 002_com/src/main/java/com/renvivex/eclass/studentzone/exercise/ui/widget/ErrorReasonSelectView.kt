/*
 * A horizontal row of chips, one per wrong-answer reason, that lets the user pick a reason.
 * bindReasons rebuilds the chips and preselects the one whose name equals typeName. Each chip's
 * view id is its index in reasons. A tap toggles the chip's look and hands its id to
 * SingleSelectorController. The controller's first selected entry then becomes selectedIndex. The
 * getters read reasons[selectedIndex] and return -1 or "" while selectedIndex is negative.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.renvivex.eclass.libexam.selector.ISelectorItemView
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.widget.selector.SingleSelectorController
import com.renvivex.eclass.studentzone.repository.model.WrongAnswerReason

class ErrorReasonSelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Kept parallel to the child views: entry i backs the chip whose id is i.
     */
    private val reasons = mutableListOf<WrongAnswerReason>()

    private val selectorController = SingleSelectorController()

    /**
     * -1 means no reason is selected.
     */
    private var selectedIndex: Int = -1

    private var selectedTypeName: String? = null

    init {
        orientation = HORIZONTAL
    }

    fun bindReasons(typeName: String?, newReasons: List<WrongAnswerReason>?) {
        // Views are cleared even when newReasons is null; in that case reasons, selectedIndex and
        // the controller keep their previous state.
        removeAllViews()
        selectedTypeName = typeName
        newReasons?.let {
            selectorController.clear()
            selectorController.setItemCount(it.size)
            reasons.clear()
            // Reset before the chips are built, so a preselection made by addReasonItem is not
            // wiped afterwards.
            selectedIndex = -1
            reasons.addAll(it)
            for (index in it.indices) {
                val reason = it[index]
                addReasonItem(index, reason.typeName)
            }
        }
    }

    private fun addReasonItem(index: Int, typeName: String) {
        val layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.MATCH_PARENT
        ).apply {
            rightMargin = resources.getDimensionPixelSize(R.dimen.exercise_error_reason_item_margin_left)
        }
        val itemView = ItemView(context).apply {
            // The id doubles as the index into reasons, which onClick hands to the selector
            // controller.
            setId(index)
            setText(typeName)
            setLayoutParams(layoutParams)
            setOnClickListener(this@ErrorReasonSelectView)
        }
        // Preselection goes through onClick, so the controller and selectedIndex update exactly as
        // for a real tap. It happens before addView, so the chip is already highlighted when
        // shown.
        if (typeName == selectedTypeName) {
            onClick(itemView)
        }
        addView(itemView)
    }

    fun getSelectedUid(): Int {
        return if (selectedIndex < 0) -1 else reasons[selectedIndex].uid
    }

    /**
     * Empty when nothing is selected.
     */
    fun getSelectedName(): String {
        return if (selectedIndex < 0) "" else reasons[selectedIndex].typeName
    }

    /**
     * Returns the same value as getSelectedName.
     */
    fun getSelectedText(): String {
        return if (selectedIndex < 0) "" else reasons[selectedIndex].typeName
    }

    override fun onClick(v: View?) {
        // Every view registered with this listener is an ItemView, so the cast holds for taps on
        // the chips.
        val itemView = v as ISelectorItemView
        val currentState = itemView.isItemSelected()
        // Tapping an already selected chip switches it off.
        itemView.setItemSelected(!currentState)
        selectorController.select(v.getId(), itemView)
        // An empty selection maps back to -1; otherwise the first entry is read as the chip index.
        selectedIndex = if (selectorController.selectedList.isEmpty()) {
            -1
        } else selectorController.selectedList[0] as Int
    }

    private class ItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : TextView(context, attrs, defStyleAttr), ISelectorItemView {

        /**
         * Own flag, separate from View's selected state; only setItemSelected changes it.
         */
        private var selected = false

        init {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setTextColor(resources.getColor(R.color.textPrimary))
            setBackgroundResource(R.drawable.un_clickable_round_button)
            gravity = Gravity.CENTER
            setPadding(
                resources.getDimensionPixelSize(R.dimen.exercise_error_reason_item_padding_horizontal),
                0,
                resources.getDimensionPixelSize(R.dimen.exercise_error_reason_item_padding_horizontal),
                0
            )
        }

        /**
         * Swaps between the active style (white text, active background) and the unselected style,
         * then records the state.
         */
        override fun setItemSelected(selected: Boolean) {
            if (selected) {
                setTextColor(resources.getColor(R.color.white))
                setBackgroundResource(R.drawable.active_round_button)
            } else {
                setTextColor(resources.getColor(R.color.textPrimary))
                setBackgroundResource(R.drawable.un_clickable_round_button)
            }
            this.selected = selected
        }

        override fun isItemSelected(): Boolean {
            return selected
        }

    }
}
