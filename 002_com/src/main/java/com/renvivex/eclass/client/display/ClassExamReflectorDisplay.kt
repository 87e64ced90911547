/*
 * Shows a class exam's question list along with a clock that counts down or up, depending on the
 * intent. createView inflates the layout and builds both timer tasks, and it must run before
 * handleIntent because handleIntent uses the views and tasks it creates. handleIntent loads the
 * questions and timing values, then posts one task on the handler. That task re-posts itself every
 * second. The display finishes when the "ExamLogic_reflector_finish" action arrives, and release
 * unregisters that action and frees the adapter's web views.
 */
package com.renvivex.eclass.client.display

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.renvivex.clvlib.core.Action
import com.renvivex.clvlib.observer.ActionCallback
import com.renvivex.eclass.client.R
import com.renvivex.eclass.client.classexam.ClassExamHelper
import com.renvivex.eclass.client.model.message.classexam.bean.ExamQuestion
import com.renvivex.eclass.client.service.exam.view.QuestionAdapter

class ClassExamReflectorDisplay : BaseInteractModuleDisplay() {

    private lateinit var rootView: View
    private lateinit var mQuestionRecyclerView: RecyclerView
    private lateinit var mQuestionCountTextView: TextView
    private lateinit var mDownCountTextView: TextView

    private var downCountTask: DownCountTask? = null
    private var timeCountTask: TimeCountCountTask? = null

    private var questions: List<ExamQuestion>? = null
    private var startTime = 0L

    /**
     * Set only when no countdown is given. While true, the count-up task keeps re-posting itself.
     */
    private var isCountingUp = false
    /**
     * Countdown length in seconds from the intent. Zero or less selects the count-up clock
     * instead.
     */
    private var totalCountDown = 0

    // 设置已经做答的时间, 默认为0
    private var usedTime = 0

    private var taskId: String? = null

    override fun getType(): Int {
        return 2
    }

    override fun createView(): View {

        registerActions(actionCallback, "ExamLogic_reflector_finish")

        rootView = View.inflate(context, R.layout.class_exam_reflector_layout, null)

        downCountTask = DownCountTask()
        timeCountTask = TimeCountCountTask()

        initViews(rootView)

        return rootView
    }

    override fun getView(): View {
        return rootView
    }

    override fun handleIntent(intent: Intent?) {
        if (intent == null) return

        // Wall-clock seconds at load time, which both timer tasks measure elapsed time from.
        startTime = System.currentTimeMillis() / 1000

        questions = intent.getSerializableExtra("exam_data") as List<ExamQuestion>

        taskId = intent.getStringExtra("task_id")
        // Seconds already spent on the exam before this display opened. Both clocks add it to the
        // elapsed time.
        usedTime = intent.getIntExtra("exam_used_time", 0)

        totalCountDown = intent.getIntExtra("EXAM_TOTAL_COUNT_DOWN", 0)

        if (questions != null) {
            val questionAdapter = mQuestionRecyclerView.adapter as QuestionAdapter
            questionAdapter.addQuestions(questions!!)
        }

        mQuestionCountTextView.text = context.getString(R.string.question_count, questions!!.size)

        sendAction(Action("ExamLogic_block"), false)

        // 处理倒计时
        if (totalCountDown <= 0) {
            isCountingUp = true
            handler.post(timeCountTask)
        } else {
            handler.post(downCountTask)
        }
    }

    override fun release() {
        removeActions("ExamLogic_reflector_finish")

        timeCountTask = null
        downCountTask = null
        if (mQuestionRecyclerView.adapter != null) {
            (mQuestionRecyclerView.adapter as QuestionAdapter).releaseWebViews()
        }
    }

    private fun initViews(container: View) {
        mQuestionRecyclerView = container.findViewById(R.id.recyclerView_class_exam)
        mQuestionCountTextView = container.findViewById(R.id.class_exam_count_textView)
        mDownCountTextView = container.findViewById(R.id.class_exam_time_textView)

        mQuestionRecyclerView.layoutManager = LinearLayoutManager(context)
        mQuestionRecyclerView.adapter = QuestionAdapter(context)
    }

    private val actionCallback = ActionCallback { action, _ ->
        handleAction(action)
    }

    private fun handleAction(action: Action) {
        when {
            // The only action handled. It arrives through the callback registered in createView.
            action.equals("ExamLogic_reflector_finish") -> finish()
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates this display, so the
     * tasks run on that thread and can update views.
     */
    private val handler = Handler()

    // 正计时计时器
    private inner class TimeCountCountTask : Runnable {
        @SuppressLint("SetTextI18n")
        override fun run() {
            // Example: usedTime 30 with 95 seconds elapsed gives 125 seconds, which shows as
            // "02:05".
            val currentUsedSeconds = (usedTime + (System.currentTimeMillis() / 1000 - startTime))
            val minutes = currentUsedSeconds / 60
            val seconds = currentUsedSeconds % 60
            val strMinutes = String.format("%02d", minutes)
            val strSeconds = String.format("%02d", seconds)
            mDownCountTextView.text = "$strMinutes:$strSeconds"
            mDownCountTextView.setTextColor(ResourcesCompat.getColor(context.resources, R.color.gray_2, null))
            if (isCountingUp) {
                handler.postDelayed(timeCountTask, 1000)
            }
        }
    }

    // 倒计时
    private inner class DownCountTask : Runnable {
        @SuppressLint("SetTextI18n")
        override fun run() {
            // Subtracting 1 adds a second to the remaining time. Example: total 600, used 100, run
            // at once (0 elapsed) gives 600 − 100 − (−1) = 501, which shows as "08:21".
            val currentUsedSeconds = (System.currentTimeMillis() / 1000 - startTime - 1)
            var remainSeconds = totalCountDown - usedTime - currentUsedSeconds
            // Clamped so the display stops at "00:00" rather than going negative.
            if (remainSeconds < 0) {
                remainSeconds = 0
            }
            val minutes = remainSeconds / 60
            val seconds = remainSeconds % 60
            val strMinutes = String.format("%02d", minutes)
            val strSeconds = String.format("%02d", seconds)
            mDownCountTextView.text = "$strMinutes:$strSeconds"
            // && binds tighter than ||, so the text turns red from exactly "01:00" down to zero.
            // At 61 seconds (1 minute 1 second) it stays gray.
            if (minutes == 0L || minutes == 1L && seconds == 0L) {
                mDownCountTextView.setTextColor(ResourcesCompat.getColor(context.resources, R.color.red, null))
            } else {
                mDownCountTextView.setTextColor(ResourcesCompat.getColor(context.resources, R.color.gray_2, null))
            }

            // The view's tag acts as a one-shot flag. The pulse starts only if the tag was already
            // set to false, and setting it to true stops the pulse from starting again. A null tag
            // means the pulse never runs.
            val isRedAnimationEnabled = mDownCountTextView.tag as Boolean?

            if (isRedAnimationEnabled != null && !isRedAnimationEnabled &&
                    (minutes == 1L && seconds == 0L || minutes == 0L && seconds > 0)) {
                mDownCountTextView.tag = true
                ClassExamHelper.startPulseAnimation(mDownCountTextView)
            }

            // Re-posts until both parts reach zero. Once the clamped value hits "00:00", the
            // countdown stops.
            if (minutes > 0 || seconds > 0) {
                handler.postDelayed(downCountTask, 1000)
            }
        }
    }
}
