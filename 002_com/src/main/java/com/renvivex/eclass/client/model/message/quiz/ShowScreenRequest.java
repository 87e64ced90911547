package com.renvivex.eclass.client.model.message.quiz;

public class ShowScreenRequest extends BaseQuizRequest {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
