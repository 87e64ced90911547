/*
 * Lays out a list of strings as tappable rounded labels that flow left to right and wrap into new
 * horizontal rows once the view's width is used up. initData does the work in a posted block. It
 * clears the rows, measures each label with a hidden 16 sp TextView paint, and either appends the
 * label to the current row or opens a row through buildNewGroup. buildItem styles each label and
 * moves the single highlight on tap, tracked in currentTextView.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue.COMPLEX_UNIT_SP
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils

/**
 * Description: 知识点组件
 */
class KnowledgeDisplayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Gap in pixels from 21.33 dp, used as the left margin between labels in a row and as the
     * bottom margin under every label.
     */
    private var mMargin: Int = 0
    private var mCurrentGroupLayout: LinearLayout? = null
    /**
     * Width used so far in mCurrentGroupLayout; zero means no row is open yet, which forces the
     * next label into a new row.
     */
    private var mCurrentWidth: Int = 0
    private var onItemClickListener: ItemClickListener? = null
    private var currentTextView: TextView? = null
    private var clickable = true
    var hasClickEffect = true
    /**
     * Never added to the layout; kept only for its 16 sp paint, matching the label text size, so
     * getNeededSpace can measure text.
     */
    private var mTextView: TextView? = null

    init {
        initViews();
    }

    fun setOnclickListener(itemListener: ItemClickListener) {
        onItemClickListener = itemListener
    }


    override fun setClickable(clickable: Boolean) {
        this.clickable = clickable
    }

    private fun initViews() {
        orientation = VERTICAL
        mMargin = DensityUtils.dip2px(context, 21.33f)
        mTextView = TextView(context)
        mTextView!!.setTextSize(COMPLEX_UNIT_SP, 16f)

    }

    interface ItemClickListener {
        fun onItemClick(index: Int)
    }

    fun initData(dataList: List<String>, defaultSelectedIndex: Int = -1, itemClickListener: ItemClickListener? = null) {
        //do it when this view is inflated
        post {
            if (itemClickListener != null) onItemClickListener = itemClickListener
            mCurrentGroupLayout?.removeAllViews()
            mCurrentWidth = 0
            removeAllViews()
            // The original index i is passed to buildItem, so clicks and defaultSelectedIndex
            // refer to dataList positions even when empty entries are skipped; the default of -1
            // selects nothing.
            for (i in dataList.indices) {
                if (dataList[i].isEmpty()) {
                    continue
                }
                //去掉：
                val text = dataList[i].let {
                    if (it.last() == ':' || it.last() == '：') {
                        it.substring(0, it.length - 1)
                    } else {
                        it
                    }
                }
                //计算需要的空间是否足够放下本学科
                val neededSpace = text.getNeededSpace()
                // Example: margin 32 px, width 400 px, labels needing 128 px each. The first sets
                // the width to 128, and the second fits (128+128+32=288). The third would need
                // 448, so it starts a new row. A label wider than the view still gets a row of its
                // own.
                if (mCurrentWidth != 0 && (mCurrentWidth + neededSpace + mMargin) <= width) {
                    val item = buildItem(text, i, defaultSelectedIndex)
                    (item.layoutParams as LayoutParams).leftMargin = mMargin
                    mCurrentGroupLayout!!.addView(item)
                    //加上边距
                    mCurrentWidth += (neededSpace + mMargin)

                } else {
                    buildNewGroup().run {
                        mCurrentGroupLayout!!.addView(buildItem(text, i, defaultSelectedIndex))
                    }
                    mCurrentWidth = neededSpace
                }
            }
        }

    }


    @SuppressLint("ResourceAsColor")
    private fun buildItem(text: String, index: Int, defaultSelectedIndex: Int): TextView {
        return TextView(context).apply {
            this.text = text
            setTextSize(COMPLEX_UNIT_SP, 16f)
            if (index == defaultSelectedIndex) {
                setBackgroundResource(R.drawable.text_select_round_bg)
                setTextColor(resources.getColor(R.color.white))
                currentTextView = this
            } else {
                setTextColor(resources.getColor(R.color.primary))
                setBackgroundResource(R.drawable.text_round_bg)
            }
            val padding = DensityUtils.dip2px(context, 10.67f)
            setPadding(padding * 2, padding, padding * 2, padding)
            layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                bottomMargin = mMargin

            }
            setOnClickListener {
                onItemClickListener?.onItemClick(index)
                // The listener is called in every case, but the highlight moves only with
                // hasClickEffect; the previous selection is put back to the plain style first.
                if (hasClickEffect) {
                    currentTextView?.apply {
                        setTextColor(resources.getColor(R.color.primary))
                        setBackgroundResource(R.drawable.text_round_bg)
                    }
                    setBackgroundResource(R.drawable.text_select_round_bg)
                    setTextColor(resources.getColor(R.color.white))
                    currentTextView = this
                }
            }
            // Must come after setOnClickListener, which makes the label clickable, so that a false
            // flag still disables it.
            setClickable(clickable)
        }
    }


    private fun buildNewGroup() = LinearLayout(context).apply {
        orientation = HORIZONTAL
        layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        mCurrentGroupLayout = this
        this@KnowledgeDisplayView.addView(this)
    }


    /**
     * 返回需要的空间
     */
    private fun String.getNeededSpace(): Int {
        // Twice 21.33 dp roughly matches the label's horizontal padding (2 × 10.67 dp on each
        // side), added to the measured text width.
        return (DensityUtils.dip2px(context, 21.33f) * 2 + mTextView!!.paint.measureText(this)).toInt()
    }
}
