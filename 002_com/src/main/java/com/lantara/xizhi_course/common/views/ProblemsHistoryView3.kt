/*
 * Shows a history as a row of equal-width columns, each with a label cell in the tag row and an
 * icon cell in the result row, where the icon sits higher for a harder item. The init block
 * inflates the layout and fixes the icon size. setResult clears both rows, sizes the columns from
 * the result row's current width and height, and can rescale difficulties in place. It then calls
 * addItem for each entry in list order, and addItem builds both cells, picks the icon and reports
 * clicks with the item's index. Because sizes are read from the measured width and height,
 * setResult needs the view to have been laid out first, or every column gets width 0.
 */
package com.lantara.xizhi_course.common.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.lantara.xizhi_course.R
import com.lantara.xizhi_course.dto.bean.QuestionHistoriesBean

class ProblemsHistoryView3 @JvmOverloads constructor(
    private val mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(mContext, attrs, defStyleAttr) {

    private var itemCount = 0

    /**
     * Icon width and height in pixels: about 42dp by default, replaced by the icon_size attribute
     * when it is set.
     */
    private var iconSize: Float

    private var availableWidth = 0f
    private var availableHeight = 0f

    private var itemWidth = 0f
    private var itemHeight = 0f

    private var strBold = false
    private var strLetterSpacing = 0f
    private var onItemClickListener: OnItemClickListener? = null

    @JvmOverloads
    fun setResult(result: ArrayList<QuestionHistoriesBean>, normalize: Boolean = true) {
        // Both rows are cleared before the empty check, so an empty list leaves the view blank.
        findViewById<LinearLayout>(R.id.layout_problems_history_view3_result_layout).removeAllViews()
        findViewById<LinearLayout>(R.id.layout_problems_history_view3_tag_layout).removeAllViews()
        if (result.size == 0) {
            return
        }
        itemCount = result.size
        // width / itemCount is integer division before the float conversion, so a width of 1000
        // with 3 items gives 333f per column.
        itemWidth =
            findViewById<LinearLayout>(R.id.layout_problems_history_view3_result_layout).width / itemCount * 1f
        itemHeight = findViewById<LinearLayout>(R.id.layout_problems_history_view3_result_layout).height.toFloat() / 1f

        // 将难度归一化到 0..1，全部相同时取 0.5
        if (normalize) {
            // With max starting at 0 and min at 1, values above 1 never lower min, so for 2 and 3
            // min stays 1 and the results are 0.5 and 1. For 0.2 and 0.6 the results are 0 and 1.
            var maxVal: Double = 0.0
            var minVal: Double = 1.0
            for (problemsHistoryBean in result) {
                if (problemsHistoryBean.difficulty > maxVal) {
                    maxVal = problemsHistoryBean.difficulty
                }
                if (problemsHistoryBean.difficulty < minVal) {
                    minVal = problemsHistoryBean.difficulty
                }
            }
            // Equal values would make the divisor zero, so they are all set to the midpoint
            // instead. The caller's beans are changed in place.
            if (maxVal == minVal) {
                for (problemsHistoryBean in result) {
                    problemsHistoryBean.difficulty = 0.5
                }
            } else {
                val length = maxVal - minVal
                for (problemsHistoryBean in result) {
                    problemsHistoryBean.difficulty = (problemsHistoryBean.difficulty - minVal) / length
                }
            }
        }
        Log.e("size", result.size.toString())
        // Items are added in list order, so the index reported on a click is the item's position
        // in result.
        for (index in result.indices) {
            val problemsHistoryBean = result[index]
            addItem(index, problemsHistoryBean)
        }
    }

    private fun addItem(index: Int, item: QuestionHistoriesBean) {
        val tagView = LayoutInflater.from(mContext).inflate(
            R.layout.cell_problem_history_tag_layout,
            this, false
        )
        findViewById<LinearLayout>(R.id.layout_problems_history_view3_tag_layout).addView(tagView)
        val tagtext = tagView.findViewById<TextView>(R.id.cell_problem_history_tag_layout_str)
        tagtext.text = item.label
        tagView.layoutParams = LinearLayout.LayoutParams(itemWidth.toInt(), LayoutParams.WRAP_CONTENT)

        // This overrides the height set in setResult, using 90% of the row height.
        itemHeight = findViewById<LinearLayout>(R.id.layout_problems_history_view3_result_layout).height * 0.9f
        val view = LayoutInflater.from(mContext).inflate(
            R.layout.cell_problem_history_view_layout,
            this, false
        )
        findViewById<LinearLayout>(R.id.layout_problems_history_view3_result_layout).addView(view)
        // 20px top and bottom padding is 40px in total, which the top-margin formula below
        // subtracts.
        view.setPadding(0, 20, 0, 20)
        view.layoutParams = LinearLayout.LayoutParams(itemWidth.toInt(), LayoutParams.MATCH_PARENT)
        val icon = view.findViewById<ImageView>(R.id.cell_problem_history_view_layout_icon)
        val params = LayoutParams(iconSize.toInt(), iconSize.toInt())
        // 难度越高，图标越靠上
        params.topMargin = (((itemHeight - iconSize - 40) * (1 - item.difficulty))).toInt()
        params.addRule(CENTER_HORIZONTAL)

        // For tags 1 to 5, a result of 0 shows the wrong icon and any other value shows the right
        // icon. Any unknown tag gets no drawable, but its icon still takes space and takes clicks.
        val drawable = when (item.tag) {
            "1", "2", "3", "4", "5" -> {
                if (item.result == 0) {
                    icon.resources.getDrawable(R.drawable.xizhi_icon_ketangzongjie_exercise_wrong, null)
                } else icon.resources.getDrawable(R.drawable.xizhi_icon_ketangzongjie_exercise_right, null)
            }

            "例" -> icon.resources.getDrawable(R.drawable.xizhi_icon_ketangzongjie_example, null)
            "错" -> icon.resources.getDrawable(R.drawable.xizhi_icon_ketangzongjie_wrong, null)
            else -> {
                null
            }
        }
        icon.setImageDrawable(
            drawable
        )

        icon.layoutParams = params
        icon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onItemClickListener?.click(index)
            }
        })
    }

    interface OnItemClickListener {
        fun click(position: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    /**
     * iconSize has no initializer, so it has to be assigned here. The typed array is recycled
     * after the attribute is read.
     */
    init {
        val inflater = LayoutInflater.from(mContext)
        inflater.inflate(R.layout.layout_problems_history_view3, this, true)

        val resources = resources
        iconSize = 0.5f + 42 * resources.displayMetrics.density

        val ta = mContext.obtainStyledAttributes(
            attrs, R.styleable.ProblemsHistoryView3
        )
        iconSize = ta.getDimension(R.styleable.ProblemsHistoryView3_icon_size, iconSize)
        ta.recycle()
    }
}
