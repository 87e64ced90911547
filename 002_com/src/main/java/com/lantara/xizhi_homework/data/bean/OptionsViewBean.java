/*
 * A display-state holder for one answer option: its text, image name and URL, colour, order label,
 * background drawables, visibility flags and a type. It is not Parcelable, and it keeps live
 * Drawable objects. The int fields default to 0 and the object fields to null until set.
 */
package com.lantara.xizhi_homework.data.bean;

import android.graphics.drawable.Drawable;

public class OptionsViewBean {
    private String text;
    private String imgName;
    private String imgUrl;

    /**
     * The text colour is kept as a raw int, and this class does not interpret it.
     */
    private int textColor;

    /**
     * The order label is a String, so it is shown as given and never computed here.
     */
    private String alphaOrder;

    /**
     * Setters store Drawable references without copying them. A single Drawable set on several
     * beans is therefore one shared object.
     */
    private Drawable alphaBackground;


    private Drawable optionBackground;

    /**
     * The two visibility fields and the image resource that follow are plain ints that are never
     * validated.
     */
    private int optionIconVisibility;

    private int rightOrWrongVisibility;


    private int rightOrWrongImageResource;

    //类型
    private int type;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAlphaOrder() {
        return alphaOrder;
    }

    public void setAlphaOrder(String alphaOrder) {
        this.alphaOrder = alphaOrder;
    }

    public Drawable getAlphaBackground() {
        return alphaBackground;
    }

    public void setAlphaBackground(Drawable alphaBackground) {
        this.alphaBackground = alphaBackground;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Drawable getOptionBackground() {
        return optionBackground;
    }

    public void setOptionBackground(Drawable optionBackground) {
        this.optionBackground = optionBackground;
    }

    public void setRightOrWrongVisibility(int rightOrWrongVisibility) {
        this.rightOrWrongVisibility = rightOrWrongVisibility;
    }

    public int getRightOrWrongVisibility() {
        return rightOrWrongVisibility;
    }

    public void setOptionIconVisibility(int optionIconVisibility) {
        this.optionIconVisibility = optionIconVisibility;
    }

    public int getOptionIconVisibility() {
        return optionIconVisibility;
    }

    public void setRightOrWrongImageResource(int rightOrWrongImageResource) {
        this.rightOrWrongImageResource = rightOrWrongImageResource;
    }

    public int getRightOrWrongImageResource() {
        return rightOrWrongImageResource;
    }
}
