/*
 * Wraps one nullable list of CQTPatternThoughtBean entries, reachable through getThoughts and
 * setThoughts and also directly, since the field is public.
 */
package com.lantara.xizhi_course.dto.bean;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class CQTPatternThoughtData {

    public @Nullable
    ArrayList<CQTPatternThoughtBean> thoughts;

    public CQTPatternThoughtData() {
    }

    /**
     * Keeps the given list by reference.
     */
    public CQTPatternThoughtData(@Nullable ArrayList<CQTPatternThoughtBean> thoughts) {
        this.thoughts = thoughts;
    }

    @Nullable
    public ArrayList<CQTPatternThoughtBean> getThoughts() {
        return thoughts;
    }

    public void setThoughts(@Nullable ArrayList<CQTPatternThoughtBean> thoughts) {
        this.thoughts = thoughts;
    }

    /**
     * An unset list prints as CQTPatternThoughtData{thoughts=null}.
     */
    @Override
    public String toString() {
        return "CQTPatternThoughtData{" +
                "thoughts=" + thoughts +
                '}';
    }
}
