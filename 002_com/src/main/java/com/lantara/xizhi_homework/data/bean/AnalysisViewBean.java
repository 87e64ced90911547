/*
 * Plain holder of display settings for an analysis block. It covers padding, and for the idea,
 * method, step name, step description, step image and topic parts their visibility, text size,
 * text color and text. It also holds a mark-error icon visibility and text, a topic icon drawable,
 * an icon text color, an icon image resource and an image list. It does no formatting or checking,
 * and every field is set and read through a matching setter and getter that store and return the
 * value or reference as given. Until set, numeric fields read 0 and object fields read null.
 */
package com.lantara.xizhi_homework.data.bean;

import android.graphics.drawable.Drawable;

import com.lantara.xizhi_common.bean.ImageData;

import java.util.List;

public class AnalysisViewBean {

    /**
     * Padding for the block as one array, in left, top, right, bottom order as the name gives it.
     * The array itself is stored and returned, so later edits to it show through the getter.
     */
    private int[] blockPaddingLeftTopRightBottom;
    /**
     * Visibility fields are plain ints with no range check, and whatever value is set is returned
     * unchanged.
     */
    private int ideaBlockVisibility;
    private int stepBlockVisibility;
    /**
     * Text sizes are plain floats, and no unit is recorded here, so the code that applies them
     * decides the unit.
     */
    private float ideaTextSize;
    /**
     * Text colors in this bean are Strings, unlike topicLeftIconTextColor, which is an int.
     * Turning them into color values is left to whoever reads them.
     */
    private String ideaTextColor;
    private String ideaText;
    private int methodVisibility;
    private float methodTextSize;
    private String methodTextColor;
    private String methodText;
    private float stepNameTextSize;
    private String stepNameTextColor;
    private String stepNameText;

    /**
     * The mark-error part has only an icon visibility and a text, with no size or color fields of
     * its own.
     */
    private int markErrorIconVisibility;
    private String markErrorText;

    private float stepDescTextSize;
    private String stepDescTextColor;
    private String stepDescText;
    private int stepImageVisibility;

    private int topicVisibility;
    private float topicTextSize;
    private String topicTextColor;
    private String topicText;
    /**
     * Holds a Drawable object rather than a resource id, so the bean keeps a reference to that
     * drawable for as long as the bean lives.
     */
    private Drawable topicLeftIconBg;
    private int topicLeftIconTextColor;
    /**
     * An image resource id stored as an int, which reads 0 until it is set.
     */
    private int topicRightIconImageResource;
    /**
     * The list reference is stored and returned as given, and it stays null until
     * setImagePickerImage is called.
     */
    private List<ImageData> imagePickerImage;

    public int[] getBlockPaddingLeftTopRightBottom() {
        return blockPaddingLeftTopRightBottom;
    }

    public void setBlockPaddingLeftTopRightBottom(int[] blockPaddingLeftTopRightBottom) {
        this.blockPaddingLeftTopRightBottom = blockPaddingLeftTopRightBottom;
    }

    public int getIdeaBlockVisibility() {
        return ideaBlockVisibility;
    }

    public void setIdeaBlockVisibility(int ideaBlockVisibility) {
        this.ideaBlockVisibility = ideaBlockVisibility;
    }

    public int getStepBlockVisibility() {
        return stepBlockVisibility;
    }

    public void setStepBlockVisibility(int stepBlockVisibility) {
        this.stepBlockVisibility = stepBlockVisibility;
    }

    public void setIdeaTextSize(float size) {
        this.ideaTextSize = size;
    }

    public float getIdeaTextSize() {
        return ideaTextSize;
    }

    public void setIdeaTextColor(String ideaTextColor) {
        this.ideaTextColor = ideaTextColor;
    }

    public String getIdeaTextColor() {
        return ideaTextColor;
    }

    public void setIdeaText(String ideaText) {
        this.ideaText = ideaText;
    }

    public String getIdeaText() {
        return ideaText;
    }

    public void setMethodVisibility(int methodVisibility) {
        this.methodVisibility = methodVisibility;
    }

    public int getMethodVisibility() {
        return methodVisibility;
    }

    public void setMethodTextSize(float methodTextSize) {
        this.methodTextSize = methodTextSize;
    }

    public float getMethodTextSize() {
        return methodTextSize;
    }

    public void setMethodTextColor(String methodTextColor) {
        this.methodTextColor = methodTextColor;
    }

    public String getMethodTextColor() {
        return methodTextColor;
    }

    public void setMethodText(String methodText) {
        this.methodText = methodText;
    }

    public String getMethodText() {
        return methodText;
    }

    public void setStepNameTextSize(float stepNameTextSize) {
        this.stepNameTextSize = stepNameTextSize;
    }

    public float getStepNameTextSize() {
        return stepNameTextSize;
    }

    public void setStepNameTextColor(String stepNameTextColor) {
        this.stepNameTextColor = stepNameTextColor;
    }

    public String getStepNameTextColor() {
        return stepNameTextColor;
    }

    public void setStepNameText(String stepNameText) {
        this.stepNameText = stepNameText;
    }

    public String getStepNameText() {
        return stepNameText;
    }

    public void setMarkErrorIconVisibility(int markErrorIconVisibility) {
        this.markErrorIconVisibility = markErrorIconVisibility;
    }

    public int getMarkErrorIconVisibility() {
        return markErrorIconVisibility;
    }

    public void setMarkErrorText(String markErrorText) {
        this.markErrorText = markErrorText;
    }

    public String getMarkErrorText() {
        return markErrorText;
    }

    public void setStepDescTextSize(float stepDescTextSize) {
        this.stepDescTextSize = stepDescTextSize;
    }

    public float getStepDescTextSize() {
        return stepDescTextSize;
    }

    public void setStepDescTextColor(String stepDescTextColor) {
        this.stepDescTextColor = stepDescTextColor;
    }

    public String getStepDescTextColor() {
        return stepDescTextColor;
    }

    public void setStepDescText(String stepDescText) {
        this.stepDescText = stepDescText;
    }

    public String getStepDescText() {
        return stepDescText;
    }

    public void setStepImageVisibility(int stepImageVisibility) {
        this.stepImageVisibility = stepImageVisibility;
    }

    public int getStepImageVisibility() {
        return stepImageVisibility;
    }

    public void setTopicVisibility(int topicVisibility) {
        this.topicVisibility = topicVisibility;
    }

    public int getTopicVisibility() {
        return topicVisibility;
    }

    public void setTopicTextSize(float topicTextSize) {
        this.topicTextSize = topicTextSize;
    }

    public float getTopicTextSize() {
        return topicTextSize;
    }

    public void setTopicTextColor(String topicTextColor) {
        this.topicTextColor = topicTextColor;
    }

    public String getTopicTextColor() {
        return topicTextColor;
    }

    public void setTopicText(String topicText) {
        this.topicText = topicText;
    }

    public String getTopicText() {
        return topicText;
    }

    public void setTopicLeftIconBg(Drawable topicLeftIconBg) {
        this.topicLeftIconBg = topicLeftIconBg;
    }

    public Drawable getTopicLeftIconBg() {
        return topicLeftIconBg;
    }


    public void setTopicLeftIconTextColor(int topicLeftIconTextColor) {
        this.topicLeftIconTextColor = topicLeftIconTextColor;
    }

    public int getTopicLeftIconTextColor() {
        return topicLeftIconTextColor;
    }

    public void setTopicRightIconImageResource(int topicRightIconImageResource) {
        this.topicRightIconImageResource = topicRightIconImageResource;
    }

    public int getTopicRightIconImageResource() {
        return topicRightIconImageResource;
    }

    public List<ImageData> getImagePickerImage() {
        return imagePickerImage;
    }

    public void setImagePickerImage(List<ImageData> imagePickerImage) {
        this.imagePickerImage = imagePickerImage;
    }
}
