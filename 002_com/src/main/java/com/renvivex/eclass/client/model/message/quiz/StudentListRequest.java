package com.renvivex.eclass.client.model.message.quiz;

import com.renvivex.eclass.client.model.Student;

import java.util.List;

public class StudentListRequest extends BaseQuizRequest {
    private List<Student> students;
    private List<Student> successStudents;
    private boolean end;

    public List<Student> getStudents() {
        return students;
    }

    public void setStudents(List<Student> students) {
        this.students = students;
    }

    public List<Student> getSuccessStudents() {
        return successStudents;
    }

    public void setSuccessStudents(List<Student> successStudents) {
        this.successStudents = successStudents;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }
}
