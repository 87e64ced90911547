package com.renvivex.eclass.client.model.message.homeworkshow;

import java.io.Serializable;
import java.util.List;

public class HomeworkShowPictureInfo implements Serializable {
    private String id;
    private String name;
    private List<HomeworkShowPictures> pictures;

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

    public List<HomeworkShowPictures> getPictures() {
        return pictures;
    }

    public void setPictures(List<HomeworkShowPictures> pictures) {
        this.pictures = pictures;
    }
}
