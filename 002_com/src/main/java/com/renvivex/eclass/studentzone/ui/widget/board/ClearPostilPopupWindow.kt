/*
 * Shows a slide-to-confirm popup: the user drags a button along its parent track while a "passed"
 * view stretches from the track start to the button's right edge. On release, a button that ends
 * within DEL pixels of the track's right end notifies mToggleListener and dismisses the popup;
 * otherwise it snaps back to the left. initContentView must run before any touch, because it looks
 * up both child views and attaches this popup as the button's touch listener.
 */
package com.renvivex.eclass.studentzone.ui.widget.board

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils

class ClearPostilPopupWindow(context: Context) : BasePopupWindow(context), View.OnTouchListener {
    private var mRootView: View? = null
    private var mClearPostilButton: View? = null
    private var mSlidePassView: View? = null

    private var mLastX: Float = 0.toFloat()
    /**
     * Tolerance in pixels for a completed slide. With a 300 px track and a 100 px button at x=188,
     * the right edge is 288, 12 px short, so the button snaps back; at x=191 the slide completes.
     */
    private val DEL = 10

    /**
     * Called with the root view only after a completed slide, just before dismiss().
     */
    var mToggleListener: IOnToggleListener? = null

    override fun getWindowViewWidth(context: Context): Int {
        return DensityUtils.dip2px(context, 130.67f)
    }

    override fun getWindowViewHeight(context: Context): Int {
        return DensityUtils.dip2px(context, 53.33f)
    }


    override fun initContentView(context: Context): View {
        mRootView = View.inflate(context, R.layout.clear_postil_view, null)
        // Uses the same dp sizes as getWindowViewWidth and getWindowViewHeight so the content
        // fills the window.
        val lp: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(DensityUtils.dip2px(context, 130.67f),
                DensityUtils.dip2px(context, 53.33f))
        mRootView?.setLayoutParams(lp)
        mClearPostilButton = mRootView?.findViewById(R.id.ic_clear_postil)
        mClearPostilButton?.setOnTouchListener(this)
        mSlidePassView = mRootView?.findViewById(R.id.slide_passed)
        return mRootView!!
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        val action: Int? = event?.action
        if (action != null) {
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    // Every MOVE delta is measured from this down position; mLastX is not updated
                    // while moving.
                    mLastX = event!!.x
                    mSlidePassView?.visibility = View.VISIBLE
                    mClearPostilButton?.setBackgroundResource(R.drawable.ic_clear_click)
                }
                MotionEvent.ACTION_UP -> {
                    mSlidePassView?.visibility = View.INVISIBLE
                    mClearPostilButton?.setBackgroundResource(R.drawable.ic_clear_normal)
                    // Right edge of the button within its parent track, compared against the track
                    // width below.
                    val passLen: Float = mClearPostilButton?.x!! + mClearPostilButton?.width!!
                    val parentLen: Int = (mClearPostilButton?.parent as View).width
                    // Button slid to the right end of its track: toggle and close
                    if (Math.abs(passLen - parentLen) <= DEL) {
                        mToggleListener?.onToggle(mRootView!!)
                        dismiss()
                    } else {
                        // Returns the button to the track start and shrinks the passed view to
                        // cover just the button.
                        mClearPostilButton?.x = 0f
                        updateSlideViewWidth(mClearPostilButton?.width!!)
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    // Example: a 100 px wide button clamped to destX 50 makes the passed view 150
                    // px wide.
                    val delX: Int = (event!!.x - mLastX).toInt()
                    val destX: Int = getDestX(delX)
                    mClearPostilButton?.x = destX.toFloat()
                    updateSlideViewWidth(destX + mClearPostilButton?.width!!)
                }
            }
        }
        // Consuming every event keeps the MOVE and UP events coming to the button after DOWN.
        return true
    }

    // Clamps the button position to the bounds of its parent
    private fun getDestX(delX: Int): Int {
        // Example: with a 300 px track, a 100 px button at x 180 and delX 40, destX is 220, which
        // is clamped to 200.
        var destX: Int = mClearPostilButton!!.x.toInt() + delX
        if (destX < 0) {
            destX = 0
        } else if (destX + mClearPostilButton!!.width > (mClearPostilButton!!.parent as View).width) {
            destX = (mClearPostilButton?.parent as View).width - mClearPostilButton!!.width
        }
        return destX
    }

    private fun updateSlideViewWidth(width: Int) {
        val params: ViewGroup.LayoutParams? = mSlidePassView?.layoutParams
        params?.width = width
        // The params are reassigned so the new width takes effect in the layout.
        mSlidePassView?.layoutParams = params
    }

    interface IOnToggleListener {
        fun onToggle(view: View)
    }
}
