/*
 * A guide popup that shows a fixed-size background image with two transparent tap areas, top-end
 * and bottom-end, and closes only through those areas. While shown it dims the host activity to
 * half alpha. It closes by calling the base dismiss directly and restoring alpha, because its own
 * dismiss override does nothing. showAsCenter must be given an Activity context, since
 * setBackgroundAlpha casts it.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils

class FavoriteGuidePopupWindow(
        val context: Context,
        private val maxLines: Int = 2,
        bgDrawable: Int = R.drawable.ic_popover_left
): PopupWindow(context) {

    /**
     * Pixel sizes are converted from dp once at construction, and both initView and the
     * showAsCenter offsets use them.
     */
    private val moreOperationButtonWidth: Int
    private val moreOperationButtonMarginRight: Int
    private val gotItTextViewWidth: Int
    private val gotItTextViewHeight: Int

    private val windowManager: WindowManager

    init {
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        moreOperationButtonWidth = DensityUtils.dp2px(context, 53.33f)
        moreOperationButtonMarginRight = DensityUtils.dp2px(context, 3.33f)
        gotItTextViewWidth = DensityUtils.dp2px(context, 75f)
        gotItTextViewHeight = DensityUtils.dp2px(context, 32f)

        isFocusable = true
        setBackgroundDrawable(ColorDrawable(0x0000))
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT

        val contentLayout = FrameLayout(context)
        contentLayout.setPadding(0, 0, 0, 0)
        initView(contentLayout)

        contentView = contentLayout
    }

    /**
     * The background sets the popup's size, and the two TextViews are invisible click targets
     * placed at the container corners by FrameLayout gravity.
     */
    private fun initView(container: ViewGroup) {
        val backgroundView = ImageView(context).also {
            it.setBackgroundResource(R.drawable.favorite_guide_bg)
            // Inside this also block, the unqualified height and width are the PopupWindow's own
            // properties. They replace the WRAP_CONTENT set in init with a fixed 269 x 211.33 dp.
            height = DensityUtils.dp2px(it.context, 211.33f)
            width = DensityUtils.dp2px(it.context, 269f)
        }
        container.addView(backgroundView)


        TextView(context).also {
            // The square is the button width plus its right margin on each side, so it covers the
            // top-end corner.
            val layoutParams = FrameLayout.LayoutParams(moreOperationButtonWidth + moreOperationButtonMarginRight
                    , moreOperationButtonWidth + moreOperationButtonMarginRight
                    , Gravity.TOP or Gravity.END)
            it.layoutParams = layoutParams
            it.setOnClickListener {
                // This is the base dismiss, called because the overridden dismiss below is empty.
                // Alpha goes back to 1.0 to undo the dimming done in showAsCenter.
                super.dismiss()
                setBackgroundAlpha(1.0f, it.context)
            }
        }.also {
            container.addView(it)
        }


        TextView(context).also {
            val layoutParams = FrameLayout.LayoutParams(gotItTextViewWidth
                    , gotItTextViewHeight
                    , Gravity.BOTTOM or Gravity.END)
            it.layoutParams = layoutParams
            it.setOnClickListener {
                super.dismiss()
                setBackgroundAlpha(1.0f, it.context)
            }
        }.also {
            container.addView(it)
        }
    }

    /**
     * Left empty, so callers of dismiss() cannot close the popup; only the two tap areas in
     * initView can.
     */
    override fun dismiss() {

    }

    fun showAsCenter(anchor: View?, gravity: Int): FavoriteGuidePopupWindow {

        // The x offset is (buttonWidth - anchorWidth) / 2 + margin, and y is -(buttonWidth +
        // anchorHeight) / 2. Example: with button 160 px, margin 10, and a 40 x 40 anchor, x = 60
        // + 10 = 70 and y = -100, which lifts the popup up over the anchor. A null anchor counts
        // as size 0.
        showAsDropDown(anchor, (moreOperationButtonWidth - (anchor?.width ?: 0))  / 2 + moreOperationButtonMarginRight,
                (moreOperationButtonWidth + (anchor?.height ?: 0))  / -2, gravity)
        val contentView = contentView
        var view: View
        // From M on, the content view sits inside one more wrapper, so the window's root view is
        // two parents up rather than one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view = contentView.parent.parent as View
        } else {
            view = contentView.parent as View
        }
        val params = view.layoutParams as android.view.WindowManager.LayoutParams
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.dimAmount = 0.05f
        windowManager.updateViewLayout(view, params)
        setBackgroundAlpha(0.5f, context)
        return this
    }

    /**
     * mContext must be an Activity; any other Context makes the cast throw.
     */
    internal fun setBackgroundAlpha(bgAlpha: Float, mContext: Context?) {
        val lp = (mContext as Activity).window.attributes
        lp.alpha = bgAlpha
        mContext.window.attributes = lp
    }
}
