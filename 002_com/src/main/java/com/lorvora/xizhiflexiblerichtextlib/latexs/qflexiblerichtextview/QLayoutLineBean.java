package com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview;

/**
 * One laid-out line of a QLaTeXtView: its text range and height.
 */
public class QLayoutLineBean {
    private final int lineStartIndex;
    private final int lineEndIndex;
    private final int lineHeight;

    public QLayoutLineBean(int lineStartIndex, int lineEndIndex, int lineHeight) {
        this.lineStartIndex = lineStartIndex;
        this.lineEndIndex = lineEndIndex;
        this.lineHeight = lineHeight;
    }

    public int getLineStartIndex() {
        return lineStartIndex;
    }

    public int getLineEndIndex() {
        return lineEndIndex;
    }

    public int getLineHeight() {
        return lineHeight;
    }
}
