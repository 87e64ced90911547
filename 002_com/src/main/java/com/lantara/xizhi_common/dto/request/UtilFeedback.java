package com.lantara.xizhi_common.dto.request;

import java.util.List;

public class UtilFeedback {
    public String description;
    public List<String> urls;

    public UtilFeedback(String description, List<String> urls) {
        this.description = description;
        this.urls = urls;
    }
}
