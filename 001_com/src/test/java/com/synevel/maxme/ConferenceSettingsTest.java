package com.synevel.maxme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The engine's conference info (JSON) read into ConferenceSettings. */
public class ConferenceSettingsTest {

    @Test
    public void transformReadsTheEngineKeysAndKeepsTheFieldsOnBadJson() {
        ConferenceSettings settings = new ConferenceSettings().transform("{\"creator\":\"t1\",\"room_id\":\"id9\","
                + "\"desc\":\"maths\",\"begin_time\":5,\"end_time\":9,\"duration\":4,\"alias\":\"a\",\"source\":\"s\","
                + "\"access_number\":\"123\",\"audio_mute\":true,\"view_state\":1,\"presenter\":\"p1\",\"uuid\":\"u1\","
                + "\"echo\":true,\"host_id\":\"h1\"}");
        assertEquals("t1", settings.mCreatorUid);
        assertEquals("id9", settings.mId);
        assertEquals("maths", settings.mDescription);
        assertEquals(5, settings.mBeginTime);
        assertEquals(9, settings.mEndTime);
        assertEquals("123", settings.mNumber);
        assertEquals("h1", settings.mMasterID);
        assertTrue(settings.mIsEcho);
        ConferenceStatus status = settings.mConferenceStatus;
        assertTrue(status.mAudioMuted);
        assertEquals(false, status.mVideoMuted);
        assertEquals(1, status.mViewState);
        assertEquals("p1", status.mOwner);
        assertEquals(4, status.mDuration);
        assertEquals("u1", status.mUuid);

        settings.transform("{\"access_number\":");
        assertEquals("123", settings.mNumber);
        assertSame(status, settings.mConferenceStatus);
    }
}
