/*
 * A framed view that inflates the recommend-answer layout, fills in a student's name and like
 * count, and loads an image into its image view with rounded corners. The corner radius is read
 * once at construction and handed to ImageLoader on each load. The background starts as the
 * outlined attachment style and switches to the solid style as soon as an image load begins.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.vo.exercise.RecommendAnswerVO
import kotlinx.android.synthetic.main.attatchment_recommend_layout.view.*

class RecommendImage @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val cornerRadius: Int

    init {
        // getDimension returns pixels as a float, and toInt truncates it, so 12.75 px becomes 12.
        cornerRadius = context.resources.getDimension(R.dimen.image_btn_corner_radius).toInt()
        inflate(context, R.layout.attatchment_recommend_layout, this)
        setBackgroundResource(R.drawable.bg_attachment_button)
        clipChildren = true
        // This clips the inflated children to the background drawable's outline, so the image
        // cannot draw past the button shape.
        clipToOutline = true
    }

    fun loadImage(path: String) {
        setBackgroundResource(R.drawable.bg_attachment_button_solid)
        // im_img_default is the placeholder for a missing or failed image, drawn with the same
        // corner radius as the loaded one.
        ImageLoader.displayUrlRounded(path, R.drawable.im_img_default, cornerRadius, imageRecommendView)
    }

    fun setData(showVO: RecommendAnswerVO) {
        txtStudentName.text = showVO.studentName
        txtLikeCount.text = showVO.likeCount.toString()
    }

    companion object
}
