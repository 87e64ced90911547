/*
 * Bridges an application to the native media engine reached through the MediaEngineJNI.JNI_ENGINE
 * singleton, covering local and remote audio, camera video, active-speaker video and desktop
 * sharing. Most calls log and pass straight through to the engine's audio, video or desktop-share
 * part and return its integer result. Alongside this, the class keeps Java-side maps of
 * SurfaceViewRenderer objects by preview view id, remote uid and engine-assigned active id, so
 * that stretch settings can be applied to them and they can be released. Three observer objects
 * receive native events and forward them to one optional listener, turning integer codes into enum
 * constants. The constructor runs the engine setup, phone call-state tracking reports
 * interruptions to the conference manager, and deInit reverses the listener and receiver
 * registrations.
 */
package com.synevel.maxme.implement;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.SurfaceView;

import com.synevel.logger.Logger;
import com.synevel.maxme.MaxErrorCode;
import com.synevel.maxme.MaxMediaService;
import com.synevel.maxme.implement.speaker.SpeakerController;
import com.synevel.maxme.nativeimp.AudioJNI;
import com.synevel.maxme.nativeimp.DesktopShareJNI;
import com.synevel.maxme.nativeimp.MediaEngineJNI;
import com.synevel.maxme.nativeimp.VideoJNI;

import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;

/**
 * Extending PhoneStateListener lets this same instance be passed to TelephonyManager.listen in
 * init and deInit, so call-state changes arrive in onCallStateChanged below.
 */
public class MaxMediaServiceImpl extends PhoneStateListener implements MaxMediaService {

    private final static String TAG = "MediaEngine";

    /**
     * Single receiver for every forwarded engine event; each observer callback checks it for null
     * first, so events are logged and dropped until a listener is set.
     */
    private MaxMediaService.IMediaEventListener mMediaEventListener;

    /**
     * Guards the local preview add/remove path and the deprecated renderer context setup, so one
     * preview id is never swapped and released by two callers at once.
     */
    protected final Object mViewLock = new Object();
    /**
     * Preview renderers keyed by the caller-chosen view id; switchCamera walks these values to
     * update mirroring.
     */
    private ConcurrentHashMap<Integer, SurfaceViewRenderer> mPreviewRenderers = new ConcurrentHashMap<>();
    /**
     * Remote renderers keyed by the remote user's uid string; setVideoOutputStretch looks here
     * before the active map.
     */
    private ConcurrentHashMap<String, SurfaceViewRenderer> mRemoteVideoRenderers = new ConcurrentHashMap<>();
    /**
     * Active-video renderers keyed by the id the engine returns from getActiveId after a
     * successful subscribe.
     */
    private ConcurrentHashMap<Integer, SurfaceViewRenderer> mActiveVideoRenderers = new ConcurrentHashMap<>();
    private SurfaceViewRenderer mDesktopRenderer;
    /**
     * Index 1 is treated as the front camera by isFrontCamera and switchCamera;
     * releaseAllRenderers puts it back to 1.
     */
    private int mCurrentCameraIndex = 1;
    /**
     * Holds only IDLE or OFFHOOK, because onCallStateChanged writes nothing else, and lets
     * begin/end interruption calls fire once per transition.
     */
    private int mCallState = TelephonyManager.CALL_STATE_IDLE;


    /**
     * Kept so deInit can reach the telephony service and unregister the speaker receiver with the
     * same context used in init.
     */
    private Context mContext;

    /**
     * Construction itself initialises the native engine and registers listeners, so creating an
     * instance has side effects that deInit is meant to undo.
     */
    public MaxMediaServiceImpl(Context pContext) {
        mContext = pContext;
        init(pContext);
    }

    /**
     * The observer fields are assigned by their initialisers before the constructor body runs, so
     * they are non-null here even though they are declared further down the class. The engine is
     * initialised first so its audio, video and desktop-share parts exist before observers are
     * attached to them.
     */
    private void init(Context context) {
        MediaEngineJNI.JNI_ENGINE.initMediaEngine(context);
        MediaEngineJNI.JNI_ENGINE.audio().setAudioObserver(mAudioObserver);
        MediaEngineJNI.JNI_ENGINE.video().setVideoObserver(mVideoObserver);
        MediaEngineJNI.JNI_ENGINE.desktopShare().setDesktopShareObserver(mDesktopShareObserver);
        SpeakerController.INSTANCE.init(context);
        SpeakerController.INSTANCE.registerReceiver(context);
        // When the device has no telephony service the listen call is skipped, and
        // onCallStateChanged never fires, so no interruption begin or end is ever reported.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public void deInit() {
        // deInit undoes the telephony listen from init. This object stops receiving
        // call-state changes after deInit.
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
        }
        // The speaker receiver is unregistered with the stored context, matching the
        // registerReceiver call made in init, before the conference manager is torn down natively.
        SpeakerController.INSTANCE.unregisterReceiver(mContext);
        MediaEngineJNI.JNI_ENGINE.conferenceManager().deInitConferenceManagerJNI();
    }

    @Override
    public void setOnMediaEventListener(IMediaEventListener pEventListener) {
        // A later call replaces the previous listener; passing null stops forwarding while the
        // observers keep logging.
        this.mMediaEventListener = pEventListener;
    }

    @Override
    public int openLocalAudio(boolean open) {
        Logger.d(TAG, "open local audio:" + open);
        return MediaEngineJNI.JNI_ENGINE.audio().openLocalAudio(open);
    }

    @Override
    public boolean isAudioOpened() {
        Logger.d(TAG, "is audio opened.");
        return MediaEngineJNI.JNI_ENGINE.audio().isAudioOpened();
    }

    @Override
    public int openAudioPlayout(boolean open) {
        Logger.d(TAG, "open audio playout:" + open);
        return MediaEngineJNI.JNI_ENGINE.audio().openAudioPlayout(open);
    }

    @Override
    public int setPlayoutGain(float gain) {
        Logger.d(TAG, "set playout gain:" + gain);
        return MediaEngineJNI.JNI_ENGINE.audio().setPlayoutGain(gain);
    }

    @Override
    public int openOtherAudio(String uid, boolean open) {
        Logger.d(TAG, "open other audio, uid:" + uid + " open:" + open);
        return MediaEngineJNI.JNI_ENGINE.audio().openOtherAudio(uid, open);
    }

    @Override
    public int openAllAudio(boolean open) {
        Logger.d(TAG, "open all audio, open:" + open);
        return MediaEngineJNI.JNI_ENGINE.audio().openAllAudio(open);
    }

    @Override
    public String getAudioSendStatistics() {
        return MediaEngineJNI.JNI_ENGINE.audio().getAudioSendStatistics();
    }

    @Override
    public String getAudioReceiveStatistics() {
        return MediaEngineJNI.JNI_ENGINE.audio().getAudioReceiveStatistics();
    }

    @Override
    public int openLocalVideo(boolean open) {
        Logger.d(TAG, "open local video:" + open);
        return MediaEngineJNI.JNI_ENGINE.video().openLocalVideo(open);
    }

    @Override
    public boolean isVideoOpened() {
        Logger.d(TAG, "is video opened.");
        return MediaEngineJNI.JNI_ENGINE.video().isVideoOpened();
    }

    @Override
    public SurfaceView createVideoRenderer(Context context) {
        // Every add method casts its SurfaceView argument to SurfaceViewRenderer, so views given
        // to them should come from here or already be that type.
        return new SurfaceViewRenderer(context);
    }

    @Override
    @Deprecated
    public void initVideoRendererContext(SurfaceViewRenderer videoRenderer, boolean islocal) {
        // Remote renderers get the engine's remote EGL context and local ones the local context; a
        // null renderer is ignored without logging.
        synchronized (mViewLock) {
            if (videoRenderer != null) {
                Logger.v(TAG, "begin to init video renderer, islocal: " + islocal);
                if (islocal) {
                    videoRenderer.init(MediaEngineJNI.JNI_ENGINE.getLocalEglContext(), null);
                } else {
                    videoRenderer.init(MediaEngineJNI.JNI_ENGINE.getRemoteEglContext(), null);
                }
                Logger.v(TAG, "init video renderer, islocal:" + islocal);
            }
        }
    }

    @Override
    @Deprecated
    public void releaseVideoRendererContext(SurfaceViewRenderer videoRenderer) {
    }

    @Override
    public void setMediaProjectionPermissionResultData(@NotNull Intent data) {
        MediaEngineJNI.JNI_ENGINE.setMediaProjectionPermissionResultData(data);
    }

    @Override
    public int addLocalVideo(SurfaceView renderView, int pViewId) {
        // Re-adding the same view object under an existing id keeps it and hands it to the engine
        // again; a different view under that id first has the old renderer removed and released.
        synchronized (mViewLock) {
            Logger.d(TAG, "add local video with id:" + pViewId);
            if (mPreviewRenderers.containsKey(pViewId)) {
                SurfaceViewRenderer oldRenderer = mPreviewRenderers.get(pViewId);
                if (oldRenderer != renderView) {
                    mPreviewRenderers.remove(pViewId);
                    oldRenderer.release();
                    Logger.d(TAG, "remove old preview renderer:" + pViewId);
                }
            }
            // A SurfaceView that is not a SurfaceViewRenderer makes this cast throw
            // ClassCastException before anything reaches the engine.
            SurfaceViewRenderer render = (SurfaceViewRenderer) renderView;
            int ret = MediaEngineJNI.JNI_ENGINE.video().addVideoPreview(render, pViewId);
            // The renderer is stored whatever the engine returned, so a failed add still leaves it
            // tracked and later released by removeLocalVideo or releaseAllRenderers.
            mPreviewRenderers.put(pViewId, render);
            return ret;
        }
    }

    @Override
    public int removeLocalVideo(int pViewId) {
        synchronized (mViewLock) {
            Logger.d(TAG, "remove local video with id:" + pViewId);
            // The engine preview is removed before the Java renderer is released; the engine
            // result is returned even when no renderer was stored for this id.
            int ret = MediaEngineJNI.JNI_ENGINE.video().removeVideoPreview(pViewId);

            if (mPreviewRenderers.containsKey(pViewId)) {
                SurfaceViewRenderer renderer = mPreviewRenderers.remove(pViewId);
                renderer.release();
                Logger.d(TAG, "release video preview renderer id:" + pViewId);
            }
            return ret;
        }
    }

    @Override
    public int setVideoPreviewStretch(int pViewId, boolean stretch, ViewStretch horizontalStretch,
                                      ViewStretch portraitStretch, int canvasWidth, int canvasHeight) {
        Logger.d(TAG, "set local video preview stretch:" + pViewId);
        // The native call is made first and the Java renderer is only updated when it returns OK,
        // so both sides hold the same stretch setting or neither changes.
        int ret = MediaEngineJNI.JNI_ENGINE.video().setVideoPreviewStretch(pViewId, stretch, horizontalStretch.getValue(),
                portraitStretch.getValue(), canvasWidth, canvasHeight);
        if (ret == MaxErrorCode.OK.intValue()) {
            // A missing or null renderer only logs a warning; the successful engine result is
            // still returned to the caller.
            if (mPreviewRenderers.containsKey(pViewId)) {
                SurfaceViewRenderer renderer = mPreviewRenderers.get(pViewId);
                if (renderer != null) {
                    VideoRenderer.JavaStretchContext stretchContext = new VideoRenderer.JavaStretchContext(stretch,
                            horizontalStretch.getValue(), portraitStretch.getValue(), canvasWidth, canvasHeight);
                    renderer.setStretch(stretchContext);
                } else {
                    Logger.w(TAG, "Found null renderer for local viewId:" + pViewId
                            + ", the stretch setting won't work");
                }
            } else {
                Logger.w(TAG, "no renderer for local viewId:" + pViewId + ", the stretch setting won't work");
            }
        }
        return ret;
    }

    @Override
    public int setVideoOutputStretch(String uuid, boolean stretch, ViewStretch horizontalStretch,
                                     ViewStretch portraitStretch, int canvasWidth, int canvasHeight) {
        Logger.d(TAG, "set video output stretch, uid:" + uuid);
        int ret = MediaEngineJNI.JNI_ENGINE.video().setVideoOutputStretch(uuid, stretch, horizontalStretch.getValue(),
                portraitStretch.getValue(), canvasWidth, canvasHeight);
        if (ret == MaxErrorCode.OK.intValue()) {
            // The uid is looked up first among remote renderers, then as an active id. For example
            // "7" with no remote entry is parsed to 7 and matched against the active map, while
            // "abc" becomes -1 via tryParse.
            if (mRemoteVideoRenderers.containsKey(uuid)) {
                SurfaceViewRenderer renderer = mRemoteVideoRenderers.get(uuid);
                if (renderer != null) {
                    VideoRenderer.JavaStretchContext stretchContext = new VideoRenderer.JavaStretchContext(stretch,
                            horizontalStretch.getValue(), portraitStretch.getValue(), canvasWidth, canvasHeight);
                    renderer.setStretch(stretchContext);
                } else {
                    Logger.w(TAG, "Found null renderer remote uid:" + uuid + ", the stretch setting won't work");
                }
            } else if (mActiveVideoRenderers.containsKey(tryParse(uuid))) {
                SurfaceViewRenderer renderer = mActiveVideoRenderers.get(tryParse(uuid));
                if (renderer != null) {
                    VideoRenderer.JavaStretchContext stretchContext = new VideoRenderer.JavaStretchContext(stretch,
                            horizontalStretch.getValue(), portraitStretch.getValue(), canvasWidth, canvasHeight);
                    renderer.setStretch(stretchContext);
                } else {
                    Logger.w(TAG, "Found null renderer active uid:" + uuid + ", the stretch setting won't work");
                }
            } else {
                Logger.w(TAG, "no renderer for remote or active view uid:" + uuid
                        + ", the stretch setting won't work");
            }
        }
        return ret;
    }

    /**
     * Converts a uid string to an active-video key; any text Integer.parseInt rejects, including
     * null, is logged and turned into -1 rather than throwing.
     */
    private int tryParse(String uuid) {
        try {
            return Integer.parseInt(uuid);
        } catch (NumberFormatException e) {
            Logger.e("can't parse " + uuid + " to int");
            return -1;
        }
    }

    @Override
    public int addRemoteVideo(SurfaceView renderView, String uid, Resolution resolution) {
        Logger.d(TAG, "add remote video with uid:" + uid);
        // isUpdate tells the engine the same view is being resubscribed for this uid, for example
        // to change resolution, rather than being a new subscription.
        boolean isUpdate = false;
        if (mRemoteVideoRenderers.containsKey(uid)) {
            SurfaceViewRenderer oldRenderer = mRemoteVideoRenderers.get(uid);
            // A different view for a known uid has its old renderer released before the new
            // subscription starts.
            if (oldRenderer != renderView) {
                mRemoteVideoRenderers.remove(uid);
                oldRenderer.release();
                Logger.v(TAG, "remove old remote renderer:" + uid);
            } else {
                isUpdate = true;
            }
        }
        SurfaceViewRenderer render = (SurfaceViewRenderer) renderView;
        // The renderer is stored under the uid whatever the engine returned, so removeRemoteVideo
        // or releaseAllRenderers can release it later.
        int ret = MediaEngineJNI.JNI_ENGINE.video().subscribeRemoteVideo(uid, render, resolution.getValue(), isUpdate);
        mRemoteVideoRenderers.put(uid, render);
        return ret;
    }

    /**
     * @param minQuality 最小订阅质量
     */
    @Override
    public int addRemoteVideo(SurfaceView renderView, String uid, Resolution resolution, Resolution minQuality) {
        Logger.d(TAG, "add remote video with uid:" + uid);
        boolean isUpdate = false;
        if (mRemoteVideoRenderers.containsKey(uid)) {
            SurfaceViewRenderer oldRenderer = mRemoteVideoRenderers.get(uid);
            // Same replace-or-update handling as the overload above; the only difference is the
            // extra minimum quality value sent to the engine.
            if (oldRenderer != renderView) {
                mRemoteVideoRenderers.remove(uid);
                oldRenderer.release();
                Logger.v(TAG, "remove old remote renderer:" + uid);
            } else {
                isUpdate = true;
            }
        }
        SurfaceViewRenderer render = (SurfaceViewRenderer) renderView;
        int ret = MediaEngineJNI.JNI_ENGINE.video().subscribeRemoteVideo(uid, render, resolution.getValue(), minQuality.getValue(), isUpdate);
        mRemoteVideoRenderers.put(uid, render);
        return ret;
    }

    @Override
    public int removeRemoteVideo(String uid) {
        Logger.d(TAG, "remove remote video with uid:" + uid);
        // Unsubscribing happens before the renderer is released; an unknown uid still gets the
        // engine call and its result.
        int ret = MediaEngineJNI.JNI_ENGINE.video().removeSubscribeVideo(uid);
        if (mRemoteVideoRenderers.containsKey(uid)) {
            SurfaceViewRenderer remoteViewRenderer = mRemoteVideoRenderers.remove(uid);
            remoteViewRenderer.release();
            Logger.v(TAG, "remove remote renderer:" + uid);
        }
        return ret;
    }

    @Override
    public void subscribeActiveVideo(SurfaceView renderView, Resolution resolution, SubscribeCallback callback) {
        Logger.d(TAG, "subscribeActiveVideo quality:" + resolution);
        SurfaceViewRenderer render = (SurfaceViewRenderer) renderView;
        // The renderer is recorded only on success, under the id read back from the engine right
        // after this call, so it depends on getActiveId reflecting this subscription.
        int ret =  MediaEngineJNI.JNI_ENGINE.video().subscribeActiveVideo(renderView, resolution.getValue());
        // The callback receives -1 as the active id whenever the subscribe result is not OK.
        int activeId = -1;
        if (ret == MaxErrorCode.OK.intValue()) {
            activeId = MediaEngineJNI.JNI_ENGINE.video().getActiveId();
            mActiveVideoRenderers.put(activeId, render);
        }
        // The callback runs synchronously on the calling thread before this method returns.
        callback.onSubscribeActiveVideo(ret, activeId);
    }

    /**
     * @param minQuality 最小订阅质量
     */
    @Override
    public void subscribeActiveVideo(SurfaceView renderView, Resolution quality, Resolution minQuality, SubscribeCallback callback) {
        Logger.d(TAG, "subscribeActiveVideo quality:" + quality + " ,minQuality:" + minQuality);
        SurfaceViewRenderer render = (SurfaceViewRenderer) renderView;
        // Same success-only bookkeeping as the overload above, with a minimum quality also passed
        // to the engine.
        int ret =  MediaEngineJNI.JNI_ENGINE.video().subscribeActiveVideo(renderView, quality.getValue(), minQuality.getValue());
        int activeId = -1;
        if (ret == MaxErrorCode.OK.intValue()) {
            activeId = MediaEngineJNI.JNI_ENGINE.video().getActiveId();
            mActiveVideoRenderers.put(activeId, render);
        }
        callback.onSubscribeActiveVideo(ret, activeId);
    }

    /**
     * @param minQuality 最小订阅质量
     */
    @Override
    public void subscribeActiveVideoWithPreview(SurfaceView renderView, Resolution quality,
                                                Resolution minQuality, SubscribeCallback callback) {
        Logger.d(TAG, "subscribeActiveVideoWithPreview quality:" + quality + " ,minQuality:" + minQuality);
        SurfaceViewRenderer render = (SurfaceViewRenderer) renderView;
        // Uses the engine's with-preview subscribe variant; the active id and renderer map are
        // handled exactly as in subscribeActiveVideo.
        int ret =  MediaEngineJNI.JNI_ENGINE.video().subscribeActiveVideoWithPreview(renderView, quality.getValue(), minQuality.getValue());
        int activeId = -1;
        if (ret == MaxErrorCode.OK.intValue()) {
            activeId = MediaEngineJNI.JNI_ENGINE.video().getActiveId();
            mActiveVideoRenderers.put(activeId, render);
        }
        callback.onSubscribeActiveVideo(ret, activeId);
    }

    @Override
    public int unsubscribeActiveVideo(int activeId) {
        Logger.d(TAG, "unsubscribe active video, activeId:" + activeId);
        // The engine is told first, then any renderer stored under this active id is removed and
        // released.
        int ret = MediaEngineJNI.JNI_ENGINE.video().unsubscribeActiveVideo(activeId);
        if (mActiveVideoRenderers.containsKey(activeId)) {
            SurfaceViewRenderer remoteViewRenderer = mActiveVideoRenderers.remove(activeId);
            remoteViewRenderer.release();
                Logger.v(TAG, "remove active video renderer:" + activeId);
        }
        return ret;
    }

    @Override
    public void enableActiveVideoWithSelf(boolean enable) {
        Logger.d(TAG, "enable Active Video With Self :" + enable);
        MediaEngineJNI.JNI_ENGINE.video().enableActiveVideoWithSelf(enable);
    }

    @Override
    public void releaseAllRenderers() {
        // Preview, remote and desktop renderers are released and their maps emptied; renderers in
        // the active-video map are released by unsubscribeActiveVideo.
        for (SurfaceViewRenderer renderer : mPreviewRenderers.values()) {
            renderer.release();
        }
        mPreviewRenderers.clear();

        for (SurfaceViewRenderer renderer : mRemoteVideoRenderers.values()) {
            renderer.release();
        }
        mRemoteVideoRenderers.clear();

        if (mDesktopRenderer != null) {
            mDesktopRenderer.release();
            mDesktopRenderer = null;
        }
        // Resetting to 1 means the next switchCamera call asks for index 0 and isFrontCamera
        // reports true until then.
        mCurrentCameraIndex = 1;
    }

    @Override
    public int switchCamera() {
        Logger.d(TAG, "switch camera");
        // Toggles between indexes 0 and 1: from 1 it asks for 0, and from any other value, say 2
        // after selectCamera(2), it asks for 1.
        int cameraIndex = mCurrentCameraIndex == 1 ? 0 : 1;
        int ret = MediaEngineJNI.JNI_ENGINE.video().switchCamera(cameraIndex);
        if (ret == MaxErrorCode.OK.intValue()) {
            mCurrentCameraIndex = cameraIndex;
            // Only after the engine accepts the switch are all preview renderers mirrored for
            // index 1 and unmirrored otherwise; on failure the stored index and mirroring stay
            // unchanged.
            for (SurfaceViewRenderer renderer : mPreviewRenderers.values()) {
                if (mCurrentCameraIndex == 1) {
                    renderer.setMirror(true);
                } else {
                    renderer.setMirror(false);
                }
            }
        } else {
            Logger.d(TAG, "switch cam error:" + ret);
        }
        return ret;
    }

    @Override
    public int selectCamera(int cameraIndex) {
        Logger.d(TAG, "begin to select camera to index: " + cameraIndex);
        // Uses the same native switch as switchCamera but sets whatever index was passed and
        // leaves preview mirroring as it was.
        int ret = MediaEngineJNI.JNI_ENGINE.video().switchCamera(cameraIndex);
        if (ret == MaxErrorCode.OK.intValue()) {
            mCurrentCameraIndex = cameraIndex;
            Logger.d(TAG, "select camera to index done: " + cameraIndex);
        } else {
            Logger.d(TAG, "select cam to index: " + cameraIndex + " error:" + ret);
        }
        return ret;
    }

    @Override
    public String[] listCameraDevices() {
        return MediaEngineJNI.JNI_ENGINE.video().listCameraDevices();
    }

    @Override
    public boolean isFrontCamera() {
        // Reflects only the last index accepted by the engine through switchCamera or
        // selectCamera.
        return mCurrentCameraIndex == 1;
    }

    @Override
    public String getVideoSendStatistics() {
        return MediaEngineJNI.JNI_ENGINE.video().getVideoSendStatistics();
    }

    @Override
    public String getVideoReceiveStatistics() {
        return MediaEngineJNI.JNI_ENGINE.video().getVideoReceiveStatistics();
    }

    @Override
    public void setVideoDumpProperties(String roomId, String trackId, int packetType, boolean enableDump) {
        Logger.d(TAG, enableDump ? "start video dump" : "stop video dump");
        MediaEngineJNI.JNI_ENGINE.video().setVideoDumpProperties(roomId, trackId, packetType, enableDump);
    }

    @Override
    public boolean getVideoDumpStatus(String trackId) {
        return MediaEngineJNI.JNI_ENGINE.video().getVideoDumpStatus(trackId);
    }

    @Override
    public int startDesktopShare() {
        Logger.d(TAG, "start desktop share");
        return MediaEngineJNI.JNI_ENGINE.desktopShare().startDesktopShare();
    }

    @Override
    public int stopDesktopShare() {
        Logger.d(TAG, "stop desktop share");
        return MediaEngineJNI.JNI_ENGINE.desktopShare().stopDesktopShare();
    }

    @Override
    public boolean isDesktopSharing() {
        Logger.d(TAG, "is desktop sharing");
        return MediaEngineJNI.JNI_ENGINE.desktopShare().isDesktopSharing();
    }

    @Override
    public int addRemoteDesktopRender(SurfaceView render) {
        Logger.d(TAG, "add remote desktop render");
        int ret = MediaEngineJNI.JNI_ENGINE.desktopShare().subscribeRemoteDesktopShare(render);
        // The renderer is stored whatever the engine returned, replacing any earlier desktop
        // renderer without releasing it.
        mDesktopRenderer = (SurfaceViewRenderer) render;
        return ret;
    }

    @Override
    public int removeRemoteDesktopRender() {
        Logger.d(TAG, "remove remote desktop render");
        // The desktop subscription to remove is identified by the desktop-share part's current
        // active id rather than by a stored value.
        int ret = MediaEngineJNI.JNI_ENGINE.desktopShare().removeSubscribeDesktopShare(MediaEngineJNI.JNI_ENGINE.desktopShare().getActiveId());
        if (mDesktopRenderer != null) {
            mDesktopRenderer.release();
            mDesktopRenderer = null;
        }
        return ret;
    }

    @Override
    public String getDesktopSendStatistics() {
        return MediaEngineJNI.JNI_ENGINE.desktopShare().getDesktopShareSendStatistics();
    }

    @Override
    public String getDesktopReceiveStatistics() {
        return MediaEngineJNI.JNI_ENGINE.desktopShare().getDesktopShareReceiveStatistics();
    }

    @Override
    public int startLocalMicrophonePreview() {
        Logger.v("start local microphone preview");
        return MediaEngineJNI.JNI_ENGINE.audio().startLocalMicrophonePreview();
    }

    @Override
    public int stopLocalMicrophonePreview() {
        Logger.v("stop local microphone preview");
        return MediaEngineJNI.JNI_ENGINE.audio().stopLocalMicrophonePreview();
    }

    @Override
    public void lockCameraOrientation(boolean enable) {
        MediaEngineJNI.JNI_ENGINE.video().lockCameraOrientation(enable);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        // Only IDLE-to-OFFHOOK and OFFHOOK-to-IDLE changes reach the engine; RINGING is ignored.
        // For the sequence RINGING, OFFHOOK, IDLE there is one begin at OFFHOOK and one end at
        // IDLE, and a repeated OFFHOOK produces no second begin.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (mCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    MediaEngineJNI.JNI_ENGINE.conferenceManager().handleInterruptionEnd();
                    mCallState = TelephonyManager.CALL_STATE_IDLE;
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (mCallState == TelephonyManager.CALL_STATE_IDLE) {
                    MediaEngineJNI.JNI_ENGINE.conferenceManager().handleInterruptionBegin();
                    mCallState = TelephonyManager.CALL_STATE_OFFHOOK;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Relays native audio events to the listener; the open/close change is also logged with its
     * mute code.
     */
    private AudioJNI.IAudioObserver mAudioObserver = new AudioJNI.IAudioObserver() {
        @Override
        public void onAudioOpen(String pUUID, String pAdapterId, int mute, boolean pIsOpen) {
            Logger.d(TAG, pUUID + " change audio status:" + pIsOpen + " with reason:" + mute);
            if (mMediaEventListener != null) {
                // The native mute code is used as a MuteReason ordinal, so 0 maps to the first
                // declared constant and a code beyond the constants throws
                // ArrayIndexOutOfBoundsException.
                mMediaEventListener.onAudioOpen(pUUID, pAdapterId, MuteReason.values()[mute], pIsOpen);
            }
        }

        @Override
        public void onMicrophoneVolume(int pVolume) {
            if (mMediaEventListener != null) {
                mMediaEventListener.onMicrophoneVolume(pVolume);
            }
        }

        @Override
        public void onSpeakerVolume(String pUUID, int pVolume) {
            if (mMediaEventListener != null) {
                mMediaEventListener.onSpeakerVolume(pUUID, pVolume);
            }
        }

        @Override
        public void onActiveAudiosChanged(String[] pAudios) {
            if (mMediaEventListener != null) {
                mMediaEventListener.onActiveAudiosChanged(pAudios);
            }
        }

        @Override
        public void onLocalMicrophoneData(int volume) {
            if (mMediaEventListener != null) {
                mMediaEventListener.onLocalMicrophoneData(volume);
            }
        }
    };

    /**
     * Relays native video events to the listener, converting quality, state and reason codes to
     * enum constants by ordinal.
     */
    private VideoJNI.IVideoObserver mVideoObserver = new VideoJNI.IVideoObserver() {
        @Override
        public void onVideoOpen(String pUuid, boolean pOpen) {
            Logger.d(TAG, pUuid + " change video status:" + pOpen);
            if (mMediaEventListener != null) {
                mMediaEventListener.onVideoOpen(pUuid, pOpen);
            }
        }

        @Override
        public void onActiveVideoUserChanged(String pUuid) {
            Logger.d(TAG, pUuid + " is active video");
            if (mMediaEventListener != null) {
                mMediaEventListener.onActiveVideoUserChanged(pUuid);
            }
        }

        @Override
        public void onVideoFirstFrameRendered(String pUuid) {
            Logger.d(TAG, pUuid + " first frame is rendered");
            if (mMediaEventListener != null) {
                mMediaEventListener.onVideoFirstFrameRendered(pUuid);
            }
        }

        @Override
        public void onActiveVideoFirstFrameRender(int activeId) {
            Logger.d(TAG, activeId + " active video first frame is rendered");
            if (mMediaEventListener != null) {
                mMediaEventListener.onActiveVideoFirstFrameRender(activeId);
            }
        }

        @Override
        public void onVideoQualityState(int state, String trackId) {
            Logger.d(TAG, "on video quality state is:" + state + ",with uuid:" + trackId);
            if (mMediaEventListener != null) {
                // State codes index QualityState by declaration order, with the same out-of-range
                // behaviour as the mute code above.
                mMediaEventListener.onVideoQualityState(QualityState.values()[state], trackId);
            }
        }

        @Override
        public void onActiveQualityState(int state, int activeId) {
            Logger.d(TAG, "on active quality state is:" + state + ",with activeId:" + activeId);
            if (mMediaEventListener != null) {
                mMediaEventListener.onActiveQualityState(QualityState.values()[state], activeId);
            }
        }

        @Override
        public void onActiveVideoEnabled(int activeId, String uid, boolean enabled) {
            Logger.d("on active video " + activeId + ", enabled " + enabled + " - uid : " + uid);
            if (mMediaEventListener != null) {
                mMediaEventListener.onActiveVideoEnabled(activeId, uid, enabled);
            }
        }

        @Override
        public void onActiveVideoQualityChanged(int activeId, int quality, int reason) {
            Logger.d("on active video " + activeId + ", quality " + quality + ", reason : " + reason);
            if (mMediaEventListener != null) {
                // Quality and reason codes become Quality and BadReason ordinals in the order the
                // native side supplies them.
                mMediaEventListener.onActiveVideoQualityChanged(activeId, Quality.values()[quality], BadReason.values()[reason]);
            }
        }

        @Override
        public void onVideoQualityChanged(String uid, int quality, int reason) {
            Logger.d("on remote video, quality " + quality + " - uid : " + uid + ", reason : " + reason);
            if (mMediaEventListener != null) {
                mMediaEventListener.onVideoQualityChanged(uid, Quality.values()[quality], BadReason.values()[reason]);
            }
        }

        @Override
        public void onNetWorkChanged(int reason, int quality) {
            Logger.d("onNetWorkChanged, quality " + quality + ", reason : " + reason);
            if (mMediaEventListener != null) {
                // The native callback gives the reason before the quality, and the listener
                // receives them in that same order after conversion.
                mMediaEventListener.onNetWorkChanged(BadReason.values()[reason], Quality.values()[quality]);
            }
        }

        @Override
        public void onVideoRenderSizeChanged(String uuid, int width, int height) {
            Logger.d("onVideoRenderSizeChanged, uuid " + uuid + ", size : " + width + "x" + height);
            if (mMediaEventListener != null) {
                // Render-size changes are passed on to the listener's frame-size callback with
                // width and height unchanged.
                mMediaEventListener.onVideoFrameSizeChanged(uuid, width, height);
            }
        }

        /**
         * active 视频渲染高宽变化回调
         */
        @Override
        public void onActiveVideoRenderSizeChanged(int activeId, int width, int height) {
            Logger.d("onActiveVideoRenderSizeChanged, activeId " + activeId + ", size : "+ width + "x" + height);
            if (mMediaEventListener != null) {
                mMediaEventListener.onActiveVideoFrameSizeChanged(activeId,width,height);
            }
        }
    };

    /**
     * Relays native desktop-share events to the listener unchanged after logging; none of them
     * touch the stored desktop renderer.
     */
    private DesktopShareJNI.IDesktopShareObserver mDesktopShareObserver = new DesktopShareJNI.IDesktopShareObserver() {
        @Override
        public void onDesktopShareEnabled(String pUuid, boolean pEnable) {
            Logger.d(TAG, pUuid + " change desktop share status:" + pEnable);
            if (mMediaEventListener != null) {
                mMediaEventListener.onDesktopShareEnabled(pUuid, pEnable);
            }
        }

        @Override
        public void onDesktopFirstFrameRendered(String pUuid) {
            Logger.d(TAG, pUuid + " first frame rendered");
            if (mMediaEventListener != null) {
                mMediaEventListener.onDesktopFirstFrameRendered(pUuid);
            }
        }

        @Override
        public void onActiveDesktopFirstFrameRender(int activeId) {
            Logger.d(TAG, activeId + " onActiveDesktopFirstFrameRender");
            if (mMediaEventListener != null) {
                mMediaEventListener.onActiveDesktopFirstFrameRender(activeId);
            }
        }

        @Override
        public void onDesktopShareSuspend(int activeId, boolean suspend) {
            Logger.d(TAG, activeId + " onDesktopShareSuspend:" + suspend);
            if (mMediaEventListener != null) {
                mMediaEventListener.onDesktopShareSuspend(activeId, suspend);
            }
        }

        @Override
        public void onActiveDesktopRenderSizeChanged(int activeId, int width, int height) {
            Logger.d("onActiveDesktopRenderSizeChanged, activeId " + activeId + ", size : "+ width + "x" + height);
            if (mMediaEventListener != null) {
                mMediaEventListener.onActiveDesktopFrameSizeChanged(activeId,width,height);
            }
        }
    };
}
