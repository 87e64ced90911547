/*
 * Shows online videos in a RecyclerView from a list the adapter owns, which callers replace with
 * setItems or extend with addItems. Each row shows the title, the preview image with a default
 * drawable, duration, teacher and subject. Tapping a row opens OnlineVideoDetailActivity for that
 * video. SpaceItemDecoration spaces the columns of a GridLayoutManager so that the gaps between
 * them are equal.
 */
package com.renvivex.eclass.studentzone.myzone.ui.activity.zone

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.repository.model.OnlineVideoWrapData.OnlineVideo

class VideoAdapter(private val context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callers' lists are copied in with addAll, so later changes to a caller's list are not seen
     * here.
     */
    private val items = mutableListOf<OnlineVideo>()

    fun getContext() = context

    /**
     * Appends to the end of the list, but notifyDataSetChanged still rebinds every row, not only
     * the new range.
     */
    fun addItems(data: List<OnlineVideo>) {
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Replaces all rows; passing an empty list clears the adapter.
     */
    fun setItems(data: List<OnlineVideo>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated with a null parent, so the item layout's root params from XML are not applied
        // by inflate.
        return VideoViewHolder(View.inflate(context, R.layout.recycler_view_item_online_video, null))
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val video = items[position]
        // onCreateViewHolder only ever creates VideoViewHolder, so this check passes for every
        // row.
        if (holder is VideoViewHolder) {
            holder.titleView.text = video.vodClassName
            ImageLoader.displayUrlOrResource(video.previewImageUrl, R.drawable.ic_default_video, holder.previewImage)

            holder.durationView.text = video.getDuration()
            holder.teacherInfoView.text = video.teacherName
            holder.subjectView.text = video.subjectName
            // The divider is hidden when the subject is null or blank.
            holder.divider.visibility = if(video.subjectName.isNullOrBlank()) View.GONE else View.VISIBLE

            holder.rootLayout.setOnClickListener {
                OnlineVideoDetailActivity.start(context, video)
            }
        }
    }

    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val divider: View = itemView.findViewById(R.id.divider)
        val rootLayout: View = itemView.findViewById(R.id.resource_root_layout)
        val previewImage: ImageView = itemView.findViewById(R.id.resource_preview)
        val durationView: TextView = itemView.findViewById(R.id.tv_online_video_duration)
        val titleView: TextView = itemView.findViewById(R.id.text_view_resource_title)
        val teacherInfoView: TextView = itemView.findViewById(R.id.tv_online_video_teacher_info)
        val subjectView: TextView = itemView.findViewById(R.id.tv_online_video_teacher_subject)
    }

    class SpaceItemDecoration(private val spacing: Int, private val spanCount: Int) :
            RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // The cast requires this decoration to be used with a GridLayoutManager; spanIndex
            // gives the item's column.
            val layoutParams = view.getLayoutParams() as GridLayoutManager.LayoutParams
            val column = layoutParams.spanIndex
            //计算对应的左右间距
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            // Every item gets spacing below it, including the last row; no top offset is set.
            outRect.bottom = spacing
        }
    }
}
