/*
 * Handles the screen-broadcast command messages 501, 502 and 503 and the actions posted to this
 * logic, choosing between two display paths. A 501 with a room id launches an external extension
 * activity in kiosk mode; otherwise the broadcast address is stored and an enter action goes to
 * the foreground. A 503 reports a pull URL over HTTP and, if that request fails, announces it by
 * UDP multicast. A handler thread repeats the multicast every ten seconds while a listener thread
 * waits for a peer's acknowledgement. Stopping, by 502 or the exit action, reports the stream end
 * the same way, or stops the listener when no URL was reported.
 */
package com.renvivex.eclass.client.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.model.ResLoadFinish;
import com.renvivex.eclass.client.model.broadcast.PullUrl;
import com.renvivex.eclass.client.model.broadcast.ScreenBroadcast;
import com.renvivex.eclass.client.model.broadcast.TempGroupCastModel;
import com.renvivex.eclass.client.model.broadcast.TempGroupCastUrlModel;
import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.model.message.CommonSendMessage;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.GsonUtils;
import com.renvivex.eclass.client.utils.HttpUtil;
import com.renvivex.eclass.client.utils.SharedPreferencesUtil;
import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.log.loglib.FLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ScreenBroadcastLogic extends BlockableLogic {
    private static final String TAG = "ScreenBroadcastLogic";
    /**
     * Set by a backup-and-stop action so that the matching restore re-enters the broadcast;
     * cleared once that happens and on every exit.
     */
    private boolean mRestoreScreenBroadcast = false;
    /**
     * The last 501 message without a room id, handed back to the foreground on restore; it stays
     * null when the last 501 used the room-id path.
     */
    private CommandMessage mCachedCommandMessage = null;
    /**
     * Filled from a 501 message and later used to build the udpUrl field of the pull-URL report.
     */
    private String mGroupCastIp;
    private String mGroupCastPort;
    /**
     * Receive buffer for the listener thread; a datagram longer than 1024 bytes keeps only its
     * first 1024 bytes.
     */
    private byte[] mBuffer = new byte[1024];
    private MulticastSocket mSocket;
    private boolean mIsRunning;
    private Thread mThread;
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * What value means a pending multicast resend on mHandler; removing messages with this value
     * stops the resend loop.
     */
    private static final int MSG_TIMEOUT = 0x0345;
    private static final String GROUP_IP = "239.0.0.240";
    private static final int GROUP_PORT = 2333;
    /**
     * Resend delay in milliseconds, that is 10 seconds between repeats of an unacknowledged
     * multicast packet.
     */
    private static final int TIMEOUT_INTERVAL = 10*1000;
    /**
     * True once a 503 has arrived, even one with an empty URL, so that the next stop also sends
     * the stream-end notice.
     */
    private boolean mHasPullUrl;
    /**
     * Stored in shared preferences when a non-empty pull URL is reported, so the stop path still
     * sends the stream-end notice after this object's own flag is lost; removed on every stop.
     */
    private static final String KEY_ASSISTANT = "is_group_cast_assistant";

    private static final String EXTENDTION_PACKAGE_NAME = "com.renvivex.broadcastextendtion";
    private static final String EXTENDTION_CLASS_NAME = "com.renvivex.broadcastextendtion.DisplayActivity";

    /**
     * Room id of the running extension session, read by the package receiver to restart it after
     * the extension is reinstalled; cleared on stop.
     */
    private String roomId;

    /**
     * True from a room-id 501 until the next stop; it picks the extension teardown path and keeps
     * doStartMaxMe from posting a second lock-screen backup.
     */
    private boolean isMaxMeWorking;


    public static final String ACTION_RECEIVE = "ScreenBroadcastLogic_receive";
    public static final String ACTION_BLOCK = "ScreenBroadcastLogic_block";
    public static final String ACTION_BACKUP_AND_STOP = "ScreenBroadcastLogic_backup_and_stop";
    public static final String ACTION_RESTORE = "ScreenBroadcastLogic_restore";
    public static final String ACTION_RECEIVE_DATA = "ScreenBroadcastLogic_first_valid_data";
    public static final String ACTION_ENTER = "ScreenBroadcastLogic_enter";
    public static final String ACTION_EXIT = "ScreenBroadcastLogic_exit";

    /**
     * Counts nested backup-and-stop actions. Restore brings back the broadcast only when every
     * backup has been matched, so the counter must return to 0.
     */
    private int mBackupCount;

    public ScreenBroadcastLogic(CoreManager coreManager) {
        super(coreManager, ACTION_RECEIVE, ACTION_BLOCK, ACTION_BACKUP_AND_STOP, ACTION_RESTORE, ACTION_RECEIVE_DATA, ACTION_EXIT);

        // Listens for installs and replacements of the extension package so that a session waiting
        // on the extension can start once the package is present.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        BroadcastReceiver extentionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
                        || intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                    // The package name comes from the scheme-specific part of the package: data
                    // URI, so broadcasts about any other package are ignored here.
                    if (!EXTENDTION_PACKAGE_NAME.equals(intent.getData().getSchemeSpecificPart())) {
                        return;
                    }
                    // roomId is only set when the extension was already installed at 501 time and
                    // is cleared on stop, so an install after the session ended starts nothing.
                    if (!TextUtils.isEmpty(roomId)) {
                        doStartMaxMe(roomId);
                    }
                }
            }
        };
        EClassModule.getContext().registerReceiver(extentionReceiver, filter);

        // A dedicated looper thread runs the resend loop, so the socket send and the 10-second
        // delays stay off the caller's thread.
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Each run sends the stored bytes once and queues itself again, forming a loop
                // that only removeMessages(MSG_TIMEOUT) breaks; an exception, for example when
                // mSocket is null, ends the loop without a requeue.
                if (msg.what == MSG_TIMEOUT) {
                    try {
                        InetAddress group = InetAddress.getByName(GROUP_IP);
                        byte[] data = (byte[]) msg.obj;
                        DatagramPacket packet = new DatagramPacket(data, data.length,
                                group, GROUP_PORT);
                        mSocket.send(packet);
                        // resend periodically until a peer acknowledges
                        msg = mHandler.obtainMessage(MSG_TIMEOUT);
                        msg.obj = data;
                        mHandler.sendMessageDelayed(msg, TIMEOUT_INTERVAL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        };
    }

    /**
     * Dispatches the posted actions; obj[0] must be a CommandMessage for ACTION_RECEIVE.
     */
    @Override
    protected void handleUnBlockAction(Action action, Object... obj) {
        if (action.equals(ACTION_RECEIVE)) {
            CommandMessage message = (CommandMessage) obj[0];
            handleReceivedMessage(message);
        } else if (action.equals(ACTION_BACKUP_AND_STOP)) {
            FLog.info(TAG, "ACTION_BACKUP_AND_STOP");
            notifyForeGround(new Action(ACTION_EXIT));
            mRestoreScreenBroadcast = true;
            mBackupCount++;
        } else if(action.equals(ACTION_RESTORE)) {
            FLog.info(TAG, "ACTION_RESTORE");
            mBackupCount--;
            if (mRestoreScreenBroadcast && mBackupCount == 0) {
                notifyForeGround(new Action(ACTION_ENTER), mCachedCommandMessage);
                mRestoreScreenBroadcast = false;
            }
        } else if (action.equals(ACTION_RECEIVE_DATA)) {
            // send first-frame event
            sendReceiveFrameEvent();
        } else if (action.equals(ACTION_EXIT)) {

            // Ends an extension session: leaves kiosk mode, starts the extension activity again
            // without a roomId extra, re-enables the home button, and posts the lock-screen
            // restore that pairs with the backup posted in doStartMaxMe.
            if (isMaxMeWorking) {
                roomId = null;
                isMaxMeWorking = false;
                SystemUtil.exitKioskMode();
                Intent intent = new Intent();
                intent.setClassName(EXTENDTION_PACKAGE_NAME, EXTENDTION_CLASS_NAME);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                EClassModule.getContext().startActivity(intent);
                enableHomeButton(EClassModule.getContext());
                CoreManager.getInstance().postAction(new Action(LockScreenLogic.ACTION_RESTORE));
            }
            FLog.info(TAG, "ACTION_EXIT");
            // If a pull URL was reported, the end of the stream must be announced, and the
            // listener is started again to catch the acknowledgement; otherwise the listener is
            // asked to stop.
            if (mHasPullUrl || SharedPreferencesUtil.getBoolean(KEY_ASSISTANT)) {
                mHasPullUrl = false;
                if (mSocket == null) {
                    prepareGroupSocket();
                }
                startGroupSocket();
                notifyPullStreamEnd();
            } else {
                mIsRunning = false;
                if (mThread != null) {
                    mThread.interrupt();
                    mThread = null;
                }
            }
            // Drops any pending resend from an earlier multicast. Any resend queued by the
            // stream-end multicast just started may still follow, since that multicast runs in a
            // later HTTP failure callback.
            mHandler.removeMessages(MSG_TIMEOUT);
            SharedPreferencesUtil.remove(KEY_ASSISTANT);
            mCachedCommandMessage = null;
            mRestoreScreenBroadcast = false;
        }
    }

    private void sendReceiveFrameEvent() {
        CommonSendMessage message = new CommonSendMessage();
        // Sends a frame-loaded event over the command client as type 10, id 1, carrying a new
        // ResLoadFinish serialized to JSON.
        message.setCommandType((byte) 10);
        message.setCommandId(1);
        ResLoadFinish resLoadFinish = new ResLoadFinish();
        message.setJsonString(GsonUtils.toJson(resLoadFinish));
        CommandClient.getInstance().sendMessage(message);
    }

    /**
     * Only ids 501, 502 and 503 are handled; any other id is ignored, and each case casts the
     * message to the model that matches its id.
     */
    private void handleReceivedMessage(CommandMessage message) {
        switch (message.getCommandId()) {
            case 501:
                ScreenBroadcast screenBroadcast = (ScreenBroadcast) message;
                // A non-empty room id takes the extension path; a null or empty one takes the
                // built-in path, which needs the IP and port fields.
                if (screenBroadcast.getRoomId() != null && !screenBroadcast.getRoomId().isEmpty()) {
                    startMaxMeBroadcast(screenBroadcast.getRoomId());
                } else {
                    mGroupCastIp = screenBroadcast.getScreenBroadcastIp();
                    mGroupCastPort = screenBroadcast.getScreenBroadcastPort();
                    mCachedCommandMessage = message;
                    notifyForeGround(new Action(ACTION_ENTER), mCachedCommandMessage);
                }
                break;
            case 502:
                // Same teardown as ACTION_EXIT, but an extension session returns here without the
                // foreground exit action or the stream-end handling below.
                if (isMaxMeWorking) {
                    roomId = null;
                    isMaxMeWorking = false;
                    SystemUtil.exitKioskMode();
                    Intent intent = new Intent();
                    intent.setClassName(EXTENDTION_PACKAGE_NAME, EXTENDTION_CLASS_NAME);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    EClassModule.getContext().startActivity(intent);
                    enableHomeButton(EClassModule.getContext());
                    CoreManager.getInstance().postAction(new Action(LockScreenLogic.ACTION_RESTORE));
                    return;
                }
                // Unlike ACTION_EXIT, this path also sends ACTION_EXIT to the foreground after
                // clearing the cached state.
                if (mHasPullUrl || SharedPreferencesUtil.getBoolean(KEY_ASSISTANT)) {
                    mHasPullUrl = false;
                    if (mSocket == null) {
                        prepareGroupSocket();
                    }
                    startGroupSocket();
                    notifyPullStreamEnd();
                } else {
                    mIsRunning = false;
                    if (mThread != null) {
                        mThread.interrupt();
                        mThread = null;
                    }
                }
                mHandler.removeMessages(MSG_TIMEOUT);
                SharedPreferencesUtil.remove(KEY_ASSISTANT);
                mCachedCommandMessage = null;
                mRestoreScreenBroadcast = false;
                notifyForeGround(new Action(ACTION_EXIT));
                break;
            case 503:
                mHasPullUrl = true;
                PullUrl url = (PullUrl) message;
                String pullUrl = url.getPullUrl();
                // An empty URL still sets mHasPullUrl above, but it sets no preference and makes
                // no HTTP report.
                if (!TextUtils.isEmpty(pullUrl)) {
                    SharedPreferencesUtil.putBoolean(KEY_ASSISTANT, true);
                    notifyUrlToWeiYun(pullUrl);
                }


        }
    }

    /**
     * Sends the pull URL once to the fixed group as type 1, id 1, then queues the first 10-second
     * resend, which repeats until an acknowledgement arrives.
     */
    private void notifyUrlWithGroupCast(String url) {
        try {
            FLog.info(TAG, "notifyUrlWithGroupCast: " + url);
            InetAddress group = InetAddress.getByName(GROUP_IP);
            TempGroupCastUrlModel model = new TempGroupCastUrlModel();
            model.setCommandId(1);
            model.setCommandType(1);
            model.setPullUrl(url);
            byte[] buffer = GsonUtils.toJson(model).getBytes();
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length, group, GROUP_PORT);
            mSocket.send(packet);
            // The message carries the same byte array, so every resend repeats exactly the first
            // packet.
            Message message = mHandler.obtainMessage(MSG_TIMEOUT);
            message.obj = buffer;
            mHandler.sendMessageDelayed(message, TIMEOUT_INTERVAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as notifyUrlWithGroupCast, with id 2 and no URL, to announce that the stream
     * has ended.
     */
    private void notifyPullStreamEndWithGroupCast() {
        try {
            FLog.info(TAG, "notifyPullStreamEndWithGroupCast");
            InetAddress group = InetAddress.getByName(GROUP_IP);
            TempGroupCastModel model = new TempGroupCastModel();
            model.setCommandId(2);
            model.setCommandType(1);
            byte[] buffer = GsonUtils.toJson(model).getBytes();
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length, group, GROUP_PORT);
            mSocket.send(packet);
            Message message = mHandler.obtainMessage(MSG_TIMEOUT);
            message.obj = buffer;
            mHandler.sendMessageDelayed(message, TIMEOUT_INTERVAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the socket bound to the group port and joins the group; if creation fails, mSocket
     * stays null and the next caller tries again.
     */
    private void prepareGroupSocket() {
        try {
            InetAddress group = InetAddress.getByName(GROUP_IP);
            mSocket = new MulticastSocket(GROUP_PORT);
            // A time-to-live of 1 keeps the multicast packets on the local network segment.
            mSocket.setTimeToLive(1);
            mSocket.joinGroup(group);
            FLog.info(TAG, "join : " + GROUP_IP + ", " + GROUP_PORT);
        } catch (Exception e) {
            FLog.error(TAG, "prepareGroupSocket error: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Starts a listener thread that reads packets from the group until an acknowledgement clears
     * mIsRunning; each call starts a new thread and replaces the mThread reference.
     */
    private void startGroupSocket() {
        mIsRunning = true;
        mThread = new Thread() {
            @Override
            public void run() {
                // One packet object wraps mBuffer for the whole loop, so each receive overwrites
                // the previous data.
                DatagramPacket packet = new DatagramPacket(mBuffer, mBuffer.length);
                while (mIsRunning) {
                    try {
                        mSocket.receive(packet);
                        int length = packet.getLength();
                        if (length <= 0) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        String str = new String(mBuffer, 0, length);
                        FLog.info(TAG, "receive data: " + str);
                        TempGroupCastModel model = GsonUtils.fromJson(str, TempGroupCastModel.class);
                        // This device sends only ids 1 and 2, so its own packets returning on the
                        // group are ignored. A packet with type 1 and id 501 counts as an
                        // acknowledgement and stops both the resend loop and this thread.
                        if (model.getCommandType() == 1 &&
                                model.getCommandId() > 500) {
                            FLog.info(TAG, "remove message");
                            mHandler.removeMessages(MSG_TIMEOUT);
                            mIsRunning = false;
                            if (mThread != null) {
                                mThread.interrupt();
                                mThread = null;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mThread.start();
    }

    private void notifyUrlToWeiYun(final String url) {
        Map params = new HashMap();
        params.put("streamUrl", url);
        params.put("udpUrl", "udp://" + mGroupCastIp + ":" + mGroupCastPort);
        HttpUtil.doPost("http://local.class.example///api/local/v1/streams/broadcast", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // If the HTTP request fails, the URL is announced by multicast instead. The socket
                // is created once and reused, and a listener is started on every failure.
                FLog.info(TAG, "onFailure: " + Log.getStackTraceString(e));
                if (mSocket == null) {
                    prepareGroupSocket();
                }
                startGroupSocket();
                notifyUrlWithGroupCast(url);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                FLog.info(TAG, "onResponse: " + response.body().string());
            }
        });
    }

    /**
     * Reports the end of the stream with no parameters; on failure the end notice is sent by
     * multicast instead, which relies on the socket already prepared by the caller.
     */
    private void notifyPullStreamEnd() {
        HttpUtil.doPost("http://local.class.example///api/local/v1/stream/shutdown", null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FLog.info(TAG, "onFailure: " + Log.getStackTraceString(e));
                notifyPullStreamEndWithGroupCast();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                FLog.info(TAG, "onResponse: " + response.body().string());
            }
        });
    }

    /**
     * Sends a broadcast with a fixed action asking the device to allow the home button again; the
     * counterpart of disableHomeButton.
     */
    private void enableHomeButton(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.linspirer.edu.enablehome");
        context.sendBroadcast(intent);
    }

    private void disableHomeButton(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.linspirer.edu.disablehome");
        context.sendBroadcast(intent);
    }

    /**
     * The block action handed to the base class.
     */
    @Override
    protected String getBlockAction() {
        return ACTION_BLOCK;
    }

    /**
     * Launches the extension only when it is installed. Otherwise the APK is installed from
     * assets; roomId stays unset here, so the package receiver has no room id to start after that
     * install.
     */
    private void startMaxMeBroadcast(String roomId) {
        if (SystemUtil.isAppInstalled(EClassModule.getContext(), EXTENDTION_PACKAGE_NAME)) {

            this.roomId = roomId;

            doStartMaxMe(roomId);

        } else {
            SystemUtil.installApkFromAssets(EClassModule.getContext(), "extendtion/BroadcastExtendtion");
        }
        // Set in both branches and after doStartMaxMe, so the first launch still sees false and
        // posts the lock-screen backup.
        isMaxMeWorking = true;
    }

    /**
     * Puts the device in kiosk and full-screen mode, then launches the extension with the room id
     * and the current user's name and disables the home button.
     */
    private void doStartMaxMe(String roomId) {
        SystemUtil.enterKioskMode(EClassModule.getContext());
        SystemUtil.prepareFullScreen(EClassModule.getContext());

        Intent intent = new Intent();
        intent.setClassName(EXTENDTION_PACKAGE_NAME, EXTENDTION_CLASS_NAME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("roomId", roomId);
        intent.putExtra("userName", UserHelper.getInstance().getName());
        EClassModule.getContext().startActivity(intent);
        disableHomeButton(EClassModule.getContext());
        // Posts the lock-screen backup only on the first launch; a restart from the package
        // receiver finds isMaxMeWorking true and skips it, so one restore on exit matches it.
        if (!isMaxMeWorking) {
            CoreManager.getInstance().postAction(new Action(LockScreenLogic.ACTION_BACKUP));
        }
    }

}
