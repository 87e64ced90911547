package com.renvivex.eclass.client.model.message.homeworkshow;

import com.renvivex.eclass.client.model.message.CommandMessage;

public class HomeworkShowPlayingState extends CommandMessage {
    private int isPlaying;

    public int getIsPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(int isPlaying) {
        this.isPlaying = isPlaying;
    }
}
