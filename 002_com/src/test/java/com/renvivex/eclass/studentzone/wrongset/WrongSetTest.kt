package com.renvivex.eclass.studentzone.wrongset

import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.renvivex.eclass.studentzone.base.widget.ErrorTipsView
import com.renvivex.eclass.studentzone.exercise.ui.activity.AnswerQuestionActivity
import com.renvivex.eclass.studentzone.exercise.ui.activity.ReDoErrorQuestionsActivity
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.QuestionSelectItemView
import com.google.gson.JsonParser
import com.renvivex.eclass.studentzone.TestStudentApplication
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.WeekStudyStatusActivity
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import com.renvivex.eclass.studentzone.wrongset.ui.activity.ChapterWrongQuestionActivity
import com.renvivex.eclass.studentzone.wrongset.ui.activity.SmartReviewActivity
import com.renvivex.eclass.studentzone.wrongset.ui.fragment.WrongQuestionsFragment
import com.renvivex.eclass.studentzone.wrongset.ui.widget.ErrorQuestionItemView
import com.renvivex.eclass.studentzone.wrongset.ui.widget.QuestionsBooksDrawer
import com.renvivex.eclass.studentzone.wrongset.ui.widget.QuestionsPagerAdapter
import com.renvivex.eclass.studentzone.wrongset.ui.widget.QuestionsRecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.LessonsServer

/**
 * The wrong-question set against the lessons server holding the wrong questions a try wrote: the tab of the
 * main screen as the app opens it, a chapter's view and its redo, smart review.
 */
@RunWith(RobolectricTestRunner::class)
class WrongSetTest {

    @Before
    fun setUp() {
        TestStudentApplication.signIn("s1", "token-s1", WrongSetData.JSON)
    }

    /** The main screen opened on the wrong-set tab, and the tab. */
    private fun open() = TestStudentApplication.openMain(1).let { it to it.supportFragmentManager.fragments.filterIsInstance<WrongQuestionsFragment>().single() }

    @After
    fun close() {
        TestStudentApplication.signOut()
    }

    private fun question(id: String) = LessonsServer.data().getAsJsonArray("wrongQuestions")
            .map { it.asJsonObject }.first { it.get("wrongQuestionId").asString == id }

    private fun list(tab: WrongQuestionsFragment, index: Int): QuestionsRecyclerView {
        val pager = tab.requireView().findViewById<ViewPager>(R.id.viewPager)
        return views((pager.adapter as QuestionsPagerAdapter).getRefreshLayout(index)!!).filterIsInstance<QuestionsRecyclerView>().first()
    }

    private fun page(tab: WrongQuestionsFragment, index: Int) = list(tab, index).adapter as QuestionsRecyclerView.Adapter<*>

    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The next activity started of the class (the app's start opened the login screen before). */
    private fun started(from: android.app.Activity, cls: Class<*>): Intent? {
        while (true) {
            val next = shadowOf(from).nextStartedActivity ?: return null
            if (next.component?.className == cls.name) return next
        }
    }

    /** A chapter's wrong questions, opened from the chapter list of my zone's study data (a wrong answer in it this week). */
    private fun chapter(chapterId: String, name: String): android.app.Activity {
        val week = SystemUtil.getCurrentWeekRange()
        LessonsServer.list("answers").add(JsonParser.parseString("""{"time": ${(week[0] + week[1]) / 2}, "subjectCode": "math",
            "bookId": "b1", "chapterId": "$chapterId", "chapterName": "$name", "correct": false}"""))
        val main = TestStudentApplication.main(Intent().putExtra("start_position", 2).putExtra("target_type", "learning_status"))
        val data = Robolectric.buildActivity(WeekStudyStatusActivity::class.java, started(main, WeekStudyStatusActivity::class.java)).setup().get()
        await("the chapter list") { data.findViewById<View>(R.id.tv_wrong_question_check) != null }
        data.findViewById<View>(R.id.tv_wrong_question_check).performClick()
        return Robolectric.buildActivity(ChapterWrongQuestionActivity::class.java, started(data, ChapterWrongQuestionActivity::class.java)).setup().get()
    }

    private fun chooseBook(tab: WrongQuestionsFragment, books: Int = 2) {
        val drawer = tab.booksDrawer
        await("the books") { drawer.adapter!!.itemCount == books }
        drawer.measure(0, 0); drawer.layout(0, 0, 600, 2000)
        (0 until drawer.childCount).map { drawer.getChildAt(it) }.first { texts(it).contains("数学") }.performClick()
    }

    private fun texts(v: View) = views(v).filterIsInstance<TextView>().map { it.text.toString() }

    @Test
    fun tabListsBooksChaptersAndQuestions() {
        val tab = open().second
        await("the wrong questions") { page(tab, 0).questions.map { it.questionId } == listOf("q1", "q2") }
        await("the mastered question") { page(tab, 1).questions.map { it.questionId } == listOf("q3") }
        // the unfiltered lists are kept in the user's database for the next start
        val dao = StudentDBHelper.getDatabase()!!.questionDao()
        assertEquals(listOf(listOf("q1", "q2"), listOf("q3")), (0..1).map { g -> dao.queryWrongQuestionsByGraspStatus(g)!!.map { it.wrongQuestionId } })
        // choosing the book of the wrong questions in the drawer shows its chapter tree
        chooseBook(tab)
        await("the chapters") { texts(tab.wrongChaptersTree!!.view).contains("第一章 有理数") }
    }

    @Test
    fun graspToggleIsStored() {
        val tab = open().second
        await("the wrong questions") { page(tab, 0).questions.size == 2 }
        val list = list(tab, 0)
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<ErrorQuestionItemView>().first()
        row.findViewById<View>(R.id.change_category).performClick()
        await("the stored grasp status") { question("q1").get("graspStatus").asInt == 1 }
        await("the pages reloaded") { page(tab, 0).questions.map { it.questionId } == listOf("q2") }
        await("the mastered page") { page(tab, 1).questions.map { it.questionId } == listOf("q1", "q3") }
    }

    @Test
    fun chaptersRedoIsSubmittedAndRecorded() {
        val chapter = chapter("c1", "第一章 有理数")
        await("the chapter's questions") { chapter.findViewById<TextView>(R.id.textViewCount).text.toString() == "3" }
        chapter.findViewById<View>(R.id.textViewRedoAll).performClick()
        val started = started(chapter, ReDoErrorQuestionsActivity::class.java)!!
        assertEquals(3, started.getIntExtra(ReDoErrorQuestionsActivity.TOTAL_COUNT, 0))
        // the first wrong question, answered again with B and submitted
        val redo = Robolectric.buildActivity(ReDoErrorQuestionsActivity::class.java, started).setup().get()
        val question = redo.findViewById<ListView>(R.id.question_view)
        fun option(letter: String) = views(question).filterIsInstance<QuestionSelectItemView>().firstOrNull { it.getItemOption() == letter }
        await("the question") { question.measure(0, 0); question.layout(0, 0, 1000, 2000); option("B") != null }
        assertTrue(texts(question).any { it.contains("1+1=?") })
        option("B")!!.let { question.performItemClick(it, question.getPositionForView(it), 0) }
        redo.findViewById<View>(R.id.commit_answer).performClick()
        await("the recorded redo") { LessonsServer.data().getAsJsonArray("wrongRedo")?.size() == 1 }
        val answer = LessonsServer.data().getAsJsonArray("wrongRedo")[0].asJsonObject
        assertEquals("B", answer.get("redoAnswer").asString)
        assertTrue(question(answer.get("wrongQuestionId").asString).get("redo").asBoolean)
    }

    @Test
    fun chaptersQuestionsShowTheReasonOfTheirUid() {
        // the reasons' uids are not their places in the list
        LessonsServer.data().getAsJsonObject("questionTypes").add("ERRORQUESTION",
                JsonParser.parseString("""[{"uid": 2, "typeName": "计算错误"}, {"uid": 5, "typeName": "审题不清"}]"""))
        question("q1").addProperty("flagType", 5)
        val chapter = chapter("c1", "第一章 有理数")
        await("the chapter's questions") { chapter.findViewById<TextView>(R.id.textViewCount).text.toString() == "3" }
        val questions = (chapter.findViewById<QuestionsRecyclerView>(R.id.recyclerViewQuestions).adapter as QuestionsRecyclerView.Adapter<*>).questions
        await("the questions listed") { questions.map { it.questionId }.containsAll(listOf("q1", "q2")) }
        assertEquals("审题不清", questions.first { it.questionId == "q1" }.errorReason)
        assertEquals("计算错误", questions.first { it.questionId == "q2" }.errorReason)
    }

    @Test
    fun chapterWithoutQuestionsShowsTheEmptyState() {
        val chapter = chapter("c2", "第二章 整式")
        val tips = chapter.findViewById<ErrorTipsView>(R.id.errorTipsView)
        await("the empty state") { tips.visibility == View.VISIBLE }
        assertTrue(texts(tips).contains(chapter.getString(R.string.no_wrong_questions)))
        assertEquals(View.GONE, chapter.findViewById<View>(R.id.textViewRedoAll).visibility)
    }

    @Test
    fun smartReviewPublishesATaskAndOpensIt() {
        val (host, tab) = open()
        chooseBook(tab)
        tab.requireView().findViewById<View>(R.id.textViewSmartReview).performClick()
        val review = Robolectric.buildActivity(SmartReviewActivity::class.java, started(host, SmartReviewActivity::class.java)).setup().get()
        // its latest chapters, then the review of their wrong questions
        await("the latest chapters") { review.findViewById<TextView>(R.id.textViewChapter1).visibility == View.VISIBLE }
        // meanwhile all was mastered: nothing to review
        val questions = LessonsServer.list("wrongQuestions").map { it.asJsonObject }
        questions.forEach { it.addProperty("graspStatus", 1) }
        review.findViewById<View>(R.id.textViewStartAnswer).performClick()
        await("the refusal") { ShadowToast.getTextOfLatestToast() == review.getString(R.string.cannot_publish_new_task) }
        questions.forEach { it.addProperty("graspStatus", if (it.get("wrongQuestionId").asString == "q3") 1 else 0) }
        review.findViewById<View>(R.id.textViewStartAnswer).performClick()
        var opened: Intent? = null
        await("the answering screen") { opened = started(review, AnswerQuestionActivity::class.java); opened != null }
        val task = LessonsServer.data().getAsJsonArray("reviewTasks")[0].asJsonObject
        assertEquals("math", task.get("subject").asString)
        assertEquals(listOf("q1", "q2"), task.getAsJsonArray("questionIds").map { it.asString })
        assertTrue(review.isFinishing)
    }

    @Test
    fun smartReviewGoesOnWithTheUnfinishedReview() {
        LessonsServer.list("reviewTasks").add(com.google.gson.JsonParser().parse(
                """{"taskId": "r1", "user": "s1", "finished": false, "questionIds": ["q1"]}"""))
        val (host, tab) = open()
        chooseBook(tab)
        tab.requireView().findViewById<View>(R.id.textViewSmartReview).performClick()
        val review = Robolectric.buildActivity(SmartReviewActivity::class.java, started(host, SmartReviewActivity::class.java)).setup().get()
        await("the latest chapters") { review.findViewById<TextView>(R.id.textViewChapter1).visibility == View.VISIBLE }
        review.findViewById<View>(R.id.textViewStartAnswer).performClick()
        await("the question whether to go on") { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.action).performClick()
        var opened: Intent? = null
        await("the answering screen") { opened = started(review, AnswerQuestionActivity::class.java); opened != null }
        assertEquals("r1", opened!!.getStringExtra("taskId"))
        assertEquals(1, LessonsServer.data().getAsJsonArray("reviewTasks").size())
    }

    @Test
    fun smartReviewHighlightsOnlyTheTappedSubjectAfterScrolling() {
        // eleven more books from the start (so no request in flight answers with fewer), a book, then all
        // subjects again: smart review opens on the subject grid
        for (i in 2..12) {
            LessonsServer.list("wrongBooks").add(JsonParser.parseString("""{"bookId": "b$i", "bookName": "册$i",
                "stageCode": "2", "subjectCode": "s$i", "subjectName": "科$i"}"""))
            LessonsServer.list("wrongChapters").add(JsonParser.parseString("""{"value": "x$i", "text": "章$i",
                "bookId": "b$i", "subjectCode": "s$i", "children": []}"""))
            LessonsServer.list("wrongQuestions").add(JsonParser.parseString("""{"wrongQuestionId": "x$i", "bookId": "b$i",
                "chapterId": "x$i", "graspStatus": 0, "flagType": 1, "questionDetail": {"uuid": "x$i", "body": "", "type": 1}}"""))
        }
        val (host, tab) = open()
        chooseBook(tab, 13)
        tab.booksDrawer.getChildAt(0).performClick()
        tab.requireView().findViewById<View>(R.id.textViewSmartReview).performClick()
        val review = Robolectric.buildActivity(SmartReviewActivity::class.java, started(host, SmartReviewActivity::class.java)).setup().get()
        val grid = review.findViewById<RecyclerView>(R.id.rvSubjects)
        await("the subjects") { grid.adapter?.itemCount == 12 }
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 600, 60)
        fun shown() = (0 until grid.childCount).map { grid.getChildAt(it) as TextView }
        shown().first { it.text.startsWith("数学") }.performClick()
        review.findViewById<View>(R.id.ivBack).performClick()
        // down to the last subjects and back: the rows' views are rebound to other books
        repeat(10) { grid.scrollBy(0, 30) }
        repeat(10) { grid.scrollBy(0, -30) }
        shown().first { it.text.startsWith("科2") }.performClick()
        assertEquals(listOf("科2册2"), shown().filter { it.isSelected }.map { it.text.toString() })
    }

    companion object {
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
