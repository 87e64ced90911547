/*
 * Lazily created singleton facade over the shared VideoUtil player. play, pause() and stop() go
 * through VoiceSwitchUtil and so obey the topic-voice preference. pause(boolean), clear and
 * destroy call VideoUtil directly regardless of that preference, and every method except play
 * returns this for chaining.
 */
package com.lantara.xizhi_course.common.utils;

import com.lorvora.xizhi_media.VideoUtil;
import com.lorvora.xizhi_media.speakdata.SpeakData;

/**
 * 播放语音工具类
 */
public class VoiceUtil {

    private static VoiceUtil voiceUtil;

    /**
     * Double-checked locking so that concurrent first calls create one instance.
     */
    public static VoiceUtil getInstance() {
        if (voiceUtil == null) {
            synchronized (VoiceUtil.class) {
                if (voiceUtil == null) {
                    voiceUtil = new VoiceUtil();
                }
            }
        }
        return voiceUtil;
    }

    public VoiceUtil pause(boolean ignoreVoice) {
        if (!ignoreVoice) {
            VideoUtil.getInstance().pause(ignoreVoice);
        }
        return this;
    }

    public VoiceUtil pause() {
        VoiceSwitchUtil.voiceSwitchPause();
        return this;
    }

    public VoiceUtil stop() {
        VoiceSwitchUtil.voiceSwitchStop();
        return this;
    }

    public VoiceUtil clear() {
        VideoUtil.getInstance().clear();
        return this;
    }

    public VoiceUtil destroy() {
        VideoUtil.getInstance().destroy();
        clear();
        return this;
    }

    public void play(SpeakData speakData, boolean ignoreVoice) {
        VoiceSwitchUtil.voiceSwitchPlay(speakData, ignoreVoice);
    }

}
