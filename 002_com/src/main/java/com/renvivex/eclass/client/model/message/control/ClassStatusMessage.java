package com.renvivex.eclass.client.model.message.control;

import com.renvivex.eclass.client.model.message.CommandMessage;

/**
 * 601: the class changed subject.
 */
public class ClassStatusMessage extends CommandMessage {
    private String subjectName;

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
}
