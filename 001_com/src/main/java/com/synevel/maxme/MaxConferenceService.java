/*
 * Declares the conference API. A caller registers an IConferenceEventListener, connects and
 * authenticates, then joins, creates, leaves or dismisses conferences and manages members and the
 * host. Membership, server-connection and conference-state changes come back through that
 * listener. Most operations return an int status code. The nested enums convert between plain
 * integers and named platform and conference types.
 */
package com.synevel.maxme;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MaxConferenceService {

    enum PlatformType {
        PLATFORM_UNDEFINE(0),
        PLATFORM_TEAMS_ANDROID(1),
        PLATFORM_TEAMS_IOS(2),
        PLATFORM_TEAMS_MAC(3),
        PLATFORM_TEAMS_WIN(4),
        PLATFORM_TEAMS_SYNEVEL(5),
        //---- 以上为TEAMS end
        PLATFORM_MEETING_ANDROID(6),
        PLATFORM_MEETING_IOS(7),
        PLATFORM_MEETING_MAC(8),
        PLATFORM_MEETING_WIN(9),
        PLATFORM_MEETING_SYNEVEL(10); // 以上为Meeting end

        private int value = 0;

        private PlatformType(int value) {
            this.value = value;
        }

        /**
         * Maps an int to the constant with that code; any value outside 1 to 10, including 0 and
         * negatives, gives PLATFORM_UNDEFINE, so valueOf(11) returns PLATFORM_UNDEFINE. It
         * overloads the generated valueOf(String) and does not replace it.
         */
        public static PlatformType valueOf(int value) {
            switch (value) {
                case 1:
                    return PLATFORM_TEAMS_ANDROID;
                case 2:
                    return PLATFORM_TEAMS_IOS;
                case 3:
                    return PLATFORM_TEAMS_MAC;
                case 4:
                    return PLATFORM_TEAMS_WIN;
                case 5:
                    return PLATFORM_TEAMS_SYNEVEL;
                case 6:
                    return PLATFORM_MEETING_ANDROID;
                case 7:
                    return PLATFORM_MEETING_IOS;
                case 8:
                    return PLATFORM_MEETING_MAC;
                case 9:
                    return PLATFORM_MEETING_WIN;
                case 10:
                    return PLATFORM_MEETING_SYNEVEL;
                default:
                    return PLATFORM_UNDEFINE;
            }
        }

        public int value() {
            return this.value;
        }
    }

    enum ConferenceType {
        INSTANT_CONF(1),//即时会话
        RESERVED_CONF(2);//预约会话

        int mValue;

        ConferenceType(int type) {
            mValue = type;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Unlike PlatformType there is no undefined constant: any unknown value falls back to
         * INSTANT_CONF, so getEnumFromValue(0) returns the same as 1, and only 2 gives
         * RESERVED_CONF.
         */
        public static ConferenceType getEnumFromValue(int value) {
            switch (value) {
                case 1:
                    return INSTANT_CONF;
                case 2:
                    return RESERVED_CONF;
            }
            return INSTANT_CONF;
        }
    }

    /**
     * Carries no numeric codes; its order matches the 0, 1, 2 meanings noted on
     * ConferenceSettings.mState, but nothing here converts between the two.
     */
    enum ConferenceState {
        STATE_NOT_START,
        STATE_ALREADY_STARTED,
        STATE_COMPLETE,
    }

    interface IConferenceEventListener {

        String KEY_SERVER_ADDRESS = "KEY_SERVER_ADDRESS";

        int SERVER_TYPE_DATA = 3;
        int SERVER_TYPE_MEDIA = 1;
        int SERVER_TYPE_SIGNAL = 2;

        void onUserJoin(@NotNull Member user);

        void onUserLeave(@NotNull String userId);

        void onUserKickOut(@NotNull String userId);

        void onMemberRecovered(@NotNull String userId);

        void onUserListUpdated(@NotNull List<Member> userList);

        /**
         * The result map may be null, so handlers must check it before reading; onServerConnected
         * carries no map at all.
         */
        void onServerDisconnected(int cnn_id, @Nullable Map<String, String> result);

        void onServerReconnecting(int cnn_id, @Nullable Map<String, String> result);

        void onServerConnected(int cnn_id);

        void onConferenceUpdated(@NotNull ConferenceStatus notification);

        void onConferenceDismissed();

        void onHostChange(@NotNull String changedUserId);
    }

    void privatization();

    void setOnConferenceEventListener(IConferenceEventListener listener);

    //获取最新会议信息
    ConferenceSettings getCurrentConferenceInfo();

    /**
     * Returns a boolean, not the int status code the join and host calls return.
     */
    boolean connectServerWithConfig(@NotNull Map<String, String> params);

    /**
     * Two overloads: this one takes full ConferenceSettings, and the one below takes only a
     * conference id.
     */
    int joinConference(@NotNull ConferenceSettings conf, boolean muteAudio, boolean muteVideo);

    int anonymousJoinConference(@NotNull ConferenceSettings conf, @NotNull String name,
                                String avatar, boolean muteAudio, boolean muteVideo);

    int joinConference(@NotNull String confId, boolean muteAudio, boolean muteVideo);

    int anonymousJoinConference(@NotNull String confId, @NotNull String pwd, String name, boolean muteAudio, boolean muteVideo);

    int fastConference(@NotNull ConferenceSettings conf);

    int dismissConference();

    int leaveConference();

    int authenticate(@NotNull String baseUrl, @NotNull String token);

    int kickUser(@NotNull String userId);

    int cancelJoinConference();

    int passHostTo(@NotNull String id);

    int updateViewState(@NotNull MaxViewState state);

    int setNickName(@NotNull String name);

    int setIdCard(@NotNull PlatformType platformType, @NotNull String avatarUrl);

    int setConfiguration(@NotNull ConferenceConfig conf);

    ConferenceConfig getConfiguration();

    String getOfferSdp();
    void initLogger(boolean enabled);

    String getAnswerSdp();
}
