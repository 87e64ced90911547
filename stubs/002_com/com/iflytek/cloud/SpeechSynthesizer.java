/*
 * Plain stand-in for the iFlytek MSC speech synthesizer (a vendor engine with native libraries, not
 * served by any registry). It "speaks" a text for 100 ms a character on the main thread, telling
 * the listener that speaking began, its progress and its completion; stopSpeaking ends it unheard.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
    private static SpeechSynthesizer synthesizer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean speaking;

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        if (synthesizer == null) {
            synthesizer = new SpeechSynthesizer();
        }
        if (listener != null) {
            synthesizer.handler.post(() -> listener.onInit(0));
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        stopSpeaking();
        speaking = true;
        handler.post(() -> {
            listener.onSpeakBegin();
            listener.onBufferProgress(100, 0, text.length(), null);
        });
        handler.postDelayed(() -> {
            speaking = false;
            listener.onSpeakProgress(100, 0, text.length());
            listener.onCompleted(null);
        }, 100L * text.length());
        return 0;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void pauseSpeaking() {
    }

    public void stopSpeaking() {
        speaking = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        stopSpeaking();
        synthesizer = null;
        return true;
    }
}
