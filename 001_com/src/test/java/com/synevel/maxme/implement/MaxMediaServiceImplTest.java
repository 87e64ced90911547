package com.synevel.maxme.implement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.synevel.maxme.nativeimp.ConferenceManagerJNI;
import com.synevel.maxme.nativeimp.MediaEngineJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowTelephonyManager;

import start.Install;

/** A phone call interrupts the conference once and resumes it once. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MaxMediaServiceImplTest {

    @Test
    public void callInterruptionBeginsOnOffhookAndEndsOnIdle() {
        ShadowTelephonyManager telephony = shadowOf(Install.start().getSystemService(TelephonyManager.class));
        ConferenceManagerJNI engine = MediaEngineJNI.JNI_ENGINE.conferenceManager();

        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(0, engine.getInterruptionDepth());

        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(1, engine.getInterruptionDepth());

        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(0, engine.getInterruptionDepth());
    }
}
