package com.lantara.xizhi_homework.data.bean;

/**
 * A video of a method or a topic: its button name and the URL the player opens.
 */
public class MyVideo {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
