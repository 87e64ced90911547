package com.renvivex.eclass.studentzone.exercise

import android.app.Application
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.renvivex.eclass.studentzone.exercise.ExerciseReportTest.Companion.await
import com.renvivex.eclass.studentzone.exercise.ui.activity.QuestionDetailActivity
import com.renvivex.eclass.studentzone.exercise.ui.activity.task.paper.TaskPaperAnswerActivity
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import com.renvivex.eclass.studentzone.router.Router
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.LessonsServer

/** The paper answering screen, opened through the exercise router that the exercise provider registers at the app's start. */
@RunWith(RobolectricTestRunner::class)
class PaperAnswerTest {

    private var screen: ActivityController<TaskPaperAnswerActivity>? = null

    @Before
    fun setUp() {
        LessonsServer.start()
        LessonsServer.load(PaperAnsweringTest.PAPER)
        StudentDBHelper.openDatabase("u1")
    }

    @After
    fun close() {
        screen?.pause()?.stop()?.destroy()
        StudentDBHelper.getDatabase()!!.close()
        StudentDBHelper.release()
    }

    @Test
    fun aPaperOpenedFromItsTaskShowsItsFirstQuestionsChoices() {
        val app = RuntimeEnvironment.getApplication() as Application
        // as the task detail's exercise panel opens a task not finished yet
        Router.exercise!!.openExerciseReport(app, "t1", true, true, "Math", "math", "")
        screen = Robolectric.buildActivity(TaskPaperAnswerActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val options = screen!!.get().findViewById<RecyclerView>(R.id.recyclerViewOption)
        await("the first question's options") { options.childCount == 2 }
        val b = options.getChildAt(1).let { it as? TextView ?: it.findViewById<TextView>(android.R.id.text1) ?: (0 until (it as android.view.ViewGroup).childCount).map { i -> it.getChildAt(i) }.filterIsInstance<TextView>().first() }
        assertEquals("B", b.text.toString())
        b.performClick()
    }

    @Test
    fun anExercisesResultOpensWithItsRecommendIdAndSubject() {
        val app = RuntimeEnvironment.getApplication() as Application
        // as a notification of a recommended answer opens it
        Router.exercise!!.openExerciseResult(app, "t1", "r1", "Math")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(QuestionDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf("t1", "r1", "Math"), listOf("taskId", "recommend_id", "subject_name").map { intent.getStringExtra(it) })
    }
}
