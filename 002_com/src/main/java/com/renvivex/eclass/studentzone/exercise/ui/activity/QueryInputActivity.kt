/*
 * Lets a student type a query about a question and submit it. onCreate styles the status bar and
 * reads the question id, task id, subject name, type and the from-task-result flag. It sets up a
 * two-line limited input whose height switches between single-line and multi-line sizes as the
 * line count changes. Commit rejects blank text, observes ExerciseQuestionViewModel.submitStatus
 * and calls submitAnswers. On success it may track an event, publishes the (questionId, text) pair
 * through QueryQuestionViewModel and finishes; on failure it shows a toast so the student can
 * retry.
 */
package com.renvivex.eclass.studentzone.exercise.ui.activity

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.renvivex.eclass.studentzone.base.activity.StudentBaseActivity
import com.renvivex.eclass.studentzone.base.widget.LengthLimitEditText
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.viewmodel.ExerciseQuestionViewModel
import com.renvivex.eclass.studentzone.exercise.viewmodel.QueryQuestionViewModel
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil

class QueryInputActivity : StudentBaseActivity(){
    companion object {
        private const val KEY_QUESTION_ID = "question_id"
        private const val KEY_TASK_ID = "task_id"
        private const val KEY_FROM_TASK_RES_SHOW_ACT = "KEY_FROM_TASK_RES_SHOW_ACT"
        private const val KEY_SUBJECT = "KEY_SUBJECT"
        private const val KEY_TYPE = "type"

        /**
         * Each argument goes under the key that onCreate reads back; type is read with a default
         * of 0.
         */
        fun start(context: Context, questionId: String, type: Int, taskId: String, fromTaskResult: Boolean, subjectName: String) {
            val intent = Intent(context, QueryInputActivity::class.java)
            intent.putExtra(KEY_QUESTION_ID, questionId)
            intent.putExtra(KEY_TASK_ID, taskId)
            intent.putExtra(KEY_FROM_TASK_RES_SHOW_ACT, fromTaskResult)
            intent.putExtra(KEY_SUBJECT, subjectName)
            intent.putExtra(KEY_SUBJECT, subjectName)
            intent.putExtra(KEY_TYPE, type)
            context.startActivity(intent)
        }
    }

    /**
     * Set only after a successful submit, just before finish, so taps after that point do nothing.
     */
    private var posted = false
    private var type: Int = 0
    private var fromTaskResult = false
    private val taskViewModel: ExerciseQuestionViewModel by viewModelDelegate(ExerciseQuestionViewModel::class)
    private val queryQuestionViewModel: QueryQuestionViewModel by viewModelDelegate(QueryQuestionViewModel::class)
    private var questionId: String = ""
    private var taskId: String = ""
    private var subjectName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureStatusBar()

        setContentView(R.layout.fill_in_query_input)

        questionId = intent.getStringExtra(KEY_QUESTION_ID)
        taskId = intent.getStringExtra(KEY_TASK_ID)
        fromTaskResult = intent.getBooleanExtra(KEY_FROM_TASK_RES_SHOW_ACT, false)
        subjectName = intent.getStringExtra(KEY_SUBJECT)
        type = intent.getIntExtra(KEY_TYPE, 0)

        val limitEditText = findViewById<LengthLimitEditText>(R.id.limited_input_edit_text)
        // The limit is two lines, so the listener below sees counts of 1 or 2 and uses the taller
        // height for 2.
        limitEditText.setInputMaxLines(2)
        limitEditText.setLineCountChangeListener(object : LengthLimitEditText.OnLineCountChane {
            override fun onLineCountChanged(newLineCount: Int) {
                // The wrapper and the inner edit text get the same height so they stay in step;
                // going from 1 to 2 lines switches both to input_multi_line_height.
                val lp = limitEditText.layoutParams
                var height = resources.getDimensionPixelSize(R.dimen.input_single_line_height)
                if (newLineCount > 1) {
                    height = resources.getDimensionPixelSize(R.dimen.input_multi_line_height)
                }
                lp.height = height
                limitEditText.layoutParams = lp
                val editText = limitEditText.editText
                editText?.let {
                    val editTextLp = it.layoutParams
                    editTextLp.height = height
                    it.layoutParams = editTextLp
                }
                limitEditText.setHeightStatus(newLineCount > 1)
            }
        })

        val commitButton = findViewById<TextView>(R.id.commit_button)
        commitButton.setOnClickListener {
            if (posted) {
                return@setOnClickListener
            }
            val editText = limitEditText.editText
            val text = editText?.text.toString()

            // Empty or whitespace-only input shows a toast and sends nothing.
            if (text.isBlank()) {
                Toast.makeText(this, R.string.task_query_content_required, Toast.LENGTH_SHORT).show()
            } else {
                // Removes observers from an earlier attempt, such as one that failed, so repeated
                // taps do not stack observers that would each react to one status.
                taskViewModel.submitStatus.removeObservers(this)
                // LiveData delivers its current value as soon as an active owner observes it. That
                // value comes from an earlier attempt and arrives while this flag is still false,
                // so it is ignored.
                var awaitingStatus = false
                taskViewModel.submitStatus.observe(this, Observer<Boolean> {
                    it?.takeIf { awaitingStatus }?.let {
                        if (it) {
                            // The tracking event is sent only when the screen was opened from the
                            // task result.
                            if (
                                fromTaskResult
                            ) {
                                val props = mapOf(FridayConstants.FridayEventProps.subject to subjectName)
                                FridayUtil.trackEventWithProps("pad_task_details_report_ask_click", props)
                            }

                            posted = true
                            Toast.makeText(this, R.string.task_query_post_success, Toast.LENGTH_SHORT).show()
                            // The pair is published before finish so that other observers of
                            // QueryQuestionViewModel receive the new query.
                            queryQuestionViewModel.pair.setValue(Pair(questionId,text))
                            finish()
                        } else {
                            Toast.makeText(this, R.string.task_query_post_failed, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
                // Set after observe, so only statuses that arrive from here on are handled.
                awaitingStatus = true
                // The result comes back through submitStatus, which the observer above handles.
                taskViewModel.submitAnswers(questionId, text, type, taskId)
            }
        }
    }

    /**
     * Clears the translucent status flag and makes the status bar draw its own background in
     * transparent. On API 23 and up, content is laid out behind the status bar.
     */
    private fun configureStatusBar() {
        val window = window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        if (Build.VERSION.SDK_INT >= 23) {
            val decor = window.decorView
            // Assigns rather than ORs, so this replaces any visibility bits the decor view already
            // had.
            decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    }


}
