package com.renvivex.eclass.client.model;

import java.io.Serializable;
import java.util.List;

public class StudentVoteData implements Serializable {
    private String id;
    private String name;
    private List<String> resource;
    private String title;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getResource() {
        return resource;
    }

    public void setResource(List<String> resource) {
        this.resource = resource;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
