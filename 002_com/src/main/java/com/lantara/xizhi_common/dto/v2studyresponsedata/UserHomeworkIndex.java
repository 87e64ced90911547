/*
 * A progress pair of index and done that can be passed through an Android Parcel. writeToParcel
 * writes index and then done, and the Parcel constructor reads them back in that same order. The
 * two methods must therefore change together whenever a field is added or moved. CREATOR is the
 * entry point Android uses to rebuild instances and arrays.
 */
package com.lantara.xizhi_common.dto.v2studyresponsedata;

import android.os.Parcel;
import android.os.Parcelable;

public class UserHomeworkIndex implements Parcelable {
    private int index;
    private int done;

    /**
     * The only constructor, so every instance is built from a Parcel and there is no way to create
     * an empty one.
     */
    protected UserHomeworkIndex(Parcel in) {
        index = in.readInt();
        done = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeInt(done);
    }

    @Override
    public int describeContents() {
        // Returns 0 because only two ints are written and no file descriptors are included.
        return 0;
    }

    public static final Creator<UserHomeworkIndex> CREATOR = new Creator<UserHomeworkIndex>() {
        @Override
        public UserHomeworkIndex createFromParcel(Parcel in) {
            return new UserHomeworkIndex(in);
        }

        @Override
        public UserHomeworkIndex[] newArray(int size) {
            return new UserHomeworkIndex[size];
        }
    };

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }
}
