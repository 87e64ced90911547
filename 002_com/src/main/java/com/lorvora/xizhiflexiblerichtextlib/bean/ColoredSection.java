package com.lorvora.xizhiflexiblerichtextlib.bean;

/**
 * A range [start, end) of a rich text drawn in a colour and background colour ("#RRGGBB").
 */
public class ColoredSection {
    public int start;
    public int end;
    public String color;
    public String backgroundColor;

    public ColoredSection(int start, int end, String color, String backgroundColor) {
        this.start = start;
        this.end = end;
        this.color = color;
        this.backgroundColor = backgroundColor;
    }
}
