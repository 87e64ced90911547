/*
 * Data holder for a section: its id, name and a list of SubsectionsData, with getters, setters and
 * a toString that embeds each subsection's string form.
 */
package com.lantara.xizhi_common.bean;

import java.util.ArrayList;

public class SectionsData {
    private String id;
    private String name;
    private ArrayList<SubsectionsData> subsections;

    public SectionsData() {
    }

    public SectionsData(String id, String name, ArrayList<SubsectionsData> subsections) {
        this.id = id;
        this.name = name;
        this.subsections = subsections;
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

    /**
     * Returns the stored list itself, so a caller that edits it changes this object. The setter
     * likewise keeps the caller's reference, and the list stays null until it is set.
     */
    public ArrayList<SubsectionsData> getSubsections() {
        return subsections;
    }

    public void setSubsections(ArrayList<SubsectionsData> subsections) {
        this.subsections = subsections;
    }

    @Override
    public String toString() {
        return "SectionsData{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", subsections=" + subsections +
                '}';
    }
}
