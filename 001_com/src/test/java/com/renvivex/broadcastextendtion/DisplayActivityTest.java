package com.renvivex.broadcastextendtion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.synevel.maxme.ConferenceSettings;
import com.synevel.maxme.MaxMeFactory;
import com.synevel.maxme.nativeimp.MediaEngineJNI;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.webrtc.SurfaceViewRenderer;

import standin.TokenServer;
import start.ExitTrap;
import start.Install;

/** The student app starts DisplayActivity with roomId and userName; it shows the teacher's desktop. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DisplayActivityTest {

    private Application app;
    private ActivityController<DisplayActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = Install.start();
        TokenServer.start();
    }

    @After
    public void tearDown() {
        ExitTrap.disarm();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private Intent intent(String roomId) {
        Intent intent = new Intent().setClassName(app, DisplayActivity.class.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("userName", "bob");
        return roomId == null ? intent : intent.putExtra("roomId", roomId);
    }

    /** Runs the main looper, its clock following real time, until done or 5 s. */
    private static boolean settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    private ViewGroup rootView() {
        return (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private View desktopView() {
        return rootView().getChildCount() == 1 ? rootView().getChildAt(0) : null;
    }

    private static ConferenceSettings room() {
        return MaxMeFactory.MAXME.getMaxConferenceService().getCurrentConferenceInfo();
    }

    @Test
    public void joinsTheRoomAndShowsTheSharedDesktop() throws Exception {
        controller = Robolectric.buildActivity(DisplayActivity.class, intent("r1")).setup();

        assertTrue(settle(() -> desktopView() != null));
        assertTrue(desktopView() instanceof SurfaceViewRenderer);
        assertEquals("r1", room().mNumber);
        assertEquals(1, room().mConferenceStatus.mViewState);
    }

    @Test
    public void withoutRoomIdItFinishes() throws Exception {
        ExitTrap.arm();
        ActivityController<DisplayActivity> launched = Robolectric.buildActivity(DisplayActivity.class, intent(null));
        ExitTrap.ExitException exit = null;
        try {
            launched.setup();
        } catch (RuntimeException e) {
            exit = ExitTrap.exitOf(e);
        }
        assertNotNull(exit);
        assertEquals(0, exit.status);
        assertTrue(launched.get().isFinishing());

        // the student app's stop: the same intent without roomId reaches the running activity
        controller = Robolectric.buildActivity(DisplayActivity.class, intent("r2")).setup();
        assertTrue(settle(() -> desktopView() != null));
        exit = null;
        try {
            controller.newIntent(intent(null));
        } catch (RuntimeException e) {
            exit = ExitTrap.exitOf(e);
        }
        assertNotNull(exit);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void emptyTokenIsAskedAgainAndStaleTokenDropped() throws Exception {
        String tokenService = System.getProperty("token.url");
        System.setProperty("token.url", "http://127.0.0.1:1/token");
        try {
            controller = Robolectric.buildActivity(DisplayActivity.class, intent("r3")).setup();
            String firstTask = controller.get().getCurrentTaskId();
            assertTrue(settle(() -> !firstTask.equals(controller.get().getCurrentTaskId())));

            controller.get().onToken("a-token", firstTask);
            assertNull(room().mNumber);
        } finally {
            System.setProperty("token.url", tokenService);
        }
        assertTrue(settle(() -> desktopView() != null));
        assertEquals("r3", room().mNumber);
    }

    @Test
    public void rejoinsWhenTheServerDisconnects() throws Exception {
        controller = Robolectric.buildActivity(DisplayActivity.class, intent("r4")).setup();
        assertTrue(settle(() -> desktopView() != null));
        View before = desktopView();

        MediaEngineJNI.JNI_ENGINE.conferenceManager().dropServer(2);

        assertTrue(settle(() -> desktopView() != null && desktopView() != before));
        assertNotSame(before, desktopView());
        assertFalse(((SurfaceViewRenderer) before).isInitialized());
        assertEquals("r4", room().mNumber);
    }
}
