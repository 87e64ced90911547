package com.renvivex.eclass.client.model.http;

/**
 * One text sent to the text check: its number in the request and the text.
 */
public class GreenRequestItem {
    private String dataId;
    private String content;

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
