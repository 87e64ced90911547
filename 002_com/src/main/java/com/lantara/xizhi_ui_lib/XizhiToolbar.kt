/*
 * Provides a title bar with a left icon and a main title, set up from XML attributes. The init
 * block reads the title text, color (white by default), size, bold flag and icon from the styled
 * attributes and recycles the array. initToolbar then pushes those values into the inflated views.
 * Clicks on the left icon go to an OnToolbarActionListener unless setNavigationOnClickListener
 * replaces that handler.
 */
package com.lantara.xizhi_ui_lib

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

class XizhiToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    interface OnToolbarActionListener {
        //左侧点击监听
        fun onLeftIconClick()
    }

    private val mContext: Context = context
    private val mToolbarView: View
    private val mLeftIcon: Drawable?

    //主标题
    private var mMainTitle: String

    //主标题大小
    private var mMainTitleSize: Int

    //主标题 颜色
    private val mMainTitleColor: Int

    //主标题 粗体
    private var mMainTitleBold: Boolean

    /**
     * Read at click time, so it may be set any time after construction.
     */
    private var listener: OnToolbarActionListener? = null

    init {
        mToolbarView =
            LayoutInflater.from(context).inflate(R.layout.layout_xizhi_toolbar, this, true)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.XizhiToolbar)

        // A missing title attribute becomes an empty string.
        mMainTitle = typedArray.getString(R.styleable.XizhiToolbar_main_title) ?: ""
        mMainTitleColor =
            typedArray.getColor(R.styleable.XizhiToolbar_main_title_color, Color.WHITE)
        // getDimension returns pixels when the attribute is set. Otherwise the fallback of 18sp,
        // converted to pixels, is used.
        mMainTitleSize =
            typedArray.getDimension(
                R.styleable.XizhiToolbar_main_title_size,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18F, resources.displayMetrics)
            ).toInt()
        mMainTitleBold = typedArray.getBoolean(R.styleable.XizhiToolbar_main_title_bold, false)

        mLeftIcon = typedArray.getDrawable(R.styleable.XizhiToolbar_left_icon)
        typedArray.recycle()

        initToolbar()
    }

    /**
     * Runs at the end of init, after every field is read. The size is applied as raw pixels
     * because mMainTitleSize already holds pixels, and toInt drops any fraction. For example, 18sp
     * at a scale of 2.75 gives 49.5, which becomes 49.
     */
    private fun initToolbar() {
        setMainTitle(mMainTitle)
        setMainTitleBold(mMainTitleBold)
        setMainTitleColor(mMainTitleColor)
        findViewById<TextView>(R.id.xizhi_toolbar_main_title)
            .setTextSize(TypedValue.COMPLEX_UNIT_PX, mMainTitleSize.toFloat())

        //设置左侧icon
        val leftIcon: ImageView = findViewById(R.id.xizhi_toolbar_left_icon)
        leftIcon.setImageDrawable(mLeftIcon)
        // Forwards the click to the listener field, and does nothing while that field is null.
        leftIcon.setOnClickListener {
            listener?.onLeftIconClick()
        }
    }

    /**设置主标题*/
    fun setMainTitle(title: String) {
        val titleView: TextView = findViewById<TextView>(R.id.xizhi_toolbar_main_title)
        titleView.text = title
    }

    /**设置是否为粗体*/
    fun setMainTitleBold(bold: Boolean) {
        val titleView: TextView = findViewById(R.id.xizhi_toolbar_main_title)
        // Fake bold thickens the strokes of the current typeface instead of switching to a bold
        // font.
        titleView.paint.isFakeBoldText = bold
    }

    /**设置标题颜色*/
    fun setMainTitleColor(color: Int) {
        val titleView: TextView = findViewById(R.id.xizhi_toolbar_main_title)
        titleView.setTextColor(color)
    }

    /**
     * Exposes the title TextView for styling beyond what these setters cover.
     */
    fun getTitleView(): TextView {
        return findViewById(R.id.xizhi_toolbar_main_title)
    }

    fun setOnToolbarActionListener(listener: OnToolbarActionListener) {
        this.listener = listener
    }

    /**
     * Replaces the click handler set in initToolbar, so onLeftIconClick stops firing once this is
     * called.
     */
    fun setNavigationOnClickListener(listener: OnClickListener) {
        val leftIcon: ImageView? = mToolbarView.findViewById(R.id.xizhi_toolbar_left_icon)
        leftIcon?.setOnClickListener(listener)
    }

    private fun dp2px(dps: Int): Float {
        val scale = resources.displayMetrics.density
        return (dps * scale + 0.5).toFloat()
    }
}
