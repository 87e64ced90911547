package com.renvivex.eclass.client.model.message.quiz;

import java.io.Serializable;

public class MaterialInfo implements Serializable {
    private String resId;
    private String name;
    private String url;
    private String uid;
    private int resourceType;
    private String link;

    public String getUid() {
        return uid;
    }

    public int getResourceType() {
        return resourceType;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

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
