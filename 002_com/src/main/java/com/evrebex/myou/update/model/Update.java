/*
 * Holds the result of one update check: the fields declared here plus those inherited from
 * BaseUpdate. It is filled by Gson from a 2xx JSON response or carried across a Parcel. Parcel
 * reading and writing share one fixed field order, so the constructor and writeToParcel must
 * change together.
 */
package com.evrebex.myou.update.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrebex.mortar.BaseUpdate;
import com.evrebex.util.LogUtil;

/**
 * 类名: 更新信息条目
 */
public class Update extends BaseUpdate
implements Parcelable {

    /**
     * 是否为增量包
     */
    public boolean delta;

    /**
     * 策略id
     */
    public String policyId;

    /**
     * 版本名
     */
    public String versionName;

    /**
     * 版本号
     */
    public int versionCode;

    /**
     * 完整包md5
     */
    public String fullFileMd5;

    public static final String KEY = "update";

    /**
     * Rebuilds an update from a Parcel. With a null parcel it only logs and returns, so no field
     * is read.
     */
    public Update(Parcel in) {
        if (in == null) {
            LogUtil.error("parcel is null");
            return;
        }
        LogUtil.info("从parcel流的第" + in.dataPosition() + "位开始读数据");
        // Each boolean travels as one byte: any nonzero byte reads as true, matching the 1 or 0
        // written in writeToParcel.
        hasUpdate = in.readByte() != 0;
        delta = in.readByte() != 0;
        downloadUrl = in.readString();
        name = in.readString();
        fileMd5 = in.readString();
        versionName = in.readString();
        versionCode = in.readInt();
        updateDesc = in.readString();
        fullFileMd5 = in.readString();
        policyId = in.readString();
        // fileSize is read as a long and versionCode as an int; reading either with the wrong
        // width would shift every later field.
        fileSize = in.readLong();
        isSilentDown = in.readByte() != 0;
        isForceUpdate = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild Update objects, and arrays of them, from Parcels.
     */
    public static final Creator<Update> CREATOR = new Creator<Update>() {
        @Override
        public Update createFromParcel(Parcel in) {
            return new Update(in);
        }

        @Override
        public Update[] newArray(int size) {
            return new Update[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            LogUtil.error("parcel is null ");
            return;
        }
        LogUtil.info("在parcel流第" + dest.dataPosition() + "位开始写数据");
        // The write order mirrors the Parcel constructor exactly: two flag bytes, four strings,
        // the int versionCode, three strings, the long fileSize, then two more flag bytes.
        dest.writeByte((byte) (hasUpdate? 1 : 0));
        dest.writeByte((byte) (delta? 1 : 0));
        dest.writeString(downloadUrl);
        dest.writeString(name);
        dest.writeString(fileMd5);
        dest.writeString(versionName);
        dest.writeInt(versionCode);
        dest.writeString(updateDesc);
        dest.writeString(fullFileMd5);
        dest.writeString(policyId);
        dest.writeLong(fileSize);
        dest.writeByte((byte) (isSilentDown? 1 : 0));
        dest.writeByte((byte) (isForceUpdate? 1 : 0));
    }

    @Override
    public String toString() {
        return "Update{" +
                "hasUpdate='" + hasUpdate + '\'' +
                ", delta='" + delta + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", name='" + name + '\'' +
                ", fileMd5='" + fileMd5 + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", updateDesc='" + updateDesc + '\'' +
                ", fullFileMd5='" + fullFileMd5 + '\'' +
                ", policyId='" + policyId + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", isSilentDown='" + isSilentDown + '\'' +
                ", isForceUpdate='" + isForceUpdate + '\'' +
                '}';
    }
}
