/*
 * Drives one answer panel of selectable options, labelled with letters from 'A' or, for type 3,
 * with bodyList text. Selections live in checkIndexSet, which is changed in place so the caller
 * that passed it sees the picks. Types 1 and 3 replace the set with the tapped option, and type 2
 * toggles it. After each tap the whole list is redrawn and the listener receives this panel's
 * index.
 */
package com.renvivex.eclass.studentzone.ui.widget.task

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.renvivex.eclass.studentzone.R

class PaperAnswerAdapter(val type: Int, private val checkIndexSet: MutableSet<Int>, val context: Context, private val itemSize: Int, val index: Int, private val fullScreen: Boolean, private val bodyList: MutableList<String>) : RecyclerView.Adapter<PaperAnswerAdapter.PanelSelectionHolder>() {

    private var onAnswerCheckListener: OnAnswerCheckListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PanelSelectionHolder {
        // Full-screen panels and type 3 use the big item layout, and all others use the compact
        // one.
        val holder: PanelSelectionHolder = if (fullScreen) {
            PanelSelectionHolder(LayoutInflater.from(context).inflate(R.layout.item_paper_answer_big_seletion, parent, false))
        } else {
            if (3 == type) {
                PanelSelectionHolder(LayoutInflater.from(context).inflate(R.layout.item_paper_answer_big_seletion, parent, false))
            } else {
                PanelSelectionHolder(LayoutInflater.from(context).inflate(R.layout.item_paper_answer_seletion, parent, false))
            }
        }
        return holder
    }

    /**
     * The count comes from itemSize rather than bodyList, so for type 3 bodyList needs at least
     * itemSize entries.
     */
    override fun getItemCount(): Int {
        return itemSize
    }

    override fun onBindViewHolder(holder: PanelSelectionHolder, position: Int) {
        if (3 == type) {
            holder.tvAnswerOption.text = bodyList[position]
        } else {
            // Letters count up from 'A', so position 2 gives 'C'.
            holder.tvAnswerOption.text = ('A'.toInt() + position).toChar().toString()
        }
        holder.tvAnswerOption.isSelected = checkIndexSet.contains(position)
        holder.tvAnswerOption.setOnClickListener {
            when (type) {
                1, 3 -> {
                    onSingleAnswerClick(position)
                }
                2 -> {
                    onMultipleAnswerClick(position)
                }
            }
            // Fires after any tap, including for a type that changes no selection.
            onAnswerCheckListener?.onAnswerCheck(index)
        }
    }

    fun setOnAnswerCheckListener(listener: OnAnswerCheckListener) {
        onAnswerCheckListener = listener
    }

    private fun onMultipleAnswerClick(position: Int) {
        if (checkIndexSet.contains(position)) {
            checkIndexSet.remove(position)
        } else {
            checkIndexSet.add(position)
        }
        notifyDataSetChanged()
    }

    private fun onSingleAnswerClick(position: Int) {
        checkIndexSet.clear()
        checkIndexSet.add(position)
        notifyDataSetChanged()
    }

    interface OnAnswerCheckListener {
        fun onAnswerCheck(index: Int)
    }

    class PanelSelectionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvAnswerOption = itemView.findViewById<View>(R.id.tvAnswerSelection) as TextView
    }

}
