package com.synevel.maxme.implement;

import static org.junit.Assert.assertEquals;

import com.synevel.maxme.MaxConferenceService;
import com.synevel.maxme.MaxErrorCode;
import com.synevel.maxme.MaxMeFactory;
import com.synevel.maxme.MaxWhiteboardService;
import com.synevel.maxme.nativeimp.MediaEngineJNI;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import start.Install;

/** The whiteboard lock waits for the engine's answer and returns its code. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MaxWhiteboardServiceImplTest {

    @Test
    public void lockAndUnlockReturnTheAnswerOrTimeOut() {
        Install.start();
        MaxWhiteboardService whiteboard = MaxMeFactory.MAXME.getMaxWhiteboardService();
        assertEquals(MaxErrorCode.NOT_IN_MEETING.intValue(), whiteboard.lock());

        MaxConferenceService conference = MaxMeFactory.MAXME.getMaxConferenceService();
        conference.connectServerWithConfig(Collections.singletonMap("url", "http://127.0.0.1/confservice"));
        conference.authenticate("token", "bob");
        assertEquals(0, conference.joinConference("w1", true, true));

        assertEquals(MaxErrorCode.OK.intValue(), whiteboard.lock());
        assertEquals(MaxErrorCode.LOCK_FAILED.intValue(), whiteboard.lock());
        assertEquals(MaxErrorCode.OK.intValue(), whiteboard.unlock());
        assertEquals(MaxErrorCode.UNLOCK_FAILED.intValue(), whiteboard.unlock());

        MediaEngineJNI.JNI_ENGINE.conferenceManager().dropServer(3);
        assertEquals(MaxErrorCode.LOCK_TIMEOUT.intValue(), whiteboard.lock());
    }
}
