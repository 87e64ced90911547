package com.lantara.xizhi_common.views

import android.app.Dialog
import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lantara.xizhi_common.bean.ImageData

/**
 * Full-screen pager over a question's images, opened at one of them; a tap closes it.
 */
class ImagePreviewDialog @JvmOverloads constructor(
    context: Context,
    images: List<ImageData>,
    position: Int = 0,
    themeResId: Int = 0
) : Dialog(context, if (themeResId != 0) themeResId else android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    private val mPager = ViewPager(context)
    private var mImages: List<ImageData> = images

    init {
        mPager.adapter = object : PagerAdapter() {
            override fun getCount() = mImages.size

            override fun isViewFromObject(view: View, item: Any) = view === item

            override fun instantiateItem(container: ViewGroup, index: Int): Any {
                val imageView = ImageView(container.context)
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                imageView.setOnClickListener { dismiss() }
                Glide.with(container.context).load(mImages[index].url).into(imageView)
                container.addView(imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, index: Int, item: Any) {
                container.removeView(item as View)
            }

            override fun getItemPosition(item: Any) = POSITION_NONE
        }
        setContentView(mPager)
        setImages(images, position)
    }

    fun setImages(images: List<ImageData>, position: Int) {
        mImages = images
        mPager.adapter?.notifyDataSetChanged()
        mPager.currentItem = position
    }
}
