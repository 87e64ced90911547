package com.lantara.xizhi_homework.data.bean;

import java.util.List;

/**
 * A topic (knowledge point) as its popup shows it.
 */
public class TopicBean {
    private String id;
    private String name;
    private boolean important;
    private String explanation;
    private List<MyVideo> video;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getImportant() {
        return important;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public List<MyVideo> getVideo() {
        return video;
    }

    public void setVideo(List<MyVideo> video) {
        this.video = video;
    }

}
