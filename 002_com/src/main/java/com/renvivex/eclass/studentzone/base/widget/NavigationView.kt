/*
 * A vertical list of tappable navigation entries in which at most one entry is selected at a time.
 * Callers build an Item with createItem, set its text and icon, then pass it to addItem, which
 * binds the entry view from the current style fields and appends it. A gesture detector on each
 * entry turns a confirmed single tap into selectItem, and a double tap on the already selected
 * entry into the double-click callback. selectItem updates the selected state of every entry view
 * and notifies the selection listener only for the newly selected one.
 */
package com.renvivex.eclass.studentzone.base.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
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

import com.renvivex.eclass.studentzone.base.R

class NavigationView : LinearLayout {

  @JvmOverloads
  constructor(
      context: Context,
      attrs: AttributeSet? = null,
      defStyleAttr: Int = 0
  ) : super(context, attrs, defStyleAttr) {
    orientation = VERTICAL
  }

  /** All items added. */
  private val items = mutableListOf<Item>()

  /** The selected navigation index (only has one at a time). */
  private var selectedIndex = -1

  /**
   * The style fields below are read only when an entry is bound in addItem, so set them before
   * adding entries; changing them later leaves existing entries as they were.
   */
  private var itemTextColorStateList: ColorStateList = ColorStateList.valueOf(Color.WHITE)

  /**
   * Used as each entry's layout height in addItem, while itemGap becomes its bottom margin,
   * including after the last entry.
   */
  private var itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT

  private var itemGap = 0

  /**
   * A drawable resource id; the default 0 makes setBackgroundResource clear the entry background.
   */
  private var itemBackground: Int = 0

  /**
   * Applied as raw pixels (COMPLEX_UNIT_PX) in ItemView.bind, so the default is 14 px, not 14 sp.
   */
  private var itemTextSize: Float = 14.0f

  private var onItemSelectedListener: OnItemSelectedListener? = null

  fun setItemGap(gap: Int) {
    itemGap = gap
  }

  fun setItemBackground(background: Int) {
    itemBackground = background
  }

  fun setItemHeight(height: Int) {
    itemHeight = height
  }

  fun setItemTextSize(size: Float) {
    itemTextSize = size
  }

  /**
   * A null list is ignored and the previous colors are kept.
   */
  fun setItemTextColorStateList(list: ColorStateList?) {
    if (null != list) {
      itemTextColorStateList = list
    }
  }

  interface OnItemSelectedListener {
    fun onItemSelected(position: Int, item: Item)
  }

  fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
    onItemSelectedListener = listener
  }

  private var onItemDoubleClickListener: OnItemDoubleClickListener? = null

  interface OnItemDoubleClickListener {
    fun onItemDoubleClick(position: Int, item: Item)
  }

  fun setOnItemDoubleClickListener(listener: OnItemDoubleClickListener) {
    onItemDoubleClickListener = listener
  }

  /**
   * Holds the text and icon an entry shows; they reach the view only through bind, so set them
   * before addItem.
   */
  class Item(private val itemView: ItemView) {
    private val resources = itemView.resources
    private var text: String = ""
    private var icon: Drawable? = null

    fun getItemView(): ItemView = itemView

    fun getText(): String = text

    fun getIcon(): Drawable? = icon

    fun setTextResource(@StringRes resId: Int): Item {
      text = resources.getString(resId)
      return this
    }

    fun setIconResource(@DrawableRes resId: Int): Item {
      icon = ResourcesCompat.getDrawable(resources, resId, null)
      return this
    }
  }

  /**
   * bind runs before addView, so the entry is fully styled when it first appears.
   */
  fun addItem(item: Item): Unit {
    val index = items.size
    items.add(index, item)
    item.getItemView().bind(item)
    val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, itemHeight)
    layoutParams.bottomMargin = itemGap
    addView(item.getItemView(), layoutParams)
  }

  /**
   * The item is not in the list yet; until addItem is called, items.indexOf(item) is -1, so a tap
   * calls selectItem(-1), which deselects everything.
   */
  fun createItem(): Item {
    val itemView = ItemView(context)
    val item = Item(itemView)
    itemView.setOnTouchListener(object : View.OnTouchListener {

      private val gestureDetector = GestureDetector(context, DoubleClickGestureDetector(item))

      override fun onTouch(v: View?, event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event)
    })
    return item
  }

  /**
   * Resolves the entry's current index by lookup on each gesture. Because the detector also
   * handles double taps, onSingleTapConfirmed fires only when no second tap follows, so a double
   * tap on an unselected entry does not select it.
   */
  inner class DoubleClickGestureDetector(private val item: Item) : GestureDetector.SimpleOnGestureListener() {

    override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
      selectItem(items.indexOf(item))
      return true
    }

    override fun onDoubleTap(e: MotionEvent?): Boolean {
      // Only the entry that is already selected reports a double click.
      if (item.getItemView().isSelected) {
        onItemDoubleClickListener?.onItemDoubleClick(items.indexOf(item), item)
      }
      return true
    }
  }

  fun getItem(index: Int): Item {
    return items[index]
  }

  fun selectItem(index: Int) {
    // Selecting the current index again does nothing, so the listener is not told twice.
    if (index == selectedIndex) {
      return
    }
    // Example: with three entries and index 1, entries 0 and 2 are deselected, entry 1 is selected
    // and only it is reported; an out-of-range index deselects all and reports nothing.
    items.forEachIndexed { i, item ->
      val selected = i == index
      if (onItemSelectedListener != null && selected) {
        onItemSelectedListener?.onItemSelected(i, item)
      }
      // Setting selected on the RelativeLayout also passes the state to its child views, which
      // lets the text color list react to it.
      item.getItemView().isSelected = selected
    }
    selectedIndex = index
  }

  /**
   * Declared inner so that bind can read the outer style fields.
   */
  inner class ItemView : RelativeLayout {

    private val textView = TextView(context)

    private val indicator = View(context)

    private val badge = ImageView(context)

    constructor(context: Context) : super(context) {
      isClickable = true

      // The indicator has no horizontal rule, so it sits at the start edge, centered vertically.
      indicator.background = ResourcesCompat.getDrawable(resources, R.drawable.navigation_item_indicator, null)
      val indicatorLayoutParams = LayoutParams(
          resources.getDimensionPixelSize(R.dimen.navigation_indicator_width),
          resources.getDimensionPixelSize(R.dimen.navigation_indicator_height)
      )
      indicatorLayoutParams.addRule(CENTER_VERTICAL)
      addView(indicator, indicatorLayoutParams)

      val textViewLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
      textViewLayoutParams.addRule(CENTER_IN_PARENT)
      // The id lets the badge rules below align to the text view.
      textView.id = R.id.tvNavigationItem
      addView(textView, textViewLayoutParams)

      val badgeLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
      val badgeMargin = resources.getDimensionPixelSize(R.dimen.navigation_badge_margin)
      badgeLayoutParams.topMargin = badgeMargin
      badgeLayoutParams.marginEnd = badgeMargin
      badgeLayoutParams.addRule(ALIGN_TOP, R.id.tvNavigationItem)
      badgeLayoutParams.addRule(ALIGN_END, R.id.tvNavigationItem)
      addView(badge, badgeLayoutParams)
    }

    /**
     * Resets every visual part from the item and the current style, and always hides the badge, so
     * binding again clears a badge shown earlier.
     */
    fun bind(item: Item) {
      setBackgroundResource(itemBackground)
      textView.text = item.getText()
      textView.gravity = Gravity.CENTER
      textView.includeFontPadding = false
      textView.setTextColor(itemTextColorStateList)
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize)
      // The icon goes in the top slot, above the text, at its intrinsic size.
      textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, item.getIcon(), null, null)
      textView.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.navigation_item_text_drawable_padding)
      badge.setImageResource(R.drawable.ic_navigation_foreground)
      badge.visibility = View.INVISIBLE
    }

    fun setBadgeVisible(visible: Boolean) {
      badge.visibility = if (visible) {
        View.VISIBLE
      } else {
        View.INVISIBLE
      }
    }
  }
}
