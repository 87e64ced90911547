package com.lantara.xizhi_math_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;


import com.google.gson.JsonObject;
import com.lantara.xizhi_common.base.AsyncCallback;
import com.lantara.xizhi_common.bean.User;
import com.lantara.xizhi_common.net.service.HttpMethods;
import com.lorvora.xizhi_net.XiZhiNet;
import com.lorvora.xizhi_net.base.BaseSubscriber;
import com.lorvora.xizhi_net.dto.ErrorData;
import com.lorvora.xizhi_net.dto.ResultData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.LessonsServer;

/**
 * Through the SDK facade: init with automatic re-login, login against the lessons server, the
 * token on the next xizhi request, a 401 (the server forgot the token) signs in again; the logout.
 */
@RunWith(RobolectricTestRunner.class)
public class XizhiMathSdkTest {

    public static void await(BooleanSupplier done) throws InterruptedException {
        com.renvivex.eclass.studentzone.TestStudentApplication.waitFor(done);
    }

    private static Object user() throws InterruptedException {
        List<Object> results = new ArrayList<>();
        HttpMethods.INSTANCE.user().subscribe(new BaseSubscriber<ResultData<User>>() {
            @Override
            public void onNext(ResultData<User> t) {
                results.add(t.getData().username);
            }

            @Override
            protected void onError(ErrorData errorData) {
                results.add(errorData.getCode());
            }
        });
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void loginTokenGoesOnTheNextRequestAndA401SignsInAgain() throws Exception {
        LessonsServer.start();
        LessonsServer.load("{\"xizhiUsers\":[{\"channel\":\"renvivex\",\"user_id\":\"s1\",\"id\":7,"
                + "\"username\":\"stu1\",\"nickname\":\"小明\"}]}");
        // each start of the app in this JVM (one process) added the SDK's re-login listener once more
        java.lang.reflect.Field listeners = XiZhiNet.class.getDeclaredField("mOnTokenInvalidateListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(XiZhiNet.getInstance())).clear();
        XizhiMathSdk.INSTANCE.init(RuntimeEnvironment.getApplication(), true);

        assertEquals("ok", call(cb -> XizhiMathSdk.INSTANCE.login("renvivex", "s1", cb)));
        JsonObject account = LessonsServer.list("xizhiUsers").get(0).getAsJsonObject();
        String token = account.get("token").getAsString();
        assertEquals(token, XiZhiNet.getInstance().token);
        assertEquals("stu1", user());

        // the server forgets the token: the request is refused and the SDK signs in again
        account.remove("token");
        int logins = count("POST /auth/provider/");
        assertEquals(401, user());
        await(() -> account.has("token") && account.get("token").getAsString().equals(XiZhiNet.getInstance().token));
        assertEquals(logins + 1, count("POST /auth/provider/"));
        assertNotNull(XiZhiNet.getInstance().token);
        assertNotEquals(token, XiZhiNet.getInstance().token);
        assertEquals("stu1", user());

        // the logout: the server forgets the token and the SDK holds none
        assertEquals("ok", call(XizhiMathSdk.INSTANCE::logout));
        assertFalse(account.has("token"));
        assertEquals("", XiZhiNet.getInstance().token);
    }

    /** The outcome that a call of the SDK hands its callback. */
    private static String call(java.util.function.Consumer<AsyncCallback<Object>> call) throws InterruptedException {
        List<String> outcome = new ArrayList<>();
        call.accept(new AsyncCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                outcome.add("ok");
            }

            @Override
            public void onError(Integer errorCode, String errorMsg) {
                outcome.add(errorCode + " " + errorMsg);
            }
        });
        await(() -> !outcome.isEmpty());
        return outcome.get(0);
    }

    private static int count(String request) {
        synchronized (LessonsServer.log()) {
            return (int) LessonsServer.log().stream().filter(line -> line.startsWith(request)).count();
        }
    }
}
