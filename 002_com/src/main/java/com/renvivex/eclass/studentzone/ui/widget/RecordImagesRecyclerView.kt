/*
 * Shows a horizontal strip of assessment images, one per AssessDetail. setData copies the given
 * details into the view's own list and refreshes the adapter, which hands each holder its position
 * plus that whole list. Each holder loads fromUrl through ImageLoader and becomes clickable only
 * once the image has loaded. A click opens ShowPraiseImagesActivity at that position with the full
 * list. An item decoration adds horizontal spacing between images.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.repository.model.InteractionData
import com.renvivex.eclass.studentzone.myzone.ui.activity.ShowPraiseImagesActivity

class RecordImagesRecyclerView @JvmOverloads constructor(context: Context,
                                                         attrs: AttributeSet? = null,
                                                         defStyle: Int = 0)
  : RecyclerView(context, attrs, defStyle) {
  private val imageAdapter = ImageAdapter()
  /**
   * Owned by this view: setData refills it from the caller's list rather than keeping that list,
   * so later changes to the caller's list show only after another setData call.
   */
  private var praises = arrayListOf<InteractionData.InteractionsItem.InteractionsDetail.AssessDetail>()

  init {
    adapter = imageAdapter
    layoutManager = LinearLayoutManager(context).apply { orientation = LinearLayoutManager.HORIZONTAL }
    addItemDecoration(ImageItemDecoration())
  }

  fun setData(assessDetails: ArrayList<InteractionData.InteractionsItem.InteractionsDetail.AssessDetail>) {
    praises.clear()
    praises.addAll(assessDetails)
    // A full refresh is used because the whole list may differ from the previous one.
    imageAdapter.notifyDataSetChanged()
  }

  inner class ImageAdapter : Adapter<ImageViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder = ImageViewHolder(LayoutInflater.from(context)
        .inflate(R.layout.interaction_record_timeline_image_item, parent, false))

    override fun getItemCount(): Int = praises.size

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
      holder.refreshUI(position, praises)
    }

  }

  class ImageViewHolder(itemView: View) : ViewHolder(itemView) {
    private val textViewType: TextView = itemView.findViewById(R.id.textViewType)
    private val imageViewPreview: ImageView = itemView.findViewById(R.id.imageViewPreview)

    fun refreshUI(position: Int,
                  assessDetails: ArrayList<InteractionData.InteractionsItem.InteractionsDetail.AssessDetail>) {

      val assessDetail = assessDetails[position]
      // The label is hidden when there is no student name and shown otherwise.
      textViewType.visibility = if (assessDetail.fromStudentName.isEmpty()) View.GONE else View.VISIBLE

      val fromUrl = assessDetail.fromUrl

      // A blank URL skips the request entirely. The listener is cleared because a recycled holder
      // may still carry a click listener from an earlier item.
      if (fromUrl.isBlank()) {
        imageViewPreview.setOnClickListener(null)
        imageViewPreview.setImageResource(R.drawable.ic_interaction_image_failed)
      } else {
        ImageLoader.createUrlRequest(fromUrl)
            .error(R.drawable.ic_interaction_image_failed)
            .listener(object : RequestListener<Drawable> {
              override fun onLoadFailed(e: GlideException?,
                                        model: Any?,
                                        target: Target<Drawable>?,
                                        isFirstResource: Boolean): Boolean {
                // Clears any listener left from a previous binding, so a failed image cannot be
                // clicked. Returning false lets Glide show the error drawable.
                imageViewPreview.setOnClickListener(null)
                return false
              }

              override fun onResourceReady(resource: Drawable?,
                                           model: Any?,
                                           target: Target<Drawable>?,
                                           dataSource: DataSource?,
                                           isFirstResource: Boolean): Boolean {
                // The position captured here is the one from bind time. The activity receives the
                // same list instance the adapter reads from.
                imageViewPreview.setOnClickListener(object : View.OnClickListener {
                  override fun onClick(v: View?) = ShowPraiseImagesActivity.start(itemView.context, position, assessDetails)
                })

                // Returning false lets Glide place the drawable into the view itself.
                return false
              }
            })
            .into(imageViewPreview)
      }
    }
  }

  private inner class ImageItemDecoration : ItemDecoration() {
    // Every item except the first gets a left gap
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: State) {
      val position = (view.layoutParams as LayoutParams).viewLayoutPosition

      // The position -1 is skipped, so no gap is set for a view without a layout position. For
      // example, the item at position 0 gets no offset, while the item at position 1 gets a 16dp
      // left gap.
      if (position > -1 && position != 0) {
        outRect.set(DensityUtil.dp2px(16f), 0, 0, 0)
      }
    }
  }
}
