package com.renvivex.eclass.studentzone.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvivex.eclass.studentzone.exercise.ui.widget.TimerTextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The answering screen's timer: a limited task counts down its time left and stops at zero; another counts up from its saved time. */
@RunWith(RobolectricTestRunner.class)
public class TimerTextViewTest {

    @Test
    public void aCountdownStopsAtZeroAndACountUpGoesOnFromTheSavedTime() {
        TimerTextView limited = new TimerTextView(RuntimeEnvironment.getApplication());
        limited.startCountdown(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, limited.getTime());
        assertTrue(limited.getText().toString().endsWith("00:02"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(limited.isFinished());
        assertEquals(3, limited.getTime());
        assertTrue(limited.getText().toString().endsWith("00:00"));

        TimerTextView open = new TimerTextView(RuntimeEnvironment.getApplication());
        open.start(125);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(127, open.getTime());
        assertFalse(open.isFinished());
        assertTrue(open.getText().toString().contains("02:07"));
    }
}
