package com.renvivex.eclass.client.model.http;

import java.util.List;

/**
 * Desc:上传intl实体类
 */
public class GreenRequest {

    /**
     * Stays null until set, not an empty list; set it before iterating.
     */
    private List<GreenRequestItem> contents;

    public List<GreenRequestItem> getContents() {
        return contents;
    }

    public void setContents(List<GreenRequestItem> contents) {
        this.contents = contents;
    }
}
