package com.renvivex.fridayreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Process;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvivex.eclass.studentzone.friday.FridayUtil;

import java.io.File;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import standin.LessonsServer;

/**
 * The analytics agent as the student's session starts it (FridayUtil.init): events go to the
 * analytics service on flush; a crash of any thread is recorded on disk and posted, then the
 * process ends.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private Application app;

    @Before
    public void start() throws Exception {
        LessonsServer.start();
        LessonsServer.load("{}");
        app = RuntimeEnvironment.getApplication();
        FridayUtil.INSTANCE.setCustomProperty("school", "No. 1 Middle School");
        FridayUtil.INSTANCE.init(app);
    }

    @After
    public void restore() {
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void crashIsRecordedAndPosted() throws Exception {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("the drawing board broke");
        });
        thread.start();
        thread.join();
        assertTrue("the process ends", ShadowProcess.wasKilled(Process.myPid()));

        JsonObject crash = awaitEvent(e -> "crash".equals(code(e)));
        assertEquals("java_crash", crash.get("name").getAsString());
        assertTrue(crash.toString(), crash.toString().contains("the drawing board broke"));
        JsonObject report = report(crash);
        assertEquals("No. 1 Middle School", report.getAsJsonObject("$cp").get("school").getAsString());
        // the crash file is deleted once the service took it
        File crashDir = new File(app.getFilesDir(), "friday_crash");
        for (int i = 0; i < 100 && crashDir.list().length > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, crashDir.list().length);
    }

    @Test
    public void eventIsPostedOnFlush() throws Exception {
        FridayUtil.INSTANCE.trackEvent("open_wrong_set");
        FridayUtil.INSTANCE.flush();
        JsonObject event = awaitEvent(e -> "open_wrong_set".equals(code(e)));
        assertEquals("No. 1 Middle School", report(event).getAsJsonObject("$cp").get("school").getAsString());
    }

    @Test
    public void reportThatCannotBeSentStaysForTheNextFlush() throws Exception {
        String service = System.getProperty("lessons.url");
        System.setProperty("lessons.url", "http://127.0.0.1:9/");
        try {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("offline crash");
            });
            thread.start();
            thread.join();
            File crashDir = new File(app.getFilesDir(), "friday_crash");
            Thread.sleep(3000);
            assertEquals("the crash file waits", 1, crashDir.list().length);
        } finally {
            System.setProperty("lessons.url", service);
        }
        FridayUtil.INSTANCE.flush();
        assertTrue(awaitEvent(e -> "crash".equals(code(e))).toString().contains("offline crash"));
    }

    private static String code(JsonObject event) {
        return event.has("$code") ? event.get("$code").getAsString() : null;
    }

    private static JsonObject awaitEvent(Predicate<JsonObject> which) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (JsonElement report : LessonsServer.list("analyticsReports")) {
                for (JsonElement event : report.getAsJsonObject().getAsJsonArray("$sp")) {
                    if (which.test(event.getAsJsonObject())) {
                        return event.getAsJsonObject();
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not posted: " + LessonsServer.list("analyticsReports"));
    }

    private static JsonObject report(JsonObject event) {
        for (JsonElement report : LessonsServer.list("analyticsReports")) {
            JsonArray events = report.getAsJsonObject().getAsJsonArray("$sp");
            if (events.contains(event)) {
                return report.getAsJsonObject();
            }
        }
        throw new AssertionError();
    }
}
