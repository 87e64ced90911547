/*
 * Holds one boolean flag and passes it through a Parcel as a single byte, 1 for true and 0 for
 * false. The only public constructor takes the flag, so callers must always supply an initial
 * value.
 */
package com.lorvora.xizhi_problems.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class ProblemsLibStemInfoBean implements Parcelable {

    /**
     * 是否选中
     */
    private boolean isBlankSelected;

    public ProblemsLibStemInfoBean(boolean isBlankSelected) {
        this.isBlankSelected = isBlankSelected;
    }

    /**
     * Any nonzero byte reads as true. The flag is the only item, matching the single byte that
     * writeToParcel writes.
     */
    protected ProblemsLibStemInfoBean(Parcel in) {
        isBlankSelected = in.readByte() != 0;
    }

    /**
     * The Android framework uses this to rebuild instances from a Parcel. newArray returns an
     * array of nulls of the requested size.
     */
    public static final Creator<ProblemsLibStemInfoBean> CREATOR = new Creator<ProblemsLibStemInfoBean>() {
        @Override
        public ProblemsLibStemInfoBean createFromParcel(Parcel in) {
            return new ProblemsLibStemInfoBean(in);
        }

        @Override
        public ProblemsLibStemInfoBean[] newArray(int size) {
            return new ProblemsLibStemInfoBean[size];
        }
    };

    public boolean isBlankSelected() {
        return isBlankSelected;
    }

    public void setBlankSelected(boolean blankSelected) {
        isBlankSelected = blankSelected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isBlankSelected ? 1 : 0));
    }
}
