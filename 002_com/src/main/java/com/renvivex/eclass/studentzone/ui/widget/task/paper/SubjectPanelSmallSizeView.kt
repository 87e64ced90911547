/*
 * Compact subject panel that lists attached images vertically, followed by an add-image row, and
 * has no text entry. The RecyclerView is created in code during construction. Its decoration gives
 * the first row a larger top offset and gives every row equal side insets. inflateLayout attaches
 * a new SubjectAdapter, and notifyDataUpdate redraws from the base class's imageList.
 */
package com.renvivex.eclass.studentzone.ui.widget.task.paper

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.ui.widget.EditTextInputView

class SubjectPanelSmallSizeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        SubjectPanelBaseView(context, attrs, defStyleAttr) {

    /**
     * Pixel offsets converted once from dp: spacingItem goes between rows, firstTop above the
     * first row, and spacingHorizontal on both sides of every row.
     */
    private val spacingItem = DensityUtils.dip2px(context, 21.23F)
    private val firstTop = DensityUtils.dip2px(context, 37.33F)
    private val spacingHorizontal = DensityUtils.dip2px(context, 40F)

    private lateinit var recyclerView: RecyclerView

    init {
        recyclerView = RecyclerView(context).also {
            it.layoutManager = LinearLayoutManager(context)
            it.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
            it.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    // Position 0 gets firstTop and every later row gets spacingItem, so three rows
                    // get top offsets of firstTop, spacingItem and spacingItem.
                    if (parent.getChildAdapterPosition(view) > 0) {
                        outRect.top = spacingItem
                    } else {
                        outRect.top = firstTop
                    }
                    outRect.left = spacingHorizontal
                    outRect.right = spacingHorizontal
                }
            })
        }
        addView(recyclerView)
    }

    override fun notifyDataUpdate() {
        recyclerView.adapter?.notifyDataSetChanged()
    }

    /**
     * A new adapter is created on every call, so anything bound to the previous adapter is
     * dropped.
     */
    override fun inflateLayout() {
        recyclerView.adapter = SubjectAdapter()
        recyclerView.adapter?.notifyDataSetChanged()
    }

    /**
     * Nothing happens here, because this panel has no text entry and ignores the input view.
     */
    override fun setTextInputView(input: EditTextInputView?) {
        // 该界面没有输入内容
    }

    inner class SubjectAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val viewHolder: RecyclerView.ViewHolder
            // Only the last row uses the add-image layout; every other row shows an attached
            // image.
            if (viewType == viewTypeImgNew) {
                val bView = LayoutInflater.from(context).inflate(R.layout.paper_subject_new_img, group, false)
                viewHolder = AddImgViewHolder(bView)
            } else {
                val bView = LayoutInflater.from(context).inflate(R.layout.paper_subject_img, group, false)
                viewHolder = ImageViewHolder(bView)
            }
            return viewHolder
        }

        override fun getItemCount(): Int {
            // One extra slot is added for the add row: 2 images give 3 items, with the add row at
            // position 2. With no current question the list is empty.
            return if (currentQuestion != null) {
                imageList.size + 1
            } else {
                0
            }
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == itemCount - 1) {
                viewTypeImgNew
            } else viewTypePicture
        }

        /**
         * imageList[position] is read only for ImageViewHolder rows. These never sit in the final
         * add slot, so the index stays below imageList.size.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ImageViewHolder) {
                holder.buildImageLayout(imageList[position])
            }
            if (holder is AddImgViewHolder) {
                holder.buildLayout()
            }

        }
    }

    companion object {
        private const val TAG = "SubjectPanelSmallSizeView"
    }
}
