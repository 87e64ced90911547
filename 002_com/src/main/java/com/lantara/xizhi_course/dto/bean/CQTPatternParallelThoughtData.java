/*
 * Wraps one nullable list of CQTPatternThoughtBean entries under the field parallel_thoughts;
 * CQTPatternThoughtData holds the same element type under thoughts, so the two differ only in that
 * field name.
 */
package com.lantara.xizhi_course.dto.bean;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class CQTPatternParallelThoughtData {

    private @Nullable
    ArrayList<CQTPatternThoughtBean> parallel_thoughts;

    public CQTPatternParallelThoughtData() {
    }

    public CQTPatternParallelThoughtData(@Nullable ArrayList<CQTPatternThoughtBean> parallel_thoughts) {
        this.parallel_thoughts = parallel_thoughts;
    }

    @Nullable
    public ArrayList<CQTPatternThoughtBean> getParallel_thoughts() {
        return parallel_thoughts;
    }

    /**
     * Replaces the stored reference; passing null clears it.
     */
    public void setParallel_thoughts(@Nullable ArrayList<CQTPatternThoughtBean> parallel_thoughts) {
        this.parallel_thoughts = parallel_thoughts;
    }

    @Override
    public String toString() {
        return "CQTPatternParallelThoughtData{" +
                "parallel_thoughts=" + parallel_thoughts +
                '}';
    }
}
