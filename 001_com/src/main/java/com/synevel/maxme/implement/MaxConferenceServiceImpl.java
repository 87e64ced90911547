/*
 * Implements the conference service by forwarding each call to the native conference manager taken
 * from the MediaEngineJNI singleton, logging most steps. The constructor starts the media engine
 * and registers an observer that relays native events to one listener set by the app; events that
 * arrive while no listener is set are dropped. Every join path, including fastConference, first
 * resets the EGL context and, only on OK, registers the SpeakerController sensor listener.
 * Leaving, cancelling and dismissing release all media renderers and unregister that sensor
 * listener whatever the native result, so joins and exits are expected to come in pairs.
 */
package com.synevel.maxme.implement;

import android.content.Context;

import com.synevel.logger.Logger;
import com.synevel.maxme.ConferenceConfig;
import com.synevel.maxme.ConferenceSettings;
import com.synevel.maxme.ConferenceStatus;
import com.synevel.maxme.MaxConferenceService;
import com.synevel.maxme.MaxErrorCode;
import com.synevel.maxme.MaxMeFactory;
import com.synevel.maxme.MaxMediaService;
import com.synevel.maxme.MaxViewState;
import com.synevel.maxme.MeetingResult;
import com.synevel.maxme.Member;
import com.synevel.maxme.implement.speaker.SpeakerController;
import com.synevel.maxme.nativeimp.ConferenceManagerJNI;
import com.synevel.maxme.nativeimp.MediaEngineJNI;

import java.util.ArrayList;
import java.util.Map;

public class MaxConferenceServiceImpl implements MaxConferenceService {
    private static final String TAG = "ConferenceEngine";
    private IConferenceEventListener mConferenceEventListener;
    /**
     * Each callback logs and then forwards to mConferenceEventListener if one is set. Several are
     * renamed on the way, for example onConferenceDismiss becomes onConferenceDismissed,
     * onHostChanged becomes onHostChange, and onConnected becomes onServerConnected.
     */
    private ConferenceManagerJNI.IConferenceManagerObserver mConferenceManagerObserver = new ConferenceManagerJNI.IConferenceManagerObserver() {
        @Override
        public void onUpdateMembers(Member[] memberList) {
            Logger.v(TAG, "Member list is updated.");
            // A null array produces no callback at all, while an empty array produces an empty
            // list. Elements are added in array order.
            if (null != memberList) {
                ArrayList<Member> userList = new ArrayList<Member>();
                for (Member tRes : memberList) {
                    userList.add(tRes);
                }
                if (null != mConferenceEventListener) {
                    mConferenceEventListener.onUserListUpdated(userList);
                }
            }
        }

        @Override
        public void onConferenceUpdated(ConferenceStatus conferenceStatus) {
            Logger.d(TAG, "on room is updated.");
            if (null != mConferenceEventListener) {
                mConferenceEventListener.onConferenceUpdated(conferenceStatus);
            }
        }

        @Override
        public void onUserJoin(Member tRes) {
            // tRes must be non-null, because its uid is read for the log line before the listener
            // check.
            Logger.v(TAG, "User " + tRes.mUid + " joined.");
            if (null != mConferenceEventListener) {
                mConferenceEventListener.onUserJoin(tRes);
            }
        }

        @Override
        public void onUserLeave(String pUserId) {
            Logger.v(TAG, "User " + pUserId + "leaved.");
            if (null != mConferenceEventListener) {
                mConferenceEventListener.onUserLeave(pUserId);
            }
        }

        @Override
        public void onConferenceDismiss() {
            Logger.v(TAG, "Conference is dismissed.");
            if (null != mConferenceEventListener) {
                mConferenceEventListener.onConferenceDismissed();
            }
        }

        @Override
        public void onUserKickOut(String pUserId) {
            Logger.v(TAG, "User " + pUserId + " is kicked out.");
            if (null != mConferenceEventListener) {
                mConferenceEventListener.onUserKickOut(pUserId);
            }
        }

        @Override
        public void onHostChanged(String userId) {
            Logger.v(TAG, "Host is changed to " + userId);
            if (null != mConferenceEventListener) {
                mConferenceEventListener.onHostChange(userId);
            }
        }

        @Override
            public void onConnected(int server, Map<String, String> info) {
            Logger.v(TAG, "Conference server is connected.");
            if (null != mConferenceEventListener) {
                // The info map is not passed on here, whereas the disconnect and reconnect
                // callbacks forward it to the listener.
                mConferenceEventListener.onServerConnected(server);
            }
        }

        @Override
        public void onDisconnected(int server, Map<String, String> info) {
            Logger.v(TAG, "on server: " + server + " disconnect");
            if (null != mConferenceEventListener) {
                mConferenceEventListener.onServerDisconnected(server, info);
            }
        }

        @Override
        public void onReconnecting(int server, Map<String, String> info) {
            Logger.v(TAG, "Conference server: " + server + " is reconnecting.");
            if (null != mConferenceEventListener) {
                mConferenceEventListener.onServerReconnecting(server, info);
            }
        }

        @Override
        public void onMemberRecovered(String userId){
            Logger.v(TAG, "on member recovered : " + userId);
            if (null != mConferenceEventListener) {
                mConferenceEventListener.onMemberRecovered(userId);
            }
        }
    };

    public MaxConferenceServiceImpl(Context pContext) {
        // The engine is initialised with the context before its conference manager is fetched. The
        // observer is registered right away, so native events are relayed from construction
        // onward.
        MediaEngineJNI.JNI_ENGINE.initMediaEngine(pContext);
        ConferenceManagerJNI conferenceManager = MediaEngineJNI.JNI_ENGINE.conferenceManager();
        conferenceManager.setConferenceManagerObserver(mConferenceManagerObserver);
    }

    /**
     * 设置会议事件监听
     *
     * @param pEventListener
     */
    @Override
    public void setOnConferenceEventListener(IConferenceEventListener pEventListener) {
        Logger.d(TAG, "set conference event listener");
        // Replaces any previous listener. Passing null stops forwarding without unregistering the
        // native observer.
        mConferenceEventListener = pEventListener;
    }


    @Override
    public void initLogger(boolean enableCPPLogger) {
        Logger.d(TAG, "initLogger, enable cpp logger: " + enableCPPLogger);
        MediaEngineJNI.JNI_ENGINE.conferenceManager().initLogger(enableCPPLogger);
    }

    @Override
    public boolean connectServerWithConfig(Map<String, String> config) {
        Logger.d(TAG, "connect server with config: " + config);
        return MediaEngineJNI.JNI_ENGINE.conferenceManager().connectWithServerConfig(config);
    }

    @Override
    public void privatization() {
        Logger.d(TAG, "privatization");
        MediaEngineJNI.JNI_ENGINE.conferenceManager().privatization();
    }

    @Override
    public int authenticate(String jwtToken, String nickName) {
        Logger.d(TAG, "authenticate");
        return MediaEngineJNI.JNI_ENGINE.conferenceManager().authenticate(jwtToken, nickName);
    }

    @Override
    public int setIdCard(PlatformType platformType, String avatarId) {
        Logger.d(TAG, "setIdCard");
        // The enum is reduced to its int through value() before crossing to native code.
        return MediaEngineJNI.JNI_ENGINE.conferenceManager().setIdCard(platformType.value(), avatarId);
    }

    @Override
    public ConferenceSettings getCurrentConferenceInfo() {
        Logger.d(TAG, "get current conference info");
        // The native side returns the conference info as a string, and
        // ConferenceSettings.transform builds a fresh settings object from it on every call.
        String conferenceInfo = MediaEngineJNI.JNI_ENGINE.conferenceManager().getConferenceInfoEx();
        return new ConferenceSettings().transform(conferenceInfo);
    }

    @Override
    public int setConfiguration(ConferenceConfig pConfig) {
        Logger.d(TAG, "setConfiguration");
        return MediaEngineJNI.JNI_ENGINE.conferenceManager().setConfiguration(pConfig);
    }

    @Override
    public ConferenceConfig getConfiguration() {
        Logger.d(TAG, "getConfiguration");
        return MediaEngineJNI.JNI_ENGINE.conferenceManager().getConfiguration();
    }

    @Override
    public int joinConference(ConferenceSettings params, boolean muteAudio, boolean muteVideo) {
        // Done before the native join, and repeated in every join variant and in fastConference.
        MediaEngineJNI.JNI_ENGINE.resetEGLContext();
        Logger.d(TAG, "join conference:" + params.mNumber + ",alias:" + params.mAlias);
        int ret =  MediaEngineJNI.JNI_ENGINE.conferenceManager().joinConference(params, muteAudio, muteVideo);
        // The sensor listener is registered only when the native join returns OK; a failed join
        // leaves nothing to unregister.
        if (ret == MaxErrorCode.OK.intValue()) {
            SpeakerController.INSTANCE.registerSensorListener();
        }
        return ret;
    }

    @Override
    public int joinConference(String conferenceNumber, boolean muteAudio, boolean muteVideo) {
        MediaEngineJNI.JNI_ENGINE.resetEGLContext();
        Logger.d(TAG, "join conference:" + conferenceNumber);
        int ret =  MediaEngineJNI.JNI_ENGINE.conferenceManager().joinConference(conferenceNumber, muteAudio, muteVideo);
        if (ret == MaxErrorCode.OK.intValue()) {
            SpeakerController.INSTANCE.registerSensorListener();
        }
        return ret;
    }

    @Override
    public int anonymousJoinConference(ConferenceSettings params, String nickName, String deviceId, boolean muteAudio,
                                       boolean muteVideo) {
        MediaEngineJNI.JNI_ENGINE.resetEGLContext();
        Logger.d(TAG, "anonymous join conference:" + params.mNumber + ",alias:" + params.mAlias);
        int ret =  MediaEngineJNI.JNI_ENGINE.conferenceManager().anonymousJoinConference(params, nickName, deviceId, muteAudio, muteVideo);
        if (ret == MaxErrorCode.OK.intValue()) {
            SpeakerController.INSTANCE.registerSensorListener();
        }
        return ret;
    }

    /**
     * 匿名入会
     *
     * @param conferenceNumber
     * @param nickName
     * @param deviceId
     * @param muteAudio
     * @param muteVideo
     * @return
     */
    @Override
    public int anonymousJoinConference(String conferenceNumber, String nickName, String deviceId, boolean muteAudio,
                                       boolean muteVideo) {
        MediaEngineJNI.JNI_ENGINE.resetEGLContext();
        Logger.d(TAG, "anonymous join conference: " + conferenceNumber + " with nickname: " + nickName + " clientId:" + deviceId);
        int ret =  MediaEngineJNI.JNI_ENGINE.conferenceManager().anonymousJoinConference(conferenceNumber, nickName, deviceId, muteAudio, muteVideo);
        if (ret == MaxErrorCode.OK.intValue()) {
            SpeakerController.INSTANCE.registerSensorListener();
        }
        return ret;
    }

    @Override
    public int cancelJoinConference() {
        Logger.d(TAG, "cancel join conference");
        // The result is captured first, but renderer release and sensor unregistration run even if
        // it is an error. The original code is returned unchanged.
        int ret = MediaEngineJNI.JNI_ENGINE.conferenceManager().cancelJoinConference();
        // 释放所有渲染器, 为下次入会做准备
        MaxMediaService meService = MaxMeFactory.MAXME.getMaxMediaService();
        meService.releaseAllRenderers();
        SpeakerController.INSTANCE.unregisterSensorListener();

        return ret;
    }

    @Override
    public int leaveConference() {
        Logger.d(TAG, "leave conference");
        int ret = MediaEngineJNI.JNI_ENGINE.conferenceManager().leaveConference();
        // 释放所有渲染器, 为下次入会做准备
        MaxMediaService meService = MaxMeFactory.MAXME.getMaxMediaService();
        meService.releaseAllRenderers();
        SpeakerController.INSTANCE.unregisterSensorListener();

        return ret;
    }

    @Override
    public int dismissConference() {
        Logger.d(TAG, "dismiss conference");
        // Handled exactly like leaveConference and cancelJoinConference: release renderers, stop
        // the sensor listener, and return the native code.
        int ret = MediaEngineJNI.JNI_ENGINE.conferenceManager().dismissConference();
        // 释放所有渲染器, 为下次入会做准备
        MaxMediaService meService = MaxMeFactory.MAXME.getMaxMediaService();
        meService.releaseAllRenderers();
        SpeakerController.INSTANCE.unregisterSensorListener();
        return ret;
    }

    @Override
    public int updateViewState(MaxViewState viewState) {
        // This Logger.d call passes only the message, without TAG.
        Logger.d("update view state : " + viewState);
        // Sends the enum's int, so MAX_VIEW_STATE_DESKTOP goes down as 1. A null viewState throws
        // before reaching native code.
        return MediaEngineJNI.JNI_ENGINE.conferenceManager().updateViewState(viewState.getValue());
    }

    @Override
    public int setNickName(String pNickName) {
        // Passed straight through, with no logging, unlike kickUser and passHostTo.
        return MediaEngineJNI.JNI_ENGINE.conferenceManager().setNickname(pNickName);
    }

    @Override
    public int kickUser(String pUId) {
        Logger.d(TAG, "kick user:" + pUId);
        return MediaEngineJNI.JNI_ENGINE.conferenceManager().kickUser(pUId);
    }

    @Override
    public int passHostTo(String pUId) {
        Logger.d(TAG, "pass host to:" + pUId);
        return MediaEngineJNI.JNI_ENGINE.conferenceManager().passHostTo(pUId);
    }

    @Override
    public String getAnswerSdp() {
        // Both SDP getters return whatever string the native manager holds, without logging.
        return MediaEngineJNI.JNI_ENGINE.conferenceManager().getAnswerSdp();
    }

    @Override
    public String getOfferSdp() {
        return MediaEngineJNI.JNI_ENGINE.conferenceManager().getOfferSdp();
    }

    @Override
    public int fastConference(ConferenceSettings conferenceParams) {
        Logger.d(TAG, "fastConference");
        MediaEngineJNI.JNI_ENGINE.resetEGLContext();
        // Unlike joinConference, the native call returns a MeetingResult carrying both the code
        // and the new meeting number.
        MeetingResult meetingResult = MediaEngineJNI.JNI_ENGINE.conferenceManager().fastConference(conferenceParams);
        if (meetingResult.errorCode == MaxErrorCode.OK.intValue()) {
            SpeakerController.INSTANCE.registerSensorListener();
            // On success the caller's conferenceParams is modified: mNumber receives the meeting
            // number from the native result, and OK is returned. On failure mNumber is left as it
            // was, and the native error code is returned.
            conferenceParams.mNumber = meetingResult.meetingNum;
            return MaxErrorCode.OK.intValue();
        } else {
            return meetingResult.errorCode;
        }
    }

}
