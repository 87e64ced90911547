/*
 * Holds audio-processing and video switches for a conference as public fields; the option classes
 * are inner, not static, so creating one needs an enclosing ConferenceConfig instance.
 */
package com.synevel.maxme;

public class ConferenceConfig {
    public AudioOptions mAudioOptions;
    public VideoOptions mVideoOptions;

    public class AudioOptions {
        public boolean mAecEnabled;
        public boolean mAgcEnabled;
        public boolean mAnsEnabled;
        public boolean mHighpassFilterEnabled;
        public boolean mIntelligibilityEnhancerEnabled;
        public boolean mFrontDumpEnabled;
        public boolean mBackDumpEnabled;
        public boolean mLevelController;
        public boolean mAudioAutoMute;
    }

    public class VideoOptions {
        public int mVideoDumpStartegy;
        public boolean mVideoAutoMute;
    }
}
