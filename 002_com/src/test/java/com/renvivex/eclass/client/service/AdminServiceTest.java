package com.renvivex.eclass.client.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.renvivex.eclass.client.EClassApplication;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.view.LoggerView;
import com.renvivex.eclass.studentzone.TestStudentApplication;
import com.renvivex.log.loglib.FLog;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The hidden admin keypad; after the unlock sequence *#*# a command and # open a tool. */
@RunWith(RobolectricTestRunner.class)
public class AdminServiceTest {

    private Application app;
    private ServiceController<AdminService> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        EClassApplication.init(app);
        controller = Robolectric.buildService(AdminService.class).create().startCommand(0, 1);
    }

    /** The log window stays FLog's logger unless its detach runs; a later test's log lines must not reach it. */
    @After
    public void tearDown() {
        FLog.setLogger(null);
    }

    private List<View> overlays() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static final String KEYS = "123456789*0#";

    private void press(String keys) {
        for (char key : keys.toCharArray()) {
            GridView grid = find((ViewGroup) overlays().get(overlays().size() - 1), GridView.class);
            int position = KEYS.indexOf(key);
            grid.performItemClick(null, position, position);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
        }
        return null;
    }

    @Test
    public void theUnlockSequenceAndOneOpenTheLogWindowWithTheAppsLog() {
        press("*#*#1#");
        assertEquals(1, overlays().size());
        View window = overlays().get(0);
        assertTrue(window instanceof LoggerView);
        FLog.info("Lesson", "teacher connected");
        shadowOf(Looper.getMainLooper()).idle();
        String shown = ((TextView) ((ViewGroup) window).getChildAt(0)).getText().toString();
        assertTrue(shown, shown.contains("Lesson: teacher connected"));

        // a tap closes the window and ends the service
        window.performClick();
        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void fourShowsTheHardwareInfoWithTheBackCameraAndNoFrontOne() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        press("*#*#4#");
        // the reading dialog gives way to the information
        TestStudentApplication.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message_view) != null);
        String info = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_view)).getText().toString();
        assertTrue(info, info.contains(app.getString(R.string.hardware_info_cam, 0, 0)));
    }

    @Test
    public void aWrongUnlockKeyEndsTheKeypad() {
        press("*#1");
        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
