package com.renvivex.eclass.studentzone.exercise

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.lantara.xizhi_math_sdk.XizhiMathSdk
import com.renvivex.eclass.login.ui.widget.UserLoginInputView
import com.renvivex.eclass.studentzone.TestStudentApplication
import com.renvivex.eclass.studentzone.TestStudentApplication.waitFor
import com.renvivex.eclass.studentzone.base.widget.LengthLimitEditText
import com.renvivex.eclass.studentzone.exercise.ui.activity.AnswerQuestionActivity
import com.renvivex.eclass.studentzone.exercise.ui.activity.task.paper.TaskPaperAnswerActivity
import com.renvivex.eclass.libexam.report.QuestionReportListView
import com.renvivex.eclass.studentzone.repository.UserRepository
import com.renvivex.eclass.studentzone.service.StudentUserService
import com.renvivex.eclass.studentzone.studytask.ui.activity.StudyTaskDetailActivity
import com.renvivex.eclass.studentzone.ui.activity.MainActivity
import com.renvivex.eclass.studentzone.ui.activity.StudentLoadingActivity
import com.renvivex.library.mc.RenvivexMessageCenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.LessonsServer
import standin.PushServer
import standin.SignInServer

/**
 * The exercise report's jobs as a new user meets them: signed in on the login screen, a task of the
 * study-task tab opened from MainActivity, and the screens the app opens from there.
 */
@RunWith(RobolectricTestRunner::class)
class ReportFromSignInTest {

    private val screens = mutableListOf<ActivityController<*>>()

    @After
    fun close() {
        screens.reversed().forEach { it.pause().stop().destroy() }
        RenvivexMessageCenter.disconnect()
        TestStudentApplication.signOut()
    }

    /** Signs in as 20190101 on the login screen; the lessons server then holds the tasks made for that user's id; the main screen. */
    private fun signIn(tasks: (String) -> String): MainActivity {
        SignInServer.start()
        PushServer.start()
        LessonsServer.start()
        // the SDK against the lessons server, as the app's start sets it up when the server runs
        XizhiMathSdk.init(RuntimeEnvironment.getApplication(), false)
        val login = build(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        val loading = build(Intent(RuntimeEnvironment.getApplication(), StudentLoadingActivity::class.java))
        login.findViewById<UserLoginInputView>(com.renvivex.eclass.login.R.id.user_code_input_view).setInput("20190101")
        login.findViewById<UserLoginInputView>(com.renvivex.eclass.login.R.id.user_password_input_view).setInput("123456")
        login.findViewById<View>(com.renvivex.eclass.login.R.id.btn_login).performClick()
        waitFor { login.isFinishing && loading.isFinishing }
        // the session the loading screen started keeps the user in the per-user database (the system starts the service)
        val session = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(StudentUserService::class.java.name, session.component!!.className)
        Robolectric.buildService(StudentUserService::class.java, session).create().startCommand(0, 1)
        waitFor { UserRepository.getCachedUserId() != null }
        val user = UserRepository.getCachedUserId()!!
        LessonsServer.load("""{"users": [{"userId": "$user", "token": "${UserRepository.getCachedToken()}"}],
            "xizhiUsers": [{"channel": "renvivex", "user_id": "$user", "id": 7, "username": "stu1"}],
            "xizhiQuestions": [{"id": "x2", "stem": {"text": "3,4,?"}, "options": [{"text": "5"}, {"text": "6"}], "right_answers": ["0"]}],
            ${tasks(user)}}""")
        return TestStudentApplication.mainFrom(loading as StudentLoadingActivity)
    }

    private fun build(intent: Intent?): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent!!.component!!.className) as Class<out Activity>
        return Robolectric.buildActivity(type, intent).also { screens.add(it) }.setup().get()
    }

    /** Taps the tab's only task; the intent of the screen it opens. */
    private fun tapTheTask(main: MainActivity): Intent {
        waitFor { main.findViewById<RecyclerView>(R.id.recyclerViewTimeline)?.findViewById<View>(R.id.taskView) != null }
        main.findViewById<RecyclerView>(R.id.recyclerViewTimeline).findViewById<View>(R.id.taskView).performClick()
        return shadowOf(main).nextStartedActivity
    }

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun shown(screen: Activity, id: Int) = views(screen.window.decorView).firstOrNull { it.id == id && it.isShown }

    private fun texts(screen: Activity) = views(screen.window.decorView).filter { it.isShown }.filterIsInstance<TextView>().map { it.text.toString() }

    @Test
    fun anExerciseCommittedOnTheAnswerScreenOpensItsReport() {
        val main = signIn { task(it, status = 0) }
        val answering = build(tapTheTask(main)) as AnswerQuestionActivity
        val answers = answering.findViewById<ListView>(R.id.answer_list)
        waitFor { answers.adapter != null && answers.childCount == 3 }
        answers.performItemClick(answers.getChildAt(2), 2, 2)
        answering.getCommitButton()!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.renvivex.eclass.studentzone.base.R.id.action).performClick()
        waitFor { answering.isFinishing }

        // the report, with the subject's name in its slot and no recommendation; it opens (the assistant's
        // request for a question of no resource id failed in the pager's first commit, which the next layout
        // ran again: "Fragment already added")
        val opened = shadowOf(answering).nextStartedActivity
        assertEquals("History", opened.getStringExtra("subject_name"))
        assertNull(opened.getStringExtra("recommend_id"))
        val report = build(opened)
        waitFor { texts(report).any { it.contains("1+1=?") } }
    }

    @Test
    fun theExerciseOfATaskOpensTheAnswerScreenWithItsReleaseType() {
        val main = signIn { task(it, status = 0, type = 1) }
        val detailIntent = tapTheTask(main)
        val detail = build(detailIntent) as StudyTaskDetailActivity
        waitFor { shown(detail, R.id.tvExerciseAction) != null || shown(detail, R.id.tvBigExerciseAction) != null }
        (shown(detail, R.id.tvExerciseAction) ?: shown(detail, R.id.tvBigExerciseAction))!!.performClick()
        val answer = shadowOf(detail).nextStartedActivity
        assertEquals(TaskPaperAnswerActivity::class.java.name, answer.component!!.className)
        assertEquals("History", answer.getStringExtra("key_subject_name"))
        assertEquals(detailIntent.getStringExtra("releaseType"), answer.getStringExtra("key_release_type"))
        assertEquals("", answer.getStringExtra("key_task_difficulty"))
    }

    @Test
    fun theReportsAssistantButtonOpensTheQuestionsCourse() {
        val report = build(tapTheTask(signIn { task(it, status = 2) }))
        waitFor { shown(report, R.id.tvAI) != null }
        shown(report, R.id.tvAI)!!.performClick()
        // the question course made from the question's xizhi id, for the signed-in student
        waitFor { LessonsServer.list("xizhiCourseHistories").any { it.asJsonObject.get("id").asString == "question-x2" } }
    }

    @Test
    fun myQuestionShowsNoReplyUntilTheTeacherRepliesAndAnotherOneTheTeachersReply() {
        // the teacher replied to the student's question on the second question
        val main = signIn { user -> task(user, status = 2) + """, "comments": [{"uid": "c1", "targetId": "q2", "content": "为什么是2？", "commentType": 1,
            "status": 0, "praiseCount": 0, "createTime": 1700000000000, "updateTime": 1700000000000,
            "user": {"userId": "$user", "realName": "Li Lei"},
            "children": [{"uid": "c2", "content": "三减一等于二", "createTime": 1700000100000, "user": {"userId": "teacher1", "realName": "Wang"}}]}]""" }
        val report = build(tapTheTask(main))
        // the first question, asked now: no reply yet
        waitFor { (shown(report, R.id.tvQuery) as TextView?)?.text == report.getString(R.string.task_query_question) }
        shown(report, R.id.tvQuery)!!.performClick()
        val ask = build(shadowOf(report).nextStartedActivity)
        ask.findViewById<LengthLimitEditText>(R.id.limited_input_edit_text).setText("为什么是B？")
        ask.findViewById<View>(R.id.commit_button).performClick()
        waitFor { ask.isFinishing }
        val list = views(report.window.decorView).filterIsInstance<QuestionReportListView>().first { it.isShown }
        for ((index, query, reply) in listOf(Triple(1, "为什么是2？", "三减一等于二"), Triple(0, "为什么是B？", null))) {
            list.findViewById<View>(index).performClick()
            waitFor { (shown(report, R.id.tvQuery) as TextView?)?.text == report.getString(R.string.task_query_my_question) }
            shown(report, R.id.tvQuery)!!.performClick()
            waitFor { texts(report).contains(query) && (reply == null || texts(report).contains(reply)) }
            assertEquals(reply != null, shown(report, R.id.flTeacherMark) != null)
        }
    }

    /**
     * A History exercise of the given type with two choice questions of no resource id (resId), in the given
     * state for the user (finished: both right, as the list counts a task done at 100 %).
     */
    private fun task(user: String, status: Int, type: Int = 6) = """
        "tasks": [{"taskId": "t2", "taskName": "Exercise 2", "taskType": $type, "paper": false, "subjectCode": "history",
          "subjectName": "History", "createTime": 1700000000000,
          "questions": [
           {"uid": "q1", "order": 0, "type": 1, "body": "1+1=?", "questionScore": 5, "answer": "B", "knowledge": "加减法",
            "explain": "1+1=2", "aiQuestion": 1, "originUid": "xz-x2",
            "options": [{"option": "A", "body": "1"}, {"option": "B", "body": "2"}]},
           {"uid": "q2", "order": 1, "type": 1, "body": "3-1=?", "questionScore": 5, "answer": "A", "knowledge": "加减法",
            "explain": "3-1=2", "options": [{"option": "A", "body": "2"}, {"option": "B", "body": "3"}]}]}],
        "taskStates": {"$user": {"t2": {"status": $status""" +
            (if (status == 2) """, "answers": {"answers": [{"questionOrder": 0, "answer": "B"}, {"questionOrder": 1, "answer": "A"}]}""" else "") +
            "}}}"
}
