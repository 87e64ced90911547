/*
 * Adapts a list of materials to RecyclerView rows that are built entirely in code.
 * createQueryViewHolder assembles a fixed-size RelativeLayout holding a label TextView and a
 * corner badge TextView, and QueryViewHolder finds them again by child index. bindQueryViewHolder
 * fills each row from its material: an icon chosen by type code, a green or gray background by
 * solved state, and badge visibility by comment state. It also forwards clicks to
 * materialClickListener. Pixel sizes are converted from dp once per adapter.
 */
package com.renvivex.eclass.studentzone.studytask.ui.widget.task

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.studytask.R
import com.renvivex.eclass.studentzone.studytask.vo.task.InteractionVO

class MaterialItemAdapter(private val context: Context, private val queryMaterialList: List<InteractionVO.Material>)
    : RecyclerView.Adapter<MaterialItemAdapter.QueryViewHolder>() {

    private val itemHeight = DensityUtils.dp2px(context, 56f)
    private val itemWidth = DensityUtils.dp2px(context, 168f)
    private val badgeSize = DensityUtils.dp2px(context, 21.3f)
    private val iconPadding = DensityUtils.dp2px(context, 8f)
    private val horizontalPadding = DensityUtils.dp2px(context, 24f)
    /**
     * This value is negative, so as top padding it lifts the badge text 4dp upward inside the
     * badge circle.
     */
    private val badgeTopOffset = - DensityUtils.dp2px(context, 4f)
    private var badgeMargin =  DensityUtils.dp2px(context, 2f)

    /**
     * Optional; while it is null, row clicks do nothing.
     */
    var materialClickListener: ((InteractionVO.Material) -> Unit)? = null

    override fun onBindViewHolder(holder: QueryViewHolder, position: Int) {
        bindQueryViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QueryViewHolder {
        return  createQueryViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return queryMaterialList.size
    }

    private fun createQueryViewHolder(parent: ViewGroup, viewType: Int): QueryViewHolder {
        val contentView = TextView(context).apply {
            // Plain ViewGroup.LayoutParams are used here, and the RelativeLayout converts them to
            // its own type when the view is added below.
            layoutParams = ViewGroup.LayoutParams(itemWidth, itemHeight)
            gravity = Gravity.CENTER_VERTICAL
            isSingleLine = true
            // A single line with an end ellipsis keeps long names inside the 168dp width, which is
            // reduced by the 24dp padding on each side and by the icon.
            ellipsize = TextUtils.TruncateAt.END
            setBackgroundResource(R.drawable.bg_item_material_gray_round)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            setTextColor(ResourcesCompat.getColor(resources, R.color.gray_61, null))
            // This is only a default icon, since bindQueryViewHolder replaces it on every bind.
            setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_photo, 0, 0, 0)
            // 设置drawable与text的间距
            compoundDrawablePadding = iconPadding
            // 左右padding
            setPadding(horizontalPadding, 0, horizontalPadding, 0)
            includeFontPadding = false
        }
        val badgeView = TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(badgeSize, badgeSize)
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(0,badgeTopOffset,0,0)
            setBackgroundResource(R.drawable.bg_item_query_round)
            text = "..."
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.3f)
            setTextColor(ResourcesCompat.getColor(resources, R.color.white, null))
            includeFontPadding = false
        }
        val layout = RelativeLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(itemWidth, itemHeight)
            isClickable = true
            isFocusable = true
            addView(contentView)
            addView(badgeView)

            (badgeView.layoutParams as RelativeLayout.LayoutParams).apply {
                // The cast above works only after addView, because RelativeLayout replaces the
                // plain LayoutParams set on badgeView with its own LayoutParams type when the
                // child is added.
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                topMargin = badgeMargin
                rightMargin = badgeMargin
            }
        }
        return QueryViewHolder(layout)
    }

    inner class QueryViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val container = item as RelativeLayout
        /**
         * Indices 0 and 1 follow the addView order in createQueryViewHolder. Both children are
         * TextViews, so swapping that order would not fail here but would silently swap the label
         * and the badge.
         */
        val contentView: TextView = container.getChildAt(0) as TextView
        val badgeView: TextView = container.getChildAt(1) as TextView
    }

    private fun bindQueryViewHolder(holder: QueryViewHolder, position: Int) {
        val material = queryMaterialList[position]
        holder.contentView.text = material.resName
        // Type codes 5, 1, 6 and 2 each map to their own icon, and any other code falls back to
        // ic_file.
        val drawRes = when(material.type){
            5 -> R.drawable.ic_audio
            1-> R.drawable.ic_video
            6-> R.drawable.ic_en
            2-> R.drawable.ic_photo
            else -> R.drawable.ic_file
        }
        holder.contentView.setCompoundDrawablesWithIntrinsicBounds(drawRes, 0, 0, 0)
        // Icon, background and badge visibility are all set on every bind, so a recycled holder
        // never shows the previous material's state.
        val bg = if (material.hasSolved) R.drawable.bg_item_material_green_round else R.drawable.bg_item_material_gray_round
        holder.contentView.setBackgroundResource(bg)
        holder.badgeView.visibility = if (material.hasComment) View.VISIBLE else View.GONE
        // The listener is replaced on each bind and captures this material, so a reused row
        // reports the item it currently shows.
        holder.container.setOnClickListener { materialClickListener?.invoke(material) }
    }
}
