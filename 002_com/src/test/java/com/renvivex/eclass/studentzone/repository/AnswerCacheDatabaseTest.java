package com.renvivex.eclass.studentzone.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renvivex.eclass.studentzone.TestStudentApplication;
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper;
import com.renvivex.eclass.studentzone.repository.db.StudentZoneDatabase;
import com.renvivex.eclass.studentzone.repository.model.AnswerCache;
import java.util.Arrays;
import com.renvivex.eclass.studentzone.base.InitContentProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The per-user Room cache (StudentDBHelper): answers stay across a restart of the app, per user. */
@RunWith(RobolectricTestRunner.class)
public class AnswerCacheDatabaseTest {

    @Before
    public void start() {
        // the manifest's provider, created before the application as the system does
        Robolectric.setupContentProvider(InitContentProvider.class);
    }

    @After
    public void close() {
        TestStudentApplication.signOut();
    }

    @Test
    public void answersStayAcrossARestartInTheUsersOwnFile() {
        StudentDBHelper.INSTANCE.openDatabase("u1");
        AnswerCache answer = new AnswerCache();
        answer.setTaskId("t1");
        answer.setClientTaskId("c1");
        answer.setQuestionId("q1");
        answer.setAnswers(Arrays.asList("A", "C"));
        StudentDBHelper.INSTANCE.getDatabase().answerCacheDao().insertAnswer(answer);

        // the app ends: the connection closes and the helper forgets it; the next start opens the file again
        StudentDBHelper.INSTANCE.getDatabase().close();
        StudentDBHelper.INSTANCE.release();
        StudentDBHelper.INSTANCE.openDatabase("u1");
        StudentZoneDatabase reopened = StudentDBHelper.INSTANCE.getDatabase();
        assertEquals("eclass_student_u1.db", reopened.getOpenHelper().getDatabaseName());
        assertEquals(Arrays.asList("A", "C"),
                reopened.answerCacheDao().queryAnswerByQuestion("t1", "c1", "q1").getAnswers());

        // another user signs in: his own file, without u1's answers
        StudentDBHelper.INSTANCE.openDatabase("u2");
        assertEquals("eclass_student_u2.db", StudentDBHelper.INSTANCE.getDatabase().getOpenHelper().getDatabaseName());
        assertNull(StudentDBHelper.INSTANCE.getDatabase().answerCacheDao().queryAnswerByQuestion("t1", "c1", "q1"));
    }
}
