package com.lorvora.xizhi_media;

import android.os.Bundle;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

/**
 * Speaks texts through the iFlytek synthesizer. A caller's SynthesizerListener hears the run;
 * without one, the OnTtsListener hears its end.
 */
public class TtsUtil {
    private static TtsUtil ttsUtil;
    private SpeechSynthesizer mTts;
    private OnTtsListener onTtsListener;

    public interface OnTtsListener {
        void onCompleted(SpeechError speechError);
    }

    public static synchronized TtsUtil getInstance() {
        if (ttsUtil == null) {
            ttsUtil = new TtsUtil();
        }
        return ttsUtil;
    }

    private SpeechSynthesizer tts() {
        if (mTts == null) {
            mTts = SpeechSynthesizer.createSynthesizer(XiZhiVedio.getInstance(), null);
            mTts.setParameter("voice_name", "xiaoyan");
        }
        return mTts;
    }

    public void setOnTtsListener(OnTtsListener onTtsListener) {
        this.onTtsListener = onTtsListener;
    }

    public void start(String content, SynthesizerListener listener) {
        tts().startSpeaking(content, listener != null ? listener : new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
            }

            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            }

            @Override
            public void onSpeakPaused() {
            }

            @Override
            public void onSpeakResumed() {
            }

            @Override
            public void onSpeakProgress(int percent, int beginPos, int endPos) {
            }

            @Override
            public void onCompleted(SpeechError error) {
                if (onTtsListener != null) {
                    onTtsListener.onCompleted(error);
                }
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        });
    }

    public void pause() {
        if (mTts != null) {
            mTts.pauseSpeaking();
        }
    }

    public void stop() {
        if (mTts != null) {
            mTts.stopSpeaking();
        }
    }

    public void destory() {
        if (mTts != null) {
            mTts.destroy();
            mTts = null;
        }
    }
}
