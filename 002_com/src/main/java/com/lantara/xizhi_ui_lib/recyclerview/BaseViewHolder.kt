/*
 * Plain holder shared by BaseAdapter's footer and content rows; it adds no behaviour.
 */
package com.lantara.xizhi_ui_lib.recyclerview

import android.support.v7.widget.RecyclerView
import android.view.View

class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
}
