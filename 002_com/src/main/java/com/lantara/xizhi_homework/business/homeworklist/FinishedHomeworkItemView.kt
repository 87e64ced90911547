/*
 * Shows one completed or expired homework row and opens its answer-analysis page when tapped.
 * setData keeps the raw UserHomeworkData, then getViewBeanFrom turns it into a
 * FinishedHomeworkViewBean: accuracy, timing label and icon, date, duration, and whether the
 * accuracy ring or the expired image shows. setData then copies those values onto the inflated
 * views. The click handler set in init reads the stored data, so setData must have run before the
 * row is tapped.
 */
package com.lantara.xizhi_homework.business.homeworklist

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.Glide
import com.lantara.xizhi_common.dto.v2studyresponsedata.UserHomeworkData
import com.lantara.xizhi_common.utils.AnalysisUtil
import com.lantara.xizhi_common.utils.ResourceUtils
import com.lantara.xizhi_common.utils.ktx.getString
import com.lantara.xizhi_common.utils.ktx.setNoFastClick
import com.lantara.xizhi_homework.R
import com.lantara.xizhi_homework.business.answerresult.topicanswerresult.AnswerSheetResultTopicActivity
import com.lantara.xizhi_homework.data.bean.DoHomeworkBean
import com.lantara.xizhi_homework.data.bean.FinishedHomeworkViewBean
import com.lantara.xizhi_homework.enums.HomeworkStatusEnum
import com.lantara.xizhi_homework.utils.CalculateUtil
import com.lantara.xizhi_homework.utils.TimeUtil
import com.lantara.xizhi_homework.xizhiview.XiZhiHWRingProgressBar
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView

import java.util.Calendar

class FinishedHomeworkItemView(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), IHomeworkItemView {

    /**
     * Null until the first setData; each later call replaces it, so a tap always uses the most
     * recently bound homework.
     */
    private var mHomeworkData: UserHomeworkData? = null

    init {
        // attachToRoot is true, so the layout's views become children of this FrameLayout, and the
        // later findViewById calls on this view can reach them.
        LayoutInflater.from(context).inflate(R.layout.xizhi_homework_homework_item_view_finished, this, true)
        setNoFastClick {
            launchNextActivity()
        }
    }

    override fun setData(userHomeworkData: UserHomeworkData) {
        this.mHomeworkData = userHomeworkData
        // setData itself decides nothing; every branch lives in getViewBeanFrom, and this method
        // only applies the results.
        val finishedHomeworkViewBean = getViewBeanFrom(userHomeworkData)
        findViewById<QFlexibleRichTextView>(R.id.tv_homework_name).setText(finishedHomeworkViewBean.name)
        findViewById<TextView>(R.id.tv_class_name).text = finishedHomeworkViewBean.className
        findViewById<TextView>(R.id.tv_timestamp).text = finishedHomeworkViewBean.finishedTime
        findViewById<XiZhiHWRingProgressBar>(R.id.rpb_accuracy).setProgress(finishedHomeworkViewBean.accuracy)
        // The text shows the same integer the ring receives, as a bare number with no unit added
        // here.
        findViewById<TextView>(R.id.tv_accuracy).text = "${finishedHomeworkViewBean.accuracy}"
        findViewById<ImageView>(R.id.iv_timer).setImageResource(finishedHomeworkViewBean.timeImgResID)
        // For any type other than 1 this label is hidden, and its text stays at whatever the bean
        // holds by default.
        findViewById<TextView>(R.id.tv_timer_name).visibility = finishedHomeworkViewBean.timeNameVisibility
        findViewById<TextView>(R.id.tv_timer_name).setTextColor(ResourceUtils.getColor(finishedHomeworkViewBean.timeNameColorResID))
        findViewById<TextView>(R.id.tv_timer_name).text = finishedHomeworkViewBean.timeName
        findViewById<TextView>(R.id.tv_time_right).text = finishedHomeworkViewBean.durationFEN_MIAO
        // fl_accuracy and img_expired always get opposite visibilities from getViewBeanFrom, so a
        // row shows either the accuracy block or the expired image, never both.
        findViewById<FrameLayout>(R.id.fl_accuracy).visibility = finishedHomeworkViewBean.visibilityOfFinished
        // 展示失效图片
        Glide.with(context).load(finishedHomeworkViewBean.expiredImage).error(R.drawable.xizhi_hw_img_expired).dontAnimate().into(findViewById<ImageView>(R.id.img_expired))
        // The image load runs for every row, but only expired rows make it visible. If the load
        // fails, the bundled expired drawable is shown instead.
        findViewById<ImageView>(R.id.img_expired).visibility = finishedHomeworkViewBean.visibilityOfExpired
    }

    private fun getViewBeanFrom(userHomeworkData: UserHomeworkData): FinishedHomeworkViewBean {
        val finishedHomeworkViewBean = FinishedHomeworkViewBean()
        finishedHomeworkViewBean.name = userHomeworkData.homework.name
        finishedHomeworkViewBean.className = userHomeworkData.squad_name
        // The denominator is the number of entries in question_history_list, not a separately
        // stored question count. The integer CalculateUtil returns is used for both the ring and
        // the text.
        finishedHomeworkViewBean.accuracy = CalculateUtil.getIntCalAccBy(
            userHomeworkData.correct_num,
            userHomeworkData.question_history_list.size
        )
        // The year is read from the device clock at each bind and passed to calculateDate together
        // with each timestamp.
        val currentYear =
            Calendar.getInstance().get(Calendar.YEAR).toString()
        // 作业类型显示
        when (userHomeworkData.type) {
            // Types 0 and 2 and any unlisted value all get the same result: a hidden label, the
            // xizhi_54C9C0 colour and the list clock icon. Only type 1 differs.
            0 -> {
                finishedHomeworkViewBean.timeNameVisibility = View.GONE
                finishedHomeworkViewBean.timeNameColorResID = R.color.xizhi_54C9C0
                finishedHomeworkViewBean.timeImgResID = R.drawable.xizhi_hw_clock_in_homework_list
            }
            // For type 1, overtime 0 counts as finishing within the time limit and uses the green
            // clock drawable. Any non-zero overtime, whether 1 or something else, counts as
            // finishing late and uses the red one.
            1 -> {
                finishedHomeworkViewBean.timeNameVisibility = View.VISIBLE
                // 限时做完
                if (userHomeworkData.overtime == 0) {
                    finishedHomeworkViewBean.timeName = getString(R.string.xizhi_hw_restrict_time_finish)
                    finishedHomeworkViewBean.timeNameColorResID = R.color.xizhi_54C9C0
                    finishedHomeworkViewBean.timeImgResID = R.drawable.xizhi_hw_clock_in_homework_green
                } else {
                    // 超时做完
                    finishedHomeworkViewBean.timeName = getString(R.string.xizhi_hw_time_over_finish)
                    finishedHomeworkViewBean.timeNameColorResID = R.color.xizhi_FF7676
                    finishedHomeworkViewBean.timeImgResID = R.drawable.xizhi_hw_clock_in_homework_red
                }
            }
            2 -> {
                finishedHomeworkViewBean.timeNameVisibility = View.GONE
                finishedHomeworkViewBean.timeNameColorResID = R.color.xizhi_54C9C0
                finishedHomeworkViewBean.timeImgResID = R.drawable.xizhi_hw_clock_in_homework_list
            }
            else -> {
                finishedHomeworkViewBean.timeNameVisibility = View.GONE
                finishedHomeworkViewBean.timeNameColorResID = R.color.xizhi_54C9C0
                finishedHomeworkViewBean.timeImgResID = R.drawable.xizhi_hw_clock_in_homework_list
            }
        }
        // Duration is formatted from do_homework_duration in seconds for every row, whatever its
        // status.
        finishedHomeworkViewBean.durationFEN_MIAO = TimeUtil.secondsToFEN_MIAO(userHomeworkData.do_homework_duration)
        // Only the EXPIRED status takes this branch: the date shown is the homework deadline, and
        // the score URL feeds the expired image. Every other status is treated as completed and
        // shows finish_time with the accuracy block.
        if (userHomeworkData.status == HomeworkStatusEnum.EXPIRED.status) {
            // 显示作业超出有效期时间
            finishedHomeworkViewBean.finishedTime =
                TimeUtil.calculateDate(currentYear, userHomeworkData.homework.deadline)
            // 展示失效图片
            finishedHomeworkViewBean.expiredImage = userHomeworkData.score.url
            finishedHomeworkViewBean.visibilityOfExpired = View.VISIBLE
            finishedHomeworkViewBean.visibilityOfFinished = View.GONE
        } else {
            // 显示作业完成时间
            finishedHomeworkViewBean.finishedTime =
                TimeUtil.calculateDate(currentYear, userHomeworkData.finish_time)
            finishedHomeworkViewBean.visibilityOfExpired = View.GONE
            finishedHomeworkViewBean.visibilityOfFinished = View.VISIBLE
        }
        return finishedHomeworkViewBean
    }

    /**
     * 跳转到作业解析页
     */
    private fun launchNextActivity(){
        // Converts whatever setData last stored; the status it yields is also sent with the
        // analytics event.
        val doHomeworkBean = DoHomeworkBean.transferFrom(mHomeworkData)
        // 数据统计工具类
        AnalysisUtil.onEventType("homeworklist_homework_click", doHomeworkBean.status)
        // The analysis page receives only the id and the name, plus FROM_ACTIVITY naming the list
        // page as the caller.
        val intent = Intent(context, AnswerSheetResultTopicActivity::class.java)
        intent.putExtra("HOMEWORK_ID", doHomeworkBean.id)
        intent.putExtra("HOMEWORK_NAME", doHomeworkBean.name)
        intent.putExtra("FROM_ACTIVITY", "HomeworkListActivity")
        ActivityUtils.startActivity(intent)
    }
}
