package com.lorvora.xizhi_media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.lorvora.xizhi_media.speakdata.SpeakOneData;
import com.lorvora.xizhi_media.speakdata.SpeakTwoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Narration speaks a text, then plays the queued clip through ZMediaPlayerUtil. */
@RunWith(RobolectricTestRunner.class)
public class VideoUtilTest {

    @Test
    public void queuedClipPlaysAfterTheSpokenText() {
        Application app = RuntimeEnvironment.getApplication();
        XiZhiVedio.init(app, "test");
        Uri clip = Uri.parse("file:///sdcard/voice/q1.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, clip), new ShadowMediaPlayer.MediaInfo(500, 0));
        List<String> events = new ArrayList<>();
        ZMediaPlayerUtil.MediaPlayerListener clipListener = new ZMediaPlayerUtil.MediaPlayerListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                events.add("clip prepared");
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                events.add("clip error");
                return false;
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                events.add("clip done");
            }
        };

        VideoUtil videoUtil = VideoUtil.getInstance().init();
        videoUtil.play(new SpeakOneData("请看这道题", null), false);
        videoUtil.play(new SpeakTwoData(null, clip.toString(), clipListener, null), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Arrays.asList(), events);   // the text is still being spoken
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Arrays.asList("clip prepared"), events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Arrays.asList("clip prepared", "clip done"), events);
    }

    @Test
    public void aClipPlaysAfterTheClipBeforeItWasStopped() {
        Application app = RuntimeEnvironment.getApplication();
        XiZhiVedio.init(app, "test");
        Uri first = Uri.parse("file:///sdcard/voice/q2.mp3");
        Uri second = Uri.parse("file:///sdcard/voice/q3.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, first), new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, second), new ShadowMediaPlayer.MediaInfo(500, 0));
        List<String> events = new ArrayList<>();

        VideoUtil videoUtil = VideoUtil.getInstance().init();
        videoUtil.play(new SpeakTwoData(null, first.toString(), listener("first", events), null), false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        videoUtil.stop();   // the step is left
        videoUtil.play(new SpeakTwoData(null, second.toString(), listener("second", events), null), false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList("first prepared", "second prepared", "second done"), events);
    }

    private static ZMediaPlayerUtil.MediaPlayerListener listener(String clip, List<String> events) {
        return new ZMediaPlayerUtil.MediaPlayerListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                events.add(clip + " prepared");
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                events.add(clip + " error");
                return false;
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                events.add(clip + " done");
            }
        };
    }
}
