/*
 * Renders a fixed number of answer options for one question and records which positions are picked
 * in a set shared with the caller. Mode 3 shows texts from bodyList and other modes show letters.
 * Modes 1 and 3 allow one pick and mode 2 allows any number. After every tap the set is updated,
 * the whole list is rebound to redraw selection states, and the listener is told the question
 * number.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.task

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvivex.eclass.studentzone.exercise.R

/**
 * checkIndexSet is changed in place, so the caller reads picks straight from the object it passed
 * in.
 */
class PaperAnswerAdapter(
    private val mode: Int,
    private val checkIndexSet: MutableSet<Int>,
    private val context: Context,
    private val itemCount: Int,
    private val questionNumber: Int,
    private val largeLayout: Boolean,
    private val bodyList: List<String>,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener: OnAnswerCheckListener? = null
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as PanelSelectionHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    /**
     * The big item layout is used when largeLayout is set or in mode 3; otherwise the compact one.
     */
    open fun createHolder(parent: ViewGroup, viewType: Int): PanelSelectionHolder {
        if (largeLayout) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_paper_answer_big_seletion, parent, false)
            return PanelSelectionHolder(view)
        }
        if (mode == 3) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_paper_answer_big_seletion, parent, false)
            return PanelSelectionHolder(view)
        }
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_paper_answer_seletion, parent, false)
        return PanelSelectionHolder(view)
    }

    override fun getItemCount(): Int {
        return itemCount
    }

    open fun bindHolder(holder: PanelSelectionHolder, position: Int) {
        if (mode == 3) {
            // In mode 3 bodyList needs at least itemCount entries, or binding throws
            // IndexOutOfBoundsException.
            holder.textView.text = bodyList[position]
        } else {
            // Letters count up from 'A': position 2 gives 65 + 2 = 67, which is 'C'.
            holder.textView.text = (position + 'A'.code).toChar().toString()
        }
        holder.textView.isSelected = checkIndexSet.contains(position)
        holder.textView.setOnClickListener {
            // A mode other than 1, 2 or 3 changes nothing but still notifies the listener.
            when (mode) {
                1, 3 -> {
                    selectSingle(position)
                }
                2 -> {
                    toggleSelection(position)
                }
            }
            listener?.onAnswerChecked(questionNumber)
        }
    }

    fun getMode() = mode

    fun getQuestionNumber() = questionNumber

    fun setOnAnswerCheckListener(listener: OnAnswerCheckListener) {
        this.listener = listener
    }

    private fun toggleSelection(position: Int) {
        if (checkIndexSet.contains(position)) {
            checkIndexSet.remove(position)
        } else {
            checkIndexSet.add(position)
        }
        notifyDataSetChanged()
    }

    private fun selectSingle(position: Int) {
        checkIndexSet.clear()
        checkIndexSet.add(position)
        notifyDataSetChanged()
    }


    class PanelSelectionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.tvAnswerSelection)
    }

    interface OnAnswerCheckListener {
        fun onAnswerChecked(questionNumber: Int)
    }
}
