/*
 * Holds per-option state: three ints, three boolean flags, a list of answer strings and an int
 * Link that defaults to -1. It passes this state through an Android Parcel. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, so adding or reordering a field
 * means changing both together. Apart from Parcel handling, the class only stores and returns
 * values.
 */
package com.lorvora.xizhi_problems.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ProblemsLibOptionsInfoBean implements Parcelable {

    private int resultIndex;
    private int index;
    private int status;
    /**
     * 选中与否的标志位
     */
    private boolean selected;

    /**
     * 提交答案后的标志位
     */
    private boolean submitted;

    /**
     * 是否展示正确答案
     */
    private boolean allowRightOptionShown;

    /**
     * 配置的答案
     */
    private List<String> answerIndicesList;

    /**
     * Link is -1 after any constructor that does not set it, including the no-argument constructor
     * and the index/selected/submitted constructor. The Parcel constructor overwrites it with the
     * value that was written.
     */
    private int Link = -1;

    public ProblemsLibOptionsInfoBean() {
    }
    public ProblemsLibOptionsInfoBean(int Link ) {
        this.Link = Link;
    }
    public ProblemsLibOptionsInfoBean(int index, int Link ) {
        this.index = index;
        this.Link = Link;
    }
    /**
     * Sets index and both flags only. Link stays -1, resultIndex and status stay 0,
     * allowRightOptionShown stays false and answerIndicesList stays null.
     */
    public ProblemsLibOptionsInfoBean(int index, boolean selected, boolean submitted) {
        this.index = index;
        this.selected = selected;
        this.submitted = submitted;
    }

    /**
     * Reads in exactly the order writeToParcel writes: three ints, three flag bytes, the string
     * list, then Link. A mismatch shifts every later value. Any nonzero flag byte reads as true.
     */
    protected ProblemsLibOptionsInfoBean(Parcel in) {
        resultIndex = in.readInt();
        index = in.readInt();
        status = in.readInt();
        selected = in.readByte() != 0;
        submitted = in.readByte() != 0;
        allowRightOptionShown = in.readByte() != 0;
        // A null list written by writeStringList comes back as null here, so answerIndicesList can
        // still be null after a round trip.
        answerIndicesList = in.createStringArrayList();
        Link = in.readInt();
    }

    /**
     * The Android framework uses this to rebuild instances from a Parcel. newArray returns an
     * array of the given size filled with nulls.
     */
    public static final Creator<ProblemsLibOptionsInfoBean> CREATOR = new Creator<ProblemsLibOptionsInfoBean>() {
        @Override
        public ProblemsLibOptionsInfoBean createFromParcel(Parcel in) {
            return new ProblemsLibOptionsInfoBean(in);
        }

        @Override
        public ProblemsLibOptionsInfoBean[] newArray(int size) {
            return new ProblemsLibOptionsInfoBean[size];
        }
    };

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getResultIndex() {
        return resultIndex;
    }

    public void setResultIndex(int resultIndex) {
        this.resultIndex = resultIndex;
    }

    public boolean isAllowRightOptionShown() {
        return allowRightOptionShown;
    }

    public void setAllowRightOptionShown(boolean allowRightOptionShown) {
        this.allowRightOptionShown = allowRightOptionShown;
    }

    public List<String> getAnswerIndicesList() {
        return answerIndicesList;
    }

    public void setAnswerIndicesList(List<String> answerIndicesList) {
        this.answerIndicesList = answerIndicesList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultIndex);
        dest.writeInt(index);
        dest.writeInt(status);
        // Each flag takes one byte, 1 for true and 0 for false. For example, selected=true and
        // submitted=false write 1 and then 0.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (submitted ? 1 : 0));
        dest.writeByte((byte) (allowRightOptionShown ? 1 : 0));
        dest.writeStringList(answerIndicesList);
        dest.writeInt(Link);
    }

    public int getLink() {
        return Link;
    }

    public void setLink(int link) {
        Link = link;
    }
}
