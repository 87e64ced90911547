package com.lantara.xizhi_common.utils

import android.content.Context
import android.view.View
import com.lantara.xizhi_common.R
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView

/**
 * This id links the click listener to the blank images. The registration and the text replacement
 * must use the same id for blank clicks to reach the listener.
 */
val DEFAUL_INNER_IMAGE_ID = 1

/**
 * 配置RichTextView 设置可点击填空图片
 * QFlexibleRichTextView会自动将文本中的占位符转换成填空图片。
 *
 * @param text 原始文本
 * @param blankNum 占位符数量，用于占位符转换图片编号
 * @param blankListener 图片点击事件监听
 */
fun setupRichTextWithInnerImage(
    richTextView: QFlexibleRichTextView,
    text: String,
    blankNum: Int,
    blankListener: View.OnClickListener?
) {
    val context = richTextView.context
    val innerImageId = DEFAUL_INNER_IMAGE_ID
    // The listener is registered under the same id that getReplacedText gives to the images made
    // from the placeholders.
    richTextView.addOnInnerImageViewClickListener(innerImageId,blankListener)
    richTextView.setText(getReplacedText(context, text, blankNum, innerImageId))
}

/**
 * 将文本中的占位符转换成填空图片。
 * @param context Context
 * @param text 原始文本
 * @param blankNum 占位符数量
 * @param innerImageId int 图片id
 * @return String 替换填空图片后的文本
 */
fun getReplacedText(context: Context, text: String, blankNum: Int, innerImageId: Int=DEFAUL_INNER_IMAGE_ID): String {
    // Blank size comes from dimension resources truncated to whole pixels, so 52.5px becomes 52.
    val blankWidth = context.resources.getDimension(R.dimen.xizhi_topic_blank_width).toInt()
    val blankHeight = context.resources.getDimension(R.dimen.xizhi_topic_blank_height).toInt()
    return QFlexibleRichTextView.replaceTextWithInnerImage(
        context, text, QFlexibleRichTextView.BLANK_PLACE_HOLDER, blankWidth, blankHeight, 0, innerImageId
    )
}
