/*
 * Package-private gate that plays, pauses or stops audio through the shared VideoUtil only while
 * the "xizhi_topic_voice" preference is true, which is its default when unset.
 */
package com.lantara.xizhi_course.common.utils;

import com.blankj.utilcode.util.SPUtils;
import com.lorvora.xizhi_media.VideoUtil;
import com.lorvora.xizhi_media.speakdata.SpeakData;

/**
 * 题目音频总开关工具类
 */
class VoiceSwitchUtil {

    static void voiceSwitchPlay(SpeakData speakData, boolean ignoreVoice) {
        // The preference is read on every call, so a change applies to the next call; while it is
        // off, the call does nothing.
        if (SPUtils.getInstance().getBoolean("xizhi_topic_voice", true)) {
            VideoUtil.getInstance().play(speakData, ignoreVoice);
        }
    }

    static void voiceSwitchPause() {
        if (SPUtils.getInstance().getBoolean("xizhi_topic_voice", true)) {
            VideoUtil.getInstance().pause();
        }
    }

    static void voiceSwitchStop() {
        if (SPUtils.getInstance().getBoolean("xizhi_topic_voice", true)) {
            VideoUtil.getInstance().stop();
        }
    }

}
