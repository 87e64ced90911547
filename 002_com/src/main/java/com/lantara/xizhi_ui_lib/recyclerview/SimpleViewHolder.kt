/*
 * Bare ViewHolder adding nothing to the base, for adapters needing only itemView.
 */
package com.lantara.xizhi_ui_lib.recyclerview

import android.support.v7.widget.RecyclerView
import android.view.View

class SimpleViewHolder(view: View) : RecyclerView.ViewHolder(view)
