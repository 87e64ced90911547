package com.lantara.xizhi_homework.data.dto;

import com.lantara.xizhi_homework.data.bean.MyVideo;
import java.util.List;

/**
 * A solving method (POST /course/method/, and in an analysis step).
 */
public class MethodDto {
    private String id;
    private String name;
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
