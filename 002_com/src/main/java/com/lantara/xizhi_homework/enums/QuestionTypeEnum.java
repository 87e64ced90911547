package com.lantara.xizhi_homework.enums;

/**
 * A question's question_type.
 */
public enum QuestionTypeEnum {
    SINGLE_CHOICE(0),
    BLANK(1);

    private final int type;

    QuestionTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
