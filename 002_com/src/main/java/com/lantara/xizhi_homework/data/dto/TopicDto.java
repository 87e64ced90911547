package com.lantara.xizhi_homework.data.dto;

import com.lantara.xizhi_homework.data.bean.MyVideo;
import java.util.List;

/**
 * A topic (POST /course/topic/, and in an analysis step).
 */
public class TopicDto {
    private String id;
    private String name;
    private boolean is_important;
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

    public boolean getIs_important() {
        return is_important;
    }

    public void setIs_important(boolean is_important) {
        this.is_important = is_important;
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
