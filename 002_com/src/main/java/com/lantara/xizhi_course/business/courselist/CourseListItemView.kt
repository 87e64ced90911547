/*
 * Renders one course card in a course list and starts the course when the card is tapped. setData
 * fills in the title, one CourseListItemModuleView per module, either a stage progress bar or a
 * finish time, and the bottom button. The button's text, color and background are looked up by
 * status in maps built in init. A tap asks CourseHttpServiceManager to create the course (not
 * started) or recover it (any other status). On success it routes to the course screen with a
 * bundle built from the stored course, while showLeftImage and dismissCardShadow change the card's
 * layout for other placements.
 */
package com.lantara.xizhi_course.business.courselist

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.lantara.xizhi_common.utils.ResourceUtils
import com.lantara.xizhi_common.utils.ktx.setNoFastClick
import com.lantara.xizhi_course.R
import com.lantara.xizhi_course.common.utils.TimeUtil
import com.lantara.xizhi_course.dto.ResultBean
import com.lantara.xizhi_course.dto.data.courselist.HomeworkCourse
import com.lantara.xizhi_course.dto.data.courselist.HomeworkCourseModule
import com.lantara.xizhi_course.net.CourseHttpServiceManager
import com.lantara.xizhi_ui_lib.progressview.BarProgressView
import com.lorvora.xizhi_net.base.BaseSubscriber
import com.lorvora.xizhi_net.dto.ErrorData
import com.lorvora.xizhi_net.dto.NullData
import com.lorvora.xizhi_net.dto.ResultData

/**
 * Lint suggests SparseArray for the Int-keyed HashMaps below, and this annotation silences that
 * check.
 */
@SuppressLint("UseSparseArrays")
class CourseListItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Holds the course from the latest setData call; launchNextActivity reads its status and id
     * with !!, which holds because only setData installs the click handler.
     */
    private var mData: HomeworkCourse? = null
    private var mHasUnfinishedCourse = false
    // Bottom button text color, background and text, keyed by course status
    private val mButtonTvColorMap = HashMap<Int, Int>()
    private val mButtonBgMap = HashMap<Int, Int>()
    private val mButtonTextMap = HashMap<Int, Int>()
    /**
     * Maps the stage keys found in a module's all_stages to display labels; a key that is not
     * listed here maps to null.
     */
    private val mStageNameMap = HashMap<String,String>()
    /**
     * Holds the labels handed to the progress bar; setData clears it and refills it from the
     * current module's stages, in their order.
     */
    private val mProgressLabels = mutableListOf<String?>()

    init {
        mButtonTvColorMap[0] = R.color.xizhi_5584F2
        mButtonTvColorMap[1] = R.color.xizhi_white
        mButtonTvColorMap[2] = R.color.xizhi_white
        mButtonTvColorMap[3] = R.color.xizhi_white
        mButtonBgMap[0] = R.drawable.xizhi_topic_bg_h_5584f2_1_c_20_a
        mButtonBgMap[1] = R.drawable.xizhi_topic_bg_s_5584f2_c_20_a
        mButtonBgMap[2] = R.drawable.xizhi_topic_bg_s_5584f2_c_20_a
        mButtonBgMap[3] = R.drawable.xizhi_topic_bg_s_d0d2db_c_20_a
        mButtonTextMap[0] = R.string.xizhi_topic_start_class
        mButtonTextMap[1] = R.string.xizhi_topic_continue_class
        mButtonTextMap[2] = R.string.xizhi_topic_go_to_review
        mButtonTextMap[3] = R.string.xizhi_topic_already_give_up
        mStageNameMap["analysis"] = resources.getString(R.string.xizhi_topic_analysis)
        mStageNameMap["error"] = resources.getString(R.string.xizhi_topic_error)
        mStageNameMap["example"] = resources.getString(R.string.xizhi_topic_example)
        mStageNameMap["exercise"] = resources.getString(R.string.xizhi_topic_exercise)
        mStageNameMap["summary"] = resources.getString(R.string.xizhi_topic_summary)
        mProgressLabels.add(resources.getString(R.string.xizhi_topic_analysis))
        mProgressLabels.add(resources.getString(R.string.xizhi_topic_error))
        mProgressLabels.add(resources.getString(R.string.xizhi_topic_example))
        mProgressLabels.add(resources.getString(R.string.xizhi_topic_exercise))
        mProgressLabels.add(resources.getString(R.string.xizhi_topic_summary))
        // Gives full width and content height when this view is added to a parent without its own
        // params.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Inflates the card layout into this FrameLayout with attach set to true, so the
        // findViewById calls below search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.xizhi_topic_course_list_item_view, this, true)
    }

    fun setData(data: HomeworkCourse) {
        mData = data
        val moduleList = data.homework_course_modules
        // Clears the previous course's module rows so that a reused view does not stack them.
        findViewById<LinearLayout>(R.id.ll_module_view_container).removeAllViews()
        moduleList.forEach{
            val moduleView = CourseListItemModuleView(context)
            moduleView.setData(it)
            findViewById<LinearLayout>(R.id.ll_module_view_container).addView(moduleView)
        }
        findViewById<TextView>(R.id.tv_title).text = data.name
        // Go by the values: tv_time is shown only for 2 and above. The progress bar shows for 0 and
        // 1. The finish time is written for 2 and above.
        val isCompleted = data.status >= 2
        val isUnFinished = data.status < 2
        findViewById<TextView>(R.id.tv_time).visibility = if (isCompleted) View.VISIBLE else View.GONE
        findViewById<BarProgressView>(R.id.bar_progress_view).visibility = if (isUnFinished) View.VISIBLE else View.GONE
        val currentModule = data.currentModule
        if (isUnFinished) {
            if(currentModule != null){
                mProgressLabels.clear()
                // Example: all_stages ["analysis", "exercise"] gives two labels, the analysis and
                // exercise strings; with no current module the bar keeps whatever labels and
                // progress it already had.
                currentModule.all_stages.forEach {
                    mProgressLabels.add(mStageNameMap[it])
                }
                findViewById<BarProgressView>(R.id.bar_progress_view).setLabels(mProgressLabels)
                findViewById<BarProgressView>(R.id.bar_progress_view).setProgress(currentModule.moduleProgress)
            }
        } else {
            // finish_time is multiplied by 1000, so it is taken as seconds and passed on as
            // milliseconds; the pattern prints the month, day, hour and minute.
            findViewById<TextView>(R.id.tv_time).text = TimeUtil.formatTime("MM月dd日 HH:mm", data.finish_time * 1000L)
        }
        // Only the bottom text is disabled for a skipped course; the click handler below sits on
        // the whole item, so a tap still reaches recoverCourseAndStart.
        findViewById<TextView>(R.id.tv_bottom).isEnabled = data.status != HomeworkCourse.STATUS_SKIPPED
        // When showLeftImage has made the left image visible, the button gets white text and the
        // same background as statuses 1 and 2, whatever the status. This reads the current
        // visibility, so showLeftImage must run before setData to have an effect.
        if(findViewById<ImageView>(R.id.iv_left).visibility == View.VISIBLE){
            findViewById<TextView>(R.id.tv_bottom).setTextColor(ResourceUtils.getColor(R.color.xizhi_white))
            findViewById<TextView>(R.id.tv_bottom).setBackgroundResource(R.drawable.xizhi_topic_bg_s_5584f2_c_20_a)
        }else{
            // The status is expected to be 0 to 3, because the color lookup uses !! and any other
            // status throws here.
            findViewById<TextView>(R.id.tv_bottom).setTextColor(ResourceUtils.getColor(mButtonTvColorMap[data.status]!!))
            // A missing background falls back to resource 0, which clears the background.
            findViewById<TextView>(R.id.tv_bottom).setBackgroundResource(mButtonBgMap[data.status] ?: 0)
        }

        findViewById<TextView>(R.id.tv_bottom).setText(mButtonTextMap[data.status] ?: 0)
        setNoFastClick{
            // A course that has not started must first be created on the server; every other
            // status resumes the course.
            if (data.status == HomeworkCourse.STATUS_NOT_START) {
                createCourseAndStart(data)
            } else {
                recoverCourseAndStart(data)
            }
        }
    }

    /**
     * Does nothing without a module. Otherwise it builds the route bundle: a finished course opens
     * the summary activity and any other status opens the module's current_activity, with status
     * and course id taken from mData.
     */
    private fun launchNextActivity(module: HomeworkCourseModule?) {
        if(module==null) return
        val bundle = Bundle()
        val currentActivity = module.current_activity
        bundle.putString("activity", if (mData!!.status == HomeworkCourse.STATUS_FINISHED) "course_summary" else currentActivity)
        bundle.putInt("status", mData!!.status)
        bundle.putString("courseId", mData!!.id)
        ARouter.getInstance()
            .build("/xizhitopiclib/RouterActivity")
            .withBundle("bundle", bundle)
            .navigation()
    }

    /**
     * Creates the course on the server. On success it routes to the current module; on error it
     * only shows the server message and leaves the view unchanged.
     */
    private fun createCourseAndStart(data: HomeworkCourse) {
        CourseHttpServiceManager.getInstance().createCourseByCourseId(data.id, object : BaseSubscriber<ResultData<ResultBean<NullData>>>() {
            override fun onError(errorData: ErrorData) {
                ToastUtils.showShort(errorData.msg)
            }

            override fun onNext(resultBeanResultData: ResultData<ResultBean<NullData>>) {
                launchNextActivity(data.currentModule)
            }
        })
    }

    /**
     * Follows the same flow as createCourseAndStart but calls recoverCourse, and ignores the
     * response body.
     */
    private fun recoverCourseAndStart(data: HomeworkCourse) {
        CourseHttpServiceManager.getInstance().recoverCourse(data.id, object : BaseSubscriber<ResultData<Any>>() {
            override fun onError(errorData: ErrorData) {
                ToastUtils.showShort(errorData.msg)
            }

            override fun onNext(response: ResultData<Any>) {
                launchNextActivity(data.currentModule)
            }
        })
    }

    fun setHasUnfinishedCourse(hasUnfinishedCourse: Boolean) {
        this.mHasUnfinishedCourse = hasUnfinishedCourse
    }

    /**
     * Sets the left image and its visibility, then gives the title a 4dp top margin whether or not
     * the image is shown.
     */
    fun showLeftImage(res: Int, isVisible: Boolean = true) {
        findViewById<ImageView>(R.id.iv_left).setImageResource(res)
        findViewById<ImageView>(R.id.iv_left).visibility = if(isVisible) View.VISIBLE else View.GONE
        val layoutParams = findViewById<TextView>(R.id.tv_title).layoutParams as MarginLayoutParams
        layoutParams.topMargin = resources.getDimension(R.dimen.xizhi_ui_dp_4).toInt()
        findViewById<TextView>(R.id.tv_title).layoutParams = layoutParams
    }

    /**
     * Makes the card flat: removes the card's background and padding, gives it an 8dp top margin,
     * and pads the content 6dp on the left and 8dp on the right.
     */
    fun dismissCardShadow(){
        findViewById<FrameLayout>(R.id.card_view).background = null
        val layoutParams = findViewById<FrameLayout>(R.id.card_view).layoutParams as MarginLayoutParams
        layoutParams.topMargin = resources.getDimension(R.dimen.xizhi_ui_dp_8).toInt()
        findViewById<FrameLayout>(R.id.card_view).layoutParams = layoutParams
        findViewById<FrameLayout>(R.id.card_view).setPadding(0,0,0,0)
        findViewById<LinearLayout>(R.id.v_content).setPadding(resources.getDimension(R.dimen.xizhi_ui_dp_6).toInt(),0,resources.getDimension(R.dimen.xizhi_ui_dp_8).toInt(),0)
        findViewById<LinearLayout>(R.id.v_content).invalidate()
    }

}
