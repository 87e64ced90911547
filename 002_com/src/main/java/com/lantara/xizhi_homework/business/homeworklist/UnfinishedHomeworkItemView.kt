/*
 * Shows one unfinished homework as a card with its name, class name, a time label and value,
 * question progress and a begin/continue button, and opens the matching homework screen on click.
 * setData stores the record and renders it through updateUI. Every TickManager tick runs updateUI
 * again so the countdown text moves on. showLeftImage and dismissCardShadow are styling calls for
 * the owner to make; showLeftImage changes iv_left's visibility, which updateUI reads to pick the
 * button style.
 */
package com.lantara.xizhi_homework.business.homeworklist

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.blankj.utilcode.util.ActivityUtils
import com.lantara.xizhi_common.dto.v2studyresponsedata.UserHomeworkData
import com.lantara.xizhi_common.utils.AnalysisUtil
import com.lantara.xizhi_common.utils.ResourceUtils
import com.lantara.xizhi_common.utils.ktx.isVisible
import com.lantara.xizhi_common.utils.ktx.setNoFastClick
import com.lantara.xizhi_homework.R
import com.lantara.xizhi_homework.business.dohomework.exercisemodel.DoHomeworkEModelActivity
import com.lantara.xizhi_homework.business.dohomework.homeworkmodel.DoHomeworkHModelActivity
import com.lantara.xizhi_homework.business.dohomework.testmodel.DoHomeworkTModelActivity
import com.lantara.xizhi_homework.data.bean.DoHomeworkBean
import com.lantara.xizhi_homework.enums.HomeworkStatusEnum
import com.lantara.xizhi_homework.utils.TickManager
import com.lantara.xizhi_homework.utils.TimeUtil
import kotlinx.android.synthetic.main.xizhi_homework_homework_item_view_unfinished.view.*

/**
 * 作业item视图
 */
class UnfinishedHomeworkItemView constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), IHomeworkItemView {

    // Null until setData is called, so ticks that arrive earlier leave the layout untouched.
    private var mUserHomeworkData: UserHomeworkData? = null

    // TickManager holds its listeners weakly, so the view keeps this one for as long as it lives.
    private val mListener = mTickListener()

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.xizhi_homework_homework_item_view_unfinished, this, true)

        // Registered once per view at construction, so the countdown refreshes even if setData is
        // never called again.
        TickManager.addListener(mListener)

        // A click anywhere on the card starts the homework screen for the current record.
        setNoFastClick {
            launchNextActivity()
        }
    }

    private fun mTickListener() = object : TickManager.Listener {
        override fun onTick() {
            updateUI()
        }
    }

    /**
     * 数据更新
     */
    override fun setData(userHomeworkData: UserHomeworkData) {
        mUserHomeworkData = userHomeworkData
        updateUI()
    }

    private fun updateUI() {
        // Exits quietly when no data has been set yet, which is the normal case for early ticks.
        val userHomeworkData = mUserHomeworkData ?: return

        val homework = userHomeworkData.homework
        // deadline is taken as seconds: it is scaled to milliseconds, compared with the clock and
        // scaled back. For example, a deadline 90 s ahead gives 90, and a past deadline gives a
        // negative value.
        val restTime = (homework.deadline * 1000L - System.currentTimeMillis()) / 1000L
        val restTimeSecondsInt = restTime.toInt()
        val status = userHomeworkData.status

        var leftColorId: Int
        var leftText: String
        var rightText: String

        // Types 0 and 2 and any unknown type show the time left until the deadline. Only type 1
        // uses overtime, duration and remaining_time.
        when (userHomeworkData.type) {
            2 -> {
                leftColorId = R.color.xizhi_999999
                leftText = getString(R.string.xizhi_hw_rest_time)
                rightText = TimeUtil.secondsToRestTime(restTimeSecondsInt)
            }
            0 -> {
                leftColorId = R.color.xizhi_999999
                leftText = getString(R.string.xizhi_hw_rest_time)
                rightText = TimeUtil.secondsToRestTime(restTimeSecondsInt)
            }
            1 -> {
                val overtime = userHomeworkData.overtime
                // With overtime 0, a homework that is not in progress shows its allowed duration.
                // One in progress shows remaining_time while it is above 0, and otherwise shows
                // the red time-over message. Any nonzero overtime always shows that red message.
                if (overtime == 0) {
                    leftColorId = R.color.xizhi_999999
                    if (status != HomeworkStatusEnum.DOING.status) {
                        leftText = getString(R.string.xizhi_hw_restrict_time)
                        rightText = TimeUtil.secondsToFen(userHomeworkData.duration)
                    } else {
                        val remainingTime = userHomeworkData.remaining_time
                        if (remainingTime > 0) {
                            leftText = getString(R.string.xizhi_hw_rest_time)
                            rightText = TimeUtil.secondsToFEN_MIAO(remainingTime)
                        } else {
                            leftColorId = R.color.xizhi_FF7676
                            leftText = getString(R.string.xizhi_hw_time_over)
                            rightText = getString(R.string.xizhi_hw_you_can_do)
                        }
                    }
                } else {
                    leftColorId = R.color.xizhi_FF7676
                    leftText = getString(R.string.xizhi_hw_time_over)
                    rightText = getString(R.string.xizhi_hw_you_can_do)
                }
            }
            else -> {
                leftColorId = R.color.xizhi_999999
                leftText = getString(R.string.xizhi_hw_rest_time)
                rightText = TimeUtil.secondsToRestTime(restTimeSecondsInt)
            }
        }

        // The bar's maximum is the number of history entries. Progress counts finished questions
        // only while the status is DOING, so a homework that has not begun shows 0.
        val max = userHomeworkData.question_history_list.size
        val isHomeworkStarted =
            userHomeworkData.status == HomeworkStatusEnum.DOING.status
        val progress =
            if (isHomeworkStarted) userHomeworkData.finished_question_num else 0

        tv_homework_name.setText(homework.name)
        tv_class_name.setText(userHomeworkData.squad_name)
        tv_class_name.isVisible(!userHomeworkData.squad_name.isNullOrEmpty())
        tv_time_left.setTextColor(ResourceUtils.getColor(leftColorId))
        tv_time_left.text = leftText
        tv_time_right.text = rightText
        progress_bar_course.setProgress(progress)
        progress_bar_course.setMax(max)

        // The label reads continue for a DOING homework and begin otherwise.
        tv_continue_do.text =
            resources.getString(if (isHomeworkStarted) R.string.continue_homework else R.string.begin_homework)

        // The filled white style is used when the homework is in progress, or when iv_left's
        // visibility equals this view's own. Otherwise the outlined teal style is used.
        if (iv_left.visibility == visibility || isHomeworkStarted) {
            //白色
            tv_continue_do.setTextColor(resources.getColor(R.color.xizhi_white))
            tv_continue_do.setBackgroundResource(R.drawable.xizhi_hw_bg_s_57cac6_c_20_a)
        } else {
            //青色
            tv_continue_do.setTextColor(resources.getColor(R.color.xizhi_4DB1AD))
            tv_continue_do.setBackgroundResource(R.drawable.xizhi_hw_rectangel_20_radius_ring_2abdb2)
        }
    }

    fun getString(resId: Int): String {
        return resources.getString(resId)
    }

    // The name's top margin is set to 4dp whether the image is shown or hidden.
    fun showLeftImage(resId: Int, isShow: Boolean = true) {
        iv_left.setImageResource(resId)
        iv_left.visibility = if (isShow) View.VISIBLE else View.GONE

        val params = tv_homework_name.layoutParams as MarginLayoutParams
        params.topMargin = resources.getDimension(R.dimen.xizhi_ui_dp_4).toInt()
        tv_homework_name.layoutParams = params

    }

    /**
     * 跳转到下一个页面
     */
    private fun launchNextActivity() {
        // The analytics event is logged with the bean's status before any activity starts.
        val homeworkBean = DoHomeworkBean.transferFrom(mUserHomeworkData)
        AnalysisUtil.onEventType("homeworklist_homework_click", homeworkBean.status)
        // Type 2 opens the E model screen, type 1 the T model screen, and type 0 or any other
        // value the H model screen. Each receives the bean under the same "HOMEWORK" key.
        val toDoHomeworkIntent: Intent = when (homeworkBean.type) {
            2 -> {
                Intent(context, DoHomeworkEModelActivity::class.java)
                    .putExtra("HOMEWORK", homeworkBean)
            }
            0 -> {
                Intent(context, DoHomeworkHModelActivity::class.java)
                    .putExtra("HOMEWORK", homeworkBean)
            }
            1 -> {
                Intent(context, DoHomeworkTModelActivity::class.java)
                    .putExtra("HOMEWORK", homeworkBean)
            }
            else -> {
                Intent(context, DoHomeworkHModelActivity::class.java)
                    .putExtra("HOMEWORK", homeworkBean)
            }
        }
        ActivityUtils.startActivity(toDoHomeworkIntent)
    }

    /**
     * 消除卡片阴影
     */
    fun dismissCardShadow() {
        // The card's background is removed, its top margin becomes 8dp and its padding is cleared.
        // The content row then gets 6dp left and 8dp right padding.
        val cardView = findViewById<FrameLayout>(R.id.card_view)
        cardView.background = null

        val cardViewParams = cardView.layoutParams as ViewGroup.MarginLayoutParams
        cardViewParams.topMargin = resources.getDimension(R.dimen.xizhi_ui_dp_8).toInt()
        cardView.layoutParams = cardViewParams
        cardView.setPadding(0, 0, 0, 0)

        val contentView = findViewById<LinearLayout>(R.id.v_content)
        contentView.setPadding(
            resources.getDimension(R.dimen.xizhi_ui_dp_6).toInt(), 0, resources.getDimension(R.dimen.xizhi_ui_dp_8).toInt(), 0
        )
        contentView.invalidate()
    }
}
