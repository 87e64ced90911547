/*
 * One part of a pattern name, holding its text, width, height and an int type.
 */
package com.lantara.xizhi_common.dto.v2studyresponsedata;

public class HomeworkQuestionPatternName {
    public String text;
    public int width;
    public int height;
    public int type;

}
