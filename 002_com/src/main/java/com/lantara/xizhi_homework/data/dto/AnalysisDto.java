/*
 * Mutable data holder for one analysis entry of a question: an id, a numeric type and level, a
 * short and a full text, a note flag and note object, a topic, a solving method and a list of
 * images. The fields use snake_case and the accessors keep those names, for example
 * getSimple_description and getWith_note. Until set, int and boolean fields hold 0 and false and
 * object fields hold null.
 */
package com.lantara.xizhi_homework.data.dto;

import com.lantara.xizhi_common.bean.ImageData;

import java.util.List;

public class AnalysisDto {
    private String id;
    private int type;  // 解析类型
    private int level; //解析等级
    private String simple_description; // 解析简单描述
    private String text; // 具体解析
    /**
     * Nothing in this class keeps with_note and note in step: setting one never changes the other,
     * so a caller reading note should not rely on the flag alone.
     */
    private boolean with_note; //解析是否有笔记
    private NoteDto note; // 笔记内容
    private TopicDto topic;
    private MethodDto method; // 解题方法
    /**
     * The getter returns the stored list itself, so a caller that edits it changes this entry.
     */
    private List<ImageData> image_list; // 图片列表

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getSimple_description() {
        return simple_description;
    }

    public void setSimple_description(String simple_description) {
        this.simple_description = simple_description;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean getWith_note() {
        return with_note;
    }

    public void setWith_note(boolean with_note) {
        this.with_note = with_note;
    }

    public NoteDto getNote() {
        return note;
    }

    public void setNote(NoteDto note) {
        this.note = note;
    }

    public TopicDto getTopic() {
        return topic;
    }

    public void setTopic(TopicDto topic) {
        this.topic = topic;
    }

    public MethodDto getMethod() {
        return method;
    }

    public void setMethod(MethodDto method) {
        this.method = method;
    }

    public List<ImageData> getImage_list() {
        return image_list;
    }

    public void setImage_list(List<ImageData> image_list) {
        this.image_list = image_list;
    }
}
