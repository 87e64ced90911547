/*
 * Shows a list of image URLs as pages that can be swiped and zoomed. setData copies the list and
 * installs a new adapter. The adapter builds a ZoomImageView for each visible position, loads the
 * image through ImageLoader, and keeps the views removed by destroyItem in a pool for reuse. A
 * listener registered in init forwards each selected page index to listener. Both touch handlers
 * catch IllegalArgumentException from the base ViewPager and report the event as unhandled.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.renvivex.eclass.studentzone.common.ImageLoader

/**
 * view pager gallery的实现
 */
class PagerGalleryView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : ViewPager(context, attributeSet) {
    private var defaultScale: Float? = null
    private val dataList = mutableListOf<String>()
    var listener: IOnPagerChangedListener? = null

    init {
        addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) = Unit

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

            override fun onPageSelected(position: Int) {
                listener?.onPageChanged(position)
            }

        })
    }

    fun setData(list: List<String>) {
        dataList.clear()
        dataList.addAll(list)
        // A new adapter starts with an empty pool, so views pooled under the previous data are not
        // reused.
        adapter = GalleryAdapter()
    }

    fun setDefaultScale(scale: Float) {
        this.defaultScale = scale
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onTouchEvent(ev)
        } catch (ie: IllegalArgumentException) {
            ie.printStackTrace()
            false
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (ie: IllegalArgumentException) {
            ie.printStackTrace()
            false
        }
    }

    private inner class GalleryAdapter : PagerAdapter() {
        /**
         * Views released by destroyItem wait here, and instantiateItem takes them oldest first
         * before building new ones.
         */
        private val viewList = mutableListOf<ZoomImageView>()
        /**
         * Maps each live position to its view, so destroyItem can find the view to remove and
         * return to the pool.
         */
        private val viewMap = mutableMapOf<Int, ZoomImageView>()
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            return dataList.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // defaultScale is applied only when a view is first built, so calling setDefaultScale
            // later leaves views already in the pool unchanged.
            val targetView = if (viewList.isEmpty()) {
                ZoomImageView(context).apply {
                    defaultScale?.let {
                        setDefaultScale(it)
                    }
                }
            } else {
                viewList.removeAt(0)
            }
            ImageLoader.displayOnlineImg(dataList[position], targetView)
            // A reused view gets a new URL loaded here, replacing the image it showed at its
            // earlier position.
            viewMap[position] = targetView
            container.addView(targetView)
            return targetView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(viewMap[position])
            viewList.add(viewMap.remove(position)!!)
        }
    }

    interface IOnPagerChangedListener{
        fun onPageChanged(page: Int)
    }

}
