package com.renvivex.eclass.client.model;

public class StudentVoteData {
    private String resource;
    private String title;

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
