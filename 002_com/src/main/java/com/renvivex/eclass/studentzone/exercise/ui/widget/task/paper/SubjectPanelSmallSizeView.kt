/*
 * Builds a compact panel with no text input: a vertical RecyclerView, created in code, lists the
 * answer images followed by one add item. updateQuestionView installs a fresh adapter and
 * refreshImages notifies it. The adapter reports images plus one when a question is set, or
 * nothing otherwise. Picture rows render an image, and the trailing row binds the add buttons.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.task.paper

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.renvivex.eclass.studentzone.base.widget.EditTextInputView
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.exercise.R

class SubjectPanelSmallSizeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : SubjectPanelBaseView(context, attrs, defStyleAttr) {
    /**
     * Spacing values in pixels, converted from dp: the gap between rows, the top offset of the
     * first row, and the left and right inset of every row.
     */
    private val itemSpacing = DensityUtils.dp2px(context, 21.23f)
    private val firstItemTopSpacing = DensityUtils.dp2px(context, 37.33f)
    private val sideSpacing = DensityUtils.dp2px(context, 40f)
    override fun refreshImages() {
        recyclerView.adapter?.notifyDataSetChanged()
    }

    /**
     * The initializer runs during construction, so the list becomes a child of this view as soon
     * as the panel is created.
     */
    private val recyclerView = RecyclerView(context).also {
        it.layoutManager = LinearLayoutManager(context)
        it.overScrollMode = View.OVER_SCROLL_NEVER
        it.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Row 0 gets firstItemTopSpacing on top and each later row gets itemSpacing, while
                // every row gets sideSpacing on both sides.
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.top = itemSpacing
                } else {
                    outRect.top = firstItemTopSpacing
                }
                outRect.left = sideSpacing
                outRect.right = sideSpacing
            }
        })
        addView(it)
    }

    /**
     * Ignores the editor, since this panel has no text input.
     */
    override fun setTextInputView(view: EditTextInputView?) {

    }

    inner class SubjectAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == viewTypeImgNew) {
                val view = LayoutInflater.from(context).inflate(R.layout.paper_subject_new_img, group, false)
                AddImgViewHolder(view)
            } else {
                val view = LayoutInflater.from(context).inflate(R.layout.paper_subject_img, group, false)
                ImageViewHolder(view)
            }
        }

        /**
         * With a question and 2 images this returns 3, and position 2 is the add item. Without a
         * question it returns 0, so nothing is shown.
         */
        override fun getItemCount(): Int {
            if (currentQuestion != null) {
                return imageList.size + 1
            }
            return 0
        }

        override fun getItemViewType(position: Int): Int {

            // The last position is always the add item, which sits at index imageList.size.
            if (position == itemCount - 1) {
                return viewTypeImgNew
            } else {
                return viewTypePicture
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            // Only picture holders index imageList, so the add item's position never reads past
            // the end.
            if (holder is ImageViewHolder) {

                holder.buildImageLayout(imageList[position])
            }

            if (holder is AddImgViewHolder) {
                holder.bindButtons()
            }
        }

    }

    /**
     * A new adapter is created on every call, replacing the previous one.
     */
    override fun updateQuestionView() {
        val adapter = SubjectAdapter()
        recyclerView.adapter = adapter
        recyclerView.adapter?.notifyDataSetChanged()
    }

    /**
     * Looks the id up once and stores the result. A null result is stored too, but the null check
     * means it is searched for again.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        var e = viewCache!![id]
        if (e == null) {
            e = findViewById(id)
            viewCache!![id] = e
        }
        return e
    }

    private var viewCache: HashMap<Int, View?>? = null

    companion object
}
