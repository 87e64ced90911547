/*
 * Command message carrying only the play-state int; unlike the PC status message it holds no other
 * state fields.
 */
package com.renvivex.eclass.client.model.message.control;

import com.renvivex.eclass.client.model.message.CommandMessage;

/**
 * 播放状态控制
 */
public class PlayStatusMessage extends CommandMessage {
    // 播放状态
    private int isPlaying;

    public int getIsPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(int isPlaying) {
        this.isPlaying = isPlaying;
    }
}
