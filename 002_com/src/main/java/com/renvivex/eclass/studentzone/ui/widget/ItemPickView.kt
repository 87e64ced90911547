/*
 * A horizontal row of single-line text tabs built from a string-array attribute, with one tab
 * styled as selected (bold, selected color and text size). A tap, or setSelection from code,
 * stores the target index in mTargetIndex and starts the TransformAnimatorHelper built with 400.
 * Its percentage callbacks interpolate mCurrentX and, on reaching 1.0, move the selected styling
 * from the old tab to the new one and commit mIndex. setSelection clears fromUser before going
 * through onClick, so the listener and the analytics event fire only for taps. Each tab's view id
 * equals its position, and every findViewById lookup here depends on that.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.base.widget.bannerdynamiceffect.ElasticIndicator
import com.renvivex.eclass.studentzone.common.TransformAnimatorHelper
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.common.friday.FridayConstants
import com.renvivex.eclass.studentzone.common.friday.FridayUtil
import com.renvivex.eclass.studentzone.viewmodel.ExerciseReportDetailViewModel

class ItemPickView @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null,
                                             defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener, TransformAnimatorHelper.IPercentageListener {

    interface IPickChangedListener {

        fun onPickChanged(index: Int)
    }

    /**
     * False only while a setSelection call runs; onClick reads it to skip the listener and the
     * event, and sets it back to true on every exit path.
     */
    private var fromUser: Boolean = true

    private val viewModel: ExerciseReportDetailViewModel by viewModelDelegate()

    private var mNormalColor = 0

    private var mSelectedColorStart = 0

    private var mSelectedColorEnd = 0

    private var mSelectedIndicatorColor: Int = 0

    private var textSize = 0

    private var marginSize = 0

    /**
     * Position of the committed selection, which is also that tab's view id; it changes only when
     * the animation reaches 1.0.
     */
    private var mIndex = 0

    private var mPickChangedListener: IPickChangedListener? = null

    private var mItemWidth = 0

    private var mItemHeight = 0

    private var mPaint: Paint? = null

    private var mNormalTextSize = 0

    private var mSelectedTextSize = 0

    private var mSelectedViewHeight = 0

    private var mSelectedViewWidth = 0

    private var mCurrentX: Int = 0

    private var mStartX: Int = 0

    private var mEndX: Int = 0

    private val mAnimatorHelper: TransformAnimatorHelper = TransformAnimatorHelper(400)

    /**
     * Index being animated to, or -1 when nothing is pending.
     */
    private var mTargetIndex: Int = 0

    lateinit var indicatorView: ElasticIndicator

    /**
     * Passing the state down to every tab stops them receiving clicks when the row is disabled.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        val childCount = this.childCount
        for (i in 0 until childCount) {
            getChildAt(i).isEnabled = enabled
        }
    }

    init {
        // LinearLayout skips onDraw by default; this turns drawing back on.
        setWillNotDraw(false)
        initView(context, attrs)
        clipChildren = false
        clipToPadding = false
        mAnimatorHelper.setPercentageListener(this)
        // With -1 here, a completion callback before any click changes nothing.
        mTargetIndex = -1
        (findViewById(mIndex) as TextView).setTextColor(mSelectedColorStart)

        (findViewById(mIndex) as TextView).typeface = Typeface.DEFAULT_BOLD

        // initView copies the normal size into mSelectedTextSize when none is given, so this is
        // zero only when neither size is set.
        if(mSelectedTextSize != 0){
            (findViewById(mIndex) as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectedTextSize.toFloat())
        }
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        if (attrs == null) {
            return
        }
        // The TypedArray must be recycled, which happens at the end of this method.
        val array = context.obtainStyledAttributes(attrs, R.styleable.ItemPickView)

        mNormalColor = context.resources.getColor(array.getResourceId(R.styleable.ItemPickView_normal_color, 0))
        mSelectedColorStart = context.resources.getColor(array.getResourceId(R.styleable.ItemPickView_selected_color_start, 0))
        // When no end color is set, its fallback is the start color's resource, so both colors are
        // the same.
        mSelectedColorEnd = context.resources.getColor(array.getResourceId(R.styleable.ItemPickView_selected_color_end, array.getResourceId(R.styleable.ItemPickView_selected_color_start, 0)))
        val indicatorResId = array.getResourceId(R.styleable.ItemPickView_background_indicator_color, -1)
        // Only a positive resource id is used; otherwise the indicator color stays 0 and initPaint
        // falls back to the start color.
        if (indicatorResId > 0) {
            mSelectedIndicatorColor = context.resources.getColor(indicatorResId)
        }
        mIndex = array.getInt(R.styleable.ItemPickView_selected_item, 0)
        mNormalTextSize = array.getDimensionPixelSize(R.styleable.ItemPickView_text_size, 0)
        mSelectedTextSize = array.getDimensionPixelSize(R.styleable.ItemPickView_selected_text_size, 0)
        mSelectedViewWidth = array.getDimensionPixelSize(R.styleable.ItemPickView_selected_view_width, 0)
        mSelectedViewHeight = array.getDimensionPixelSize(R.styleable.ItemPickView_selected_view_height, 0)
        mItemWidth = array.getDimensionPixelSize(R.styleable.ItemPickView_items_width, 0)
        mItemHeight = array.getDimensionPixelSize(R.styleable.ItemPickView_items_height, 0)

        // Both branches pass the selected view height as the paint's stroke width; the else branch
        // first makes the selected text size equal to the normal size.
        if(mSelectedTextSize != 0){
            initPaint(mSelectedViewHeight)
        } else {
            mSelectedTextSize = mNormalTextSize
            initPaint(mSelectedViewHeight)

        }

        // Offset truncates where getDimensionPixelSize rounds, so a 14.6 px dimension gives 14
        // here but 15 in mNormalTextSize.
        textSize = array.getDimensionPixelOffset(R.styleable.ItemPickView_text_size, 0)

        marginSize = array.getDimensionPixelSize(R.styleable.ItemPickView_text_margin, 0)

        val contents = context.resources.getStringArray(array.getResourceId(R.styleable.ItemPickView_contents, 0))

        initContent(contents)
        array.recycle()
    }

    /**
     * Rebuilds every tab from scratch with normal color and size.
     */
    fun initContent(contents: Array<String>) {
        removeAllViewsInLayout()
        for (i in contents.indices) {
            val tv = buildTextView(context, contents[i], textSize, i)

            // Ids must equal positions because selection is looked up with findViewById(index).
            tv.id = i
            // With marginSize 20, three tabs get left margins 0, 20, 20.
            tv.layoutParams = buildLayoutParams(if (i == 0) 0 else marginSize)
            addView(tv)
        }
    }

    private fun buildTextView(context: Context, content: String, textSize: Int, id: Int): TextView {
        val tv = TextView(context)
        tv.id = id
        tv.gravity = Gravity.CENTER
        tv.text = content
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        tv.setTextColor(mNormalColor)
        tv.setSingleLine(true)
        tv.setOnClickListener(this)
        return tv
    }

    private fun buildLayoutParams(halfHorizontalMarginSize: Int): LinearLayout.LayoutParams {
        // A width of 0 falls back to WRAP_CONTENT and a height of 0 to MATCH_PARENT.
        val ll = LinearLayout.LayoutParams(if (mItemWidth == 0) WRAP_CONTENT else mItemWidth, if (mItemHeight == 0) MATCH_PARENT else mItemHeight)
        ll.leftMargin = halfHorizontalMarginSize
        return ll
    }

    /**
     * The value passed in becomes the stroke width; round caps give the stroke rounded ends.
     */
    private fun initPaint(width: Int) {
        mPaint = Paint()
        mPaint!!.color = if (mSelectedIndicatorColor == 0) mSelectedColorStart else mSelectedIndicatorColor
        mPaint!!.strokeWidth = width.toFloat()
        mPaint!!.strokeCap = Paint.Cap.ROUND//设置画笔样式为圆角矩形
    }

    fun updateTitle(array: Array<String>) {
        // Only min(tabs, titles) are updated: 3 tabs and 5 titles change the first 3, and 5 tabs
        // with 3 titles leave the last 2 unchanged.
        val len = if (childCount > array.size) array.size else childCount
        for (i in 0 until len) {
            val tv = getChildAt(i) as TextView
            tv.text = array[i]
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }


    override fun onClick(v: View) {
        mTargetIndex = v.id
        // Tapping the already selected tab starts no animation and only resets the flag.
        if (mTargetIndex == mIndex) { fromUser = true; return }

        // The listener hears of the change at tap time, while getSelection still returns the old
        // index until the animation completes.
        mPickChangedListener?.let {
            if(fromUser){
                it.onPickChanged(mTargetIndex)
                // Indices above 2 get an empty event name.
                val event = when(mTargetIndex){
                    0 -> "pad_task_details_report_all_click"
                    1 -> "pad_task_details_report_correct_click"
                    2 -> "pad_task_details_report_wrong_click"
                    else -> ""
                }
                // The event is sent only when the view model returns a subject name.
                viewModel.getSubjectName()?.let { sub->
                    FridayUtil.onEvent(event, mapOf(FridayConstants.FridayEventProps.SUBJECT to sub))
                }
            }
        }

        // Drives onPercentage, which finishes the selection change.
        mAnimatorHelper.startTransform()

        fromUser = true
    }

    override fun onPercentage(percentage: Float) {
        if (percentage == 1.0f) {
            // Ignores a completion that arrives when no change is pending.
            if (mTargetIndex == -1) {
                return
            }

            (findViewById(mIndex) as TextView).setTextColor(mNormalColor)
            (findViewById(mIndex) as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, mNormalTextSize.toFloat())
            (findViewById(mIndex) as TextView).typeface = Typeface.DEFAULT

            (findViewById(mTargetIndex) as TextView).setTextColor(mSelectedColorStart)
            (findViewById(mTargetIndex) as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectedTextSize.toFloat())
            (findViewById(mTargetIndex) as TextView).typeface = Typeface.DEFAULT_BOLD
            mIndex = mTargetIndex
            mTargetIndex = -1
        } else {
            // With mStartX 0, mEndX 200 and percentage 0.25, mCurrentX becomes 50.
            mCurrentX = (mStartX + (mEndX - mStartX) * percentage).toInt()
        }
        invalidate()
    }

    fun setSelection(postion: Int) {
        // An out-of-range position gives a null child, so nothing happens.
        fromUser = false
        getChildAt(postion)?.let { onClick(it) }
    }

    fun getSelection(): Int {
        return mIndex;
    }

    fun setPickChangedListener(listener: IPickChangedListener) {
        mPickChangedListener = listener
    }

}
