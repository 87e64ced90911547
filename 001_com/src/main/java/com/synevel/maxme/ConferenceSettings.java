/*
 * Describes a conference and fills itself from a JSON string via transform, which overwrites
 * fields in place and returns the same instance so calls can be chained. Each successful parse
 * also builds a new ConferenceStatus from the same JSON object and replaces mConferenceStatus.
 */
package com.synevel.maxme;

import com.synevel.logger.Logger;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceSettings {

    public String mMasterID;
    public boolean mIsEcho;
    @NotNull
    public String mCreatorUid; // 创建者ID
    @NotNull
    public String mId; // 会议ID
    @NotNull
    public String mDescription; // 会议描述
    public long mBeginTime; // 会议开始时间戳
    public long mEndTime; // 会议结束时间戳
    public long mDuration; // 会议时长
    public int mType; // 会议类型 1：立即会议 2.预定会议
    @NotNull
    public  String mAlias; // 会议别名
    @NotNull
    public String mSource; // 会议源
    @NotNull
    public String mNumber; // 会议号码
    public int mState; // 会议状态 0：未开始 1：已经开始 2：已结束

    // 会议属性
    @NotNull
    public Map<String,Boolean> mOption; // 会议选项

    /**
     * 会议场景
     */
    public enum MediaScenes {
        // 普通场景
        MEDIA_NORMAL_SCENES(0),
        // sip会议场景
        MEDIA_SIP_SCENES(1),
        // 直播会议场景
        MEDIA_LIVE_SCENES(2);

        /**
         * Numeric code for each scene, 0 to 2 in declaration order, returned by value().
         */
        private int value = 0;

        MediaScenes(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * transform does not set this field, nor mType, mState or mOption; they keep whatever was
     * assigned elsewhere.
     */
    @NotNull
    public int mScenes;
    // 会议状态
    @NotNull
    public ConferenceStatus mConferenceStatus;

    /**
     * A null string leaves every field as it was. Missing keys are not errors: optString gives an
     * empty string, optLong and optInt give 0, optBoolean gives false. Only malformed JSON throws,
     * when the JSONObject is built; it is logged and the instance comes back unchanged.
     */
    public ConferenceSettings transform(String conferenceSettings) {

        if (conferenceSettings == null) {
            return this;
        }
        Logger.e("conferenceSettings json:" + conferenceSettings);

        try {
            JSONObject jsonObject = new JSONObject(conferenceSettings);

            mCreatorUid = jsonObject.optString("creator");
            mId = jsonObject.optString("room_id");
            mDescription = jsonObject.optString("desc");
            mBeginTime = jsonObject.optLong("begin_time");
            mEndTime = jsonObject.optLong("end_time");
            mDuration = jsonObject.optLong("duration");
            mAlias = jsonObject.optString("alias");
            mSource = jsonObject.optString("source");
            mNumber = jsonObject.optString("access_number");

            ConferenceStatus status = new ConferenceStatus();
            status.mAudioMuted = jsonObject.optBoolean("audio_mute");
            status.mVideoMuted = jsonObject.optBoolean("video_mute");
            status.mViewState = jsonObject.optInt("view_state");
            status.mOwner = jsonObject.optString("presenter");
            // The same "duration" key feeds both this field and mDuration above.
            status.mDuration = jsonObject.optLong("duration");
            status.mUuid = jsonObject.optString("uuid");
            mConferenceStatus = status;

            mIsEcho = jsonObject.optBoolean("echo");
            mMasterID = jsonObject.optString("host_id");

        } catch (JSONException e) {
            Logger.e(e);
        }

        return this;
    }

}
