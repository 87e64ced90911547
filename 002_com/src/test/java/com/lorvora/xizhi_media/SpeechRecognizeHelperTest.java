package com.lorvora.xizhi_media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A speech sample gives its transcript, with every combination of the alternatives. */
@RunWith(RobolectricTestRunner.class)
public class SpeechRecognizeHelperTest {

    /** Records the sample with this transcript (none: no sample) and gives what the listener heard. */
    private List<String> recognize(String transcript) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "msc");
        dir.mkdirs();
        new File(dir, "iat.wav").delete();
        if (transcript != null) {
            Files.write(new File(dir, "iat.wav").toPath(), new byte[]{'R', 'I', 'F', 'F'});
            Files.write(new File(dir, "iat.txt").toPath(), transcript.getBytes(StandardCharsets.UTF_8));
        }
        Application app = RuntimeEnvironment.getApplication();
        List<String> results = new ArrayList<>();
        new SpeechRecognizeHelper(app, new SpeechRecognizeHelper.SpeechRecognizeListener() {
            @Override
            public void onStart() {
                results.add("start");
            }

            @Override
            public void onComplete(List<String> sseResults) {
                results.addAll(sseResults);
            }

            @Override
            public void onError() {
                results.add("error");
            }
        }).startRecognize();
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }

    @Test
    public void sampleGivesEveryReadingOfItsTranscript() throws Exception {
        assertEquals(Arrays.asList("start", "三角形面积", "三角型面积", "三脚形面积", "三脚型面积"),
                recognize("三角|三脚\n形|型\n面积\n"));
    }

    @Test
    public void longSampleGivesItsTranscriptInOnePiece() throws Exception {
        assertEquals(Arrays.asList("start", "一加二等于三"), recognize("一|衣\n加\n二|而\n等于\n三\n"));
    }

    @Test
    public void noSpeechReachesTheListenerAsAnError() throws Exception {
        assertEquals(Arrays.asList("start", "error"), recognize(null));
    }
}
