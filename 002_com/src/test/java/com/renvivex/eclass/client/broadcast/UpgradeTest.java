package com.renvivex.eclass.client.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.renvivex.eclass.client.display.ClassroomScreenTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TeacherPc;

/**
 * The teacher's upgrade command (20/501) for the ENow web bundle: the student downloads it
 * from the PC, checks its MD5, unpacks it into EasiClass/.enow and answers 20/1; a bundle with an
 * entry outside that folder is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest extends ClassroomScreenTest {

    @Test
    public void enowBundleIsDownloadedCheckedAndUnpacked() throws Exception {
        byte[] bundle = zip("index.html", "js/app.js");
        TeacherPc.serve("/files/enow_7.zip", bundle);
        TeacherPc.send(20, 501, command("u1", "/files/enow_7.zip", bundle));
        assertTrue(answer("u1").contains("\"success\":true"));
        File enow = new File(Environment.getExternalStorageDirectory(), "EasiClass/.enow");
        assertEquals("index.html", new String(Files.readAllBytes(new File(enow, "index.html").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(enow, "js/app.js").exists());
    }

    @Test
    public void bundleWithAnEntryOutsideItsFolderIsRefused() throws Exception {
        byte[] bundle = zip("index.html", "../outside.html");
        TeacherPc.serve("/files/enow_8.zip", bundle);
        TeacherPc.send(20, 501, command("u2", "/files/enow_8.zip", bundle));
        assertTrue(answer("u2").contains("\"success\":false"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "EasiClass/outside.html").exists());
    }

    /** The student's 20/1 answer to the task. */
    private static String answer(String taskId) throws InterruptedException {
        String tag = "\"taskId\":\"" + taskId + "\"";
        assertTrue("answered", settle(() -> sent("20/1").stream().anyMatch(a -> a.contains(tag))));
        return sent("20/1").stream().filter(a -> a.contains(tag)).findFirst().get();
    }

    private static String command(String taskId, String url, byte[] bundle) throws Exception {
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bundle)));
        return "{\"taskId\":\"" + taskId + "\",\"updateType\":2,\"port\":\"" + TeacherPc.httpPort + "\",\"url\":\"" + url
                + "\",\"md5\":\"" + md5 + "\",\"versionCode\":7}";
    }

    /** A zip whose entries hold their own names. */
    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
