/*
 * Container of three String-keyed HashMaps for chapter, section and subsection records, with
 * getters, setters and toString. It performs no lookup or cross-check: keys are not compared with
 * the records' own ids, and the maps are not checked against one another.
 */
package com.lantara.xizhi_common.bean;

import java.util.HashMap;

public class TeachingMaterialNewData {
    /**
     * In each map a duplicate key replaces the earlier value, one null key is allowed, and
     * iteration order is not defined.
     */
    private HashMap<String, TeachingMaterialChaptersData> teachingMaterialChaptersDatas;
    private HashMap<String, TeachingMaterialSectionsData> teachingMaterialSectionsDatas;
    private HashMap<String, TeachingMaterialSubsectionsData> teachingMaterialSubsectionsDatas;

    /**
     * Leaves all three maps null, so the getters return null until the setters or the other
     * constructor supply maps.
     */
    public TeachingMaterialNewData() {
    }

    /**
     * Keeps the three map references as given, without copying, so callers and this object share
     * the maps.
     */
    public TeachingMaterialNewData(HashMap<String, TeachingMaterialChaptersData> teachingMaterialChaptersDatas, HashMap<String, TeachingMaterialSectionsData> teachingMaterialSectionsDatas, HashMap<String, TeachingMaterialSubsectionsData> teachingMaterialSubsectionsDatas) {
        this.teachingMaterialChaptersDatas = teachingMaterialChaptersDatas;
        this.teachingMaterialSectionsDatas = teachingMaterialSectionsDatas;
        this.teachingMaterialSubsectionsDatas = teachingMaterialSubsectionsDatas;
    }

    public HashMap<String, TeachingMaterialChaptersData> getTeachingMaterialChaptersDatas() {
        return teachingMaterialChaptersDatas;
    }

    public void setTeachingMaterialChaptersDatas(HashMap<String, TeachingMaterialChaptersData> teachingMaterialChaptersDatas) {
        this.teachingMaterialChaptersDatas = teachingMaterialChaptersDatas;
    }

    public HashMap<String, TeachingMaterialSectionsData> getTeachingMaterialSectionsDatas() {
        return teachingMaterialSectionsDatas;
    }

    public void setTeachingMaterialSectionsDatas(HashMap<String, TeachingMaterialSectionsData> teachingMaterialSectionsDatas) {
        this.teachingMaterialSectionsDatas = teachingMaterialSectionsDatas;
    }

    public HashMap<String, TeachingMaterialSubsectionsData> getTeachingMaterialSubsectionsDatas() {
        return teachingMaterialSubsectionsDatas;
    }

    public void setTeachingMaterialSubsectionsDatas(HashMap<String, TeachingMaterialSubsectionsData> teachingMaterialSubsectionsDatas) {
        this.teachingMaterialSubsectionsDatas = teachingMaterialSubsectionsDatas;
    }

    /**
     * Each map prints as {key=value, ...} using each value's toString, in HashMap's undefined
     * order, so the output may differ between runs with equal content.
     */
    @Override
    public String toString() {
        return "TeachingMaterialNewData{" +
                "teachingMaterialChaptersDatas=" + teachingMaterialChaptersDatas +
                ", teachingMaterialSectionsDatas=" + teachingMaterialSectionsDatas +
                ", teachingMaterialSubsectionsDatas=" + teachingMaterialSubsectionsDatas +
                '}';
    }
}
