/*
 * Data holder for a subsection record: the same id, name, star, difficulty and level list as
 * SubsectionsData, plus sections_id, chapters_id and book strings. It has getters, setters and
 * toString.
 */
package com.lantara.xizhi_common.bean;

import java.util.ArrayList;

public class TeachingMaterialSubsectionsData {
    private String id;
    private String name;
    private int star;
    private float difficulty;
    /**
     * Like chapters_id and book below, this stays null until set, and nothing here checks it
     * against any other record.
     */
    private String sections_id;
    private String chapters_id;
    private String book;
    /**
     * The list reference is shared through the getter and setter, not copied.
     */
    private ArrayList<LevelInfoBean> level_info;

    public TeachingMaterialSubsectionsData() {
    }

    /**
     * Parameter order differs from field order: level_info comes fifth, before the three id
     * strings. Those three are all Strings, so passing them in the wrong order still compiles.
     */
    public TeachingMaterialSubsectionsData(String id, String name, int star, float difficulty, ArrayList<LevelInfoBean> level_info, String sections_id, String chapters_id, String book) {
        this.id = id;
        this.name = name;
        this.star = star;
        this.difficulty = difficulty;
        this.level_info = level_info;
        this.sections_id = sections_id;
        this.chapters_id = chapters_id;
        this.book = book;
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

    public String getSections_id() {
        return sections_id;
    }

    public void setSections_id(String sections_id) {
        this.sections_id = sections_id;
    }

    public String getChapters_id() {
        return chapters_id;
    }

    public void setChapters_id(String chapters_id) {
        this.chapters_id = chapters_id;
    }

    public String getBook() {
        return book;
    }

    public void setBook(String book) {
        this.book = book;
    }

    /**
     * Prints level_info before the three id strings and puts quotes around every string field.
     */
    @Override
    public String toString() {
        return "TeachingMaterialSubsectionsData{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", star=" + star +
                ", difficulty=" + difficulty +
                ", level_info=" + level_info +
                ", sections_id='" + sections_id + '\'' +
                ", chapters_id='" + chapters_id + '\'' +
                ", book='" + book + '\'' +
                '}';
    }
}
