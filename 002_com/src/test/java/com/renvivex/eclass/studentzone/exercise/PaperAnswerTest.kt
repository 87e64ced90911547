package com.renvivex.eclass.studentzone.exercise

import android.app.Application
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.renvivex.eclass.libexam.common.callback.KeyBoardActionHandler
import com.renvivex.eclass.libexam.keyboard.KeyBoardRequestData
import com.renvivex.eclass.libexam.keyboard.KeyBoardResponseData
import com.renvivex.eclass.studentzone.TestStudentApplication
import com.renvivex.eclass.studentzone.activity.KeyBoardActivity
import com.renvivex.eclass.studentzone.base.viewmodel.ViewModelFactory
import com.renvivex.eclass.studentzone.base.widget.EditTextInputView
import com.renvivex.eclass.studentzone.common.utils.StringUtils
import com.renvivex.eclass.studentzone.exercise.ui.activity.QuestionDetailActivity
import com.renvivex.eclass.studentzone.exercise.ui.activity.task.paper.TaskPaperAnswerActivity
import com.renvivex.eclass.studentzone.exercise.ui.activity.task.paper.TaskPaperReportActivity
import com.renvivex.eclass.studentzone.exercise.ui.widget.task.PaperAnswerPanelView
import com.renvivex.eclass.studentzone.exercise.ui.widget.task.PaperReportPanelView
import com.renvivex.eclass.studentzone.exercise.viewmodel.ExerciseReportDetailViewModel
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import com.renvivex.eclass.studentzone.router.Router
import com.renvivex.eclass.studentzone.utils.FormulaUtils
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.LessonsServer

/** The paper answering screen, opened through the exercise router as the task detail opens a task not finished yet. */
@RunWith(RobolectricTestRunner::class)
class PaperAnswerTest {

    private val app get() = RuntimeEnvironment.getApplication() as Application
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        LessonsServer.start()
        LessonsServer.load(PaperAnsweringTest.PAPER)
        LessonsServer.log().clear()
        StudentDBHelper.openDatabase("u1")
    }

    @After
    fun close() {
        screens.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        StudentDBHelper.getDatabase()!!.close()
        StudentDBHelper.release()
    }

    private fun await(what: String, condition: () -> Boolean) =
        try { TestStudentApplication.waitFor { condition() } } catch (e: AssertionError) { throw AssertionError("timed out waiting for $what") }

    private fun open(): TaskPaperAnswerActivity {
        Router.exercise!!.openExerciseReport(app, "t1", true, true, "Math", "math", "")
        return Robolectric.buildActivity(TaskPaperAnswerActivity::class.java, shadowOf(app).nextStartedActivity).also { screens.add(it) }.setup().get()
    }

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun shown(v: View) = views(v).filter { it.isShown }.filterIsInstance<TextView>().map { it.text.toString() }

    private fun option(screen: TaskPaperAnswerActivity, letter: String): TextView {
        val options = screen.findViewById<RecyclerView>(R.id.recyclerViewOption)
        await("the options") { options.isShown && options.childCount == 2 }
        return views(options).filterIsInstance<TextView>().first { it.text.toString() == letter }
    }

    /** Option B of 1+1=?, then 5 into the blank of the second question. */
    private fun answer(screen: TaskPaperAnswerActivity) {
        option(screen, "B").performClick()
        await("B selected") { option(screen, "B").isSelected && !option(screen, "A").isSelected }
        screen.findViewById<View>(R.id.llNextQuestion).performClick()
        val panel = screen.findViewById<PaperAnswerPanelView>(R.id.paperAnswerPanelView)
        await("the blank") { views(panel).any { it.id == R.id.fillBlankView && it.isShown } }
        views(panel).first { it.id == R.id.fillBlankView }.findViewById<View>(R.id.question_content).performClick()
        val input = screen.findViewById<EditTextInputView>(R.id.edit_text_input_view)
        input.inputView!!.setText("5")
        input.findViewById<View>(R.id.commit_button).performClick()
    }

    private fun cached() = LessonsServer.data().getAsJsonObject("taskStates")?.getAsJsonObject("")?.getAsJsonObject("t1")
            ?.getAsJsonObject("answers")?.getAsJsonArray("answers")?.map { it.asJsonObject }
            // a choice's letters, a fill-in's blanks
            ?.map { a -> a.get("answer")?.asString.orEmpty() + (a.getAsJsonArray("blankAnswers")?.joinToString("") { it.asString } ?: "") }

    @Test
    fun aChoiceAndAFillInAreSubmittedAndTheReportShowsTheirResult() {
        val screen = open()
        answer(screen)
        // two of five answered: the commit asks first
        screen.getRightView()!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.renvivex.eclass.studentzone.base.R.id.action).performClick()
        await("the commit") { LessonsServer.log().any { it.startsWith("POST /api/course/v1/tasks/t1/questions/complete") } }
        assertEquals(listOf("B", "5"), cached()!!.take(2))
        // the time used, counted down from the paper's 30 minutes, is a few seconds
        val used = LessonsServer.data().getAsJsonObject("taskStates").getAsJsonObject("").getAsJsonObject("t1").get("usedTime").asInt
        assertTrue("usedTime $used", used in 0..60)

        var started: Intent? = null
        await("the report") {
            started = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == TaskPaperReportActivity::class.java.name }
            started != null
        }
        assertTrue(screen.isFinishing)
        val reportScreen = Robolectric.buildActivity(TaskPaperReportActivity::class.java, started).also { screens.add(it) }.setup().get()
        // the report screen's (process-wide) view model: the server judged the choice and the fill-in right, the empty third wrong
        val report = ViewModelFactory.getInstance().create(ExerciseReportDetailViewModel::class.java)
        await("the report's results") { report.allResultData.value?.size == 5 && report.baseInfoData.value?.data != null }
        assertEquals(listOf(1, 1, 2), report.allResultData.value!!.take(3).map { it.answerStatus })
        assertEquals(10f, report.baseInfoData.value!!.data!!.myScore!!, 0f)
        // its panel shows the choice answered right, then the fill-in
        val panel = reportScreen.findViewById<PaperReportPanelView>(R.id.paperReportPanelView)
        await("the first question's report") { shown(panel).containsAll(listOf("第1题（5.0分）", "得分：5.0")) }
        reportScreen.findViewById<View>(R.id.llNextQuestion).performClick()
        await("the fill-in's report") { shown(panel).containsAll(listOf("第2题（5.0分）", "得分：5.0")) }
    }

    @Test
    fun aRestartShowsTheCachedAnswers() {
        val first = open()
        answer(first)
        // a time-limited paper caches its answers on the server 3 s after a change
        await("the cached answers") { cached()?.take(2) == listOf("B", "5") }
        screens.removeAt(0).pause().stop().destroy()

        // the app starts again over the same user's database
        StudentDBHelper.getDatabase()!!.close()
        StudentDBHelper.release()
        StudentDBHelper.openDatabase("u1")
        val again = open()
        await("B selected again") { option(again, "B").isSelected && !option(again, "A").isSelected }
        again.findViewById<View>(R.id.llNextQuestion).performClick()
        await("the blank's answer") { shown(again.findViewById(R.id.paperAnswerPanelView)).contains("5") }
        // counted answered: the commit asks about the three left
        again.getRightView()!!.performClick()
        assertEquals(app.getString(R.string.not_answered_left, 3), ShadowDialog.getLatestDialog()
                .findViewById<TextView>(com.renvivex.eclass.studentzone.base.R.id.message_textView).text.toString())
        ShadowDialog.getLatestDialog().dismiss()
        screens.removeAt(0).pause().stop().destroy()

        // another user signs in on the device: his own database, without these answers
        StudentDBHelper.getDatabase()!!.close()
        StudentDBHelper.release()
        StudentDBHelper.openDatabase("u2")
        val other = open()
        option(other, "A")
        other.getRightView()!!.performClick()
        assertEquals(app.getString(R.string.empty_commit), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFormulaInTheBlankIsEditedOnTheKeyboard() {
        val screen = open()
        option(screen, "A")
        screen.findViewById<View>(R.id.llNextQuestion).performClick()
        val panel = screen.findViewById<PaperAnswerPanelView>(R.id.paperAnswerPanelView)
        await("the blank") { views(panel).any { it.id == R.id.fillBlankView && it.isShown } }
        val blank = views(panel).first { it.id == R.id.fillBlankView }.findViewById<TextView>(R.id.question_content)
        blank.performClick()
        val input = screen.findViewById<EditTextInputView>(R.id.edit_text_input_view)
        // x^2 as the keyboard answers a new formula (no id yet), then the answer is committed
        KeyBoardActionHandler.notifyResponse(KeyBoardResponseData().apply {
            data.body = KeyBoardRequestData.KeyBoardAction().apply { formula = "x^2"; formulaSrc = StringUtils.latexImage(formula)!! }
        })
        input.findViewById<View>(R.id.commit_button).performClick()

        // the blank tapped again: its formula opens the keyboard with it
        blank.performClick()
        val text = input.inputView!!.text
        await("the formula in the input") { text.getSpans(0, text.length, ClickableSpan::class.java).size == 1 }
        text.getSpans(0, text.length, ClickableSpan::class.java)[0].onClick(input.inputView!!)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(KeyBoardActivity::class.java.name, started.component!!.className)
        val keyboard = Robolectric.buildActivity(KeyBoardActivity::class.java, started).also { screens.add(it) }.setup().get()
        val formula = keyboard.findViewById<EditText>(R.id.keyboard_formula_input)
        assertEquals("x^2", formula.text.toString())
        formula.setText("\\frac{1}{2}")
        keyboard.findViewById<View>(R.id.keyboard_done).performClick()
        assertTrue(keyboard.isFinishing)

        // the stored formula and, once committed, the blank's image are the new one
        val stored = StudentDBHelper.getDatabase()!!.blankFormulaDao().queryBlankFormulasByTask("t1")!!.single()
        assertEquals("\\frac{1}{2}", stored.formula)
        assertEquals(StringUtils.latexImage(stored.formula), stored.formulaSrc)
        input.findViewById<View>(R.id.commit_button).performClick()
        val expected = FormulaUtils.decodeBase64Bitmap(stored.formulaSrc)
        await("the blank's new image") {
            blank.text.let { t -> t.toString() == "<Formula>${stored.formulaId}</Formula>" && (t as Spanned).getSpans(0, t.length, ImageSpan::class.java)
                    .map { (it.drawable as BitmapDrawable).bitmap }.singleOrNull()?.let { it.width == expected.width && it.height == expected.height } == true }
        }
    }

    @Test
    fun nothingAnsweredIsNotCommitted() {
        val screen = open()
        option(screen, "A")
        screen.getRightView()!!.performClick()
        assertEquals(app.getString(R.string.empty_commit), ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing)
        assertTrue(LessonsServer.log().none { it.contains("/questions/complete") })
    }

    @Test
    fun anExercisesResultOpensWithItsRecommendIdAndSubject() {
        // as a notification of a recommended answer opens it
        Router.exercise!!.openExerciseResult(app, "t1", "r1", "Math")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(QuestionDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf("t1", "r1", "Math"), listOf("taskId", "recommend_id", "subject_name").map { intent.getStringExtra(it) })
    }
}
