/*
 * Mutable holder that pairs a text content string and an int type with two callbacks: a
 * ZMediaPlayerUtil media-player listener and an iFlytek SynthesizerListener. The constructor sets
 * all four values, and each value has a plain getter and setter. Nothing is validated or copied,
 * so null values pass through unchanged.
 */
package com.lorvora.xizhi_media.speakdata;

import com.iflytek.cloud.SynthesizerListener;
import com.lorvora.xizhi_media.ZMediaPlayerUtil;

public class SpeakThreeData extends SpeakData{
    private String content;
    /**
     * Stored as given with no range check; callers decide what each value means.
     */
    private int type;
    private ZMediaPlayerUtil.MediaPlayerListener mediaPlayerListener;
    private SynthesizerListener synthesizerListener;

    /**
     * The listener arguments may be null here; the class itself never invokes them.
     */
    public SpeakThreeData(String content, int type, ZMediaPlayerUtil.MediaPlayerListener mediaPlayerListener, SynthesizerListener synthesizerListener) {
        this.content = content;
        this.type = type;
        this.mediaPlayerListener = mediaPlayerListener;
        this.synthesizerListener = synthesizerListener;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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
