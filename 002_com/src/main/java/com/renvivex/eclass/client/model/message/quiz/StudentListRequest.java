package com.renvivex.eclass.client.model.message.quiz;

import java.util.List;

public class StudentListRequest extends BaseQuizRequest {
    private List<String> students;
    private List<String> successStudents;
    private boolean end;

    public List<String> getStudents() {
        return students;
    }

    public void setStudents(List<String> students) {
        this.students = students;
    }

    public List<String> getSuccessStudents() {
        return successStudents;
    }

    public void setSuccessStudents(List<String> successStudents) {
        this.successStudents = successStudents;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }
}
