/*
 * A ViewPager that shows one ZoomImageView per image string given to setData, loading each through
 * ImageLoader at full size or cropped. Page selections are forwarded to listener. Its inner
 * adapter keeps a pool of views from destroyed pages and reuses them for new pages. Touch handling
 * swallows IllegalArgumentException from ViewPager and reports the event as unhandled.
 */
package com.renvivex.eclass.client.view

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.renvivex.eclass.client.utils.ImageLoader
import com.renvivex.eclass.client.view.photo.ZoomImageView

class PagerGalleryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    var listener: IOnPagerChangedListener? = null
    private var defaultScale: Float? = null
    fun setDefaultScale(scale: Float) {
        defaultScale = scale
    }

    private val data = mutableListOf<String>()

    /**
     * The list is copied, and each call installs a fresh adapter with an empty view pool.
     */
    fun setData(list: MutableList<String>) {
        this.data.clear()
        this.data.addAll(list)
        adapter = GalleryAdapter()
    }


    /**
     * This is read when each page is instantiated, so changing it affects only pages created
     * afterwards.
     */
    private var loadFullSize = true

    init {
        addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                listener?.onPageChanged(position)
            }
        })
    }

    private inner class GalleryAdapter : PagerAdapter() {

        /**
         * Views from destroyed pages wait here and are reused before any new view is created.
         */
        private val recycledViews: MutableList<ZoomImageView> = mutableListOf()
        /**
         * Maps a page position to its shown view so destroyItem can find the view to remove.
         */
        private val activeViews: MutableMap<Int, ZoomImageView> = mutableMapOf()


        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the view itself as the page key, so an equality check is
            // enough.
            return view == `object`
        }

        override fun getCount(): Int {
            return data.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView =
                if (recycledViews.isEmpty()) {
                    ZoomImageView(context).also { imageView ->
                        defaultScale?.let { imageView.scaleX = it; imageView.scaleY = it }
                    }
                } else {
                    recycledViews.removeAt(0)
                }
            if (loadFullSize) {
                ImageLoader.loadImage(context, data[position], imageView)
            } else {
                ImageLoader.loadImageCropped(context, data[position], imageView)
            }
            activeViews[position] = imageView
            container.addView(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(activeViews[position])
            // The non-null assertion requires that this position was instantiated and not yet
            // destroyed.
            activeViews.remove(position)!!.also { recycledViews.add(it) }
        }

    }

    interface IOnPagerChangedListener {

        fun onPageChanged(newPosition: Int)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        try {
            return super.onTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        return false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        try {
            return super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        // Returning false here means the gesture is not intercepted from child views.
        return false
    }

    fun setLoadFullSize(loadFullSize: Boolean) {
        this.loadFullSize = loadFullSize
    }
}
