/*
 * Command message that submits a single courseware id string, stored unchecked and null until the
 * setter is called.
 */
package com.renvivex.eclass.client.model.message.quiz;

import com.renvivex.eclass.client.model.message.CommandMessage;

/**
 * 课件CourseWareID提交
 */
public class CommitCourseWareIdRequest extends CommandMessage {
    private String coursewareId;

    public String getCoursewareId() {
        return coursewareId;
    }

    public void setCoursewareId(String coursewareId) {
        this.coursewareId = coursewareId;
    }
}
