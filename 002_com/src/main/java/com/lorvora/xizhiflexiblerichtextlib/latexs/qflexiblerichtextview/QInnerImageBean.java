package com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview;

/**
 * An image inside the text (e.g. a blank to fill in): the range it covers, the range of its
 * placeholder content, its size, its id and its source.
 */
public class QInnerImageBean {
    public int start;
    public int end;
    public int contentStart;
    public int contentEnd;
    public float width;
    public float height;
    public String uuid;
    public String src;

    public QInnerImageBean(int start, int end, int contentStart, int contentEnd, float width, float height, String uuid, String src) {
        this.start = start;
        this.end = end;
        this.contentStart = contentStart;
        this.contentEnd = contentEnd;
        this.width = width;
        this.height = height;
        this.uuid = uuid;
        this.src = src;
    }
}
