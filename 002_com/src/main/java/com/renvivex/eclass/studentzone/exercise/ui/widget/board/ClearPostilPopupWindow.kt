/*
 * Shows a slide-to-confirm popup: the user drags the clear icon across a track, and releasing it
 * at the far right fires the toggle listener and closes the window. createView inflates the layout
 * at a fixed dp size and attaches the touch listener to the icon. It also stores the views that
 * onTouch, clampX and setSlideWidth use through non-null assertions, so it must run before any
 * touch arrives. While dragging, the icon's x position and the width of the passed-track view are
 * kept in step. A release short of the end snaps both back to the start.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.board

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.exercise.R
import kotlin.math.abs

class ClearPostilPopupWindow(context: Context): BasePopupWindow(context),
    View.OnTouchListener {

    private var rootView: View? = null
    private var clearIcon: View? = null
    private var slidePassed: View? = null

    // Max distance from the track's right end at which a release counts as a full slide
    private val threshold = 10

    /**
     * Set on ACTION_DOWN in the icon's own coordinates; because the icon moves under the finger,
     * each move's delta from this value is the step since the last move.
     */
    private var touchStartX = 0f

    var mToggleListener: IOnToggleListener? = null

    override fun createView(context: Context): View {
        rootView = View.inflate(context, R.layout.clear_postil_view, null)
        val params = RelativeLayout.LayoutParams(DensityUtils.dp2px(context, WindowSize.WIDTH),
            DensityUtils.dp2px(context, WindowSize.HEIGHT)
        )
        rootView?.layoutParams = params

        clearIcon = rootView?.findViewById(R.id.ic_clear_postil)
        clearIcon?.setOnTouchListener(this)
        slidePassed = rootView?.findViewById(R.id.slide_passed)

        return rootView!!
    }

    override fun getPopupWidth(context: Context): Int {
        return DensityUtils.dp2px(context, WindowSize.WIDTH)
    }

    override fun getPopupHeight(context: Context): Int {
        return DensityUtils.dp2px(context, WindowSize.HEIGHT)
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = event.x
                slidePassed?.visibility = View.VISIBLE
                clearIcon?.setBackgroundResource(R.drawable.ic_clear_click)
            }
            MotionEvent.ACTION_MOVE -> {
                // The delta is added to the icon's current x inside clampX, not to a fixed origin.
                val offset = clampX((event.x - touchStartX).toInt())
                clearIcon?.x = offset.toFloat()
                // Stretching the track to the icon's left edge plus its width keeps the filled
                // part ending at the icon's right edge.
                setSlideWidth(offset + clearIcon!!.width)
            }
            MotionEvent.ACTION_UP -> {
                slidePassed?.visibility = View.INVISIBLE
                clearIcon?.setBackgroundResource(R.drawable.ic_clear_normal)
                val rightX = clearIcon?.x?.plus(clearIcon!!.width)!!
                val userView = clearIcon!!.parent as View
                // Example: parent 300 px wide, icon 60 px at x 235 gives a right edge of 295; |295
                // - 300| = 5 ≤ 10, so the toggle fires.
                if (abs(rightX - userView.width) <= threshold) {
                    mToggleListener?.onToggle(rootView!!)
                    dismiss()
                } else {
                    clearIcon?.x = 0f
                    setSlideWidth(clearIcon!!.width)
                }
            }
        }

        // Returning true consumes every event, so the icon keeps receiving the later move and up
        // events of the gesture.
        return true
    }

    /**
     * Keeps the icon inside its parent; example: x 250 plus offset 20 with width 60 in a 300 px
     * parent would end at 330, so it is clamped to 240.
     */
    private fun clampX(offset: Int): Int {
        var adjust = clearIcon!!.x.toInt() + offset
        if (adjust < 0) {
            adjust = 0
        } else if (adjust + clearIcon!!.width > (clearIcon!!.parent as View).width) {
            adjust = (clearIcon?.parent as View).width - clearIcon!!.width
        }
        return adjust
    }

    private fun setSlideWidth(width: Int) {
        val params = slidePassed?.layoutParams
        params?.width = width
        slidePassed?.layoutParams = params
    }

    /**
     * Sizes are in dp and are converted with dp2px both for the layout params and for the popup's
     * reported size.
     */
    private object WindowSize {
        const val WIDTH = 130.67f
        const val HEIGHT = 53.33f
    }

    interface IOnToggleListener {
        fun onToggle(view: View)
    }
}
