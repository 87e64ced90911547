/*
 * Top-level version-check holder that pairs an app result with a book result, with getters,
 * setters and a toString that embeds both.
 */
package com.lantara.xizhi_common.bean;

public class UtilVersionCheckData {
    private UtilVersionCheckAppData app;
    private UtilVersionCheckBookData book;

    /**
     * Leaves both parts null until set, so callers must check getApp and getBook before using
     * them.
     */
    public UtilVersionCheckData() {
    }

    public UtilVersionCheckData(UtilVersionCheckAppData app, UtilVersionCheckBookData book) {
        this.app = app;
        this.book = book;
    }

    public UtilVersionCheckAppData getApp() {
        return app;
    }

    public void setApp(UtilVersionCheckAppData app) {
        this.app = app;
    }

    public UtilVersionCheckBookData getBook() {
        return book;
    }

    public void setBook(UtilVersionCheckBookData book) {
        this.book = book;
    }

    @Override
    public String toString() {
        return "UtilVersionCheckData{" +
                "app=" + app +
                ", book=" + book +
                '}';
    }
}
