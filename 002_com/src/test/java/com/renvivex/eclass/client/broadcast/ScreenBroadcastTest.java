package com.renvivex.eclass.client.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.renvivex.eclass.client.logic.ScreenBroadcastLogic;

import org.junit.Test;

import standin.TeacherPc;

/** J7: the teacher's screen broadcast command starts the broadcast-extension app with the room, 502 ends it. */
public class ScreenBroadcastTest extends ConnectedTestBase {

    @Test
    public void broadcastCommandStartsTheExtensionWithTheRoomAndStopEndsIt() throws Exception {
        PackageInfo extension = new PackageInfo();
        extension.packageName = "com.renvivex.broadcastextendtion";
        shadowOf(app.getPackageManager()).installPackage(extension);

        TeacherPc.send(10, 501, "{\"roomId\":\"r1\",\"screenBroadcastIp\":\"\",\"screenBroadcastPort\":\"\"}");
        assertTrue(settle(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.renvivex.broadcastextendtion.DisplayActivity", started.getComponent().getClassName());
        assertEquals("com.renvivex.broadcastextendtion", started.getComponent().getPackageName());
        assertEquals("r1", started.getStringExtra("roomId"));
        assertEquals("Lily", started.getStringExtra("userName"));

        TeacherPc.send(10, 502, "");
        assertTrue(settle(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent stop = shadowOf(app).getNextStartedActivity();
        assertEquals("com.renvivex.broadcastextendtion.DisplayActivity", stop.getComponent().getClassName());
        assertNull(stop.getStringExtra("roomId"));
    }

    @Test
    public void broadcastWithoutRoomEntersTheMulticastPlayer() throws Exception {
        TeacherPc.send(10, 501, "{\"screenBroadcastIp\":\"239.0.0.1\",\"screenBroadcastPort\":\"5000\"}");
        assertTrue(settle(() -> notified.contains(ScreenBroadcastLogic.ACTION_ENTER)));
    }
}
