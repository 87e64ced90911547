package com.renvivex.eclass.studentzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.renvivex.eclass.studentzone.common.SignatureChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import start.AppStart;
import start.Install;

/** The plain start, as the start command makes it: the signature check ends the unsigned app. */
@RunWith(AppStart.Runner.class)
@Config(application = StudentApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlainStartTest {

    @Test
    public void theSignatureCheckEndsTheUnsignedApp() {
        Throwable end = Install.startTrapped();
        assertEquals(StudentApplication.class, RuntimeEnvironment.getApplication().getClass());
        assertNotNull("the unsigned app went on", end);
        assertEquals(SignatureChecker.class.getName(), Install.origin(end).getClassName());
        // nothing after the check ran: no login screen was opened
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
