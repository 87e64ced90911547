package com.synevel.maxme.nativeimp;

import com.synevel.maxme.MaxErrorCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native audio part of the MaxMe engine (see MediaEngineJNI): keeps the switches
 * (microphone, playout, gain, other members' audio); no sound is captured or played.
 */
public class AudioJNI {

    public interface IAudioObserver {
        void onAudioOpen(String uuid, String adapterId, int mute, boolean isOpen);

        void onMicrophoneVolume(int volume);

        void onSpeakerVolume(String uuid, int volume);

        void onActiveAudiosChanged(String[] audios);

        void onLocalMicrophoneData(int volume);
    }

    private IAudioObserver mObserver;
    private boolean mLocalOpen;
    private boolean mAllOpen = true;
    private boolean mPlayout = true;
    private boolean mMicrophonePreview;
    private float mGain = 1f;
    private final Map<String, Boolean> mOthers = new HashMap<>();

    public void setAudioObserver(IAudioObserver observer) {
        mObserver = observer;
    }

    public int openLocalAudio(boolean open) {
        mLocalOpen = open;
        return MaxErrorCode.OK;
    }

    public boolean isAudioOpened() {
        return mLocalOpen;
    }

    public int openAudioPlayout(boolean open) {
        mPlayout = open;
        return MaxErrorCode.OK;
    }

    public int setPlayoutGain(float gain) {
        if (gain < 0) {
            return MaxErrorCode.INVALID_PARAM;
        }
        mGain = gain;
        return MaxErrorCode.OK;
    }

    public int openOtherAudio(String uid, boolean open) {
        if (uid == null || uid.isEmpty()) {
            return MaxErrorCode.INVALID_PARAM;
        }
        mOthers.put(uid, open);
        return MaxErrorCode.OK;
    }

    public int openAllAudio(boolean open) {
        mAllOpen = open;
        mOthers.clear();
        return MaxErrorCode.OK;
    }

    public int startLocalMicrophonePreview() {
        mMicrophonePreview = true;
        return MaxErrorCode.OK;
    }

    public int stopLocalMicrophonePreview() {
        mMicrophonePreview = false;
        return MaxErrorCode.OK;
    }

    /** Nothing is sent or received without a media path: the figures say what is switched on. */
    public String getAudioSendStatistics() {
        return "{\"open\":" + mLocalOpen + ",\"preview\":" + mMicrophonePreview + ",\"bytes\":0}";
    }

    public String getAudioReceiveStatistics() {
        return "{\"all\":" + mAllOpen + ",\"playout\":" + mPlayout + ",\"gain\":" + mGain + ",\"bytes\":0}";
    }
}
