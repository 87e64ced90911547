/*
 * Carries an error code and message for a failed update check. It is built directly, by Gson from
 * a 4xx response body, or from a Parcel, and it writes itself back to a Parcel in the same field
 * order.
 */
package com.evrebex.myou.update.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类名: 更新错误信息
 */
public class MengYouError implements Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them: the int code first, then the
     * message string.
     */
    public MengYouError(Parcel in) {
        code = in.readInt();
        message = in.readString();
    }

    /**
     * API Key为空
     */
    public static final int CODE_APPKEY_ERROR = 101;

    /**
     * versionCode参数不是整型或空
     */
    public static final int CODE_VERSIONCODE_ERROR = 102;

    /**
     * 错误码
     */
    public int code;

    /**
     * 错误信息
     */
    public String message;

    public MengYouError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static final Creator<MengYouError> CREATOR = new Creator<MengYouError>() {
        @Override
        public MengYouError createFromParcel(Parcel in) {
            return new MengYouError(in);
        }

        @Override
        public MengYouError[] newArray(int size) {
            return new MengYouError[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor; swapping the two writes would misread
        // every unparcelled error.
        dest.writeInt(code);
        dest.writeString(message);
    }

    @Override
    public String toString() {
        return "MengYouError{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
