package com.renvivex.eclass.client.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.TextureView;

import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.display.ClassroomScreenTest;
import com.renvivex.eclass.client.display.ScreenBroadcastDisplay;
import com.renvivex.eclass.client.helper.DisplayContextHelper;
import com.renvivex.eclass.client.logic.ScreenBroadcastLogic;
import com.renvivex.eclass.client.model.broadcast.ScreenBroadcast;
import com.renvivex.eclass.client.screenbroadcast.common.PlayerView;

import java.io.ByteArrayOutputStream;
import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import standin.TeacherPc;

/**
 * The teacher's screen broadcast command starts the broadcast-extension app with the room (502 ends it), or,
 * without a room, the screen-broadcast display plays the H.264 stream the PC sends over UDP and tells the
 * student when it stops.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenBroadcastTest extends ClassroomScreenTest {

    @Test
    public void broadcastCommandStartsTheExtensionWithTheRoomAndStopEndsIt() throws Exception {
        PackageInfo extension = new PackageInfo();
        extension.packageName = "com.renvivex.broadcastextendtion";
        shadowOf(app.getPackageManager()).installPackage(extension);
        shadowOf(app).clearNextStartedActivities(); // the login screen that the app's start opened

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
    public void broadcastWithoutRoomShowsTheH264StreamFromUdp() throws Exception {
        List<byte[]> decoded = new CopyOnWriteArrayList<>();
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> {
            byte[] b = new byte[in.remaining()];
            in.get(b);
            decoded.add(b);
            out.put(b);
        }));
        int port;
        try (DatagramSocket free = new DatagramSocket(0)) {
            port = free.getLocalPort();
        }
        TeacherPc.send(10, 501, "{\"screenBroadcastIp\":\"127.0.0.1\",\"screenBroadcastPort\":\"" + port + "\"}");
        assertTrue(settle(() -> notified.contains(ScreenBroadcastLogic.ACTION_ENTER)));
        // what the control service does with the address the logic hands on
        ScreenBroadcast command = (ScreenBroadcast) notifiedArgs.get(notified.indexOf(ScreenBroadcastLogic.ACTION_ENTER))[0];
        Bundle data = new Bundle();
        data.putString("ip", command.getScreenBroadcastIp());
        data.putString("port", command.getScreenBroadcastPort());
        DisplayContextHelper.getInstance().startDisplay(EClassModule.getAppContext(), data, ScreenBroadcastDisplay.class);
        assertTrue(settle(() -> find(screen(), PlayerView.class) != null));
        TextureView texture = find(screen(), PlayerView.class).getTextureView();
        // the surface the system gives the player's texture view
        SurfaceTexture surface = new SurfaceTexture(0);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 1920, 1080);

        byte[] sps = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, (byte) 0xf4, (byte) 0xf2};
        byte[] pps = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x38, (byte) 0x80};
        // IDR slice: first_mb 0, type I, pps 0, frame_num 0, idr_pic_id 0, poc lsb 0
        byte[] idr = {0, 0, 0, 1, 0x65, (byte) 0xb8, 0x40, 0x11, 0x22, 0x33};
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Thread.sleep(300);
        for (byte[] unit : new byte[][]{sps, pps, idr, idr, sps}) {
            stream.write(unit);
        }
        TeacherPc.sendScreen("127.0.0.1", port, stream.toByteArray());
        try {
            assertTrue("the IDR picture reached the decoder",
                    settle(() -> decoded.stream().anyMatch(b -> Arrays.equals(b, idr))));
            assertTrue(decoded.stream().anyMatch(b -> Arrays.equals(b, sps)));
            // the first decoded picture is reported to the teacher
            assertTrue(settle(() -> TeacherPc.log().stream().anyMatch(l -> l.startsWith("10/1 ") && l.contains("\"custom_tags\":\"Android\""))));
            // the stream stops: the display tells the student
            String tip = app.getString(R.string.screen_broadcast_no_data);
            assertTrue("no-data tip", settle(() -> text(screen()).contains(tip)) || settle(() -> text(screen()).contains(tip)));
        } finally {
            texture.getSurfaceTextureListener().onSurfaceTextureDestroyed(surface);
        }
    }
}
