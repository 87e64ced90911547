package com.renvivex.eclass.studentzone.wrongset

import com.renvivex.eclass.studentzone.TestStudentApplication
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import com.renvivex.eclass.studentzone.repository.model.PublishTaskRequest
import com.renvivex.eclass.studentzone.repository.model.UserDataInfo
import com.renvivex.eclass.studentzone.repository.remote.exception.ApiException
import com.renvivex.eclass.studentzone.wrongset.repository.QuestionRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.LessonsServer

/**
 * The wrong-question set's repository against the lessons server holding the questions a try wrote: the
 * grasp toggle and the Room cache of the unfiltered lists (written by a repository's first default fetch only).
 */
@RunWith(RobolectricTestRunner::class)
class QuestionRepositoryTest {

    @Before
    fun setUp() {
        LessonsServer.start()
        LessonsServer.load(WrongSetData.JSON)
        StudentDBHelper.openDatabase("s1")
        StudentDBHelper.getDatabase()!!.userDao().insertUser(UserDataInfo().apply { userId = "s1"; token = "token-s1" })
    }

    @After
    fun close() {
        TestStudentApplication.signOut()
    }

    private fun cached(graspStatus: Int) =
            StudentDBHelper.getDatabase()!!.questionDao().queryWrongQuestionsByGraspStatus(graspStatus)!!.map { it.wrongQuestionId }

    private fun QuestionRepository.wrong(graspStatus: Int, bookId: String? = null) =
            getWrongQuestions3(bookId = bookId, graspStatus = graspStatus).blockingLast().content.map { it.wrongQuestionId }

    @Test
    fun graspToggleIsStoredAndTheCacheFollowsTheDefaultLists() {
        val repository = QuestionRepository()
        assertEquals(listOf("q1", "q2"), repository.wrong(0))
        assertEquals(listOf("q1", "q2"), cached(0))

        repository.updateQuestionStatus3("q1").blockingSubscribe()
        assertEquals(1, LessonsServer.data().getAsJsonArray("wrongQuestions")[0].asJsonObject.get("graspStatus").asInt)
        // the same repository, and a filtered list, no longer write the cache
        assertEquals(listOf("q2"), repository.wrong(0))
        assertEquals(listOf("q2"), QuestionRepository().wrong(0, "b1"))
        assertEquals(listOf("q1", "q2"), cached(0))

        // the next start's repository refreshes it, each grasp status apart
        val next = QuestionRepository()
        assertEquals(listOf("q2"), next.wrong(0))
        assertEquals(listOf("q1", "q3"), next.wrong(1))
        assertEquals(listOf("q2"), cached(0))
        assertEquals(listOf("q1", "q3"), cached(1))
    }

    @Test
    fun smartReviewPublishesTheChaptersWrongQuestionsAndGoesOnWithTheUnfinishedOne() {
        val repository = QuestionRepository()
        fun refusal(call: () -> Any) = runCatching(call).exceptionOrNull()!!.let { it as? ApiException ?: it.cause as ApiException }.statusCode
        fun publish(chapterId: String) = repository.publishSmartReviewTask2(PublishTaskRequest(6, chapterId,
                listOf(PublishTaskRequest.ChapterInfo(chapterId, chapterId)), "math")).blockingFirst()
        // the code the view models take for "nothing to go on with" and "nothing to review"
        assertEquals(6106, refusal { repository.getLastUnfinishedTask2().blockingFirst() })
        assertEquals(6106, refusal { publish("c2") })

        val taskId = publish("c1")
        val task = LessonsServer.data().getAsJsonArray("reviewTasks")[0].asJsonObject
        assertEquals("math", task.get("subject").asString)
        assertEquals(listOf("q1", "q2"), task.getAsJsonArray("questionIds").map { it.asString })
        assertEquals(taskId, repository.getLastUnfinishedTask2().blockingFirst())
    }
}
