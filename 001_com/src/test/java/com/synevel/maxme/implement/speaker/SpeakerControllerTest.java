package com.synevel.maxme.implement.speaker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import start.Install;

/** Speaker, earpiece and headset routing, as the App's start sets it up. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SpeakerControllerTest {

    private Application app;

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SensorEvent proximity(float value) {
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY))
                .setValues(new float[]{value}).build();
    }

    @Test
    public void routesByHeadsetCallAndProximity() {
        app = Install.start();
        AudioManager audio = app.getSystemService(AudioManager.class);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        assertTrue(audio.isSpeakerphoneOn());

        // proximity: near is the earpiece, far the speaker
        SpeakerController.INSTANCE.onSensorChanged(proximity(0f));
        assertFalse(audio.isSpeakerphoneOn());
        SpeakerController.INSTANCE.onSensorChanged(proximity(5f));
        assertTrue(audio.isSpeakerphoneOn());

        // a call takes the speaker off and gives it back when it ends
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(audio.isSpeakerphoneOn());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(audio.isSpeakerphoneOn());

        // a wired headset: speaker off, and proximity no longer switches it
        broadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertFalse(audio.isSpeakerphoneOn());
        SpeakerController.INSTANCE.onSensorChanged(proximity(5f));
        assertFalse(audio.isSpeakerphoneOn());

        // unplugged while a Bluetooth headset is connected: still off; Bluetooth off: speaker on
        broadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        broadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertFalse(audio.isSpeakerphoneOn());
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertTrue(audio.isSpeakerphoneOn());
    }
}
