package com.renvivex.eclass.client.model.message.group;

import java.util.List;

public class GroupInfo {
    private String id;
    private String name;
    private List<StudentInfo> students;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<StudentInfo> getStudents() {
        return students;
    }

    public void setStudents(List<StudentInfo> students) {
        this.students = students;
    }
}
