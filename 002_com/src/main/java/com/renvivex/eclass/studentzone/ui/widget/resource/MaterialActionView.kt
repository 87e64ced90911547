/*
 * Shows a horizontal bar for a learning material with two text buttons, one to ask a question and
 * one to collect the material, and a divider between them. Callers register click callbacks, then
 * call setQueryLayout and the public setCollectionLayout. Each of those calls makes its button
 * visible, sets its label and selected state, and ends in checkLayout so the divider follows the
 * buttons. The collect state and the last collect record id stay on the view for the caller's
 * click handling.
 */
package com.renvivex.eclass.studentzone.ui.widget.resource

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.myzone.vo.zone.collection.rep.CollectionStatusVO

class MaterialActionView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = 0) : LinearLayout(context, attributeSet, style) {

    /**
     * Holds the last non-blank collect id received; a null or blank id leaves the earlier value in
     * place.
     */
    var collectRecordId: String = ""
    var isCollected: Boolean = false
    private var isQueryPosted = false
    private var queryCallBack: (() -> Unit)? = null
    private var collectCallBack: (() -> Unit)? = null

    init {
        // Inflated with attachToRoot true, so every findViewById below searches this layout's own
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_material_query_layout, this, true)
        orientation = HORIZONTAL
        findViewById<TextView>(R.id.tvCollectQuestion).isSelected = false
    }

    /**
     * 已提问：true，未提问：false
     */
    fun setQueryLayout(isCommented: Boolean) {
        findViewById<TextView>(R.id.tvQueryQuestion).visibility = VISIBLE
        // Only a true value is stored, so once a question is marked as posted it stays true for
        // this view.
        if (isCommented) isQueryPosted = isCommented
        findViewById<TextView>(R.id.tvQueryQuestion).text = if (isCommented) resources.getString(R.string.task_query_my_question) else resources.getString(R.string.task_query_question)
        findViewById<TextView>(R.id.tvQueryQuestion).isSelected = isCommented
        // The lambda reads queryCallBack at click time, so setQueryClickListener may come before
        // or after this call, but the button has no click listener until this method runs.
        findViewById<TextView>(R.id.tvQueryQuestion).setOnClickListener { queryCallBack?.invoke() }
        checkLayout()
    }

    private fun setCollectionLayout(isCollected: Boolean) {
        findViewById<TextView>(R.id.tvCollectQuestion).visibility = VISIBLE
        this.isCollected = isCollected
        findViewById<TextView>(R.id.tvCollectQuestion).text = if (isCollected) resources.getString(R.string.resource_collection_has_collected) else resources.getString(R.string.resource_collection)
        findViewById<TextView>(R.id.tvCollectQuestion).isSelected = isCollected
        findViewById<TextView>(R.id.tvCollectQuestion).setOnClickListener { collectCallBack?.invoke() }
        checkLayout()
    }

    private fun checkLayout() {
        // The divider shows only when both buttons are visible; hiding either one hides it.
        if (findViewById<TextView>(R.id.tvCollectQuestion).visibility == VISIBLE && findViewById<TextView>(R.id.tvQueryQuestion).visibility == VISIBLE) {
            findViewById<View>(R.id.viewDivider).visibility = VISIBLE
        } else {
            findViewById<View>(R.id.viewDivider).visibility = GONE
        }
    }

    fun setQueryClickListener(callBack: () -> Unit) {
        queryCallBack = callBack
    }

    fun setCollectClickListener(callBack: () -> Unit) {
        collectCallBack = callBack
    }

    fun getQueryView(): View = findViewById<TextView>(R.id.tvQueryQuestion)

    fun setCollectionLayout(statusVO: CollectionStatusVO?){
        statusVO?.let {
            // For example, a status with collectId "" and collected true selects the button but
            // keeps the old collectRecordId, while a null statusVO changes nothing.
            if (!it.collectId.isNullOrBlank()){
                collectRecordId = it.collectId
            }
            setCollectionLayout(isCollected = it.collected)
        }
    }
}
