/*
 * Data holder for one subsection: id, name, an int star count, a float difficulty and a list of
 * LevelInfoBean entries, with getters, setters and toString.
 */
package com.lantara.xizhi_common.bean;

import java.util.ArrayList;

public class SubsectionsData {
    private String id;
    private String name;
    private int star;
    /**
     * Printed through Float.toString, so 3 shows as 3.0 and 3.5 as 3.5.
     */
    private float difficulty;
    /**
     * Null until set; the getter and setter pass the same list reference, so edits are shared with
     * the caller.
     */
    private ArrayList<LevelInfoBean> level_info;

    public SubsectionsData() {
    }

    public SubsectionsData(String id, String name, int star, float difficulty, ArrayList<LevelInfoBean> level_info) {
        this.id = id;
        this.name = name;
        this.star = star;
        this.difficulty = difficulty;
        this.level_info = level_info;
    }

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

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public float getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(float difficulty) {
        this.difficulty = difficulty;
    }

    public ArrayList<LevelInfoBean> getLevel_info() {
        return level_info;
    }

    public void setLevel_info(ArrayList<LevelInfoBean> level_info) {
        this.level_info = level_info;
    }

    /**
     * The list prints in ArrayList form, each element's toString inside brackets, as [a, b]; a
     * null list prints null.
     */
    @Override
    public String toString() {
        return "SubsectionsData{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", star=" + star +
                ", difficulty=" + difficulty +
                ", level_info=" + level_info +
                '}';
    }
}
