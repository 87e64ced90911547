package com.renvivex.eclass.client.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.EClassApplication;
import com.renvivex.eclass.client.logic.AdminLogic;
import com.renvivex.eclass.client.service.PushHandleService;
import com.renvivex.log.loglib.FLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.LessonsServer;

/** J15: a pushed log-collection message makes the client zip the day's FLog files and upload them. */
@RunWith(RobolectricTestRunner.class)
public class PushLogCollectionTest {

    @After
    public void tearDown() {
        LessonsServer.load("{}");
    }

    @Test
    public void logCollectionMessageUploadsTheDaysLogs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LessonsServer.start();
        // a tablet's shared storage is mounted; the log folders are taken when the logger and the logic start
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EClassApplication.init(app);
        CoreManager.getInstance().unregisterLogic(AdminLogic.class);
        CoreManager.getInstance().registerLogic(AdminLogic.class);
        FLog.init(app, true, true, 7);
        FLog.info("PushLogCollectionTest", "a line of today's log");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        File log = new File(app.getExternalFilesDir("log"), today + "~i~log.log");
        for (int i = 0; i < 100 && !log.exists(); i++) {
            Thread.sleep(20);
        }
        assertTrue(log.exists());

        // what the push receiver hands the service for a MESSAGE_RECEIVED broadcast
        Intent intent = new Intent(app, PushHandleService.class).putExtra("extra_name_push_msg",
                "{\"msgType\":\"Log-Service\",\"msgBody\":{\"msgKey\":\"GetLog\",\"msgValue\":{\"date\":\"" + today
                        + "\",\"appId\":\"a|b\"}}}");
        Robolectric.buildService(PushHandleService.class, intent).create().startCommand(0, 1);

        for (int i = 0; i < 100 && LessonsServer.list("logUploads").size() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, LessonsServer.list("logUploads").size());
        JsonObject upload = LessonsServer.list("logUploads").get(0).getAsJsonObject();
        assertEquals(app.getString(com.renvivex.eclass.client.R.string.sunday_app_id), upload.get("appId").getAsString());
        assertTrue(upload.toString(), upload.get("name").getAsString().endsWith("_log.zip"));
        // the zip holds the day's log file
        assertTrue(LessonsServer.log().stream().anyMatch(l -> l.startsWith("POST") && l.contains(today + "~i~log.log")));
    }
}
