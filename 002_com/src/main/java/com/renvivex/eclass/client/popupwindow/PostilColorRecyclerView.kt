/*
 * A plain RecyclerView subclass used as the colour grid; it adds no behaviour of its own.
 */
package com.renvivex.eclass.client.popupwindow

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

class PostilColorRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RecyclerView(context, attrs, defStyleAttr) {

}
