/*
 * Shows one finished question as a list row, with the checkbox or title dot, the finish date, the
 * stem text and images, and the options. The init block inflates the layout once. setData can then
 * be called again on the same instance with other data, because it looks up views by id each time
 * and clears or reuses the containers left by the previous call. Options appear either as text
 * rows or as up to four image slots, chosen by the first option. setOnCheckChangeListener reports
 * the data from the latest setData, so setData must run before the checkbox is toggled.
 */
package com.lorvora.xizhi_wrongquestion.business.wrongquestionlist

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.lantara.xizhi_common.bean.ImageData
import com.lantara.xizhi_common.utils.DensityUtil
import com.lorvora.xizhi_wrongquestion.R
import com.lorvora.xizhi_wrongquestion.common.dto.FinishQuestionData
import com.lorvora.xizhi_wrongquestion.common.dto.Option
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView

/**
 * 题目列表item view
 */
class WrongQuestionListItemView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    /**
     * Holds the question from the last setData; the checkbox listener reads it, and it is null
     * until setData runs.
     */
    private var mData: FinishQuestionData? = null

    init {
        // Passing this with attachToRoot true adds the inflated layout as a child of this
        // FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.xizhi_wrongquestion_list_item_question_view, this, true)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun setData(finishQuestionData: FinishQuestionData, isCheckMode: Boolean = false, isItemChecked: Boolean = false) {
        mData = finishQuestionData
        val wqBean = finishQuestionData.question
        val titleDot = findViewById<ImageView>(R.id.ic_title_dot)
        titleDot.visibility = if (isCheckMode) {
            View.GONE
        } else {
            View.VISIBLE
        }
        val checkBox = findViewById<CheckBox>(R.id.cb)
        checkBox.visibility = if (isCheckMode) {
            View.VISIBLE
        } else {
            View.GONE
        }
        val cb = findViewById<CheckBox>(R.id.cb)
        // If a listener is already attached, changing the state here calls it with the data just
        // bound.
        cb.isChecked = isItemChecked
        val finishTimeView = findViewById<TextView>(R.id.tv_finish_time)
        // finish_time is in seconds, so it is multiplied by 1000 to get the milliseconds
        // DateFormat expects.
        finishTimeView.text = DateFormat.format("yyyy.MM.dd", finishQuestionData.finish_time * 1000L)

        val tvTitle = findViewById<QFlexibleRichTextView>(R.id.tv_title)
        tvTitle.setText(wqBean.stem.text)
        setStemImage(wqBean.stem.image_list)
        setOptions(wqBean.options)
    }



    /**
     * Expects at least one option, because reading wqOptions[0] on an empty list throws. A null or
     * empty text on the first option makes every option render as an image.
     */
    private fun setOptions(wqOptions: List<Option>) {
        // 选项类型判断并显示
        // 根据第一个选项是否有文本判断选项类型
        val hasTextOpt = !wqOptions[0].text.isNullOrEmpty()
        val txtOptsContainer = findViewById<LinearLayout>(R.id.text_options_container)
        txtOptsContainer.visibility = if (hasTextOpt) View.VISIBLE else View.GONE
        val imgOptsContainer = findViewById<ConstraintLayout>(R.id.image_options_container)
        imgOptsContainer.visibility = if (hasTextOpt) View.GONE else View.VISIBLE
        if (hasTextOpt) {
            setTextOptions(wqOptions)
        } else {
            setImageOptions(wqOptions)
        }
    }

    /**
     * 设置图片型选项
     */
    private fun setImageOptions(wqOptions: List<Option>) {
        // Each option shows the first entry of its image_list, which must be non-null. Indexes 3
        // and above all map to iv_d.
        wqOptions.forEachIndexed { index, wqOption ->
            getOptionIv(index).visibility = View.VISIBLE
            loadImage(context, getOptionIv(index), wqOption.image_list!![0].url)
        }
        // Empties the slots left over from an earlier binding. For example, 2 options blank slots
        // 2 and 3, and INVISIBLE keeps their space in the layout.
        for (i in wqOptions.size until 4) {
            getOptionIv(i).setImageDrawable(null)
            getOptionIv(i).visibility = View.INVISIBLE
        }
    }

    private fun getOptionIv(index: Int): ImageView {
        return when (index) {
            0 -> findViewById(R.id.iv_a)
            1 -> findViewById(R.id.iv_b)
            2 -> findViewById(R.id.iv_c)
            else -> findViewById(R.id.iv_d)
        }
    }

    /**
     * 设置文本型选项
     */
    private fun setTextOptions(wqOptions: List<Option>) {
        // Rows are rebuilt only when the count changes, and the A./B. labels are set at that
        // point. With an equal count, the existing rows are kept and only their content is
        // replaced below.
        if (findViewById<LinearLayout>(R.id.text_options_container).childCount != wqOptions.size) {
            // 先生成对应数量的选项容器
            findViewById<LinearLayout>(R.id.text_options_container).removeAllViews()
            for (i in wqOptions.indices) {
                // Inflates without attaching so that the container's layout params apply; addView
                // then attaches the row.
                val opv = LayoutInflater.from(context).inflate(R.layout.xizhi_wrongquestion_list_item_question_view_text_choice, findViewById<LinearLayout>(R.id.text_options_container), false)
                opv.findViewById<TextView>(R.id.tv_index).text = getOptionIndexString(i)
                findViewById<LinearLayout>(R.id.text_options_container).addView(opv)
            }
        }

        // 再更新选项内容
        for (i in wqOptions.indices) {
            val wqOpt = wqOptions[i]
            val optionView = findViewById<LinearLayout>(R.id.text_options_container).getChildAt(i)
            optionView.findViewById<QFlexibleRichTextView>(R.id.tv_content)
                .setText(wqOpt.text)
        }
    }

    /**
     * Any index of 3 or more is labelled "D.".
     */
    private fun getOptionIndexString(i: Int): String {
        return when (i) {
            0 -> "A."
            1 -> "B."
            2 -> "C."
            else -> "D."
        }
    }

    /**
     * 设置题干图片
     */
    private fun setStemImage(images: List<ImageData>?) {
        // The scroll strip is hidden when the list is null or empty.
        findViewById<HorizontalScrollView>(R.id.sl_title_images).visibility =
            if (images == null || images.isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        // Removes the image views from the previous binding before adding new ones.
        findViewById<LinearLayout>(R.id.ll_title_images).removeAllViews()
        images?.forEach {
            val iv = ImageView(context)
            // Each stem image gets a fixed 150×90 dp box.
            iv.layoutParams = LinearLayout.LayoutParams(DensityUtil.dp2px(150f), DensityUtil.dp2px(90f))
            iv.scaleType = ImageView.ScaleType.CENTER_INSIDE

            loadImage(context, iv, it.url)
            findViewById<LinearLayout>(R.id.ll_title_images).addView(iv)
        }
    }

    /**
     * 设置复选框状态改变的监听
     */
    fun setOnCheckChangeListener(listener: OnCheckChangedListener) {
        // Ignores the callback arguments and reports the checkbox's current state together with
        // mData, which must already be set.
        findViewById<CheckBox>(R.id.cb)
            .setOnCheckedChangeListener { _, _ ->
                listener.onChecked(findViewById<CheckBox>(R.id.cb).isChecked, mData!!)
            }
    }

    interface OnCheckChangedListener {
        fun onChecked(isChecked: Boolean, data: FinishQuestionData)
    }

    private fun loadImage(context: Context, view: ImageView, url: String?) {
        Glide.with(context)
            .load(url).into(view)
    }
}
