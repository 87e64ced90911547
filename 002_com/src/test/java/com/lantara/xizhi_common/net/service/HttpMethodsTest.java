package com.lantara.xizhi_common.net.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lantara.xizhi_common.base.XiZhiCommon;
import com.lantara.xizhi_common.bean.User;
import com.lantara.xizhi_common.bean.UserData;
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

import io.reactivex.Observable;
import standin.LessonsServer;

/** The xizhi requests against the lessons server, answered from the disk cache when offline. */
@RunWith(RobolectricTestRunner.class)
public class HttpMethodsTest {

    private static <T> List<Object> await(Observable<T> request) throws InterruptedException {
        List<Object> results = new ArrayList<>();
        request.subscribe(new BaseSubscriber<T>() {
            @Override
            public void onNext(T t) {
                results.add(t);
            }

            @Override
            protected void onError(ErrorData errorData) {
                results.add(errorData);
            }
        });
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results;
    }

    private static Application start() throws Exception {
        String url = LessonsServer.start();
        LessonsServer.load("{\"xizhiUsers\":[{\"channel\":\"renvivex\",\"user_id\":\"s1\",\"id\":7,"
                + "\"username\":\"stu1\",\"nickname\":\"小明\"}]}");
        Application app = RuntimeEnvironment.getApplication();
        XiZhiCommon.init(app, url, null, null, null, "1.0", "1", "=test");
        return app;
    }

    @SuppressWarnings("unchecked")
    private static String login() throws Exception {
        ResultData<UserData> login = (ResultData<UserData>) await(HttpMethods.INSTANCE.channelLogin("renvivex", "s1")).get(0);
        return login.getData().token;
    }

    /** Offline, a request that was answered before is answered from the disk cache. */
    @Test
    @SuppressWarnings("unchecked")
    public void offlineTheLastAnswerComesFromTheCache() throws Exception {
        Application app = start();
        XiZhiNet.getInstance().token = login();
        ResultData<User> online = (ResultData<User>) await(HttpMethods.INSTANCE.user()).get(0);
        assertEquals("stu1", online.getData().username);
        int requests = LessonsServer.log().size();

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ResultData<User> offline = (ResultData<User>) await(HttpMethods.INSTANCE.user()).get(0);
        assertEquals("stu1", offline.getData().username);
        assertEquals(requests, LessonsServer.log().size());
    }
}
