/*
 * A swipeable pager of images given as URL strings, one page per string. setData copies the list
 * and installs a fresh adapter, which creates or reuses a zoomable image view for each page and
 * loads its URL into it. Page selection is forwarded to the optional listener with the page
 * position.
 */
package com.renvivex.eclass.studentzone.base.widget

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.renvivex.eclass.studentzone.common.ImageLoader

class PagerGalleryView : ViewPager {

  interface IOnPagerChangedListener {
    /**
     * Receives the position of the newly selected page, counted from 0.
     */
    fun onPagerChanged(isLast: Int)
  }

  var listener: IOnPagerChangedListener? = null
  private val data = mutableListOf<String>()
  /**
   * Null means no scale is passed to newly created image views.
   */
  private var defaultScale: Float? = null

  @JvmOverloads
  constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
    addOnPageChangeListener(object : OnPageChangeListener {
      override fun onPageScrollStateChanged(state: Int) {}

      override fun onPageScrolled(
          position: Int,
          positionOffset: Float,
          positionOffsetPixels: Int
      ) {}

      override fun onPageSelected(position: Int) {
        listener?.onPagerChanged(position)
      }
    })
  }

  fun setData(list: List<String>) {
    data.clear()
    data.addAll(list)
    // A new adapter each time makes the pager drop its old pages and rebuild from the copied list.
    adapter = GalleryAdapter()
  }

  /**
   * Only affects image views created after this call; recycled views keep the scale they were
   * built with.
   */
  fun setDefaultScale(scale: Float) {
    defaultScale = scale
  }

  override fun onTouchEvent(ev: MotionEvent): Boolean {
    // Ignore IllegalArgumentException thrown by ViewPager touch handling
    return try {
      super.onTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
      e.printStackTrace()
      // Returning false reports the event as not handled.
      false
    }
  }

  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    // Ignore IllegalArgumentException thrown by ViewPager touch handling
    return try {
      super.onInterceptTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
      e.printStackTrace()
      false
    }
  }

  private inner class GalleryAdapter : PagerAdapter() {

    /**
     * Views removed from the pager, reused first in, first out; activeViews maps each shown
     * position to its view so destroyItem can find it.
     */
    private val recycledViews = mutableListOf<ZoomImageView>()
    private val activeViews = mutableMapOf<Int, ZoomImageView>()

    /**
     * instantiateItem returns the view itself as the page key, so an equality check is enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun getCount(): Int = data.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
      val imageView: ZoomImageView = if (recycledViews.isEmpty()) {
        ZoomImageView(context).also {
          defaultScale?.let { scale -> it.setDefaultScale(scale) }
        }
      } else {
        recycledViews.removeAt(0)
      }
      ImageLoader.displayUrlSafe(data[position], imageView)
      activeViews[position] = imageView
      container.addView(imageView)
      return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
      container.removeView(activeViews[position])
      recycledViews.add(activeViews.remove(position)!!)
    }
  }

}
