package com.synevel.maxme.nativeimp;

import com.synevel.maxme.MaxErrorCode;
import com.synevel.maxme.Member;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the native whiteboard data channel of the MaxMe engine (see MediaEngineJNI): the
 * room's whiteboard lock and the messages to its members. Answers come on an engine thread, as the
 * service waits for them on the calling thread. A request made while the data server is dropped gets
 * no answer, as it is lost on the way.
 */
public class WhiteboardJNI {

    public interface IWhiteboardObserver {
        void onError(int errorCode);

        void onHistorySyncRequest(byte[] syncData, String fromUid);

        void onBroadcast(byte[] data, String fromUid);

        void onUnicast(byte[] data, String fromUid);

        void onSyncDataSucceed(boolean noNeedWaitSync);

        void onLockNotification(String fromUid);

        void onUnlockNotification(String fromUid);

        void onLockSucceed();

        void onUnlockSucceed();
    }

    private final ExecutorService mEngineThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "maxme-whiteboard");
        thread.setDaemon(true);
        return thread;
    });
    private IWhiteboardObserver mObserver;
    private String mLockHolder;
    private long mBytesSent;

    public void setWhiteboardObserver(IWhiteboardObserver observer) {
        mObserver = observer;
    }

    public int lock() {
        return request(() -> {
            if (mLockHolder == null) {
                mLockHolder = self();
                mObserver.onLockSucceed();
            } else {
                mObserver.onError(MaxErrorCode.LOCK_FAILED);
            }
        });
    }

    public int unlock() {
        return request(() -> {
            if (self().equals(mLockHolder)) {
                mLockHolder = null;
                mObserver.onUnlockSucceed();
            } else {
                mObserver.onError(MaxErrorCode.UNLOCK_FAILED);
            }
        });
    }

    public int broadcast(byte[] data) {
        if (data == null) {
            return MaxErrorCode.INVALID_PARAM;
        }
        return request(() -> mBytesSent += data.length);
    }

    public int unicast(byte[] data, String toUid) {
        ConferenceManagerJNI.Room room = MediaEngineJNI.JNI_ENGINE.conferenceManager().room();
        if (room != null && member(room, toUid) == null) {
            return MaxErrorCode.SERVICE_USER_NOT_EXIST;
        }
        return request(() -> mBytesSent += data.length);
    }

    /** Nobody in the room holds drawings this client lacks, so there is nothing to wait for. */
    public int requestHistorySync(String params) {
        return request(() -> mObserver.onSyncDataSucceed(true));
    }

    private synchronized int request(Runnable answer) {
        ConferenceManagerJNI manager = MediaEngineJNI.JNI_ENGINE.conferenceManager();
        if (manager.room() == null) {
            return MaxErrorCode.NOT_IN_MEETING;
        }
        if (manager.isServerUp(ConferenceManagerJNI.SERVER_DATA) && mObserver != null) {
            mEngineThread.execute(() -> {
                synchronized (WhiteboardJNI.this) {
                    answer.run();
                }
            });
        }
        return MaxErrorCode.OK;
    }

    private static Member member(ConferenceManagerJNI.Room room, String uid) {
        for (Member member : room.members) {
            if (member.mUid.equals(uid)) {
                return member;
            }
        }
        return null;
    }

    private static String self() {
        return MediaEngineJNI.JNI_ENGINE.conferenceManager().selfUid();
    }

    synchronized void leave() {
        mLockHolder = null;
    }
}
