package com.renvivex.eclass.studentzone.exercise

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.renvivex.eclass.libexam.report.QuestionReportListView
import com.renvivex.eclass.studentzone.exercise.ExerciseReportTest.Companion.await
import com.renvivex.eclass.studentzone.exercise.ui.activity.task.paper.TaskPaperReportActivity
import com.renvivex.eclass.studentzone.exercise.ui.widget.task.PaperReportPanelView
import com.renvivex.eclass.studentzone.base.viewmodel.ViewModelFactory
import com.renvivex.eclass.studentzone.exercise.viewmodel.ExerciseReportDetailViewModel
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.LessonsServer

/** A submitted paper's report screen against the lessons server, which judges the stored answers. */
@RunWith(RobolectricTestRunner::class)
class PaperReportTest {

    @Before
    fun setUp() {
        LessonsServer.start()
        // the report's view model lives as long as the process (the factory caches it): a new process's one
        ViewModelFactory.getInstance().create(ExerciseReportDetailViewModel::class.java).reset()
        LessonsServer.load(PAPER)
        StudentDBHelper.openDatabase("u1")
    }

    /** The screens a test opened: destroyed after it, so their observers of the process-wide view models go. */
    private val screens = mutableListOf<ActivityController<*>>()

    @After
    fun close() {
        screens.forEach { it.pause().stop().destroy() }
        StudentDBHelper.getDatabase()!!.close()
        StudentDBHelper.release()
    }

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun shown(v: View) = views(v).filter { it.isShown }.filterIsInstance<TextView>().map { it.text.toString() }

    @Test
    fun aSubmittedPapersReportShowsTheServersScoresAndTheStudentsAnswers() {
        val app = RuntimeEnvironment.getApplication() as Application
        TaskPaperReportActivity.start(app, "t1")
        val report = Robolectric.buildActivity(TaskPaperReportActivity::class.java, shadowOf(app).nextStartedActivity).also { screens.add(it) }.setup().get()
        val panel = report.findViewById<PaperReportPanelView>(R.id.paperReportPanelView)
        // the first question, answered right: its score, the student's choice and the key
        await("the first question's report") { shown(panel).containsAll(listOf("第1题（5.0分）", "得分：5.0", "B")) }
        assertEquals(View.VISIBLE, report.findViewById<QuestionReportListView>(R.id.question_report_list).visibility)
        // the next question, answered wrong
        report.findViewById<View>(R.id.llNextQuestion).performClick()
        await("the second question's report") { shown(panel).containsAll(listOf("第2题（5.0分）", "得分：0.0", "B", "A")) }
        // the third, left empty
        report.findViewById<View>(R.id.llNextQuestion).performClick()
        await("the empty answer") { shown(panel).containsAll(listOf("第3题（5.0分）", "未作答")) }
    }

    @Test
    fun aSecondReportsDetailDialogListsItsKnowledgePointsRightAndWrong() {
        val app = RuntimeEnvironment.getApplication() as Application
        // the first paper's report, then back
        TaskPaperReportActivity.start(app, "t1")
        val first = Robolectric.buildActivity(TaskPaperReportActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        await("the first report") { shown(first.get().findViewById(R.id.paperReportPanelView)).contains("第1题（5.0分）") }
        first.pause().stop().destroy()
        // a paper without scores: the dialog shows the statistics by knowledge point
        TaskPaperReportActivity.start(app, "t2", showDetailDialog = true)
        Robolectric.buildActivity(TaskPaperReportActivity::class.java, shadowOf(app).nextStartedActivity).also { screens.add(it) }.setup()
        await("the dialog's rows") { ShadowDialog.getLatestDialog()?.findViewById<ListView>(R.id.exercise_result_list)?.childCount == 2 }
        val dialog = ShadowDialog.getLatestDialog()
        val rows = dialog.findViewById<ListView>(R.id.exercise_result_list)
        fun row(i: Int) = rows.getChildAt(i).let { r ->
            listOf(R.id.knowledge_view, R.id.correct_count_text_view, R.id.incorrect_count_text_view).map { r.findViewById<TextView>(it).text.toString() }
        }
        val res = app.resources
        assertEquals(listOf("Sums", res.getString(R.string.correct_count, 1), res.getString(R.string.wrong_count, 0)), row(0))
        assertEquals(listOf("Differences", res.getString(R.string.correct_count, 0), res.getString(R.string.wrong_count, 1)), row(1))
    }

    @Test
    fun theDetailDialogCountsAQuestionUnderTwoKnowledgePointsOnce() {
        val app = RuntimeEnvironment.getApplication() as Application
        TaskPaperReportActivity.start(app, "t3", showDetailDialog = true)
        Robolectric.buildActivity(TaskPaperReportActivity::class.java, shadowOf(app).nextStartedActivity).also { screens.add(it) }.setup()
        await("the dialog's rows") { ShadowDialog.getLatestDialog()?.findViewById<ListView>(R.id.exercise_result_list)?.childCount == 2 }
        // r1, right, is under both points; r2, wrong, under one: one question right, one wrong
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("1", dialog.findViewById<TextView>(R.id.correct_count_view).text.toString())
        assertEquals("1", dialog.findViewById<TextView>(R.id.incorrect_count_view).text.toString())
    }

    companion object {
        const val PAPER = """
            {"tasks": [{"taskId": "t1", "taskName": "Paper 1", "taskType": 1, "paper": true, "subjectCode": "math",
              "questions": [
               {"uid": "q1", "order": 0, "type": 1, "body": "1+1=?", "questionScore": 5, "answer": "B", "explain": "1+1=2",
                "options": [{"option": "A", "body": "1"}, {"option": "B", "body": "2"}]},
               {"uid": "q2", "order": 1, "type": 1, "body": "3-1=?", "questionScore": 5, "answer": "A", "explain": "3-1=2",
                "options": [{"option": "A", "body": "2"}, {"option": "B", "body": "3"}]},
               {"uid": "q3", "order": 2, "type": 1, "body": "2+2=?", "questionScore": 5, "answer": "A", "explain": "2+2=4",
                "options": [{"option": "A", "body": "4"}, {"option": "B", "body": "5"}]}]},
             {"taskId": "t2", "taskName": "Paper 2", "taskType": 1, "paper": true, "subjectCode": "math",
              "questions": [
               {"uid": "p1", "order": 0, "type": 1, "body": "1+1=?", "answer": "B", "explain": "1+1=2", "knowledge": "Sums",
                "options": [{"option": "A", "body": "1"}, {"option": "B", "body": "2"}]},
               {"uid": "p2", "order": 1, "type": 1, "body": "3-1=?", "answer": "A", "explain": "3-1=2", "knowledge": "Differences",
                "options": [{"option": "A", "body": "2"}, {"option": "B", "body": "3"}]}]},
             {"taskId": "t3", "taskName": "Paper 3", "taskType": 1, "paper": true, "subjectCode": "math",
              "questions": [
               {"uid": "r1", "order": 0, "type": 1, "body": "2+2-1=?", "answer": "B", "explain": "2+2-1=3", "knowledge": ["Sums", "Differences"],
                "options": [{"option": "A", "body": "2"}, {"option": "B", "body": "3"}]},
               {"uid": "r2", "order": 1, "type": 1, "body": "3-1=?", "answer": "A", "explain": "3-1=2", "knowledge": "Differences",
                "options": [{"option": "A", "body": "2"}, {"option": "B", "body": "3"}]}]}],
             "taskStates": {"": {"t1": {"status": 2, "answers": {"answers": [
               {"questionOrder": 0, "answer": "B"}, {"questionOrder": 1, "answer": "B"}, {"questionOrder": 2, "answer": ""}]}},
               "t2": {"status": 2, "answers": {"answers": [{"questionOrder": 0, "answer": "B"}, {"questionOrder": 1, "answer": "B"}]}},
               "t3": {"status": 2, "answers": {"answers": [{"questionOrder": 0, "answer": "B"}, {"questionOrder": 1, "answer": "B"}]}}}}}
        """
    }
}
