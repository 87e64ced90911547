/*
 * Lets the user clear annotations by dragging a clear icon across the popup. createView inflates
 * the layout and routes the icon's touches to onTouch. onTouch moves the icon by the finger's
 * offset through clampIconX and stretches slidePassedView to the icon's right edge through
 * setSlideWidth. Releasing with the icon at the far right calls mToggleListener and dismisses the
 * popup; any other release sends the icon back to the left.
 */
package com.renvivex.eclass.client.view.board

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout

import com.renvivex.commons.utils.DensityUtils
import com.renvivex.eclass.client.R

// 清除批注弹窗
class ClearPostilPopupWindow(context: Context) : BasePopupWindow(context), View.OnTouchListener {

  interface IOnToggleListener {
    fun onToggle(view: View)
  }

  var mToggleListener: IOnToggleListener? = null
  private var postilView: View? = null
  private var clearIcon: View? = null
  private var touchDownX = 0f
  private var slidePassedView: View? = null
  /**
   * Pixel tolerance for counting a release as a completed slide.
   */
  private val snapThreshold: Int = 10

  override fun getPopupWidth(context: Context): Int {
    return DensityUtils.dip2px(context, 130.67f)
  }

  override fun getPopupHeight(context: Context): Int {
    return DensityUtils.dip2px(context, 53.33f)
  }

  override fun createView(context: Context): View {
    postilView = View.inflate(context, R.layout.client_clear_postil_view, null)
    postilView?.layoutParams = RelativeLayout.LayoutParams(
      DensityUtils.dip2px(context, 130.67f),
      DensityUtils.dip2px(context, 53.33f)
    )
    clearIcon = postilView?.findViewById(R.id.ic_clear_postil)
    clearIcon?.setOnTouchListener(this)
    slidePassedView = postilView?.findViewById(R.id.slide_passed)
    return postilView!!
  }

  override fun onTouch(view: View?, event: MotionEvent?): Boolean {
    when (event?.action) {
      MotionEvent.ACTION_DOWN -> {
        // event.x is relative to the icon, which moves with the finger, so each later MOVE delta
        // from this point is the extra shift the icon still needs.
        touchDownX = event.x
        slidePassedView?.visibility = View.VISIBLE
        clearIcon?.setBackgroundResource(R.drawable.ic_clear_click)
      }
      MotionEvent.ACTION_MOVE -> {
        val translateX = clampIconX((event.x - touchDownX).toInt())
        clearIcon?.x = translateX.toFloat()
        // Keeps the highlighted track ending at the icon's right edge.
        setSlideWidth(translateX + clearIcon!!.width)
      }
      MotionEvent.ACTION_UP -> {
        slidePassedView?.visibility = View.INVISIBLE
        clearIcon?.setBackgroundResource(R.drawable.ic_clear_normal)
        // For example, with parent 300, icon 80 and x 212, the gap |292 - 300| = 8 is within the
        // threshold, so the clear fires.
        if (Math.abs(clearIcon!!.x + clearIcon!!.width - (clearIcon!!.parent as View).width) <= snapThreshold) {
          mToggleListener?.onToggle(postilView!!)
          this.dismiss()
        } else {
          // A release short of the end puts the icon back at the start and shrinks the track to
          // the icon's own width.
          clearIcon?.x = 0f
          setSlideWidth(clearIcon!!.width)
        }
      }
    }
    return true
  }

  private fun clampIconX(translateX: Int): Int {
    // With parent 300 and icon 80 the result stays in 0..220; x 200 plus a shift of 50 gives 250,
    // which is clamped to 220.
    var clamp = clearIcon!!.x.toInt() + translateX
    clamp = when {
      clamp < 0 -> 0
      clamp + clearIcon!!.width > (clearIcon!!.parent as View).width -> {
        (clearIcon?.parent as View).width - clearIcon!!.width
      }
      else -> clamp
    }
    return clamp
  }

  private fun setSlideWidth(width: Int) {
    val p = slidePassedView?.layoutParams
    p?.width = width
    slidePassedView?.layoutParams = p
  }
}
