/*
 * Snapshot of a conference's live state, built by ConferenceSettings.transform and passed to
 * listeners through onConferenceUpdated.
 */
package com.synevel.maxme;

import org.jetbrains.annotations.NotNull;

public class ConferenceStatus {
    public boolean mAudioMuted;
    public boolean mVideoMuted;
    public int mViewState;
    @NotNull
    public String mOwner; // 资源的拥有者
    public long mDuration; // 已经进行的会议时长
    @NotNull
    public String mUuid; // 会议唯一标识

    /**
     * Starts with Object.toString, then labels mViewState as resourceType and mOwner as
     * resourceOwner, so log lines show those names instead of the field names.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(super.toString()).append(" : ");
        sb.append("audioMuted : ").append(mAudioMuted).append(", ");
        sb.append("videoMuted : ").append(mVideoMuted).append(", ");
        sb.append("resourceType : ").append(mViewState).append(", ");
        sb.append("resourceOwner : ").append(mOwner).append(", ");
        sb.append("duration : ").append(mDuration).append(", ");
        sb.append("uuid : ").append(mUuid);
        return sb.toString();
    }
}
