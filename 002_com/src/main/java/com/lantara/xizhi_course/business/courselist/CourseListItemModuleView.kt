/*
 * Inflates one module row of a course list item and binds a HomeworkCourseModule to it. setData
 * sets every child view on each call, so nothing from an earlier binding is left behind. The
 * on-going label shows only for STATUS_ON_GOING. The pattern text gets the first color for
 * on-going or finished modules and the second for any other status. The score image shows only
 * when the module has a score.
 */
package com.lantara.xizhi_course.business.courselist

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.lantara.xizhi_course.R
import com.lantara.xizhi_course.dto.data.courselist.HomeworkCourse
import com.lantara.xizhi_course.dto.data.courselist.HomeworkCourseModule
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView

class CourseListItemModuleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        // Attaches the children to this view, so the findViewById calls in setData can find them.
        LayoutInflater.from(context).inflate(R.layout.xizhi_topic_list_fragment_rv_item_pattern, this, true);
    }

    private val mScoreImgMap: MutableMap<String, Int> = HashMap()

    init {
        mScoreImgMap["S"] = R.drawable.xizhi_topic_img_score_small_s
        mScoreImgMap["A"] = R.drawable.xizhi_topic_img_score_small_a
        mScoreImgMap["B"] = R.drawable.xizhi_topic_img_score_small_b
    }

    fun setData(data: HomeworkCourseModule) {
        val haveScore = data.score != null
        findViewById<TextView>(R.id.tv_on_going).setVisibility(if (data.status == HomeworkCourse.STATUS_ON_GOING) View.VISIBLE else View.GONE)
        findViewById<QFlexibleRichTextView>(R.id.tv_pattern).setTextColor(if (data.status == HomeworkCourse.STATUS_ON_GOING || data.status == HomeworkCourse.STATUS_FINISHED) "#FF5584F2" else "#FF84889B")
        findViewById<QFlexibleRichTextView>(R.id.tv_pattern).setText(data.question_pattern.name)
        if (haveScore) {
            // Tags S, A and B map to the small images. Any other tag, or a null one, falls back to
            // xizhi_topic_img_score_b. Example: tag "C" gets null from the map, so the fallback
            // image is used.
            var scoreImg = mScoreImgMap[data.score?.tag]

            findViewById<ImageView>(R.id.iv_score).setImageResource(scoreImg
                    ?: R.drawable.xizhi_topic_img_score_b)
        }
        // Set on every call, so a module without a score hides an image left by an earlier
        // binding.
        findViewById<ImageView>(R.id.iv_score).visibility = if (haveScore) View.VISIBLE else View.GONE
    }
}
