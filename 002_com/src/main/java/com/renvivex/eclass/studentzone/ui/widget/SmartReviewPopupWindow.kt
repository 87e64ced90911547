/*
 * Shows a small tip bubble to the left of an anchor view, centred on it vertically. The bubble
 * fades the window behind it slightly and dismisses itself after three seconds. The init block
 * builds the text content and measures it so its size is known before showing.
 * showAsCenterDropLeft turns those sizes into drop-down offsets. Its three-argument super call is
 * forwarded by PopupWindow to the four-argument overload overridden here, which adds the dim.
 * dismissJob is shared between the show path and dismiss.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.getColorCompat
import com.renvivex.eclass.studentzone.common.getDrawableCompat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 智能回顾弹窗
 *
 */
class SmartReviewPopupWindow(
        val context: Context
) : PopupWindow(context) {
    /**
     * Used after showing to re-apply the altered window parameters.
     */
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * This is the horizontal gap kept between the bubble's right edge and the anchor's left edge.
     */
    private val padding =
            context.resources.getDimensionPixelSize(R.dimen.smart_review_popup_window_show_padding)

    companion object {
        private const val DISMISS_JOB_DELAY = 3000L
    }

    /**
     * This is kept so dismiss can cancel a pending auto-dismiss.
     */
    private var dismissJob: Job? = null

    init {
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        val textView = TextView(context)
        textView.text = context.getString(R.string.smart_review_tips)
        textView.setTextColor(context.resources.getColorCompat(R.color.textPrimary))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_minor))
        textView.background = context.resources.getDrawableCompat(R.drawable.bg_popup_window_right)
        val paddingH =
                context.resources.getDimensionPixelSize(R.dimen.smart_review_popup_window_padding_h)
        val paddingV =
                context.resources.getDimensionPixelSize(R.dimen.smart_review_popup_window_padding_v)
        textView.setPadding(paddingH, paddingV, paddingH, paddingV)
        contentView = textView

        // UNSPECIFIED specs let the text take its natural size. Without this, measuredWidth and
        // measuredHeight would be 0 and the offsets in showAsCenterDropLeft would be wrong.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

        // The content stays hidden until 800 ms after showing, when the post below reveals it.
        contentView.visibility = View.INVISIBLE
    }

    fun showAsCenterDropLeft(anchor: View?) {
        // 如果anchor View没有被layout，需要手动measure，因为要算比较精确的位置
        if (anchor != null) {
            // A measured width of 0 is taken to mean the anchor was never measured.
            if (anchor.measuredWidth == 0) {
                anchor.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            }
        }
        // A drop-down starts at the anchor's left edge. With a content width of 200 and padding of
        // 10, the offset is -210, so the bubble ends 10 px left of the anchor.
        val offsetX = - contentView.measuredWidth - padding
        // The bubble is moved up from the anchor's bottom by half of both heights. With content 60
        // and anchor 40 the offset is -50. The bubble's top is then 10 above the anchor's top, and
        // both centres line up. A null anchor adds 0.
        val offsetY = (contentView.measuredHeight + (anchor?.measuredHeight ?: 0)) / - 2
        super.showAsDropDown(anchor, offsetX, offsetY)
        contentView.postDelayed({
            contentView.visibility = View.VISIBLE
        }, 800)
        // The job runs on Main because dismiss touches the window.
        dismissJob = GlobalScope.launch (Dispatchers.Main) {
            delay(DISMISS_JOB_DELAY)
            dismiss()
        }
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        val parent = contentView.parent
        // The code takes the window root to be the grandparent of the content on M and later, and
        // the direct parent before M.
        val view = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            parent.parent as View
        } else {
            parent as View
        }

        val params = view.layoutParams as WindowManager.LayoutParams

        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.dimAmount = 0.05f
        // Changing the params object alone does not affect a window already shown, so it is pushed
        // to the WindowManager.
        windowManager.updateViewLayout(view, params)
    }

    override fun dismiss() {
        super.dismiss()
        // When the delayed job itself calls dismiss, this cancels that same finishing job, which
        // is harmless.
        dismissJob?.cancel()
    }
}
