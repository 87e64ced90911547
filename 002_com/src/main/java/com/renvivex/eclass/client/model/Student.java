package com.renvivex.eclass.client.model;

/**
 * A student as the teacher's PC lists them in quiz results (race winners, random pick, experiment
 * roster).
 */
public class Student {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
