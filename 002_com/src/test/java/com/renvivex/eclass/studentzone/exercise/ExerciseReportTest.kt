package com.renvivex.eclass.studentzone.exercise

import android.app.Application
import android.arch.lifecycle.ViewModelProviders
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvivex.eclass.studentzone.base.viewmodel.ViewModelFactory
import com.renvivex.eclass.studentzone.base.widget.LengthLimitEditText
import com.renvivex.eclass.studentzone.exercise.ui.activity.ErrorReasonInputActivity
import com.renvivex.eclass.studentzone.exercise.ui.activity.KnowledgeCardActivity
import com.renvivex.eclass.studentzone.exercise.viewmodel.KnowledgesCardsModel
import com.renvivex.eclass.studentzone.exercise.ui.widget.ErrorReasonSelectView
import com.renvivex.eclass.studentzone.exercise.ui.activity.task.report.RecommendAnswerActivity
import com.renvivex.eclass.studentzone.exercise.vo.exercise.RecommendAnswerVO
import com.renvivex.eclass.studentzone.exercise.ui.widget.KnowledgeCardView
import com.renvivex.eclass.studentzone.exercise.ui.widget.KnowledgeDisplayView
import com.renvivex.eclass.studentzone.exercise.vo.exercise.KnowledgeVO
import com.renvivex.eclass.studentzone.TestStudentApplication
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import com.renvivex.eclass.studentzone.repository.model.UserDataInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.LessonsServer

/** The report side of the exercise module against the lessons server: the screens a report's question opens. */
@RunWith(RobolectricTestRunner::class)
class ExerciseReportTest {

    @Before
    fun setUp() {
        LessonsServer.start()
        LessonsServer.load(JSON)
        StudentDBHelper.openDatabase("s1")
        StudentDBHelper.getDatabase()!!.userDao().insertUser(UserDataInfo().apply { userId = "s1"; token = "token-s1" })
    }

    @After
    fun close() {
        TestStudentApplication.signOut()
    }

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun texts(v: View) = views(v).filterIsInstance<TextView>().map { it.text.toString() }

    @Test
    fun knowledgeCardShowsTheServersCardAndSwitchesItsParts() {
        val app = RuntimeEnvironment.getApplication() as Application
        KnowledgeCardActivity.start(app, KnowledgeVO(uid = "k1", knowledge = "有理数"))
        val card = Robolectric.buildActivity(KnowledgeCardActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val titles = card.findViewById<KnowledgeDisplayView>(R.id.knowledge_display_view)
        val content = card.findViewById<KnowledgeCardView>(R.id.knowledge_card_view)
        // the structure chart (the card's picture) comes first, then the card's parts
        await("the card's parts") { texts(titles) == listOf("知识结构图", "定义", "例题") }
        assertEquals(View.VISIBLE, content.findViewById<View>(R.id.image_view).visibility)
        views(titles).filterIsInstance<TextView>().first { it.text == "例题" }.performClick()
        await("the example") { texts(content).any { it.contains("-3 的相反数是 3") } }
        assertEquals(View.GONE, content.findViewById<View>(R.id.image_view).visibility)
    }

    @Test
    fun aKnowledgeCardTheServerLacksEndsInAnErrorNotInAnEmptySuccess() {
        val app = RuntimeEnvironment.getApplication() as Application
        KnowledgeCardActivity.start(app, KnowledgeVO(uid = "k9", knowledge = "无理数"))
        val card = Robolectric.buildActivity(KnowledgeCardActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // the screen's model, asked for the card as the screen asks for it
        val model = ViewModelProviders.of(card, ViewModelFactory.getInstance())[KnowledgesCardsModel::class.java]
        val result = model.getKnowledgesCards("k9")
        await("the failure") { result.value?.isError() == true }
    }

    @Test
    fun aKnowledgeCardWithoutAnIdClosesWithoutACrash() {
        // the signed-in student has an id, so closing the card reports how long it was open
        StudentDBHelper.getDatabase()!!.userDao().insertUser(UserDataInfo().apply { userId = "s1"; id = "s1"; token = "token-s1" })
        val app = RuntimeEnvironment.getApplication() as Application
        KnowledgeCardActivity.start(app, KnowledgeVO(knowledge = "有理数"))
        val card = Robolectric.buildActivity(KnowledgeCardActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        card.pause().stop().destroy()
        assertTrue(card.get().isDestroyed)
    }

    private fun recommended(studentId: String) = RecommendAnswerVO().apply {
        this.studentId = studentId; studentName = "李雷"; recordId = "r1"; questionId = "u1"
        answerUrl = "http://127.0.0.1:1/answer.png"; remarkTip = "步骤清楚"; teacherName = "王"
    }

    private fun likes() = LessonsServer.data().getAsJsonArray("praises")?.map { it.asJsonObject.get("receiver").asString }

    @Test
    fun aClassmatesRecommendedAnswerIsShownReadAndLikedAndTheStudentsOwnHasNoLike() {
        val app = RuntimeEnvironment.getApplication() as Application
        RecommendAnswerActivity.start(app, "t1", recommended("s2"))
        val answer = Robolectric.buildActivity(RecommendAnswerActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("李雷", answer.findViewById<TextView>(R.id.txtNameAndStatus).text.toString())
        assertEquals("王老师点评：步骤清楚", answer.findViewById<TextView>(R.id.txtTeacherRemark).text.toString())
        await("the read mark") { LessonsServer.data().getAsJsonArray("recommendRead")?.size() == 1 }
        val like = answer.findViewById<View>(R.id.imgLikeActionView)
        like.performClick()
        await("the like") { likes() == listOf("s2") }
        // a second tap takes it back
        like.performClick()
        await("the like taken back") { likes() == emptyList<String>() }

        RecommendAnswerActivity.start(app, "t1", recommended("s1"))
        val own = Robolectric.buildActivity(RecommendAnswerActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(View.GONE, own.findViewById<View>(R.id.imgLikeActionView).visibility)
    }

    @Test
    fun aWrongQuestionsReasonAndNoteAreStored() {
        val app = RuntimeEnvironment.getApplication() as Application
        ErrorReasonInputActivity.startWithWrongQuestion(app, "", "", "q1", 1)
        val input = Robolectric.buildActivity(ErrorReasonInputActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val reasons = input.findViewById<ErrorReasonSelectView>(R.id.error_reason_select_view)
        await("the reasons") { texts(reasons) == listOf("概念不清", "计算错误") }
        // nothing is sent before a reason is chosen
        input.findViewById<View>(R.id.commit_button).performClick()
        assertEquals(input.getString(R.string.please_select_error_reason_first), ShadowToast.getTextOfLatestToast())
        views(reasons).filterIsInstance<TextView>().first { it.text == "计算错误" }.performClick()
        input.findViewById<LengthLimitEditText>(R.id.limited_input_edit_text).setText("抄错了数")
        input.findViewById<View>(R.id.commit_button).performClick()
        val question = LessonsServer.data().getAsJsonArray("wrongQuestions")[0].asJsonObject
        await("the stored reason") { question.get("flagType").asInt == 2 }
        assertEquals("抄错了数", question.get("errorNote").asString)
        await("the screen closed") { input.isFinishing }
    }

    companion object {
        const val JSON = """
            {"users": [{"userId": "s1", "token": "token-s1"}],
             "wrongQuestions": [{"wrongQuestionId": "q1", "bookId": "b1", "chapterId": "c1", "graspStatus": 0, "flagType": 0,
               "errorNote": "", "questionDetail": {"uuid": "u1", "body": "<p>1+1=?</p>", "type": 1}}],
             "questionTypes": {"ERRORQUESTION": [{"uid": 1, "typeName": "概念不清"}, {"uid": 2, "typeName": "计算错误"}]},
             "knowledges": [{"id": "k1", "name": "有理数", "imgUrl": "http://127.0.0.1:1/chart.png", "detail": [
               {"title": "定义", "content": "<p>整数和分数统称有理数</p>", "type": 0},
               {"title": "例题", "content": "<p>-3 的相反数是 3</p>", "type": 0}]}]}
        """

        /** Runs the main looper until the condition holds (the requests go to the server on other threads). */
        fun await(what: String, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!condition()) {
                assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }
    }
}
