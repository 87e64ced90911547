/*
 * Whiteboard collaboration: lock and unlock control editing rights, broadcast and unicastToUser
 * send raw bytes, and requestHistorySync asks one user for earlier data. Results and incoming data
 * arrive through IWhiteboardEventListener.
 */
package com.synevel.maxme;

import org.jetbrains.annotations.NotNull;

public interface MaxWhiteboardService {

    interface IWhiteboardEventListener {

        void onLock(@NotNull String uid);

        void onUnLock(@NotNull String uid);

        /**
         * Raised on the user asked for history; data is what the requester sent, and uid
         * identifies the requester.
         */
        void onHistorySyncRequest(@NotNull byte[] data, @NotNull String uid);

        void onReqHistorySyncSucceed(boolean isSupportHistory);

        void onBroadcast(@NotNull byte[] data, @NotNull String uid);

        void onUnicast(@NotNull byte[] data, @NotNull String uid);

        void onError(int errorCode);
    }

    void setOnWhiteboardEventListener(IWhiteboardEventListener listener);

    /**
     * 申请白板编辑，当errorCode 为0时表示锁定成功
     */
    int lock();

    int unlock();

    /**
     * 向所有成员发送白板数据
     *
     * @param data
     * @return errorcode
     */
    int broadcast(@NotNull byte[] data);

    /**
     * @param data
     * @param uid
     * @return errorcode
     */
    int unicastToUser(@NotNull byte[] data, @NotNull String uid);


    /**
     * 请求历史白板数据
     *
     * @param uid
     * @return errorcode
     */
    int requestHistorySync(@NotNull String uid);
}
