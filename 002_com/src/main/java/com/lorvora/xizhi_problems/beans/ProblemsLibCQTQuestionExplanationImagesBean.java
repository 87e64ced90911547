package com.lorvora.xizhi_problems.beans;

/**
 * An image of a question's explanation: its name and address.
 */
public class ProblemsLibCQTQuestionExplanationImagesBean {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
