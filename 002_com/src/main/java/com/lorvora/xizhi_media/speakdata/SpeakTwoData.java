/*
 * Mutable holder that pairs a text content string and a voice URL string with two callbacks: a
 * ZMediaPlayerUtil media-player listener and an iFlytek SynthesizerListener. The constructor sets
 * all four values, and each value has a plain getter and setter. Nothing is validated, so empty or
 * null strings and listeners are kept exactly as passed.
 */
package com.lorvora.xizhi_media.speakdata;

import com.iflytek.cloud.SynthesizerListener;
import com.lorvora.xizhi_media.ZMediaPlayerUtil;

public class SpeakTwoData extends SpeakData{
    private String content;
    /**
     * Kept as a raw string; it is never parsed or checked for a scheme here.
     */
    private String voiceUrl;
    private ZMediaPlayerUtil.MediaPlayerListener mediaPlayerListener;
    private SynthesizerListener synthesizerListener;

    public SpeakTwoData(String content, String voiceUrl, ZMediaPlayerUtil.MediaPlayerListener mediaPlayerListener, SynthesizerListener synthesizerListener) {
        this.content = content;
        this.voiceUrl = voiceUrl;
        this.mediaPlayerListener = mediaPlayerListener;
        this.synthesizerListener = synthesizerListener;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public ZMediaPlayerUtil.MediaPlayerListener getMediaPlayerListener() {
        return mediaPlayerListener;
    }

    public void setMediaPlayerListener(ZMediaPlayerUtil.MediaPlayerListener mediaPlayerListener) {
        this.mediaPlayerListener = mediaPlayerListener;
    }

    public SynthesizerListener getSynthesizerListener() {
        return synthesizerListener;
    }

    public void setSynthesizerListener(SynthesizerListener synthesizerListener) {
        this.synthesizerListener = synthesizerListener;
    }
}
