/*
 * Binds each FootPrintVO to a row inflated from footprint_item, putting its title and content into
 * two text views. The list is set once at construction, and the activity supplies a fresh adapter
 * for each result.
 */
package com.renvivex.eclass.studentzone.notification.ui.widget

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.renvivex.eclass.studentzone.notification.R
import com.renvivex.eclass.studentzone.notification.vo.FootPrintVO

class FootprintAdapter(private var footPrintVOs: List<FootPrintVO>) : RecyclerView.Adapter<FootprintAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.footprint_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = footPrintVOs.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // position comes from RecyclerView in the range 0 until getItemCount(), so it indexes the
        // list directly.
        holder.contentView.text = footPrintVOs[position].content
        holder.titleView.text = footPrintVOs[position].title
    }

    /**
     * Both text views are looked up once per holder and reused on every bind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.title_tv)
        val contentView: TextView = itemView.findViewById(R.id.content_tv)
    }
}
