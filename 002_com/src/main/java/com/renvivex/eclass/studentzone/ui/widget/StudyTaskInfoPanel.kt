/*
 * Fills one study task's summary from a StudyTaskVO: score or accuracy, counts, formatted
 * durations and a derived completion percentage, written into views inflated from
 * layout_study_task_info_panel. refreshUI computes progress with getProgress and stores it on the
 * bar. The label and getTaskProgress both read the value back from the bar, so getTaskProgress
 * reflects the last refreshUI call. The bar's drawable switches to a delay style once a positive
 * close time has passed, unless exercisesStatus is 2.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.vo.task.StudyTaskVO

import java.util.Date

class StudyTaskInfoPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    init{
        // With attachToRoot true, the layout's children become this panel's children, so each
        // findViewById below finds them; refreshUI looks them up again on every call.
        LayoutInflater.from(context).inflate(R.layout.layout_study_task_info_panel, this, true)
    }

    fun refreshUI(taskItem: StudyTaskVO) {
        // 设置分数
        if(taskItem.showScore) {
            findViewById<RelativeLayout>(R.id.relativeLayoutScore).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.relativeLayoutAccuracy).visibility = View.GONE
            findViewById<TextView>(R.id.tvScore).text = taskItem.myScore.toString()
            findViewById<TextView>(R.id.tvTotalScore).text = "/" + taskItem.taskScore.toString()
        } else {
            findViewById<RelativeLayout>(R.id.relativeLayoutScore).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relativeLayoutAccuracy).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvAccuracy).text = taskItem.correctRate.toString() + ""
        }

        // 设置预习人次、已预习人数、预习时间和答题时间
        findViewById<TextView>(R.id.tvInPreview).text = taskItem.learningNum.toString() + ""
        findViewById<TextView>(R.id.tvPreviewed).text = taskItem.completeNum.toString() + ""
        findViewById<TextView>(R.id.tvPreviewTime).text = getFormatTime(taskItem.taskTime)
        findViewById<TextView>(R.id.tvAnswerTime).text = getFormatTime(taskItem.questionTime)

        // 设置任务完成度或学习进度
        findViewById<ProgressBar>(R.id.progressBar).progress = getProgress(taskItem)
        // The label reads the bar back instead of reusing getProgress, so it shows whatever the
        // bar kept after clamping to its range.
        findViewById<TextView>(R.id.tvLearningProgress).text = "" + findViewById<ProgressBar>(R.id.progressBar).progress

        // 如果没有做题，隐藏正确率和答题时间
        if (taskItem.questionNum <= 0) {
            // This runs after the score branch, so it overrides the VISIBLE set there for accuracy
            // when the task has no questions.
            findViewById<RelativeLayout>(R.id.relativeLayoutAccuracy).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linearLayoutAnswerTime).visibility = View.GONE
        }

        // Zero or negative means no close time and gets the normal drawable; a positive value is
        // compared as epoch milliseconds with the current clock.
        if (taskItem.closeTaskTime > 0) {
            findViewById<ProgressBar>(R.id.progressBar).progressDrawable = getLimitProgressDrawable(taskItem.closeTaskTime,taskItem.exercisesStatus)
        } else {
            findViewById<ProgressBar>(R.id.progressBar).progressDrawable = context.getDrawable(R.drawable.study_task_detail_progress)
        }

    }

    private fun getLimitProgressDrawable(time: Long,exercisesStatus:Int): Drawable? {
        // Normal style is used while now is strictly before the close time, or whenever
        // exercisesStatus is 2; otherwise the delay style is used.
        return  if (isTaskNotDelay(time) || exercisesStatus==2) {
            context.getDrawable(R.drawable.study_task_detail_progress)
        } else {
            context.getDrawable(R.drawable.study_task_delay_progress)
        }
    }

    private fun isTaskNotDelay(time: Long): Boolean {
        val sysTimeMillis = Date().time
        return sysTimeMillis < time
    }

    private fun getProgress(taskItem: StudyTaskVO): Int {

        // This is the share of progress given to materials, and finished exercises supply the
        // rest. Example: 2 of 4 materials with exercisesStatus 2 gives 0.5*80+20=60, or
        // 0.5*50+50=75 when type.id is 2.
        val questionProp = if (taskItem.type.id == 2) 50f else 80f
        return when {
            // With no materials, progress is all or nothing on exercisesStatus, and the divisions
            // below are never reached with a zero divisor.
            taskItem.materialNum === 0 -> {
                if (taskItem.exercisesStatus === 2) 100 else 0
            }
            // Material completion alone spans 0 to 100, truncated by toInt, so 1 of 3 gives 33.
            taskItem.questionNum === 0 -> {
                (taskItem.materialCompleteNum.toFloat() / taskItem.materialNum * 100).toInt()
            }
            else -> {
                ((taskItem.materialCompleteNum.toFloat() / taskItem.materialNum * questionProp
                        + if (taskItem.exercisesStatus === 2) 100 - questionProp else 0f)).toInt()
            }
        }
    }

    fun getTaskProgress() :Int {
        return findViewById<ProgressBar>(R.id.progressBar).progress
    }

    companion object {
        private const val SECONDS_PER_MINUTE = 60
        private const val SECONDS_PER_HOUR = 60 * 60
        // 数据转化为时间格式 HH:mm:ss
        fun getFormatTime(timeInSeconds: Int): String {
            // Splits seconds into hours, minutes and seconds, zero-padded, and drops the hour part
            // when it is zero. Example: 3725 gives 01:02:05 and 65 gives 01:05. Zero or negative
            // input returns 00:00.
            var time = timeInSeconds
            if (timeInSeconds <= 0) {
                return "00:00"
            }
            // 小时数
            val hours = time / SECONDS_PER_HOUR
            if (hours > 0) {
                time -= hours * SECONDS_PER_HOUR
            }
            val minutes = time / SECONDS_PER_MINUTE
            if (minutes > 0) {
                time -= minutes * SECONDS_PER_MINUTE
            }
            // 不足 2 位数补 0
            var hoursTime = hours.toString()
            var minutesTime = minutes.toString()
            var secondsTime = time.toString()
            if (hours < 10) {
                hoursTime = "0" + hours
            }
            if (minutes < 10) {
                minutesTime = "0" + minutes
            }
            if (time < 10) {
                secondsTime = "0" + time
            }
            val sb = StringBuilder()
            if (hours > 0) {
                sb.append("$hoursTime:")
            }
            sb.append("$minutesTime:")
            sb.append(secondsTime)
            return sb.toString()
        }
    }


}
