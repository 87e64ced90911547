package com.renvivex.eclass.client.model.message.webrtc;

public class ResolutionChangeReport extends SessionIdBaseMessage {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
