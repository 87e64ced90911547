/*
 * Builds a vertical column of tab-like items, each with text, an icon above it, an indicator and a
 * hidden badge. A single tap selects an item, and a double tap reports only on the item already
 * selected. Callers get an Item from newItem(), fill it through setText and setIcon, then pass it
 * to addItem. addItem applies the current style fields at that moment, so style setters affect
 * only items added later. Selection lives in selectedPosition and in each ItemView's selected
 * state, which a ColorStateList text colour can follow.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.R

class NavigationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private var itemGap: Int = 0
    private var itemBackgroundResId: Int = 0
    private var itemHeight: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    /**
     * refreshUI applies this with COMPLEX_UNIT_PX, so setItemTextSize expects pixels, not sp.
     */
    private var itemTextSizeInPX: Float = 14f //默认字号为14px
    private var itemTextColor: ColorStateList = ColorStateList.valueOf(Color.WHITE)

    /**
     * -1 means nothing is selected, so the first select() of any valid position always runs.
     */
    private var selectedPosition: Int = -1

    private val items = arrayListOf<Item>()

    private var itemSelectedListener: OnItemSelectedListener? = null
    private var itemDoubleClickListener: OnItemDoubleClickListener? = null

    init {
        orientation = VERTICAL
    }

    /**********************************  Initialization  **********************************/

    class Item(

            val itemView: ItemView
    ) {
        var text = ""
        var icon: Drawable? = null

        /**
         * Kept so setText and setIcon can resolve resource ids; both return this so calls can be
         * chained.
         */
        private val mResources = itemView.resources

        fun setText(resId: Int): Item {
            this.text = mResources.getString(resId)
            return this
        }

        fun setIcon(resId: Int): Item {
            this.icon = ResourcesCompat.getDrawable(mResources, resId, null)
            return this
        }
    }

    /**
     * Inner so refreshUI can read the enclosing view's style fields and select() can reach the
     * shared item list.
     */
    inner class ItemView (context: Context) : RelativeLayout(context) {
        private val textView: TextView = TextView(context)
        private val indicatorView = View(context)
        private val badgeView = ImageView(context)

        init {
            // Being clickable makes the view's own touch handling consume ACTION_DOWN. Without it
            // the touch listener, whose detector returns false for a plain down, would miss the
            // rest of each gesture.
            isClickable = true

            indicatorView.background =
                    ResourcesCompat.getDrawable(resources, R.drawable.navigation_item_indicator, null)

            val indicatorLp = LayoutParams (
                    resources.getDimensionPixelSize(R.dimen.navigation_indicator_width),
                    resources.getDimensionPixelSize(R.dimen.navigation_indicator_height)
            )
            indicatorLp.addRule(CENTER_VERTICAL)
            addView(indicatorView, indicatorLp)

            val textLp = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            )
            textLp.addRule(CENTER_IN_PARENT)
            // The badge's ALIGN_TOP and ALIGN_END rules refer to this id; RelativeLayout resolves
            // them among this ItemView's own children.
            textView.id = R.id.tvNavigationItem
            addView(textView, textLp)

            val badgeLp = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            )
            badgeLp.topMargin = resources.getDimensionPixelSize(R.dimen.navigation_badge_margin)
            // Uses the same inset from the end as from the top, so the badge sits in the text's
            // top-end corner.
            badgeLp.marginEnd = badgeLp.topMargin
            badgeLp.addRule(ALIGN_TOP, R.id.tvNavigationItem)
            badgeLp.addRule(ALIGN_END, R.id.tvNavigationItem)
            addView(badgeView, badgeLp)
        }

        fun refreshUI(item: Item){
            setBackgroundResource(itemBackgroundResId)

            textView.text = item.text
            textView.gravity = Gravity.CENTER
            textView.setIncludeFontPadding(false)
            textView.setTextColor(itemTextColor)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSizeInPX)
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, item.icon, null, null)
            textView.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.navigation_item_text_drawable_padding)

            with(badgeView) {
                setImageResource(R.drawable.ic_notification_foreground)
                // Every refresh resets the badge to hidden. INVISIBLE rather than GONE keeps the
                // badge's space, so showBadge never shifts the layout.
                visibility = View.INVISIBLE
            }
        }

        fun showBadge(visible: Boolean) {
            badgeView.visibility = if(visible) View.VISIBLE else View.INVISIBLE
        }
    }

    /**********************************  Item Events - EventListener  **********************************/

    inner class DoubleClickGestureDetector(val item: Item) : GestureDetector.SimpleOnGestureListener() {
        /**
         * Fires only once the double-tap timeout has passed, so a double tap does not also select
         * the item.
         */
        override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
            select(items.indexOf(item))
            return true
        }

        override fun onDoubleTap(e: MotionEvent?): Boolean {
            // A double tap on an unselected item does nothing at all, because its single tap is
            // never confirmed.
            if (item.itemView.isSelected) {
                itemDoubleClickListener?.onItemDoubleClick(items.indexOf(item), item)
            }
            return true
        }
    }

    /**********************************  Exposed Methods  *******************************/

    fun addItem(item: Item) {
        val countItems = items.size
        // Inserting at index size appends, so the item's index matches its position among the
        // child views.
        items.add(countItems, item)
        item.itemView.also {
            it.refreshUI(item)
            val lp = LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    itemHeight
            )
            // The gap is a bottom margin, so the last item also has the gap below it.
            lp.bottomMargin = itemGap
            addView(it, lp)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun newItem(): Item {
        val itemView = ItemView(context)
        val newItem = Item(itemView)
        itemView.setOnTouchListener(object : View.OnTouchListener {
            // Each item gets its own detector bound to that Item, so taps resolve to it whatever
            // its index is.
            private val gestureDetector = GestureDetector(context, DoubleClickGestureDetector(newItem))

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return gestureDetector.onTouchEvent(event)
            }
        })
        return newItem
    }

    fun getItem(position: Int): Item? {
        // Throws IndexOutOfBoundsException for an index out of range and never returns null.
        return items[position]
    }

    fun select(position: Int) {

        // Selecting the current position again does not call the listener.
        if (position == selectedPosition) {
            return
        }

        for ((index, item) in items.withIndex()) {
            val selected = index == position
            // Only the newly chosen index reaches the listener. Example: with three items,
            // select(1) reports (1, item1), then marks views 0 and 2 unselected and view 1
            // selected.
            if (itemSelectedListener != null && selected) {
                itemSelectedListener!!.onItemSelected(index, item)
            }
            item.itemView.isSelected = selected
        }
        // A position with no item clears the selection on every view but is still stored.
        selectedPosition = position
    }

    fun setItemGap(itemGap: Int) {
        this.itemGap = itemGap
    }

    fun setItemBackground(resId: Int) {
        itemBackgroundResId = resId
    }

    fun setItemHeight(itemHeight: Int) {
        this.itemHeight = itemHeight
    }

    fun setItemTextSize(itemTextSizeInPX: Float) {
        this.itemTextSizeInPX = itemTextSizeInPX
    }

    fun setItemTextColorStateList(colorStateList: ColorStateList?) {
        // A null argument keeps the current colour.
        this.itemTextColor = colorStateList ?: itemTextColor
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.itemSelectedListener = listener
    }

    fun setOnItemDoubleClickListener(listener: OnItemDoubleClickListener) {
        this.itemDoubleClickListener = listener
    }

    /**********************************  Listeners & interfaces **********************************/

    interface OnItemSelectedListener {
        fun onItemSelected(position: Int, item: Item)
    }

    interface OnItemDoubleClickListener {
        fun onItemDoubleClick(position: Int, item: Item)
    }

}
