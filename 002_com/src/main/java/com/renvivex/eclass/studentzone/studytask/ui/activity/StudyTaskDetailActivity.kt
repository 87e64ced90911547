package com.renvivex.eclass.studentzone.studytask.ui.activity

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.renvivex.eclass.studentzone.activity.SecondaryBaseActivity
import com.renvivex.eclass.studentzone.common.subscribeBy
import com.renvivex.eclass.studentzone.router.Router
import com.renvivex.eclass.studentzone.studytask.R
import com.renvivex.eclass.studentzone.studytask.ui.widget.StudyTaskExercisePanel
import com.renvivex.eclass.studentzone.studytask.ui.widget.StudyTaskInfoPanel
import com.renvivex.eclass.studentzone.studytask.ui.widget.StudyTaskResourceLayout
import com.renvivex.eclass.studentzone.studytask.viewmodel.StudyTaskDetailViewModel
import com.renvivex.eclass.studentzone.studytask.viewmodel.StudyTaskViewModel
import com.renvivex.eclass.studentzone.studytask.vo.task.StudyTaskVO

/**
 * A study task's detail: its progress, its exercise (start, continue or the report) and its
 * resources. Opened from the task list and the study-task router.
 */
class StudyTaskDetailActivity : SecondaryBaseActivity() {

    companion object {
        private const val EXTRA_TASK_ID = "taskId"
        private const val EXTRA_TASK_NAME = "taskName"
        private const val EXTRA_PAPER = "paper"
        private const val EXTRA_SUBJECT_NAME = "subjectName"
        private const val EXTRA_SUBJECT_CODE = "subjectCode"
        private const val EXTRA_RELEASE_TYPE = "releaseType"
        private const val EXTRA_TEACHER_ID = "teacherId"
        private const val TASK_STATUS_FINISHED = 2

        fun start(context: Context?, taskId: String, taskName: String, subjectId: Int, paper: Boolean, subjectName: String,
                  difficulty: String, releaseType: String, teacherId: String, subjectCode: String) {
            context?.startActivity(Intent(context, StudyTaskDetailActivity::class.java)
                    .putExtra(EXTRA_TASK_ID, taskId).putExtra(EXTRA_TASK_NAME, taskName).putExtra(EXTRA_PAPER, paper)
                    .putExtra(EXTRA_SUBJECT_NAME, subjectName).putExtra(EXTRA_RELEASE_TYPE, releaseType)
                    .putExtra(EXTRA_TEACHER_ID, teacherId).putExtra(EXTRA_SUBJECT_CODE, subjectCode))
        }

        /** The router's form (IStudyTask.startTaskDetailActivity): a task opened from a notice, a collection or a record. */
        fun startTaskDetail(context: Context, taskId: String, taskName: String, subjectName: String, teacherId: String?, subjectCode: String?) {
            context.startActivity(Intent(context, StudyTaskDetailActivity::class.java)
                    .putExtra(EXTRA_TASK_ID, taskId).putExtra(EXTRA_TASK_NAME, taskName).putExtra(EXTRA_SUBJECT_NAME, subjectName)
                    .putExtra(EXTRA_TEACHER_ID, teacherId).putExtra(EXTRA_SUBJECT_CODE, subjectCode))
        }
    }

    private val taskId by lazy { intent.getStringExtra(EXTRA_TASK_ID) ?: "" }
    private val subjectName by lazy { intent.getStringExtra(EXTRA_SUBJECT_NAME) ?: "" }
    private val detailViewModel by lazy { ViewModelProviders.of(this).get(StudyTaskDetailViewModel::class.java) }
    private val taskViewModel by lazy { ViewModelProviders.of(this).get(StudyTaskViewModel::class.java) }
    private var task: StudyTaskVO? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        detailViewModel.teacherId = intent.getStringExtra(EXTRA_TEACHER_ID) ?: ""
        detailViewModel.subjectCode = intent.getStringExtra(EXTRA_SUBJECT_CODE) ?: ""
        findViewById<StudyTaskExercisePanel>(R.id.studyTaskExercisePanel).onExerciseClickListener = { openExercise() }
        detailViewModel.observeStudyTaskDetailLoaded(this).subscribeBy({ it?.let { bind(it) } })
        detailViewModel.observeStudyTaskDetailError(this).subscribeBy({
            Toast.makeText(this, getString(R.string.load_error), Toast.LENGTH_SHORT).show()
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every return, so an answered or submitted exercise shows its new state.
        detailViewModel.loadStudyTaskDetail(taskId)
    }

    private fun bind(vo: StudyTaskVO) {
        task = vo
        findViewById<TextView>(R.id.textViewToolbarTitle)?.text = vo.taskName
        findViewById<StudyTaskInfoPanel>(R.id.studyTaskInfoPanel).bindTask(vo)
        findViewById<StudyTaskExercisePanel>(R.id.studyTaskExercisePanel).bindStudyTask(vo, vo.paper)
        findViewById<StudyTaskResourceLayout>(R.id.studyTaskResourceLayout).bindTask(vo, taskViewModel, detailViewModel, subjectName)
    }

    /** A finished exercise opens its report; any other opens the answering screen. */
    private fun openExercise() {
        val vo = task ?: return
        if (vo.taskStatus == TASK_STATUS_FINISHED) {
            Router.exercise?.openExercise(this, taskId)
        } else {
            Router.exercise?.openExerciseReport(this, taskId, vo.taskStatus == 0, true, subjectName,
                    intent.getStringExtra(EXTRA_SUBJECT_CODE) ?: "", intent.getStringExtra(EXTRA_RELEASE_TYPE) ?: "")
        }
    }

    override fun getCenterView(): View? = TextView(this).apply {
        id = R.id.textViewToolbarTitle
        text = intent.getStringExtra(EXTRA_TASK_NAME)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun getRightView(): View? = null

    override fun getBodyView(): View? = null

    override fun getExtraLayoutRes(): Int? = R.layout.activity_study_task_detail
}
