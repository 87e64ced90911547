package com.lantara.xizhi_homework.enums;

/**
 * A homework's status, as the list query's type and UserHomeworkData.status hold it (2 and above
 * count as finished).
 */
public enum HomeworkStatusEnum {
    DOING(1),
    FINISHED(2),
    EXPIRED(3);

    private final int status;

    HomeworkStatusEnum(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
