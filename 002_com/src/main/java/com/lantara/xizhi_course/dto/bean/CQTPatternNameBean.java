/*
 * Holds a name as a plain string together with a list of TopicRichTextBean entries, built by the
 * two-argument constructor or by setters after the empty one.
 */
package com.lantara.xizhi_course.dto.bean;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class CQTPatternNameBean {
    private @Nullable String name
    ;
    private @Nullable ArrayList<TopicRichTextBean> names
    ;

    public CQTPatternNameBean() {
    }

    public CQTPatternNameBean(@Nullable String name, @Nullable ArrayList<TopicRichTextBean> names) {
        this.name = name;
        this.names = names;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public ArrayList<TopicRichTextBean> getNames() {
        return names;
    }

    public void setNames(@Nullable ArrayList<TopicRichTextBean> names) {
        this.names = names;
    }

    /**
     * Quotes name but not names, so name "x" with no list prints CQTPatternNameBean{name='x',
     * names=null}.
     */
    @Override
    public String toString() {
        return "CQTPatternNameBean{" +
                "name='" + name + '\'' +
                ", names=" + names +
                '}';
    }
}
