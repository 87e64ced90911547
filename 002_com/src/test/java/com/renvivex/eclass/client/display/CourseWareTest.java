package com.renvivex.eclass.client.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.screenshot.ScreenShotActivity;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.view.CourseWarePushLayout;
import com.renvivex.eclass.client.view.remotescreen.CheckableButton;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LessonsServer;
import standin.TeacherPc;

/** The teacher pushes courseware; the student's screen shows it, the student collects it. */
@RunWith(RobolectricTestRunner.class)
public class CourseWareTest extends ClassroomScreenTest {

    /** The signed-in student's token and class, as the control service keeps them. */
    @Before
    public void signedIn() throws Exception {
        LessonsServer.start();
        UserHelper.getInstance().setToken("token-s1");
        UserHelper.getInstance().setClassId("c1");
    }

    @Test
    public void anOnlineCoursewareIsShownCollectedAndClosed() throws Exception {
        TeacherPc.send(7, 501, "{\"type\":\"http-online\",\"coursewareId\":\"cw1\","
                + "\"coursewareUrl\":\"http://127.0.0.1/slides/cw1.html\"}");
        assertTrue("courseware shown", settle(() -> find(screen(), CourseWarePushLayout.class) != null));
        WebView page = find(screen(), WebView.class);
        assertTrue(settle(() -> "http://127.0.0.1/slides/cw1.html".equals(shadowOf(page).getLastLoadedUrl())));
        assertTrue(text(screen()).contains(app.getString(R.string.remote_collect)));

        screen().findViewById(R.id.collect_button).performClick();
        assertTrue("collected", settle(() -> text(screen()).contains(app.getString(R.string.remote_collected))));
        assertTrue(LessonsServer.list("collections").toString(), LessonsServer.list("collections").toString()
                .contains("\"resourceId\":\"cw1\""));

        // the screenshot: the display hides its buttons, the screenshot activity saves the screen, the
        // picture goes to the PC's upload
        int uploads = TeacherPc.uploads().size();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens started before (the app's login screen)
        }
        screen().findViewById(R.id.image_upload_screen_shot).performClick();
        assertTrue("screenshot asked", settle(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent shot = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenShotActivity.class.getName(), shot.getComponent().getClassName());
        assertEquals(View.INVISIBLE, screen().findViewById(R.id.image_upload_screen_shot).getVisibility());
        Robolectric.buildActivity(ScreenShotActivity.class, shot).create();
        assertTrue("uploaded", settle(() -> TeacherPc.uploads().size() > uploads
                && ((CheckableButton) screen().findViewById(R.id.image_upload_screen_shot)).isChecked()));
        assertTrue(TeacherPc.uploads().get(uploads), TeacherPc.uploads().get(uploads).startsWith("s1 c1 "));

        TeacherPc.send(7, 502, "{}");
        assertTrue("courseware closed", settle(() -> find(screen(), CourseWarePushLayout.class) == null));
    }

    @Test
    public void aCastCoursewareIsReceivedThenShown() throws Exception {
        int port;
        try (DatagramSocket free = new DatagramSocket(0)) {
            port = free.getLocalPort();
        }
        int retryPort = TeacherPc.castRetryPort();
        TeacherPc.send(7, 501, "{\"type\":\"udp\",\"coursewareId\":\"cw2\",\"coursewareUrl\":\"?page=2\","
                + "\"multicastInfo\":{\"castIp\":\"127.0.0.1\",\"castPort\":" + port
                + ",\"retryIP\":\"127.0.0.1\",\"retryPort\":" + retryPort + "}}");
        Thread.sleep(1000);
        Map<String, byte[]> files = new LinkedHashMap<>();
        byte[] slides = new byte[3000];
        Arrays.fill(slides, (byte) 's');
        files.put("slides/cw2.js", slides);
        files.put("slides/cw2.css", "body{}".getBytes("UTF-8"));
        // the second datagram is lost on the way: the receiver asks the PC for it again
        TeacherPc.castFiles("127.0.0.1", port, files, 1);

        assertTrue("courseware shown", settle(() -> find(screen(), CourseWarePushLayout.class) != null));
        WebView page = find(screen(), WebView.class);
        // the app keeps its storage folder from its first start in this test run
        assertTrue(settle(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("/EasiClass/.enow/index.html?page=2")));
        String enow = shadowOf(page).getLastLoadedUrl().substring("file://".length()).replace("index.html?page=2", "");
        assertTrue(Arrays.equals(slides, Files.readAllBytes(new File(enow + "statics/slides/cw2.js").toPath())));
        assertEquals("body{}", new String(Files.readAllBytes(new File(enow + "statics/slides/cw2.css").toPath()), "UTF-8"));

        TeacherPc.send(7, 502, "{}");
        assertTrue("courseware closed", settle(() -> find(screen(), CourseWarePushLayout.class) == null));
    }

    @Test
    public void aLocalCoursewareIsShownInTheBundleFromThePcsAddress() throws Exception {
        TeacherPc.send(7, 501, "{\"type\":\"http-local\",\"coursewareId\":\"cw3\",\"coursewareUrl\":\"?src=http://{ip}/cw3\"}");
        assertTrue("courseware shown", settle(() -> find(screen(), CourseWarePushLayout.class) != null));
        WebView page = find(screen(), WebView.class);
        String pc = CommandClient.getInstance().getServerAddress();
        assertTrue(settle(() -> String.valueOf(shadowOf(page).getLastLoadedUrl())
                .endsWith("/EasiClass/.enow/index.html?src=http://" + pc + "/cw3")));

        TeacherPc.send(7, 502, "{}");
        assertTrue("courseware closed", settle(() -> find(screen(), CourseWarePushLayout.class) == null));
    }
}
