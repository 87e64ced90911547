package com.lantara.xizhi_common.dto.v2studyresponsedata;

/**
 * The homework a user's homework belongs to: its name and deadline (seconds).
 */
public class HomeworkData {
    public String name;
    public long deadline;

    public String getName() {
        return name;
    }
}
