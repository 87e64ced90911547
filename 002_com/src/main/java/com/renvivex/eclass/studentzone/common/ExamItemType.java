/*
 * Integer codes one to five for exam question types: single choice, multiple choice, judgment,
 * completion and subjective.
 */
package com.renvivex.eclass.studentzone.common;

/**
 * 题目类型
 */

public class ExamItemType {
    public static final int TYPE_SINGLE_CHOICE = 1;
    public static final int TYPE_MULTIPLE_CHOICE = 2;
    public static final int TYPE_JUDGMENT = 3;
    public static final int TYPE_COMPLETION = 4;
    public static final int TYPE_SUBJECTIVE = 5;
}
