package com.evrebex.myou.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evrebex.mortar.MortarStatus;
import com.evrebex.myou.R;
import com.evrebex.myou.update.model.Update;
import com.evrebex.myou.update.ui.UpdateDialogActivity;
import com.evrebex.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.UpdateServer;

/**
 * The update job against the update server stand-in: check, dialog, download, MD5 check, install.
 */
@RunWith(RobolectricTestRunner.class)
public class MengYouUpdateAgentTest {

    private Application app;
    private int installed;
    private final List<Integer> statuses = new ArrayList<>();
    private final List<String> downloads = new ArrayList<>();
    private MengYouUpdateAgent agent;

    @Before
    public void setUp() throws IOException {
        UpdateServer.start();
        UpdateServer.clear();
        app = RuntimeEnvironment.getApplication();
        installed = AppUtil.getVersionCode(app);
        // background work runs in turn; the results come through the main looper as on a device
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowStatFs.registerStats(new File(app.getCacheDir(), ".mengyou"), 1000, 1000, 1000);
        // the system binds the agent and the dialog to the one DownLoadService
        DownLoadService service = Robolectric.setupService(DownLoadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownLoadService.class),
                service.onBind(new Intent(app, DownLoadService.class)));
        agent = new MengYouUpdateAgent(app, true);
        agent.setUpdateOnlyWifi(false);
        agent.setUpdateListener(new MengYouUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, Update update) {
                statuses.add(updateStatus);
            }
        });
        agent.setDownloadListener(new MengYouDownloadListener() {
            @Override
            public void onDownloadStart(Update update) {
            }

            @Override
            public void onDownloadUpdate(int progress, Update update) {
            }

            @Override
            public void onDownloadSuccess(String filePath, Update update) {
                downloads.add("ok " + filePath);
            }

            @Override
            public void onDownloadFailed(int code, String message, Update update) {
                downloads.add("failed " + code);
            }
        });
        idle();
        // what the app's own start opened is not the agent's
        shadowOf(app).clearNextStartedActivities();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File apk(String text) throws IOException {
        File file = File.createTempFile("release", ".apk");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < 200; i++) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /** Runs a check and returns the dialog that it started, or null. */
    private UpdateDialogActivity check() {
        agent.update();
        idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        assertEquals(UpdateDialogActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(UpdateDialogActivity.class, next).setup().get();
    }

    private void click(UpdateDialogActivity dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    @Test
    public void newerVersionShowsTheDialogAndUpdateNowInstallsTheCheckedFile() throws IOException {
        File apk = apk("version two ");
        UpdateServer.release(app.getPackageName(), installed + 1, "2.0", "Faster homework upload.", apk);

        UpdateDialogActivity dialog = check();
        assertEquals(0, (int) statuses.get(0));
        assertNotNull(dialog);
        String text = ((TextView) dialog.findViewById(R.id.mengyou_update_desc_txt)).getText().toString();
        assertTrue(text, text.contains("2.0") && text.contains("Faster homework upload.") && text.contains("2.4 kB"));

        click(dialog, R.id.mengyou_update_now_btn);
        assertTrue(dialog.isFinishing());
        assertEquals(1, downloads.size());
        assertTrue(downloads.get(0), downloads.get(0).startsWith("ok "));
        File downloaded = new File(downloads.get(0).substring(3));
        assertEquals(apk.length(), downloaded.length());

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals(app.getPackageName() + ".myou.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aFileWhoseMd5DiffersIsRefused() throws IOException {
        File apk = apk("version two ");
        UpdateServer.release(app.getPackageName(), installed + 1, "2.0", "Faster homework upload.", apk);
        // the server's file changes after its MD5 was published: same size, other bytes
        try (FileOutputStream out = new FileOutputStream(apk)) {
            for (int i = 0; i < 200; i++) {
                out.write("version 2bis".getBytes(StandardCharsets.UTF_8));
            }
        }

        click(check(), R.id.mengyou_update_now_btn);
        assertEquals(1, downloads.size());
        assertEquals("failed " + MortarStatus.LOCAL_FILE_INVALID.getCode(), downloads.get(0));
        assertNull(shadowOf(app).getNextStartedActivity());
        String[] left = new File(app.getCacheDir(), ".mengyou").list();
        assertEquals(0, left == null ? 0 : left.length);
    }

    @Test
    public void ignoreKeepsTheVersionIgnored() throws IOException {
        UpdateServer.release(app.getPackageName(), installed + 1, "2.0", "Faster homework upload.", apk("v2 "));

        UpdateDialogActivity dialog = check();
        click(dialog, R.id.mengyou_update_ignore_btn);
        assertTrue(dialog.isFinishing());
        assertEquals(installed + 1, agent.getIgnoreVersion());

        assertNull(check());
        assertEquals(7, (int) statuses.get(1));
        assertTrue(downloads.isEmpty());

        // a still newer version is offered again
        UpdateServer.release(app.getPackageName(), installed + 2, "3.0", "Offline tasks.", apk("v3 "));
        assertNotNull(check());
        assertEquals(0, (int) statuses.get(2));
    }

    @Test
    public void theInstalledVersionShowsNoDialog() throws IOException {
        UpdateServer.release(app.getPackageName(), installed, "1.0", "The installed one.", apk("v1 "));

        assertNull(check());
        assertEquals(1, (int) statuses.get(0));
    }

    @Test
    public void anUnreachableServerIsReportedAsAnIoError() throws IOException {
        String host = System.getProperty("myou.host");
        int closedPort;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("myou.host", "127.0.0.1:" + closedPort);
        try {
            assertNull(check());
        } finally {
            System.setProperty("myou.host", host);
        }
        assertEquals(13, (int) statuses.get(0));
    }
}
