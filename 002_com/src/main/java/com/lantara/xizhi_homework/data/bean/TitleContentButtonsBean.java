/*
 * Holds a title, a content string and three arrays for buttons: backgrounds, names and icons.
 */
package com.lantara.xizhi_homework.data.bean;

public class TitleContentButtonsBean {
    private String title;
    private String content;
    /**
     * The three button arrays are separate fields stored by reference. Nothing checks that their
     * lengths agree, so code that reads them together by index must ensure they match.
     */
    private int[] buttonsBackground;
    private String[] buttonsName;
    private int[] buttonsIcon;

    public TitleContentButtonsBean() {
    }

    /**
     * The constructor assigns each argument as given, with no copying or null checks.
     */
    public TitleContentButtonsBean(String title, String content, int[] buttonsBackground, String[] buttonsName, int[] buttonsIcon) {
        this.title = title;
        this.content = content;
        this.buttonsBackground = buttonsBackground;
        this.buttonsName = buttonsName;
        this.buttonsIcon = buttonsIcon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int[] getButtonsBackground() {
        return buttonsBackground;
    }

    public void setButtonsBackground(int[] buttonsBackground) {
        this.buttonsBackground = buttonsBackground;
    }

    public String[] getButtonsName() {
        return buttonsName;
    }

    public void setButtonsName(String[] buttonsName) {
        this.buttonsName = buttonsName;
    }

    public int[] getButtonsIcon() {
        return buttonsIcon;
    }

    public void setButtonsIcon(int[] buttonsIcon) {
        this.buttonsIcon = buttonsIcon;
    }
}
