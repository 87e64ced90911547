package com.lorvora.xizhi_media.speakdata;

/**
 * A text to speak, or the clip at voiceUrl, which wins when set.
 */
public class SpeakOneData extends SpeakData {
    private final String content;
    private final String voiceUrl;

    public SpeakOneData(String content, String voiceUrl) {
        this.content = content;
        this.voiceUrl = voiceUrl;
    }

    public String getContent() {
        return content;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }
}
