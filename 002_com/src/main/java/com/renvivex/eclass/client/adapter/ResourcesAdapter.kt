/*
 * Shows a list of course materials as tiles in a RecyclerView and opens the detail screen for a
 * tapped tile. getItemViewType turns each MaterialInfo's resourceType into a view type,
 * onCreateViewHolder picks a holder class for that view type, and onBindViewHolder fills that
 * holder's title, preview image and click handler. All holders inflate the same item layout and
 * differ only in how they are bound. The tap handlers pass the whole data list and the tapped
 * position to TaskResDetailDisplay.start. SpaceItemDecoration sets the gaps between tiles when the
 * list uses a GridLayoutManager.
 */
package com.renvivex.eclass.client.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renvivex.eclass.client.R
import com.renvivex.eclass.client.display.TaskResDetailDisplay
import com.renvivex.eclass.client.model.message.quiz.MaterialInfo

import java.util.HashMap

/**
 * The taskId and the shared data list are handed to every detail-screen launch. The data list must
 * not change without notifying the adapter, because positions captured in click handlers index
 * into it.
 */
class ResourcesAdapter(val context: Context, private val taskId: String, private var data: List<MaterialInfo>, private val ensUrlMap:  HashMap<String, String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        // Resource types that get their own view type
        private val supportedTypes = arrayListOf<Int>(
                1,
                2,
                5,
                6,
                3,
                7,
                8,
                10,
                11
        )
    }
    /**
     * A resourceType outside supportedTypes becomes view type 0, which onCreateViewHolder's else
     * branch turns into a FileViewHolder. For example, type 4 maps to 0 but is still bound with
     * the ppt icon, because the file branch checks the real resourceType.
     */
    override fun getItemViewType(position: Int): Int {
        return if (supportedTypes.contains(data[position].resourceType)) {
            data[position].resourceType
        } else {
            0
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Works by holder class, not by view type. File-style holders check resourceType again to
     * choose their icon.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is VideoViewHolder -> {
                val materialInfo = data[position]
                holder.titleView.text = materialInfo.name
                holder.rootLayout.setOnClickListener {
                    // The click handler captures this bind's position. A holder reused for another
                    // row is bound again and gets a new handler.
                    TaskResDetailDisplay.start(context, taskId, false, data, position)
                }
                // Video, audio and file tiles show a fixed local icon rather than a frame or
                // thumbnail taken from the material.
                Glide.with(context).load(R.drawable.ic_default_video).into(holder.previewImage)
            }

            is PicViewHolder -> {
                val materialInfo = data[position]
                holder.titleView.text = materialInfo.name
                // Only pictures load their preview from materialInfo.link. The placeholder shows
                // while that loads, or if the link fails.
                Glide.with(context).load(materialInfo.link).apply(RequestOptions().placeholder(R.drawable.ic_default_pic)).into(holder.previewImage)
                holder.rootLayout.setOnClickListener {
                    TaskResDetailDisplay.start(context, taskId, false, data, position)
                }
            }

            is FileViewHolder -> {
                val materialInfo = data[position]
                holder.titleView.text = materialInfo.name
                holder.rootLayout.setOnClickListener {
                    TaskResDetailDisplay.start(context, taskId, false, data, position)
                }
                // Types 3, 7, 8 and 10 reach this holder through their own view type, and unlisted
                // types reach it through view type 0. Both cases end up in this switch.
                when (materialInfo.resourceType) {
                    10 -> {
                        Glide.with(context).load(R.drawable.im_cover_simulation_experiment).into(holder.previewImage)
                    }
                    3 -> {
                        Glide.with(context).load(R.drawable.ic_default_word).into(holder.previewImage)
                    }
                    4 -> {
                        Glide.with(context).load(R.drawable.ic_default_ppt).into(holder.previewImage)
                    }
                    7 -> {
                        Glide.with(context).load(R.drawable.ic_default_excell).into(holder.previewImage)
                    }
                    8 -> {
                        Glide.with(context).load(R.drawable.ic_default_pdf).into(holder.previewImage)
                    }
                    else -> {
                        Glide.with(context).load(R.drawable.ic_default_file).into(holder.previewImage)
                    }
                }
            }

            is AudioViewHolder -> {
                val materialInfo = data[position]
                holder.titleView.text = materialInfo.name
                holder.rootLayout.setOnClickListener {
                    TaskResDetailDisplay.start(context, taskId, false, data, position)
                }
                Glide.with(context).load(R.drawable.ic_default_audio).into(holder.previewImage)
            }

            is EnowViewHolder -> {
                // Holders are shared by types 6 and 11, so the play icon is hidden first.
                // Otherwise a recycled type-11 holder would keep showing it on a type-6 row.
                holder.startPlayImage.visibility = View.GONE
                val materialInfo = data[position]
                holder.titleView.text = materialInfo.name
                if (6 == materialInfo.resourceType) {
                    Glide.with(context).load(R.drawable.ic_default_en).apply(RequestOptions().placeholder(R.drawable.ic_default_en)).into(holder.previewImage)
                } else if (11 == materialInfo.resourceType) {
                    holder.startPlayImage.visibility = View.VISIBLE
                    Glide.with(context).load(R.drawable.ic_default_capsule).into(holder.previewImage)
                }
                // Unlike the other tiles, these open the detail screen only when link is non-null.
                // A tap on a tile without a link does nothing.
                holder.rootLayout.setOnClickListener {
                    val ensRes = materialInfo.link
                    if (6 == materialInfo.resourceType) {
                        if (ensRes != null) {
                            TaskResDetailDisplay.start(context, taskId, false, data, position)
                        }
                    } else if (11 == materialInfo.resourceType) {
                        if (ensRes != null) {
                            TaskResDetailDisplay.start(context, taskId, false, data, position)
                        }
                    }
                }
            }

            else -> {
                //To show that it is unsupported.
                val resViewHolder = holder as ResViewHolder
                // A tile that lands here gets its title from data and a gray background to mark it
                // as unsupported.
                resViewHolder.titleView.text = data[position].name
                resViewHolder.rootLayout.setBackgroundColor(Color.GRAY)
            }
        }
    }

    /**
     * Every branch inflates the same layout with a null parent, so the holder classes differ only
     * in type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            2 -> {
                val picView = View.inflate(context, R.layout.recycler_view_item_resource_file_client, null)
                return PicViewHolder(picView)
            }

            1 -> {
                val videoView = View.inflate(context, R.layout.recycler_view_item_resource_file_client, null)
                return VideoViewHolder(videoView)
            }

            5 -> {
                val audioView = View.inflate(context, R.layout.recycler_view_item_resource_file_client, null)
                return AudioViewHolder(audioView)
            }

            // Types 6 and 11 share one holder, and the bind step tells them apart by resourceType.
            6, 11 -> {
                val eNowView = View.inflate(context, R.layout.recycler_view_item_resource_file_client, null)
                return EnowViewHolder(eNowView)
            }

            else -> {
                val fileView = View.inflate(context, R.layout.recycler_view_item_resource_file_client, null)
                return FileViewHolder(fileView)
            }
        }
    }

    /**
     * Splits the spacing so that every column loses the same total width and neighbouring tiles
     * are exactly one spacing apart. It relies on the items having GridLayoutManager layout
     * params.
     */
    class SpaceItemDecoration(private val spacing: Int, private val spanCount: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // This cast throws if the RecyclerView uses a layout manager other than
            // GridLayoutManager.
            val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams

            val index = layoutParams.spanIndex

            // Example with spacing 30 and spanCount 3: the left insets for columns 0, 1 and 2 are
            // 0, 10 and 20.
            outRect.left = index * spacing / spanCount

            // With the same numbers, the right insets are 20, 10 and 0. Each column therefore
            // gives up 20 in total, and each gap between neighbours is 20+10 or 10+20, which is
            // 30.
            outRect.right = spacing - (index + 1) * spacing / spanCount

            // Only a bottom inset is added, so the first row gets no space above it.
            outRect.bottom = spacing
        }
    }

    /**
     * Each holder looks up its views once at creation. The !! makes it fail at once if the
     * inflated layout lacks one of these ids.
     */
    class PicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootLayout = itemView.findViewById<View>(R.id.resource_root_layout)!!
        val previewImage = itemView.findViewById<ImageView>(R.id.resource_preview)!!
        val titleView = itemView.findViewById<TextView>(R.id.text_view_resource_title)!!
    }

    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootLayout = itemView.findViewById<View>(R.id.resource_root_layout)!!
        val previewImage = itemView.findViewById<ImageView>(R.id.resource_preview)!!
        val titleView = itemView.findViewById<TextView>(R.id.text_view_resource_title)!!
    }

    class AudioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootLayout = itemView.findViewById<View>(R.id.resource_root_layout)!!
        val previewImage = itemView.findViewById<ImageView>(R.id.resource_preview)!!
        val titleView = itemView.findViewById<TextView>(R.id.text_view_resource_title)!!
    }

    class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootLayout = itemView.findViewById<View>(R.id.resource_root_layout)!!
        val previewImage = itemView.findViewById<ImageView>(R.id.resource_preview)!!
        val titleView = itemView.findViewById<TextView>(R.id.text_view_resource_title)!!
    }

    class EnowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootLayout = itemView.findViewById<View>(R.id.resource_root_layout)!!
        /**
         * Only this holder looks up the play-icon view, so it is the only one whose binding can
         * show or hide it.
         */
        val startPlayImage = itemView.findViewById<ImageView>(R.id.image_start_play)!!
        val previewImage = itemView.findViewById<View>(R.id.resource_preview) as ImageView
        val titleView = itemView.findViewById<View>(R.id.text_view_resource_title) as TextView
    }

    /**
     * The protected constructor and lateinit fields have no setter calls here. The else branch of
     * onBindViewHolder casts to this type.
     */
    class ResViewHolder protected constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var rootLayout : View
            private set
        lateinit var titleView : TextView
            private set
    }
}
