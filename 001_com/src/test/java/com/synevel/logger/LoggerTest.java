package com.synevel.logger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import start.Install;

/** The App's logger writes a line per log call to Logs/<package>/<day> and drops expired files. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoggerTest {

    @Test
    public void writesUnderThePackageFolderAndDropsExpiredFiles() throws Exception {
        Application app = Install.start();
        File logs = new File(Environment.getExternalStorageDirectory(), "Logs");
        File today = new File(new File(logs, app.getPackageName()),
                new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));

        Logger.i("Room", "joined %s", "r1");
        String text = "";
        for (int i = 0; i < 100 && !text.contains("joined"); i++) {
            Thread.sleep(50);
            text = today.exists() ? new String(Files.readAllBytes(today.toPath()), StandardCharsets.UTF_8) : "";
        }
        assertTrue(text, Pattern.compile("^INFO    \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} Room joined r1 "
                + "\\(LoggerTest.java:\\d+\\)$", Pattern.MULTILINE).matcher(text).find());

        // a logger kept one day: a file untouched for two days goes, one of an hour ago stays
        Logger.shutdown();
        File folder = new File(logs, "oneDay");
        assertTrue(folder.mkdirs());
        File old = new File(folder, "2019-01-01");
        File recent = new File(folder, "2019-01-02");
        long now = System.currentTimeMillis();
        assertTrue(old.createNewFile() && old.setLastModified(now - 2 * 24 * 3600 * 1000L));
        assertTrue(recent.createNewFile() && recent.setLastModified(now - 3600 * 1000L));
        Logger.initLogger("oneDay", 1);
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void aThirtyDayLoggerKeepsAFileOfTwentyDaysAgo() throws Exception {
        Install.start();
        Logger.shutdown();
        File folder = new File(new File(Environment.getExternalStorageDirectory(), "Logs"), "thirtyDays");
        assertTrue(folder.mkdirs());
        File file = new File(folder, "2019-01-01");
        assertTrue(file.createNewFile() && file.setLastModified(System.currentTimeMillis() - 20 * 24 * 3600 * 1000L));
        Logger.initLogger("thirtyDays", 30);
        assertTrue(file.exists());
    }
}
