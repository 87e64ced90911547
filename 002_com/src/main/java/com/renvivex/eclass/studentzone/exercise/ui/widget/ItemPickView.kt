/*
 * A horizontal row of single-line text items built from a string array. Clicking an item moves the
 * selection to it: the old item goes back to the normal color, size and weight, and the new one
 * gets the start color, the selected size and bold. Each item's view id equals its position, and
 * both the click handler and the restyling find items by that id. A click stores its target in
 * pendingIndex, notifies the listener, sends a tracking event and starts the transform helper. The
 * helper's final callback, at percentage 1.0, restyles the two items and commits selectedIndex.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.libexam.bannerdynamiceffect.ElasticIndicator
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.common.TransformAnimatorHelper
import com.renvivex.eclass.studentzone.exercise.viewmodel.ExerciseReportDetailViewModel
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil

/**
 *
 * 点击item，会有个变换过程
 *
 */
class ItemPickView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle), View.OnClickListener,
    TransformAnimatorHelper.IPercentageListener {
    /**
     * Shares the report-detail view model; only its questionId (the subject) is read, to tag click tracking
     * events.
     */
    private val viewModel: ExerciseReportDetailViewModel by viewModelDelegate(ExerciseReportDetailViewModel::class)
    private var normalColor: Int = 0
    private var selectedColorStart: Int = 0
    private var selectedColorEnd: Int = 0
    private var selectedIndicatorColor = 0
    /**
     * Position, and so view id, of the item currently styled as selected; it changes only when a
     * transform completes.
     */
    private var selectedIndex = 0
    private var selectedViewWidth: Int = 0
    private var selectedViewHeight: Int = 0
    private var paint: Paint? = null
    private val transformHelper: TransformAnimatorHelper
    /**
     * Item a click is waiting to select once the transform finishes; -1 means nothing is pending.
     */
    private var pendingIndex: Int = 0
    private var pickChangedListener: IPickChangedListener? = null
    private var animationStartValue: Int = 0
    private var animationEndValue: Int = 0
    private var currentAnimationValue: Int = 0
    private var contentTextSize: Int = 0
    private var selectedTextSize: Int = 0
    private var pickerItemWidth: Int = 0
    private var pickerItemHeight: Int = 0
    private var contentTextOffset: Int = 0
    private var contentMargin: Int = 0
    lateinit var indicatorView:ElasticIndicator
    /**
     * Cleared by the selection setter so that a programmatic change skips the listener and the
     * tracking event.
     */
    private var animationEnabled: Boolean = true;
    init {
        setWillNotDraw(false)
        loadAttributes(context, attrs)
        clipChildren = false
        clipToPadding = false
        transformHelper = TransformAnimatorHelper(400)
        transformHelper.setPercentageListener(this)
        // No click is pending at start. The items already exist because loadAttributes created
        // them, so the item at selectedIndex is styled as selected directly, without a transform.
        pendingIndex = -1
        (findViewById<View>(selectedIndex) as? TextView)?.setTextColor(selectedColorStart)
        (findViewById<View>(selectedIndex) as? TextView)?.typeface = Typeface.DEFAULT_BOLD
        // selectedTextSize is zero only when neither size attribute gave a value; then the item
        // keeps the size it was created with.
        if (selectedTextSize != 0) {
            (findViewById<View>(selectedIndex) as TextView).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                selectedTextSize.toFloat()
            )
        }
    }

    /**
     * When attrs is null every value keeps its zero default and no items are created.
     */
    private fun loadAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.ItemPickView)
            normalColor = context.resources.getColor(
                array.getResourceId(
                    R.styleable.ItemPickView_content_normal_color,
                    0
                )
            )
            selectedColorStart = context.resources.getColor(
                array.getResourceId(
                    R.styleable.ItemPickView_selected_color_start,
                    0
                )
            )
            val selectedColorEndId = array.getResourceId(
                R.styleable.ItemPickView_selected_color_end,
                0
            )
            // Without an end color the start color is reused.
            selectedColorEnd = if (selectedColorEndId != 0) {
                context.resources.getColor(selectedColorEndId)
            } else {
                selectedColorStart
            }

            // The -1 default and the positive check leave selectedIndicatorColor at 0 when no
            // resource is given, so setupPaint uses selectedColorStart instead.
            val indicatorColor = array.getResourceId(R.styleable.ItemPickView_selected_indicator_color, -1)
            if (indicatorColor > 0) {
                selectedIndicatorColor = context.resources.getColor(indicatorColor)
            }

            // Defaults to the first item.
            selectedIndex = array.getInt(R.styleable.ItemPickView_selected_index, 0)
            contentTextSize =
                array.getDimensionPixelSize(R.styleable.ItemPickView_content_text_size, 0)
            selectedTextSize =
                array.getDimensionPixelSize(R.styleable.ItemPickView_selected_text_size, 0)
            selectedViewWidth =
                array.getDimensionPixelSize(R.styleable.ItemPickView_selected_view_width, 0)
            selectedViewHeight =
                array.getDimensionPixelSize(R.styleable.ItemPickView_selected_view_height, 0)
            pickerItemWidth =
                array.getDimensionPixelSize(R.styleable.ItemPickView_picker_item_width, 0)
            pickerItemHeight =
                array.getDimensionPixelSize(R.styleable.ItemPickView_picker_item_height, 0)
            // In both branches the paint's stroke width is the selected view height; a missing
            // selected size falls back to the content size.
            if (selectedTextSize != 0) {
                setupPaint(selectedViewHeight)
            } else {
                selectedTextSize = contentTextSize
                setupPaint(selectedViewHeight)
            }
            // Read from the same content_text_size attribute, so items are created at the content
            // size in pixels.
            contentTextOffset =
                array.getDimensionPixelOffset(R.styleable.ItemPickView_content_text_size, 0)
            contentMargin = array.getDimensionPixelSize(R.styleable.ItemPickView_content_margin, 0)
            // The items are built here, before the init block styles the selected one.
            setContents(
                context.resources.getStringArray(
                    array.getResourceId(
                        R.styleable.ItemPickView_content_array,
                        0
                    )
                )
            )

            array.recycle()
        }
    }

    /**
     * An index with no child does nothing. The getter returns the committed index, so it reports
     * the old item until the transform's final callback.
     */
    var selection: Int
        get() = selectedIndex
        set(value) {
            // With the flag off, onClick moves the selection without calling the listener or
            // sending a tracking event.
            animationEnabled = false
            getChildAt(value)?.let {
                onClick(it)
            }
            animationEnabled = true
        }

    /**
     * Replaces all items. Each item's id is set to its position, which the lookups in init,
     * onClick and onPercentageChanged depend on.
     */
    fun setContents(contents: Array<String>) {
        removeAllViewsInLayout()
        for (index in 0 until contents.size) {
            val view = createItemView(context, contents[index], contentTextOffset, index)
            view.id = index
            // Only the first item has no left margin, so contentMargin appears only between
            // neighbours.
            view.layoutParams = createLayoutParams(if (index == 0) 0 else contentMargin)
            addView(view)
        }
    }

    private fun createItemView(
        context: Context,
        text: String,
        textSize: Int,
        id: Int
    ): TextView {
        val textView = TextView(context)
        textView.id = id
        textView.gravity = Gravity.CENTER
        textView.text = text
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        textView.setTextColor(normalColor)
        textView.isSingleLine = true
        textView.setOnClickListener(this)
        return textView
    }


    /**
     * A zero item width falls back to WRAP_CONTENT and a zero height to MATCH_PARENT.
     */
    private fun createLayoutParams(leftMargin: Int): LayoutParams {
        val params = LayoutParams(
            if (pickerItemWidth == 0) LayoutParams.WRAP_CONTENT else pickerItemWidth,
            if (pickerItemHeight == 0) LayoutParams.MATCH_PARENT else pickerItemHeight
        )
        params.leftMargin = leftMargin
        return params
    }


    private fun setupPaint(strokeWidth: Int) {
        paint = Paint().apply {
            color = if (selectedIndicatorColor == 0 ) selectedColorStart else selectedIndicatorColor
            this.strokeWidth = strokeWidth.toFloat()
            strokeCap = Paint.Cap.ROUND
        }
    }

    fun updateContents(array: Array<String>) {
        // Only the shorter length is used. With 3 items and 5 strings the last 2 strings are
        // dropped; with 5 items and 3 strings, items 3 and 4 keep their old text.
        val length = if (childCount > array.size) array.size else childCount
        for (index in 0 until length) {
            (getChildAt(index) as TextView).text = array[index]
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    override fun onClick(v: View) {
        pendingIndex = v.id
        // Clicking the item that is already selected does nothing.
        if (pendingIndex == selectedIndex) return
        // The listener and the tracking event run only when a listener is set and notification is
        // on.
        pickChangedListener?.let { listener ->
            if (animationEnabled) {
                listener.onItemChanged(pendingIndex)
                // Positions 0, 1 and 2 map to named events; any other position yields an empty
                // event name.
                val event = when (pendingIndex){
                    0 -> "pad_task_details_report_all_click"
                    1 -> "pad_task_details_report_correct_click"
                    2 -> "pad_task_details_report_wrong_click"
                    else ->{""}
                }
                // The event is tracked only when the view model has a questionId.
                viewModel.questionId?.let {
                    val props = mapOf(FridayConstants.FridayEventProps.questionId to it)
                    FridayUtil.trackEventWithProps(
                        event,
                        props = props
                    )
                }
            }
        }
        // The transform starts even with no listener or with notification off, because the
        // restyling waits for its callback.
        transformHelper.startTransform()
        animationEnabled = true
    }

    override fun onPercentageChanged(percentage: Float) {
        // Only the final callback restyles the items; earlier ones update currentAnimationValue.
        if (percentage == 1.0f) {
            // pendingIndex is -1 after a swap, so a repeated final callback restyles nothing.
            if (pendingIndex == -1) return
            (findViewById<View>(selectedIndex) as TextView).setTextColor(normalColor)
            (findViewById<View>(selectedIndex) as TextView).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                contentTextSize.toFloat()
            )
            (findViewById<View>(selectedIndex) as TextView).typeface =
                Typeface.DEFAULT
            (findViewById<View>(pendingIndex) as TextView).setTextColor(selectedColorStart)
            (findViewById<View>(pendingIndex) as TextView).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                selectedTextSize.toFloat()
            )
            (findViewById<View>(pendingIndex) as TextView).typeface =
                Typeface.DEFAULT_BOLD
            selectedIndex = pendingIndex
            pendingIndex = -1

        } else {
            currentAnimationValue =
                (animationStartValue + (animationEndValue - animationStartValue) * percentage).toInt()
        }
        // Redraws on every callback.
        invalidate()
    }

    /**
     * The enabled state is passed down to each item so that disabled items stop taking clicks.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        for (index in 0 until childCount) {
            getChildAt(index).isEnabled = enabled
        }
    }

    fun setPickChangedListener(listener: IPickChangedListener) {
        this.pickChangedListener = listener
    }

    interface IPickChangedListener {
        fun onItemChanged(pickedIndex: Int)
    }
}
