package com.synevel.maxme.nativeimp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the native MaxMe engine (the absent .so behind com.synevel.maxme.nativeimp): plain
 * Java, no native library is loaded and no server is contacted. It keeps the state a client of the
 * conference service has (server config, login, the room, its members, subscriptions, the whiteboard
 * lock) and answers the calls from that state, with the codes of MaxErrorCode.
 *
 * Callbacks: the conference, audio, video and desktop observers are called on the main looper (the
 * real engine posts them from its signalling thread); the whiteboard answers on an engine thread, as
 * lock()/unlock() wait for them on the calling thread.
 *
 * The room a student is sent to is the teacher's screen broadcast, so every room joined by number is
 * taken to be shared by its presenter: right after the join the engine reports the servers connected,
 * the members and the conference in the desktop view state (MAX_VIEW_STATE_DESKTOP, 1). A room made
 * with fastConference starts in the video view state, with this client as host.
 */
public enum MediaEngineJNI {
    JNI_ENGINE;

    private Context mContext;
    private ConferenceManagerJNI mConferenceManager;
    private AudioJNI mAudio;
    private VideoJNI mVideo;
    private DesktopShareJNI mDesktopShare;
    private WhiteboardJNI mWhiteboard;
    private Object mLocalEglContext = new Object();
    private Object mRemoteEglContext = new Object();
    private Intent mProjectionData;

    /**
     * Builds the engine parts once; later calls (every service calls it) keep them.
     */
    public synchronized void initMediaEngine(Context context) {
        if (mContext != null) {
            return;
        }
        mContext = context.getApplicationContext();
        mConferenceManager = new ConferenceManagerJNI();
        mAudio = new AudioJNI();
        mVideo = new VideoJNI(mContext);
        mDesktopShare = new DesktopShareJNI();
        mWhiteboard = new WhiteboardJNI();
    }

    public ConferenceManagerJNI conferenceManager() {
        return mConferenceManager;
    }

    public AudioJNI audio() {
        return mAudio;
    }

    public VideoJNI video() {
        return mVideo;
    }

    public DesktopShareJNI desktopShare() {
        return mDesktopShare;
    }

    public WhiteboardJNI whiteboard() {
        return mWhiteboard;
    }

    /** A new join renders into fresh EGL contexts; here they are plain handles. */
    public synchronized void resetEGLContext() {
        mLocalEglContext = new Object();
        mRemoteEglContext = new Object();
    }

    public synchronized Object getLocalEglContext() {
        return mLocalEglContext;
    }

    public synchronized Object getRemoteEglContext() {
        return mRemoteEglContext;
    }

    public void setMediaProjectionPermissionResultData(Intent data) {
        mProjectionData = data;
    }

    boolean hasProjectionGrant() {
        return mProjectionData != null;
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
