package com.renvivex.eclass.client.model;

import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.model.message.quiz.StudentExperimentInfo;
import java.util.List;

public class Experiment extends CommandMessage {
    private int count;
    private List<StudentExperimentInfo> students;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<StudentExperimentInfo> getStudents() {
        return students;
    }

    public void setStudents(List<StudentExperimentInfo> students) {
        this.students = students;
    }
}
