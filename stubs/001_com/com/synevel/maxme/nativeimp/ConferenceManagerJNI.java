package com.synevel.maxme.nativeimp;

import com.synevel.maxme.ConferenceConfig;
import com.synevel.maxme.ConferenceSettings;
import com.synevel.maxme.ConferenceStatus;
import com.synevel.maxme.MaxErrorCode;
import com.synevel.maxme.MeetingResult;
import com.synevel.maxme.Member;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the native conference manager of the MaxMe engine (see MediaEngineJNI): the server
 * config, the login and the one room this client is in, kept in Java. After a join it reports, on the
 * main looper, the three servers connected, the member list and the conference state.
 * dropServer(type) stands for a server link that the network drops (a try can drive it).
 */
public class ConferenceManagerJNI {

    /** Server types of onConnected/onDisconnected (MaxConferenceService.IConferenceEventListener). */
    static final int SERVER_MEDIA = 1, SERVER_SIGNAL = 2, SERVER_DATA = 3;
    static final int VIEW_STATE_VIDEO = 0, VIEW_STATE_DESKTOP = 1;

    public interface IConferenceManagerObserver {
        void onUpdateMembers(Member[] memberList);

        void onConferenceUpdated(ConferenceStatus conferenceStatus);

        void onUserJoin(Member member);

        void onUserLeave(String userId);

        void onConferenceDismiss();

        void onUserKickOut(String userId);

        void onHostChanged(String userId);

        void onConnected(int server, Map<String, String> info);

        void onDisconnected(int server, Map<String, String> info);

        void onReconnecting(int server, Map<String, String> info);

        void onMemberRecovered(String userId);
    }

    /** The room this client is in. */
    static final class Room {
        String number;
        final String uuid = UUID.randomUUID().toString();
        String alias = "";
        String source = "";
        String creator;
        String hostId;
        String presenter;
        int viewState;
        boolean audioMuted;
        boolean videoMuted;
        final long beginTime = System.currentTimeMillis();
        final List<Member> members = new ArrayList<>();
    }

    private IConferenceManagerObserver mObserver;
    private Map<String, String> mServerConfig;
    private final Set<Integer> mServersUp = Collections.synchronizedSet(new HashSet<Integer>());
    private String mToken;
    private String mNickname;
    private final String mUid = "u" + UUID.randomUUID().toString().substring(0, 8);
    private String mAvatar;
    private int mPlatform;
    private boolean mCppLogger;
    private boolean mPrivate;
    private int mInterruptionDepth;
    private ConferenceConfig mConfiguration = new ConferenceConfig();
    private volatile Room mRoom;

    public void setConferenceManagerObserver(IConferenceManagerObserver observer) {
        mObserver = observer;
    }

    public void initLogger(boolean enableCppLogger) {
        mCppLogger = enableCppLogger;
    }

    /** Takes the config when it names the conference service ("url"). */
    public boolean connectWithServerConfig(Map<String, String> config) {
        if (config == null || config.get("url") == null || config.get("url").isEmpty()) {
            return false;
        }
        mServerConfig = new HashMap<>(config);
        return true;
    }

    public void privatization() {
        mPrivate = true;
    }

    public int authenticate(String jwtToken, String nickName) {
        if (mServerConfig == null) {
            return MaxErrorCode.SERVER_UNAVAILABLE;
        }
        if (jwtToken == null || jwtToken.isEmpty()) {
            return MaxErrorCode.UNAUTHORIZED;
        }
        mToken = jwtToken;
        mNickname = nickName;
        return MaxErrorCode.OK;
    }

    public int setIdCard(int platform, String avatarId) {
        mPlatform = platform;
        mAvatar = avatarId;
        return MaxErrorCode.OK;
    }

    public String getConferenceInfoEx() {
        Room room = mRoom;
        if (room == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("creator", room.creator);
            json.put("room_id", room.uuid);
            json.put("desc", room.alias);
            json.put("begin_time", room.beginTime);
            json.put("end_time", 0);
            json.put("duration", (System.currentTimeMillis() - room.beginTime) / 1000);
            json.put("alias", room.alias);
            json.put("source", room.source);
            json.put("access_number", room.number);
            json.put("audio_mute", room.audioMuted);
            json.put("video_mute", room.videoMuted);
            json.put("view_state", room.viewState);
            json.put("presenter", room.presenter);
            json.put("uuid", room.uuid);
            json.put("echo", false);
            json.put("host_id", room.hostId);
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public int setConfiguration(ConferenceConfig config) {
        mConfiguration = config;
        return MaxErrorCode.OK;
    }

    public ConferenceConfig getConfiguration() {
        return mConfiguration;
    }

    public int joinConference(ConferenceSettings settings, boolean muteAudio, boolean muteVideo) {
        return joinConference(settings.mNumber, muteAudio, muteVideo);
    }

    /** Joins the teacher's broadcast room: shared by its presenter, in the desktop view state. */
    public int joinConference(String number, boolean muteAudio, boolean muteVideo) {
        if (mToken == null) {
            return MaxErrorCode.UNAUTHORIZED;
        }
        return enter(number, "presenter-" + number, VIEW_STATE_DESKTOP, muteAudio, muteVideo);
    }

    public int anonymousJoinConference(ConferenceSettings settings, String nickName, String deviceId,
                                       boolean muteAudio, boolean muteVideo) {
        return anonymousJoinConference(settings.mNumber, nickName, deviceId, muteAudio, muteVideo);
    }

    public int anonymousJoinConference(String number, String nickName, String deviceId, boolean muteAudio,
                                       boolean muteVideo) {
        if (mServerConfig == null) {
            return MaxErrorCode.SERVER_UNAVAILABLE;
        }
        mNickname = nickName;
        return enter(number, "presenter-" + number, VIEW_STATE_DESKTOP, muteAudio, muteVideo);
    }

    /** Makes a room with this client as host and presenter, in the video view state. */
    public MeetingResult fastConference(ConferenceSettings settings) {
        MeetingResult result = new MeetingResult();
        if (mToken == null) {
            result.errorCode = MaxErrorCode.UNAUTHORIZED;
            return result;
        }
        String number = String.valueOf(100000000 + new Random().nextInt(900000000));
        result.errorCode = enter(number, mUid, VIEW_STATE_VIDEO, true, true);
        if (result.errorCode == MaxErrorCode.OK) {
            mRoom.alias = settings.mAlias == null ? "" : settings.mAlias;
            mRoom.source = settings.mSource == null ? "" : settings.mSource;
            result.meetingNum = number;
        }
        return result;
    }

    private synchronized int enter(String number, String presenter, int viewState, boolean muteAudio,
                                   boolean muteVideo) {
        if (number == null || number.isEmpty()) {
            return MaxErrorCode.INVALID_PARAM;
        }
        if (mRoom != null) {
            return MaxErrorCode.IN_MEETING;
        }
        Room room = new Room();
        room.number = number;
        room.creator = presenter;
        room.hostId = presenter;
        room.presenter = presenter;
        room.viewState = viewState;
        room.audioMuted = muteAudio;
        room.videoMuted = muteVideo;
        if (!presenter.equals(mUid)) {
            room.members.add(member(presenter, "presenter", true, false, viewState == VIEW_STATE_DESKTOP));
        }
        room.members.add(member(mUid, mNickname, presenter.equals(mUid), true, false));
        mRoom = room;
        for (int server = SERVER_MEDIA; server <= SERVER_DATA; server++) {
            mServersUp.add(server);
        }
        final Member[] members = room.members.toArray(new Member[0]);
        final ConferenceStatus status = status(room);
        MediaEngineJNI.post(() -> {
            if (mObserver == null || mRoom != room) {
                return;
            }
            for (int server = SERVER_MEDIA; server <= SERVER_DATA; server++) {
                mObserver.onConnected(server, serverInfo());
            }
            mObserver.onUpdateMembers(members);
            mObserver.onConferenceUpdated(status);
        });
        return MaxErrorCode.OK;
    }

    private Member member(String uid, String nickName, boolean host, boolean self, boolean sharing) {
        Member member = new Member();
        member.mUid = uid;
        member.mUserId = uid;
        member.mNickName = nickName == null ? "" : nickName;
        member.mIsHost = host;
        member.mIsSelf = self;
        member.mDesktopEnabled = sharing;
        member.mPlatform = self ? mPlatform : 0;
        member.mAvatar = self ? mAvatar : null;
        return member;
    }

    private static ConferenceStatus status(Room room) {
        ConferenceStatus status = new ConferenceStatus();
        status.mAudioMuted = room.audioMuted;
        status.mVideoMuted = room.videoMuted;
        status.mViewState = room.viewState;
        status.mOwner = room.presenter;
        status.mDuration = (System.currentTimeMillis() - room.beginTime) / 1000;
        status.mUuid = room.uuid;
        return status;
    }

    private Map<String, String> serverInfo() {
        Map<String, String> info = new HashMap<>();
        info.put("KEY_SERVER_ADDRESS", mServerConfig == null ? "" : mServerConfig.get("url"));
        return info;
    }

    public int cancelJoinConference() {
        return leaveConference();
    }

    public synchronized int leaveConference() {
        if (mRoom == null) {
            return MaxErrorCode.NOT_IN_MEETING;
        }
        mRoom = null;
        mServersUp.clear();
        MediaEngineJNI.JNI_ENGINE.desktopShare().leave();
        MediaEngineJNI.JNI_ENGINE.whiteboard().leave();
        return MaxErrorCode.OK;
    }

    public int dismissConference() {
        Room room = mRoom;
        if (room == null) {
            return MaxErrorCode.NOT_IN_MEETING;
        }
        if (!mUid.equals(room.hostId)) {
            return MaxErrorCode.SERVICE_PARAM_ERR;
        }
        leaveConference();
        MediaEngineJNI.post(() -> {
            if (mObserver != null) {
                mObserver.onConferenceDismiss();
            }
        });
        return MaxErrorCode.OK;
    }

    public int updateViewState(int viewState) {
        Room room = mRoom;
        if (room == null) {
            return MaxErrorCode.NOT_IN_MEETING;
        }
        room.viewState = viewState;
        final ConferenceStatus status = status(room);
        MediaEngineJNI.post(() -> {
            if (mObserver != null) {
                mObserver.onConferenceUpdated(status);
            }
        });
        return MaxErrorCode.OK;
    }

    public int setNickname(String nickName) {
        mNickname = nickName;
        return MaxErrorCode.OK;
    }

    public int kickUser(String uid) {
        Room room = mRoom;
        if (room == null) {
            return MaxErrorCode.NOT_IN_MEETING;
        }
        for (Member member : room.members) {
            if (member.mUid.equals(uid) && !member.mIsSelf) {
                room.members.remove(member);
                MediaEngineJNI.post(() -> {
                    if (mObserver != null) {
                        mObserver.onUserKickOut(uid);
                    }
                });
                return MaxErrorCode.OK;
            }
        }
        return MaxErrorCode.SERVICE_USER_NOT_EXIST;
    }

    public int passHostTo(String uid) {
        Room room = mRoom;
        if (room == null) {
            return MaxErrorCode.NOT_IN_MEETING;
        }
        for (Member member : room.members) {
            if (member.mUid.equals(uid)) {
                room.hostId = uid;
                MediaEngineJNI.post(() -> {
                    if (mObserver != null) {
                        mObserver.onHostChanged(uid);
                    }
                });
                return MaxErrorCode.OK;
            }
        }
        return MaxErrorCode.SERVICE_USER_NOT_EXIST;
    }

    /** No media session is negotiated here, so there is no SDP. */
    public String getAnswerSdp() {
        return null;
    }

    public String getOfferSdp() {
        return null;
    }

    public void handleInterruptionBegin() {
        mInterruptionDepth++;
    }

    public void handleInterruptionEnd() {
        mInterruptionDepth--;
    }

    /** Calls begun and not yet ended (handleInterruptionBegin less handleInterruptionEnd). */
    public int getInterruptionDepth() {
        return mInterruptionDepth;
    }

    public void deInitConferenceManagerJNI() {
        leaveConference();
        mToken = null;
        mServerConfig = null;
    }

    /** The network drops the link to one server: the engine reports it disconnected. */
    public void dropServer(int server) {
        mServersUp.remove(server);
        MediaEngineJNI.post(() -> {
            if (mObserver != null) {
                mObserver.onDisconnected(server, serverInfo());
            }
        });
    }

    boolean isServerUp(int server) {
        return mServersUp.contains(server);
    }

    Room room() {
        return mRoom;
    }

    String selfUid() {
        return mUid;
    }
}
