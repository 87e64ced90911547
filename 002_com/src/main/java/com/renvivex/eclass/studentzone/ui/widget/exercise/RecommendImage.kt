/*
 * Shows a rounded card for a recommended answer. setData fills in the student name and the like
 * count from a RecommendAnswerVO. showPicture switches to a solid background and loads the image
 * at the given path, center-cropped and rounded with the corner radius read at construction,
 * falling back to a default image.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.vo.exercise.RecommendAnswerVO

class RecommendImage @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val radius: Int

    init {
        // The radius is read once here and truncated to whole pixels for the image loader.
        radius = context.resources.getDimension(R.dimen.image_btn_corner_radius).toInt()
        View.inflate(context, R.layout.attatchment_recommend_layout, this)
        setBackgroundResource(R.drawable.bg_attachment_button)
        clipChildren = true
        // Clipping to the outline keeps the loaded image inside the background's rounded shape.
        clipToOutline = true
    }

    fun showPicture(path: String) {
        setBackgroundResource(R.drawable.bg_attachment_button_solid)
        ImageLoader.displayCenterAndRoundImg(path, defaultResId = R.drawable.im_img_default, radius = radius,
                imgView = findViewById<ImageView>(R.id.imageRecommendView))
    }

    fun setData(showVO: RecommendAnswerVO) {
        findViewById<TextView>(R.id.txtStudentName).text = showVO.studentName
        findViewById<TextView>(R.id.txtLikeCount).text = showVO.likeCount.toString()
    }

    companion object {
        private const val TAG = "RecommendImage"
    }
}
