package com.renvivex.eclass.client.model;

import java.util.List;

/**
 * One row of the experiment answer table: the student and their cells (the name first).
 */
public class StudentAnswer {
    private String id;
    private String name;
    private List<String> answers;

    public StudentAnswer() {
    }

    public StudentAnswer(String id, String name, List<String> answers) {
        this.id = id;
        this.name = name;
        this.answers = answers;
    }

    public String getId() {
        return id;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }
}
