/*
 * Serializable holder for one homework image record: a remark picture id, the URL of the task
 * picture and the URL of the remark picture. All three are Strings, so the whole object can go
 * through Java serialization. The setters store values unchecked, and null is allowed for every
 * field.
 */
package com.renvivex.eclass.client.model.message.homeworkshow;

import java.io.Serializable;

/***
 * 作业展示的批注图像
 */

public class HomeworkShowPictures implements Serializable {
    // 作业的remarkPictureId
    private String remarkPictureId;
    // 作业的图片url
    private String taskPictureUrl;
    // 批注图的url
    private String remarkPictureUrl;

    public String getRemarkPictureId() {
        return remarkPictureId;
    }

    public void setRemarkPictureId(String remarkPictureId) {
        this.remarkPictureId = remarkPictureId;
    }

    public String getTaskPictureUrl() {
        return taskPictureUrl;
    }

    public void setTaskPictureUrl(String taskPictureUrl) {
        this.taskPictureUrl = taskPictureUrl;
    }

    public String getRemarkPictureUrl() {
        return remarkPictureUrl;
    }

    public void setRemarkPictureUrl(String remarkPictureUrl) {
        this.remarkPictureUrl = remarkPictureUrl;
    }

    /**
     * Each field is wrapped in single quotes, so a null field prints as 'null' inside the quotes,
     * which makes it look the same as the literal text null.
     */
    @Override
    public String toString() {
        return "HomeworkShowPictures{" +
                "remarkPictureId='" + remarkPictureId + '\'' +
                ", taskPictureUrl='" + taskPictureUrl + '\'' +
                ", remarkPictureUrl='" + remarkPictureUrl + '\'' +
                '}';
    }
}
