package com.renvivex.eclass.client.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.JsonParser;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.view.remotescreen.CheckableButton;
import com.renvivex.eclass.client.view.web.EnowWebView;
import com.renvivex.eclass.studentzone.widget.resource.office.OfficeFileView;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LessonsServer;
import standin.TeacherPc;

/**
 * Group cooperation: the teacher's task opens the cooperation screen through the control service,
 * its ENow editor page is made from the access code the school gives, the page's call is answered, and
 * the group's commit goes back to the PC; the group's document opens in the office viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCooperationTest extends ControlServiceScreenTest {

    @Test
    public void theGroupsEditorPageOpensAnswersThePageAndCommits() throws Exception {
        String school = LessonsServer.start();
        LessonsServer.list("materials").add(JsonParser.parseString("{\"uid\":\"m3\",\"downloadUrl\":\"" + school + "files/plan.docx\"}"));
        TeacherPc.send(17, 501, "{\"taskId\":\"t9\",\"taskName\":\"Posters\",\"taskClaim\":\"One poster\","
                + "\"materials\":[{\"uid\":\"m3\",\"name\":\"Plan.docx\",\"resourceType\":3}],\"enMaterials\":[],\"enowCooperations\":{\"resId\":\"en1\"},\"webSearch\":true}");
        assertTrue("editor shown", settle(() -> find(screen(), EnowWebView.class) != null));
        EnowWebView page = find(screen(), EnowWebView.class);
        assertTrue("page loaded", settle(() -> shadowOf(page).getLastLoadedUrl() != null));
        String code = LessonsServer.data().getAsJsonObject("enAccessCodes").get("en1").getAsString();
        assertEquals(school + "easienow/editor?type=teamwork&cid=en1&accessCode=" + code
                + "&uid=s1&username=Lily&networkSearch=true", shadowOf(page).getLastLoadedUrl());

        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        CheckableButton commit = screen().findViewById(R.id.remote_screen_upload_button);
        assertTrue("commit offered", commit.isShown());

        // the page asks through its bridge what the app offers
        Object bridge = shadowOf(page).getJavascriptInterface("eclassExtends");
        Method sendAction = bridge.getClass().getMethod("sendAction", String.class);
        sendAction.setAccessible(true);
        sendAction.invoke(bridge, "{\"type\":\"common.requestFunctions\",\"headers\":{}}");
        assertTrue("functions answered", settle(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript())
                .startsWith("javascript:window.eclassExtends.callback(") && shadowOf(page).getLastEvaluatedJavascript()
                .contains("common.searchByWeb")));

        commit.performClick();
        assertTrue("commit sent", settle(() -> !sent("17/1").isEmpty()));
        assertEquals("{\"studentId\":\"s1\"}", sent("17/1").get(0));
        assertTrue("commit shown", settle(commit::isChecked));

        ((RecyclerView) screen().findViewById(R.id.course_ware_rv)).getChildAt(0).performClick();
        assertTrue("document shown", settle(() -> find(screen(), OfficeFileView.class) != null));
        WebView viewer = find(screen(), OfficeFileView.class).findViewById(R.id.webView);
        assertTrue("document loaded", settle(() -> shadowOf(viewer).getLastLoadDataWithBaseURL() != null));
        String frame = shadowOf(viewer).getLastLoadDataWithBaseURL().data;
        assertTrue(frame, frame.contains("fileSrc=" + URLEncoder.encode(school + "files/plan.docx", "utf-8") + "&fileName=Plan.docx"));

        TeacherPc.send(17, 502, "{}");
        assertTrue("closed", settle(() -> find(screen(), EnowWebView.class) == null && find(screen(), OfficeFileView.class) == null));
    }

    /** The enowAPI that the app gives the loaded editor page calls a function its bridge offers, and the app answers. */
    @Test
    public void theEditorPagesEnowApiReachesTheApp() throws Exception {
        LessonsServer.start();
        TeacherPc.send(17, 501, "{\"taskId\":\"t9\",\"taskName\":\"Posters\",\"taskClaim\":\"One poster\","
                + "\"materials\":[],\"enMaterials\":[],\"enowCooperations\":{\"resId\":\"en1\"},\"webSearch\":true}");
        assertTrue("editor shown", settle(() -> find(screen(), EnowWebView.class) != null));
        EnowWebView page = find(screen(), EnowWebView.class);
        assertTrue("page loaded", settle(() -> shadowOf(page).getLastLoadedUrl() != null));
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        Matcher call = Pattern.compile("window\\.enowAPI = function\\(data\\) \\{window\\.eclassExtends\\.(\\w+)\\(data\\)")
                .matcher(String.valueOf(shadowOf(page).getLastEvaluatedJavascript()));
        assertTrue("enowAPI given", call.find());

        Object bridge = shadowOf(page).getJavascriptInterface("eclassExtends");
        Method enowApi = bridge.getClass().getMethod(call.group(1), String.class);
        assertTrue(enowApi.isAnnotationPresent(JavascriptInterface.class));
        enowApi.setAccessible(true);
        enowApi.invoke(bridge, "{\"type\":\"common.requestFunctions\",\"headers\":{}}");
        assertTrue("functions answered", settle(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript())
                .contains("common.searchByWeb")));
    }
}
