package com.renvivex.eclass.studentzone.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvivex.eclass.studentzone.base.InitContentProvider;
import com.renvivex.eclass.studentzone.TestStudentApplication;
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper;
import com.renvivex.eclass.studentzone.repository.model.ExamAnswer;
import com.renvivex.eclass.studentzone.repository.model.QueryModel;
import com.renvivex.eclass.studentzone.repository.model.UserDataInfo;
import com.renvivex.eclass.studentzone.repository.remote.WebService;
import com.renvivex.eclass.studentzone.repository.remote.WebServiceFactory;
import com.renvivex.eclass.studentzone.repository.remote.exception.ApiException;
import io.reactivex.subscribers.TestSubscriber;
import okhttp3.RequestBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.LessonsServer;

/**
 * WebService through AbstractBaseRepository against the lessons server stand-in: the signed-in
 * user's token (from the Room User table) goes with each call, the {code,msg,data} envelope is
 * unwrapped, an error envelope fails with its code (a 403 ends the session: LessonsRepositoryTest);
 * the answers cached for a task and the questions asked on it are read back.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceEnvelopeTest {

    private int tokenErrors;
    private final AbstractBaseRepository repository = new AbstractBaseRepository() {
        @Override
        public void onTokenError() {
            tokenErrors++;
        }
    };
    private final WebService service = WebServiceFactory.Companion.getInstance();

    @Before
    public void signIn() {
        Robolectric.setupContentProvider(InitContentProvider.class);
        LessonsServer.load("{\"users\":[{\"userId\":\"u1\",\"token\":\"t1\",\"name\":\"Ann\"}]}");
        // as StudentUserService saves the signed-in user
        StudentDBHelper.INSTANCE.openDatabase("u1");
        UserDataInfo user = new UserDataInfo();
        user.userId = "u1";
        user.setToken("t1");
        StudentDBHelper.INSTANCE.getDatabase().userDao().insertUser(user);
    }

    static {
        try {
            LessonsServer.start(); // before WebServiceFactory reads the settings
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void close() {
        TestStudentApplication.signOut();
    }

    @Test
    public void theSignedInUsersTokenReadsHisProfile() {
        assertEquals("Ann", repository.getNetworkData(service.getStudentInfo()).blockingFirst().getName());
    }

    @Test
    public void anErrorEnvelopeFailsWithItsCode() {
        ApiException error = error(repository.getNetworkData(service.getSchoolBasedIP("s9")).test());
        assertEquals(-19, error.getCode());
        assertEquals(404, error.getStatusCode());
        assertEquals(0, tokenErrors);
    }

    @Test
    public void cachedAnswersAreReadBackForTheirTask() {
        String answers = "{\"taskId\":\"k1\",\"usedTime\":30,\"answers\":[{\"questionOrder\":1,\"answer\":\"B\"}]}";
        service.cacheExamAnswer(json(answers)).blockingFirst();
        ExamAnswer cached = repository.getNetworkData(service.getCachedExamAnswer("k1")).blockingFirst();
        assertEquals("k1", cached.getTaskId());
        assertEquals("B", cached.getAnswers().get(0).getAnswer());
    }

    @Test
    public void aQuestionAskedOnATaskIsReadBackAndSolved() {
        assertTrue(service.commitQueryQuestion(json("{\"targetId\":\"k1\",\"content\":\"Why 3?\",\"commentType\":1}"))
                .blockingFirst().isSuccessful());
        RequestBody query = json("{\"params\":[{\"targetId\":\"k1\"}]}");
        QueryModel.Comment asked = repository.getNetworkData(service.getQueryQuestion(query)).blockingFirst().get(0).getComments().get(0);
        assertEquals("Why 3?", asked.getContent());
        assertEquals("u1", asked.getUser().getUserId());
        assertEquals(0, asked.getStatus());

        assertTrue(service.markQuerySolved(asked.getUid()).blockingFirst().isSuccessful());
        assertEquals(1, repository.getNetworkData(service.getQueryQuestion(json("{\"params\":[{\"targetId\":\"k1\"}]}")))
                .blockingFirst().get(0).getComments().get(0).getStatus());
    }

    private static RequestBody json(String json) {
        return RequestBody.create(AbstractBaseRepository.Companion.getJsonMediaType(), json);
    }

    private static ApiException error(TestSubscriber<?> call) {
        call.awaitTerminalEvent();
        return (ApiException) call.errors().get(0);
    }
}
