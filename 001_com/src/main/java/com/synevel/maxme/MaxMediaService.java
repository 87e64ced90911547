/*
 * Declares the media side of a conference client: camera choice, local and remote video rendering,
 * audio control, active-video subscription, screen sharing, statistics and dump settings. Most
 * control methods return an int result code. Asynchronous results come back through the
 * IMediaEventListener registered with setOnMediaEventListener, and subscription outcomes come back
 * through a SubscribeCallback. Renderers can be released one at a time with
 * releaseVideoRendererContext, or all together with releaseAllRenderers. The conference
 * implementation calls releaseAllRenderers after every leave, cancel or dismiss.
 */
package com.synevel.maxme;

import android.content.Context;
import android.content.Intent;
import android.view.SurfaceView;

import org.jetbrains.annotations.NotNull;
import org.webrtc.SurfaceViewRenderer;

public interface MaxMediaService {

    /**
     * Every subscribeActiveVideo variant, including the one with a preview, reports its outcome
     * here as a stream sid and an int result.
     */
    interface SubscribeCallback {
        void onSubscribeActiveVideo(int sid, int result);
    }

    /**
     * Callbacks whose names start with onActive identify the stream by a numeric sid (pSID or
     * streamId). Most of the others identify the member by a uid string, so a listener that maps
     * streams to users has to handle both kinds of key.
     */
    interface IMediaEventListener {

        void onNetWorkChanged(BadReason type, @NotNull Quality quality);

        void onMicrophoneVolume(int volume);

        void onSpeakerVolume(@NotNull String pUid, int volume);

        void onVideoOpen(@NotNull String pUid, boolean pDisabled);

        /**
         * pOperType says whether the change came from a conference-level action or from a peer
         * action, and pDisabled gives the resulting state.
         */
        void onAudioOpen(@NotNull String pUid, @NotNull String pDeviceId, MuteReason pOperType,
                         boolean pDisabled);

        void onActiveAudiosChanged(@NotNull String[] pUidList);

        void onDesktopShareSuspend(int pSID, boolean pIsAudioOnly);

        void onDesktopShareEnabled(@NotNull String pUid, boolean pEnabled);

        void onDesktopFirstFrameRendered(@NotNull String pUid);

        void onVideoFirstFrameRendered(@NotNull String pUid);

        void onActiveVideoEnabled(int streamId, @NotNull String pUid, boolean pDisabled);

        void onActiveDesktopFirstFrameRender(int pSID);

        void onActiveVideoUserChanged(@NotNull String pActiveUid);

        void onActiveDesktopFrameSizeChanged(int pWidth, int pHeight, int pSID);

        void onActiveVideoFirstFrameRender(int pSID);

        void onActiveVideoFrameSizeChanged(int pWidth, int pHeight, int pSID);

        void onActiveVideoQualityChanged(int pSID, @NotNull Quality quality, BadReason type);

        void onActiveQualityState(@NotNull QualityState state, int pSID);

        void onVideoFrameSizeChanged(String pUid, int pWidth, int pHeight);

        void onLocalMicrophoneData(int volume);

        void onVideoQualityState(@NotNull QualityState state, @NotNull String pUid);

        void onVideoQualityChanged(@NotNull String pUid, @NotNull Quality quality, BadReason type);
    }

    /**
     * Carried by onAudioOpen to tell apart the two sources of an audio state change.
     */
    enum MuteReason {
        CONFERENCE_ACTION,
        PEER_ACTION
    }

    /**
     * Passed alongside Quality in the network and quality callbacks to mark which direction the
     * degradation concerns.
     */
    enum BadReason {
        BAD_REASON_NETWORK_UP,
        BAD_REASON_NETWORK_DOWN
    }


    /// <summary>
    /// Quality enum
    /// </summary>
    enum Quality {
        QUALITY_UNKNOWN,   ///< quality is unknown
        QUALITY_EXCELLENT, ///< quality is excellent
        QUALITY_GOOD,      ///< quality is good
        QUALITY_POOR,      ///< quality is poor
        QUALITY_BAD,       ///< quality is bad
        QUALITY_VBAD       ///< quality is very bad
    }

    enum QualityState {
        QUALITY_OK,          //网络好回调
        QUALITY_LOWER_STATE     //网络差回调
    }

    int CAMERA_FACING_BACK = 0;
    int CAMERA_FACING_FRONT = 1;

    /**
     * Each constant carries an int that getValue returns, and getEnumFromValue maps an int back to
     * a constant, so the two convert between the enum and plain ints.
     */
    enum Resolution {
        RESOLUTION_AUTO(0),
        RESOLUTION_180(180),
        RESOLUTION_360(360),
        RESOLUTION_720(720);

        int mValue;

        Resolution(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Only 180, 360 and 720 map to their own constants, and everything else becomes
         * RESOLUTION_AUTO. For example, 480 comes back as RESOLUTION_AUTO, whose getValue is 0, so
         * only the four listed values survive a round trip unchanged.
         */
        public static Resolution getEnumFromValue(int value) {
            switch (value) {
                case 180:
                    return RESOLUTION_180;
                case 360:
                    return RESOLUTION_360;
                case 720:
                    return RESOLUTION_720;
                case 0:
                default:
                    return RESOLUTION_AUTO;
            }
        }
    }

    /**
     * The codes 0, 1 and 2 are available through getValue. There is no reverse lookup here, unlike
     * Resolution.
     */
    enum ViewStretch {
        Uniform(0),
        Boxed(1),
        UniformToFill(2);

        int mValue;

        ViewStretch(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * 设置多媒体事件监听
     *
     * @param listener
     */
    void setOnMediaEventListener(IMediaEventListener listener);

    /**
     * 系统摄像头列表,返回摄像头信息
     *
     * @return
     */
    String[] listCameraDevices();

    /**
     * 选择摄像头
     *
     * @param cameraId
     * @return 成功返回 MaxErrorCode.OK，失败返回错误码
     */
    int selectCamera(int cameraId);

    /**
     * 切换前置/后置摄像头
     *
     * @return 成功返回 MaxErrorCode.OK，失败返回错误码
     */
    int switchCamera();

    /////////////////视频渲染相关//////////////////

    SurfaceView createVideoRenderer(@NotNull Context pContext);

    void initVideoRendererContext(@NotNull SurfaceViewRenderer videoRender,
                                  boolean isOverlayVideoView);

    void releaseVideoRendererContext(@NotNull SurfaceViewRenderer videoRender);

    /**
     * MaxConferenceServiceImpl calls this after cancelling, leaving or dismissing, so the next
     * join starts with no leftover renderers.
     */
    void releaseAllRenderers();

    /**
     * 设置视频扭曲参数
     * @param uid
     * @param isPluginStream  是否为PluginStream
     * @param left left扭曲方式，可以选择: Uniform,Boxed,UniformToFill
     * @param right right扭曲方式
     * @param single 关联left或right
     * @param stretch 参考left或right
     *
     */
    int setVideoOutputStretch(String uid, boolean isPluginStream, ViewStretch left, ViewStretch right, int single, int stretch);


    /**
     * 设置视频预览窗口扭曲参数
     * @param renderId
     * @param isLeft  是否为left
     * @param left left扭曲方式，可以选择: Uniform,Boxed,UniformToFill
     * @param right right扭曲方式
     * @param center left或right的中心值
     * @param crop   left和right距中心值的偏移
     *
     */
    int setVideoPreviewStretch(int renderId, boolean isLeft, ViewStretch left, ViewStretch right, int center, int crop);

    ///////////////////////////视频相关//////////////////////////

    /**
     * 增加视频渲染窗口
     *
     * @return
     */
    int addLocalVideo(@NotNull SurfaceView surfaceView, int displayMode);

    /**
     * 移除本地视频渲染窗口
     *
     * @param streamId 渲染窗口id
     * @return
     */
    int removeLocalVideo(int streamId);

    /**
     * 移除远端视频渲染窗口
     *
     * @param uid 渲染窗口对应的uid
     * @return
     */
    int removeRemoteVideo(@NotNull String uid);

    /**
     * 渲染远端视频窗口
     *
     * @param videoRenderer 远端视频窗口句柄
     * @param resolution    视频分辨率
     * @param uid           视频对应的用户id
     */
    int addRemoteVideo(@NotNull SurfaceView videoRenderer, @NotNull String uid, @NotNull Resolution resolution);

    /**
     * Same as the three-argument overload, plus a second Resolution given as miniResolution.
     */
    int addRemoteVideo(@NotNull SurfaceView videoRenderer, @NotNull String uid, @NotNull Resolution resolution, @NotNull Resolution miniResolution);
    /**
     * 是否关掉视频
     */
    int openLocalVideo(boolean isOpen);

    /**
     * 判断视频是否打开
     */
    boolean isVideoOpened();

    /**
     * 前置或后置摄像头
     *
     * @return true:前置摄像头 false:后置摄像头
     */
    boolean isFrontCamera();

    void lockCameraOrientation(boolean lock);

    /**
     * 是否打开本地音频
     */
    int openLocalAudio(boolean open);

    /**
     * 是否打开其他人的音频
     *
     * @param uid
     * @param open true 打开，false 关闭
     * @return
     */
    int openOtherAudio(@NotNull String uid, boolean open);

    int openAllAudio(boolean open);

    boolean isAudioOpened();

    //录音设备测试
    int startLocalMicrophonePreview();

    int stopLocalMicrophonePreview();

    //播放设备测试
    int openAudioPlayout(boolean open);

    //设置扬声器音量
    int setPlayoutGain(float gain);

    //设置视频订阅
    void subscribeActiveVideo(@NotNull SurfaceView renderer, @NotNull Resolution resolution,
                              @NotNull SubscribeCallback callback);

    /**
     * Like subscribeActiveVideo, but also takes a separate previewResolution. The result still
     * arrives through the callback, not as a return value.
     */
    void subscribeActiveVideoWithPreview(@NotNull SurfaceView renderer, @NotNull Resolution resolution,
                                         @NotNull Resolution previewResolution, @NotNull SubscribeCallback callback);

    void subscribeActiveVideo(@NotNull SurfaceView renderer, @NotNull Resolution resolution,
                              @NotNull Resolution resolution2, @NotNull SubscribeCallback callback);

    /**
     * Unlike the subscribe calls, this one reports its outcome synchronously as an int.
     */
    int unsubscribeActiveVideo(int streamId);

    void enableActiveVideoWithSelf(boolean enable);

    ///////////////////////////共享相关//////////////////////////
    /**
     * 注册屏幕共享
     *
     * @param intent 屏幕共享授权结果
     */
    void setMediaProjectionPermissionResultData(@NotNull Intent intent);

    /**
     * 获取屏幕共享状态
     */
    boolean isDesktopSharing();

    /**
     * 开启屏幕共享
     */
    int startDesktopShare();

    /**
     * 停止屏幕共享
     */
    int stopDesktopShare();

    /**
     * 本地渲染远程窗体
     *
     * @return
     */
    int addRemoteDesktopRender(@NotNull SurfaceView surfaceView);
    /**
     * 销毁远程窗体
     *
     * @return
     */
    int removeRemoteDesktopRender();

    /**
     * 停止sdk（关闭线程）
     * 应该在退出activity时，调用此方法
     */
    void deInit();

    //////// 数据统计 //////

    // 获取音频接收状况
    String getAudioReceiveStatistics();

    // 获取音频发送状况
    String getAudioSendStatistics();

    // 获取视频接收状况
    String getVideoReceiveStatistics();

    // 获取视频发送状况
    String getVideoSendStatistics();

    // 获取 屏幕共享发送状况
    String getDesktopSendStatistics();

    // 获取屏幕共享接收状况
    String getDesktopReceiveStatistics();

    ////// 数据流日志

    // 设置视频dump属性，enable表示是否开启dump
    // media_dump_dir => 媒体dump文件目录
    // media_dump_pid => 媒体dump文件前缀
    // media_dump_file_max_size ==> 文件大小
    // media_enable_dump => 是否开启dump
    void setVideoDumpProperties(String media_dump_dir, String media_dump_pid,
                                int media_dump_file_max_size, boolean enable);

    /** 获取视频dump状态，如果videoDumpPath 为null，则输出到默认目录
     *  如果videoDumpPath 不为null，则按照指定目录
     *
     * @param videoDumpPath
     * @return
     */
    boolean getVideoDumpStatus(String videoDumpPath);



}
