/*
 * Public-field record for one conference participant, handed over by the observer's member-update
 * and join callbacks.
 */
package com.synevel.maxme;

import org.jetbrains.annotations.NotNull;

public class Member {
    // 用户uid
    @NotNull public String mUid;
    // 用户昵称
    @NotNull public String mNickName;
    // 用户是否开启视频
    public boolean mVideoEnabled;
    // 用户是否开启音频
    public boolean mAudioEnabled;
    // 用户是否开启共享
    public boolean mDesktopEnabled;
    // 用户是否是主持人
    public boolean mIsHost;
    // 是否是自己
    public boolean mIsSelf;
    // 设备id
    public String  mDeviceId;

    public String mUserId;

    public String mAvatar;

    public int mPlatform;

    /**
     * These annotations sit on primitive ints, which can never be null anyway.
     */
    @NotNull public int mVideoSID;

    @NotNull public int mDesktopSID;

    @NotNull public int mAudioSID;
}
