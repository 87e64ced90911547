/*
 * Integer codes 1 to 5 for exam question types: single choice, multiple choice, true/false,
 * fill-in-the-blank and subjective.
 */
package com.renvivex.eclass.client.classexam;

public class ExamItemType {

    /**
     * 单选
     */
    public static final int TYPE_SINGLE_CHOICE = 1;

    /**
     * 多选
     */
    public static final int TYPE_MULTIPLE_CHOICE = 2;

    /**
     * 判断题
     */
    public static final int TYPE_JUDGMENT = 3;
    /**
     * 填空题
     */
    public static final int TYPE_COMPLETION = 4;
    /**
     * 主观题
     */
    public static final int TYPE_SUBJECTIVE = 5;
}
