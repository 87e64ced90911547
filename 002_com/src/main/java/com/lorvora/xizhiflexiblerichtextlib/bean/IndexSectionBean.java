package com.lorvora.xizhiflexiblerichtextlib.bean;

/**
 * One piece [start, end) of the source text as the colouring cut it.
 */
public class IndexSectionBean {
    public int start;
    public int end;

    public IndexSectionBean(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
