/*
 * A full-size overlay layout that lets the user pick a pen colour from a two-column grid and one
 * of three stroke widths, and reports each choice through IOnColorSelectedListener. The
 * constructor inflates the panel, builds six ColorItem entries and attaches the grid adapter and
 * the width buttons. It then waits for the first global layout to click the small-width button, so
 * the width indicator can be placed using real button coordinates. Choosing a colour rewrites
 * every item's isSelected flag and rebinds the grid; binding the selected item swaps the width
 * buttons' drawables and recolours the indicator. A click that reaches the overlay itself calls
 * hide().
 */
package com.renvivex.eclass.client.popupwindow

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.RelativeLayout

import com.renvivex.eclass.client.R
import com.renvivex.eclass.client.model.ColorItem
import com.renvivex.eclass.client.view.postil.PostilCheckView
import com.renvivex.eclass.client.view.postil.PostilColorItemView
import com.renvivex.eclass.client.view.postil.PostilWidthView

class PenColorSelectorWindow(private val mContext: Context) : RelativeLayout(mContext), View.OnClickListener {
    companion object

    private lateinit var mRootView: View
    private lateinit var mColorGridView: PostilColorRecyclerView

    private var onColorSelectedListener: IOnColorSelectedListener? = null

    private lateinit var smallWidthImgBtn: ImageButton
    private lateinit var mediumWidthImgBtn: ImageButton
    private lateinit var bigWidthImgBtn: ImageButton
    private lateinit var strokeWidthView: PostilWidthView

    private var colorItems = arrayListOf<ColorItem>()

    /**
     * Stroke widths in small, medium, big order. Each value is stored as the matching button's tag
     * and read back in its click handler, so this list must keep at least three entries.
     */
    private val strokeWidths = arrayListOf(
            4, 8, 16
    )

    /**
     * The last chosen width divided by 1.5: 4 gives about 2.67 and 16 gives about 10.67. This
     * value is passed to onAlphaChanged and onColorChanged.
     */
    private var strokeScale = strokeWidths[0] / 1.5f

    init {
        initView(mContext)
        setOnClickListener(this)
    }

    private fun initView(context: Context) {
        mRootView = View.inflate(context, R.layout.color_selector_view, null)
        smallWidthImgBtn = mRootView.findViewById(R.id.img_btn_width_small)
        smallWidthImgBtn.tag = strokeWidths[0]

        mediumWidthImgBtn = mRootView.findViewById(R.id.img_btn_width_medium)
        mediumWidthImgBtn.tag = strokeWidths[1]

        bigWidthImgBtn = mRootView.findViewById(R.id.img_btn_width_big)
        bigWidthImgBtn.tag = strokeWidths[2]
        strokeWidthView = mRootView.findViewById(R.id.postilWidthView)

        // The panel gets a fixed size from dimension resources while this overlay holds it.
        val params = LayoutParams(resources.getDimensionPixelSize(R.dimen.color_selector_postil_width), resources.getDimensionPixelSize(R.dimen.color_selector_postil_height))

        // Items must be built before the adapter is created below, because loadColorItems replaces
        // the colorItems list that the adapter receives.
        loadColorItems()
        // set window layout
        mRootView.layoutParams = params
        addView(mRootView)

        // set Color List
        mColorGridView = mRootView.findViewById(R.id.color_gv)
        mColorGridView.layoutManager = GridLayoutManager(this.context, 2)
        // Adds left spacing only to the first column, and top spacing to every item, with a
        // different dimension for the first row. For example, with span 2, position 3 is column 1,
        // row 1, so it gets only color_selector_row_margin on top.
        mColorGridView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
                val gridLayoutManager = parent.layoutManager as GridLayoutManager
                val spanCount = gridLayoutManager.spanCount
                val position = gridLayoutManager.getPosition(view)
                val column = position % spanCount
                val row = position / spanCount

                if (column == 0) {
                    // 第一列
                    outRect.left = context.resources.getDimension(R.dimen.color_selector_top).toInt()
                }

                if (row == 0) {
                    // 第一行
                    outRect.top = context.resources.getDimension(R.dimen.color_selector_top).toInt()
                } else {
                    outRect.top = context.resources.getDimension(R.dimen.color_selector_row_margin).toInt()
                }
            }
        })

        // bind grid data
        val adapter = PostilColorAdapter(colorItems)
        mColorGridView.adapter = adapter

        bindWidthButtons()
        // The indicator stays hidden until it has been moved over a button, so it never shows at
        // its default position.
        strokeWidthView.visibility = View.INVISIBLE
        // Button left and top are zero before layout, so the initial small-width selection runs on
        // the first global layout. The listener then removes itself so that later layouts do not
        // reset the chosen width.
        smallWidthImgBtn.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                smallWidthImgBtn.performClick()
                strokeWidthView.visibility = View.VISIBLE
                smallWidthImgBtn.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    private fun bindWidthButtons() {
        arrayListOf(smallWidthImgBtn, mediumWidthImgBtn, bigWidthImgBtn).forEach {
            it.setOnClickListener(object : OnClickListener {
                override fun onClick(view: View) {
                    // view.left and view.top are relative to the button's parent, so these margins
                    // move the indicator over the button when both views sit in the same parent.
                    val left = view.left
                    val top = view.top
                    val params = strokeWidthView.layoutParams as ViewGroup.MarginLayoutParams
                    params.topMargin = top
                    params.leftMargin = left
                    strokeWidthView.layoutParams = params
                    // Reads the width back from the tag set in initView; a tag of 16 yields 16 /
                    // 1.5 ≈ 10.67.
                    strokeScale = (view.tag as Int) / 1.5f
                    onColorSelectedListener?.onAlphaChanged(strokeScale)

                    // The button's half width and height become the indicator's pivot, so the
                    // 0.85-to-1 scale-in is centred when both views have the same size.
                    val cX = view.width / 2
                    val cY = view.height / 2
                    playScaleAnimation(cX, cY)
                }
            })
        }
    }

    private fun playScaleAnimation(cX: Int, cY: Int) {
        val scaleInX = ObjectAnimator.ofFloat(strokeWidthView, "scaleX", 0.85f, 1f)
        scaleInX.duration = 200
        val scaleInY = ObjectAnimator.ofFloat(strokeWidthView, "scaleY", 0.85f, 1f)
        scaleInY.duration = 200

        strokeWidthView.pivotX = cX.toFloat()
        strokeWidthView.pivotY = cY.toFloat()
        val set = AnimatorSet()
        set.playTogether(scaleInX, scaleInY)
        set.start()
    }

    /**
     * Builds the six colours in grid order. Each carries three width drawables in small, medium,
     * big order, which setWidthLayout uses.
     */
    private fun loadColorItems() {
        colorItems = arrayListOf()
        var widths = arrayOf(
                R.drawable.ic_pop_pen_blue_small_sel,
                R.drawable.ic_pop_pen_blue_medium_sel,
                R.drawable.ic_pop_pen_blue_big_sel
        )
        colorItems.add(ColorItem(ContextCompat.getColor(context, R.color.blue_6c), true, penResId = R.drawable.ic_remote_screen_pen_blue, widthArray = widths))
        widths = arrayOf(
                R.drawable.ic_pop_pen_green_small_sel,
                R.drawable.ic_pop_pen_green_medium_sel,
                R.drawable.ic_pop_pen_green_big_sel
        )
        colorItems.add(ColorItem(ContextCompat.getColor(context, R.color.green_6b), penResId = R.drawable.ic_remote_screen_pen_green, widthArray = widths))
        widths = arrayOf(
                R.drawable.ic_pop_pen_black_small_sel,
                R.drawable.ic_pop_pen_black_medium_sel,
                R.drawable.ic_pop_pen_black_big_sel
        )
        colorItems.add(ColorItem(ContextCompat.getColor(context, R.color.black), penResId = R.drawable.ic_remote_screen_pen_black, widthArray = widths))
        widths = arrayOf(
                R.drawable.ic_pop_pen_yellow_small_sel,
                R.drawable.ic_pop_pen_yellow_medium_sel,
                R.drawable.ic_pop_pen_yellow_big_sel
        )
        colorItems.add(ColorItem(ContextCompat.getColor(context, R.color.yellow_fa), penResId = R.drawable.ic_remote_screen_pen_yellow, widthArray = widths))
        widths = arrayOf(
                R.drawable.ic_pop_pen_white_small_sel,
                R.drawable.ic_pop_pen_white_medium_sel,
                R.drawable.ic_pop_pen_white_big_sel
        )
        // needStroke is passed by bindColorItem to the item, check and indicator views.
        colorItems.add(ColorItem(ContextCompat.getColor(context, R.color.white), needStroke = true, penResId = R.drawable.ic_remote_screen_pen_white, widthArray = widths))
        widths = arrayOf(
                R.drawable.ic_pop_pen_red_small_sel,
                R.drawable.ic_pop_pen_red_medium_sel,
                R.drawable.ic_pop_pen_red_big_sel
        )
        colorItems.add(ColorItem(ContextCompat.getColor(context, R.color.red_fb), penResId = R.drawable.ic_remote_screen_pen_red, widthArray = widths))
    }

    override fun onClick(v: View) {
        hide()
    }

    /**
     * Notifies the listener before hiding. The selection state in colorItems is kept, so showing
     * the overlay again restores the last colour.
     */
    fun hide() {
        onColorSelectedListener?.onColorCleared()
        visibility = View.GONE
    }

    fun setOnColorSelectedListener(listener: IOnColorSelectedListener) {
        onColorSelectedListener = listener
    }

    inner class PostilColorAdapter(val colorItems: List<ColorItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
            return createColorViewHolder(group, i)
        }

        /**
         * Inflating with a null parent drops the item layout's root layout params, so the
         * RecyclerView supplies default ones.
         */
        fun createColorViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
            val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.color_postil_item_view, null)
            return ColorViewHolder(view)
        }

        override fun getItemCount(): Int {
            return colorItems.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindColorItem(holder as ColorViewHolder, position)
        }

        fun bindColorItem(holder: ColorViewHolder, position: Int) {
            val c = colorItems[position]
            holder.colorItemView.setItemState(c.color, c.isSelected, c.needStroke)
            holder.checkView.setColorAndDim(c.color, c.needStroke)
            // Binding the selected item also syncs shared views outside the grid: the width
            // buttons get this colour's drawables and the indicator takes its colour.
            if (c.isSelected) {
                // update widths
                setWidthLayout(c.widthArray)
                strokeWidthView.setColorAndSelected(c.color, c.needStroke)
                holder.checkView.visibility = View.VISIBLE
                holder.checkView.animateScale()
            } else {
                holder.checkView.visibility = View.INVISIBLE
            }
            // The listener captures this bind's position and item. These stay current because
            // notifyDataSetChanged rebinds every holder after any selection.
            holder.checkLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    (colorItems).forEachIndexed { index, colorItem ->
                        colorItem.isSelected = index == position
                    }

                    // Rebinding every item hides the old check mark and runs the selected branch
                    // above for the new colour.
                    notifyDataSetChanged()
                    // Reports the current strokeScale, so a width chosen earlier carries over to
                    // the new colour.
                    onColorSelectedListener?.onColorChanged(c.color, c.penResId, strokeScale)
                    strokeWidthView.setColorAndSelected(c.color, c.needStroke)
                }
            })
        }
    }

    inner class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val colorItemView: PostilColorItemView = itemView.findViewById(R.id.postilColorItemView)
        val checkView: PostilCheckView = itemView.findViewById(R.id.postilCheckView)
        val checkLayout: View = itemView.findViewById(R.id.layout_color_check_view)
    }

    /**
     * Expects at least three drawable ids, in small, medium, big order.
     */
    private fun setWidthLayout(widths: Array<Int>) {
        smallWidthImgBtn.setImageResource(widths[0])
        mediumWidthImgBtn.setImageResource(widths[1])
        bigWidthImgBtn.setImageResource(widths[2])
    }
}
