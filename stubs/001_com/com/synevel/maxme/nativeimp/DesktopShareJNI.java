package com.synevel.maxme.nativeimp;

import android.view.SurfaceView;

import com.synevel.maxme.MaxErrorCode;

/**
 * Stand-in for the native desktop-share part of the MaxMe engine (see MediaEngineJNI): one
 * subscription to the room's shared desktop, with the first-frame callbacks the real engine sends
 * once frames arrive; sending this device's screen needs the MediaProjection grant. No frames are
 * decoded or drawn.
 */
public class DesktopShareJNI {

    public interface IDesktopShareObserver {
        void onDesktopShareEnabled(String uuid, boolean enable);

        void onDesktopFirstFrameRendered(String uuid);

        void onActiveDesktopFirstFrameRender(int activeId);

        void onDesktopShareSuspend(int activeId, boolean suspend);

        void onActiveDesktopRenderSizeChanged(int activeId, int width, int height);
    }

    private IDesktopShareObserver mObserver;
    private boolean mSharing;
    private SurfaceView mView;
    private int mActiveId = -1;
    private int mNextActiveId = 1;
    private int mFramesSubscribed;

    public void setDesktopShareObserver(IDesktopShareObserver observer) {
        mObserver = observer;
    }

    public int startDesktopShare() {
        ConferenceManagerJNI.Room room = MediaEngineJNI.JNI_ENGINE.conferenceManager().room();
        if (room == null) {
            return MaxErrorCode.NOT_IN_MEETING;
        }
        if (!MediaEngineJNI.JNI_ENGINE.hasProjectionGrant()) {
            return MaxErrorCode.CANT_RECORD_VIDEO;
        }
        mSharing = true;
        room.presenter = MediaEngineJNI.JNI_ENGINE.conferenceManager().selfUid();
        notifyEnabled(room.presenter, true);
        return MaxErrorCode.OK;
    }

    public int stopDesktopShare() {
        if (!mSharing) {
            return MaxErrorCode.INVALID_PARAM;
        }
        mSharing = false;
        notifyEnabled(MediaEngineJNI.JNI_ENGINE.conferenceManager().selfUid(), false);
        return MaxErrorCode.OK;
    }

    private void notifyEnabled(String uid, boolean enabled) {
        MediaEngineJNI.post(() -> {
            if (mObserver != null) {
                mObserver.onDesktopShareEnabled(uid, enabled);
            }
        });
    }

    public boolean isDesktopSharing() {
        return mSharing;
    }

    /** Subscribes the view to the presenter's desktop; the first frame is reported after. */
    public int subscribeRemoteDesktopShare(SurfaceView view) {
        ConferenceManagerJNI.Room room = MediaEngineJNI.JNI_ENGINE.conferenceManager().room();
        if (room == null) {
            return MaxErrorCode.NOT_IN_MEETING;
        }
        if (view == null) {
            return MaxErrorCode.CANT_CREATE_RENDER;
        }
        mView = view;
        final int activeId = mNextActiveId++;
        mActiveId = activeId;
        mFramesSubscribed++;
        final String presenter = room.presenter;
        MediaEngineJNI.post(() -> {
            if (mObserver != null && mActiveId == activeId) {
                mObserver.onDesktopFirstFrameRendered(presenter);
                mObserver.onActiveDesktopFirstFrameRender(activeId);
            }
        });
        return MaxErrorCode.OK;
    }

    public int removeSubscribeDesktopShare(int activeId) {
        if (activeId < 0 || activeId != mActiveId) {
            return MaxErrorCode.INVALID_PARAM;
        }
        mActiveId = -1;
        mView = null;
        return MaxErrorCode.OK;
    }

    public int getActiveId() {
        return mActiveId;
    }

    public String getDesktopShareSendStatistics() {
        return "{\"sharing\":" + mSharing + ",\"bytes\":0}";
    }

    public String getDesktopShareReceiveStatistics() {
        return "{\"activeId\":" + mActiveId + ",\"subscriptions\":" + mFramesSubscribed + ",\"bytes\":0}";
    }

    void leave() {
        mSharing = false;
        mActiveId = -1;
        mView = null;
    }
}
