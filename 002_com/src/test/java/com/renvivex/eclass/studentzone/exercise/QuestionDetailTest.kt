package com.renvivex.eclass.studentzone.exercise

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvivex.eclass.studentzone.exercise.ExerciseReportTest.Companion.await
import com.renvivex.eclass.studentzone.base.widget.LengthLimitEditText
import com.renvivex.eclass.studentzone.exercise.ui.activity.QueryInputActivity
import com.renvivex.eclass.studentzone.exercise.ui.activity.QuestionDetailActivity
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.QuestionReportView
import com.renvivex.eclass.studentzone.base.viewmodel.ViewModelFactory
import com.renvivex.eclass.studentzone.exercise.viewmodel.ExerciseReportDetailViewModel
import com.renvivex.eclass.studentzone.exercise.vo.task.QueryVO
import com.renvivex.eclass.studentzone.TestStudentApplication
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import com.renvivex.eclass.studentzone.repository.model.UserDataInfo
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import standin.LessonsServer

/** A submitted exercise's report in QuestionDetailActivity against the lessons server, which judges the stored answers. */
@RunWith(RobolectricTestRunner::class)
class QuestionDetailTest {

    private val app get() = RuntimeEnvironment.getApplication() as Application

    @Before
    fun setUp() {
        LessonsServer.start()
        // the report's view model lives as long as the process (the factory caches it): a new process's one
        ViewModelFactory.getInstance().create(ExerciseReportDetailViewModel::class.java).reset()
        LessonsServer.load(JSON)
        StudentDBHelper.openDatabase("s1")
        StudentDBHelper.getDatabase()!!.userDao().insertUser(UserDataInfo().apply { userId = "s1"; token = "token-s1" })
    }

    /** The screens a test opened: destroyed after it, so their observers of the process-wide view models go. */
    private val screens = mutableListOf<ActivityController<*>>()

    @After
    fun close() {
        screens.forEach { it.pause().stop().destroy() }
        TestStudentApplication.signOut()
    }

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun shown(v: View) = views(v).filter { it.isShown }.filterIsInstance<TextView>().map { it.text.toString() }

    private fun open(): QuestionDetailActivity {
        QuestionDetailActivity.startWithExtras(app, "t2", subjectName = "数学")
        return Robolectric.buildActivity(QuestionDetailActivity::class.java, shadowOf(app).nextStartedActivity).also { screens.add(it) }.setup().get()
    }

    private fun report(screen: QuestionDetailActivity) =
        views(screen.window.decorView).filterIsInstance<QuestionReportView>().first { it.isShown }

    @Test
    fun aSubmittedQuestionsReportShowsTheQuestionTheAnswerAndItsResult() {
        val screen = open()
        await("the first question's report") { shown(screen.window.decorView).any { it.contains("1+1=?") } }
        val texts = shown(report(screen))
        assertTrue(texts.toString(), texts.any { it.contains("1+1=2") })
        // the categories count what the server judged: one right, one wrong
        val title = shown(screen.window.decorView)
        assertTrue(title.toString(), title.containsAll(listOf("全部 2", "正确 1", "错误 1")))
    }

    @Test
    fun anUnansweredChoiceQuestionsReportOpens() {
        // the student left the first question blank: the server sends its detail without myAnswer
        LessonsServer.load(JSON.replace("""{"questionOrder": 0, "answer": "B"}, """, ""))
        val screen = open()
        await("the unanswered question's report") { shown(screen.window.decorView).any { it.contains("1+1=?") } }
        val title = shown(screen.window.decorView)
        assertTrue(title.toString(), title.containsAll(listOf("全部 2", "正确 0", "错误 2")))
    }

    @Test
    fun aQuestionToTheTeacherIsSentFromTheReport() {
        val screen = open()
        await("the ask button") { views(screen.window.decorView).any { it.id == R.id.tvQuery && it.isShown } }
        views(screen.window.decorView).first { it.id == R.id.tvQuery && it.isShown }.performClick()
        val ask = Robolectric.buildActivity(QueryInputActivity::class.java, shadowOf(app).nextStartedActivity).also { screens.add(it) }.setup().get()
        ask.findViewById<LengthLimitEditText>(R.id.limited_input_edit_text).setText("为什么是2？")
        ask.findViewById<View>(R.id.commit_button).performClick()
        await("the stored question") { LessonsServer.list("comments").any { it.asJsonObject.get("content").asString == "为什么是2？" } }
        await("the screen closed") { ask.isFinishing }
    }

    @Test
    fun aSecondQuestionToTheTeacherWaitsForTheServerBeforeTheScreenCloses() {
        // the first question, asked from the report; its screen then goes as Android ends a finished one
        val screen = open()
        await("the ask button") { views(screen.window.decorView).any { it.id == R.id.tvQuery && it.isShown } }
        views(screen.window.decorView).first { it.id == R.id.tvQuery && it.isShown }.performClick()
        val first = Robolectric.buildActivity(QueryInputActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        first.get().findViewById<LengthLimitEditText>(R.id.limited_input_edit_text).setText("为什么是2？")
        first.get().findViewById<View>(R.id.commit_button).performClick()
        await("the first screen closed") { first.get().isFinishing }
        first.pause().stop().destroy()
        // the second question, opened as the report's page for it opens it
        QueryInputActivity.start(app, "q2", QueryVO.TYPE_EXAM, "t2", false, "")
        val ask = Robolectric.buildActivity(QueryInputActivity::class.java, shadowOf(app).nextStartedActivity).also { screens.add(it) }.setup().get()
        ask.findViewById<LengthLimitEditText>(R.id.limited_input_edit_text).setText("3-1为什么是2？")
        ask.findViewById<View>(R.id.commit_button).performClick()
        // the first question's success is not this one's: the screen stays until the server has answered
        assertFalse(ask.isFinishing)
        await("the second stored question") { LessonsServer.list("comments").any { it.asJsonObject.get("content").asString == "3-1为什么是2？" } }
        await("the second screen closed") { ask.isFinishing }
    }

    companion object {
        const val JSON = """
            {"users": [{"userId": "s1", "token": "token-s1"}],
             "tasks": [{"taskId": "t2", "taskName": "Exercise 2", "taskType": 6, "subjectCode": "math",
              "questions": [
               {"uid": "q1", "resId": "r1", "order": 0, "type": 1, "body": "1+1=?", "questionScore": 5, "answer": "B", "knowledge": "加减法",
                "explain": "1+1=2", "aiQuestion": 1, "originUid": "xz-x2",
                "options": [{"option": "A", "body": "1"}, {"option": "B", "body": "2"}]},
               {"uid": "q2", "resId": "r2", "order": 1, "type": 1, "body": "3-1=?", "questionScore": 5, "answer": "A", "knowledge": "加减法",
                "explain": "3-1=2", "options": [{"option": "A", "body": "2"}, {"option": "B", "body": "3"}]}]}],
             "taskStates": {"s1": {"t2": {"status": 2, "answers": {"answers": [
               {"questionOrder": 0, "answer": "B"}, {"questionOrder": 1, "answer": "B"}]}}}}}
        """
    }
}
