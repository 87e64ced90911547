/*
 * Adapter for the image pager: each item is a full-size ImageView that loads its image with Glide
 * and, on tap, opens a preview dialog over the whole list, starting at that image.
 */
package com.lantara.xizhi_course.business.questionreview.view

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lantara.xizhi_common.bean.ImageData
import com.lantara.xizhi_common.utils.ktx.setNoFastClick
import com.lantara.xizhi_common.views.ImagePreviewDialog
import com.lantara.xizhi_ui_lib.recyclerview.SimpleViewHolder

class KnowledgeImageAdapter(var data: List<ImageData>) : RecyclerView.Adapter<SimpleViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder {
        val imageView = ImageView(parent.context)
        // -1 is MATCH_PARENT for both sides, so each image fills one page of the strip.
        imageView.layoutParams = RecyclerView.LayoutParams(-1, -1)
        return SimpleViewHolder(imageView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
        val imageView = holder.itemView as ImageView
        imageView.setNoFastClick {
            // The whole list and the tapped position are passed so the preview can page through
            // every image.
            ImagePreviewDialog(
                imageView.context,
                data,
                position
            ).show()
        }
        Glide.with(imageView).load(data[position].url).into(imageView)
    }
}
