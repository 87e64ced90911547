package com.synevel.maxme.nativeimp;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.view.SurfaceView;

import com.synevel.maxme.MaxErrorCode;

import java.util.HashMap;
import java.util.Map;

import org.webrtc.SurfaceViewRenderer;

/**
 * Stand-in for the native video part of the MaxMe engine (see MediaEngineJNI): keeps the previews,
 * remote and active-video subscriptions, the camera choice (from the device's CameraManager) and the
 * stretch and dump settings; no frames are captured, sent or drawn.
 */
public class VideoJNI {

    public interface IVideoObserver {
        void onVideoOpen(String uuid, boolean open);

        void onActiveVideoUserChanged(String uuid);

        void onVideoFirstFrameRendered(String uuid);

        void onActiveVideoFirstFrameRender(int activeId);

        void onVideoQualityState(int state, String trackId);

        void onActiveQualityState(int state, int activeId);

        void onActiveVideoEnabled(int activeId, String uid, boolean enabled);

        void onActiveVideoQualityChanged(int activeId, int quality, int reason);

        void onVideoQualityChanged(String uid, int quality, int reason);

        void onNetWorkChanged(int reason, int quality);

        void onVideoRenderSizeChanged(String uuid, int width, int height);

        void onActiveVideoRenderSizeChanged(int activeId, int width, int height);
    }

    private final Context mContext;
    private IVideoObserver mObserver;
    private boolean mLocalOpen;
    private boolean mWithSelf;
    private boolean mOrientationLocked;
    private int mCamera = 1;
    private int mActiveId = -1;
    private int mNextActiveId = 1;
    private final Map<Integer, SurfaceViewRenderer> mPreviews = new HashMap<>();
    private final Map<String, SurfaceViewRenderer> mRemotes = new HashMap<>();
    private final Map<Integer, SurfaceView> mActives = new HashMap<>();
    private final Map<String, int[]> mStretch = new HashMap<>();
    private final Map<String, Boolean> mDumps = new HashMap<>();

    VideoJNI(Context context) {
        mContext = context;
    }

    public void setVideoObserver(IVideoObserver observer) {
        mObserver = observer;
    }

    public int openLocalVideo(boolean open) {
        if (open && listCameraDevices().length == 0) {
            return MaxErrorCode.INVALID_DEVICE;
        }
        mLocalOpen = open;
        return MaxErrorCode.OK;
    }

    public boolean isVideoOpened() {
        return mLocalOpen;
    }

    public int addVideoPreview(SurfaceViewRenderer renderer, int viewId) {
        if (renderer == null) {
            return MaxErrorCode.CANT_CREATE_RENDER;
        }
        mPreviews.put(viewId, renderer);
        return MaxErrorCode.OK;
    }

    public int removeVideoPreview(int viewId) {
        return mPreviews.remove(viewId) != null ? MaxErrorCode.OK : MaxErrorCode.INVALID_PARAM;
    }

    public int setVideoPreviewStretch(int viewId, boolean stretch, int horizontal, int portrait, int width,
                                      int height) {
        if (!mPreviews.containsKey(viewId)) {
            return MaxErrorCode.INVALID_PARAM;
        }
        mStretch.put("preview:" + viewId, new int[]{stretch ? 1 : 0, horizontal, portrait, width, height});
        return MaxErrorCode.OK;
    }

    public int setVideoOutputStretch(String uuid, boolean stretch, int horizontal, int portrait, int width,
                                     int height) {
        if (uuid == null) {
            return MaxErrorCode.INVALID_PARAM;
        }
        mStretch.put(uuid, new int[]{stretch ? 1 : 0, horizontal, portrait, width, height});
        return MaxErrorCode.OK;
    }

    public int subscribeRemoteVideo(String uid, SurfaceViewRenderer renderer, int resolution, boolean isUpdate) {
        return subscribeRemoteVideo(uid, renderer, resolution, 0, isUpdate);
    }

    public int subscribeRemoteVideo(String uid, SurfaceViewRenderer renderer, int resolution, int minResolution,
                                    boolean isUpdate) {
        if (MediaEngineJNI.JNI_ENGINE.conferenceManager().room() == null) {
            return MaxErrorCode.NOT_IN_MEETING;
        }
        if (uid == null || renderer == null) {
            return MaxErrorCode.INVALID_PARAM;
        }
        mRemotes.put(uid, renderer);
        return isUpdate ? MaxErrorCode.UPDATE_SUBSCRIBE_OK : MaxErrorCode.OK;
    }

    public int removeSubscribeVideo(String uid) {
        return mRemotes.remove(uid) != null ? MaxErrorCode.OK : MaxErrorCode.INVALID_PARAM;
    }

    public int subscribeActiveVideo(SurfaceView view, int resolution) {
        return subscribeActiveVideo(view, resolution, 0);
    }

    public int subscribeActiveVideo(SurfaceView view, int resolution, int minResolution) {
        if (MediaEngineJNI.JNI_ENGINE.conferenceManager().room() == null) {
            return MaxErrorCode.NOT_IN_MEETING;
        }
        if (view == null) {
            return MaxErrorCode.CANT_CREATE_RENDER;
        }
        mActiveId = mNextActiveId++;
        mActives.put(mActiveId, view);
        return MaxErrorCode.OK;
    }

    public int subscribeActiveVideoWithPreview(SurfaceView view, int resolution, int minResolution) {
        mWithSelf = true;
        return subscribeActiveVideo(view, resolution, minResolution);
    }

    public int getActiveId() {
        return mActiveId;
    }

    public int unsubscribeActiveVideo(int activeId) {
        return mActives.remove(activeId) != null ? MaxErrorCode.OK : MaxErrorCode.INVALID_PARAM;
    }

    public void enableActiveVideoWithSelf(boolean enable) {
        mWithSelf = enable;
    }

    public int switchCamera(int index) {
        if (index < 0 || index >= listCameraDevices().length) {
            return MaxErrorCode.INVALID_DEVICE;
        }
        mCamera = index;
        return MaxErrorCode.OK;
    }

    public String[] listCameraDevices() {
        CameraManager cameras = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        try {
            return cameras == null ? new String[0] : cameras.getCameraIdList();
        } catch (CameraAccessException e) {
            return new String[0];
        }
    }

    public void lockCameraOrientation(boolean enable) {
        mOrientationLocked = enable;
    }

    public void setVideoDumpProperties(String roomId, String trackId, int packetType, boolean enableDump) {
        mDumps.put(trackId, enableDump);
    }

    public boolean getVideoDumpStatus(String trackId) {
        Boolean dump = mDumps.get(trackId);
        return dump != null && dump;
    }

    public String getVideoSendStatistics() {
        return "{\"open\":" + mLocalOpen + ",\"camera\":" + mCamera + ",\"previews\":" + mPreviews.size()
                + ",\"bytes\":0}";
    }

    public String getVideoReceiveStatistics() {
        return "{\"remotes\":" + mRemotes.size() + ",\"actives\":" + mActives.size() + ",\"bytes\":0}";
    }
}
