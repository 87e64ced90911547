package com.renvivex.eclass.client.logic;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.logic.BaseLogic;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.helper.MediaProjectionRequestHelper;
import com.renvivex.eclass.client.mirror.IMirrorExecutor;
import com.renvivex.eclass.client.mirror.IMirrorListener;
import com.renvivex.eclass.client.mirror.WangSuMirrorExecutor;
import com.renvivex.eclass.client.mirror.WebRtcMirrorExecutor;
import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.model.message.webrtc.ResolutionChangeReport;
import com.renvivex.eclass.client.model.message.webrtc.SessionIdBaseMessage;
import com.renvivex.eclass.client.model.message.webrtc.WebRTCCandidateResponse;
import com.renvivex.eclass.client.model.message.webrtc.WebRTCSDPResponse;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.MessageUtil;
import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.log.loglib.FLog;

import java.util.concurrent.Semaphore;

import org.webrtc.IceCandidate;

/**
 * Routes mirror commands to whichever IMirrorExecutor the last switch action selected. It also
 * receives the screen-capture permission result and the executor's connection callbacks.
 */
public class MirrorLogic extends BaseLogic implements MediaProjectionRequestHelper.IMediaProjectionListener, IMirrorListener {
    private static final String TAG = MirrorLogic.class.getSimpleName();

    public static final String ACTION_RECEIVE = TAG + "_receive";
    public static final String ACTION_SWITCH_TO_WEBRTC = TAG + "_switch_to_webrtc";
    public static final String ACTION_SWITCH_TO_WANG_SU = TAG + "_switch_to_wang_su";
    public static final String ACTION_DISCONNECT = TAG + "_disconnect";

    private static final int DEFAULT_WIDTH = 1280;
    private static final int DEFAULT_HEIGHT = 800;
    private static final int DEFAULT_FPS = 15;

    public static MirrorLogic instance;

    private String mSessionId;
    private boolean mIsReady;
    /**
     * Single permit. A permission request from 501 or 504 acquires it. It is released only when
     * the user declines or onConnectionClosed runs, so a further 501 or 504 blocks the handling
     * thread until then.
     */
    private Semaphore mSemaphore = new Semaphore(1);

    private int mCurrentRequestSeq;
    /**
     * Set by 501 and cleared by the next 504 or a declined permission. It decides whether 504
     * starts mirroring itself or first asks for permission.
     */
    private boolean receivedStartMirror = false;
    private IMirrorExecutor mWebRtcMirrorExecutor;
    private IMirrorExecutor mWangSuMirrorExecutor;
    private IMirrorExecutor mMirrorExecutor;
    private boolean mIsConnected = false;

    public MirrorLogic(CoreManager coreManager) {
        super(coreManager, ACTION_RECEIVE, ACTION_DISCONNECT, ACTION_SWITCH_TO_WEBRTC, ACTION_SWITCH_TO_WANG_SU);
        instance = this;
        mWebRtcMirrorExecutor = new WebRtcMirrorExecutor();
        mWangSuMirrorExecutor = new WangSuMirrorExecutor();
    }

    @Override
    public void onHandleAction(Action action, Object... objects) {
        // The receive cases call mMirrorExecutor without a null check, so one of the switch
        // actions must have run before any command arrives.
        if (action.equals(ACTION_RECEIVE)) {
            handleReceiveAction((CommandMessage) objects[0]);
        } else if (action.equals(ACTION_DISCONNECT)) {
            mIsReady = false;
            if (mMirrorExecutor != null) {
                mMirrorExecutor.stop();
            }
        } else if (action.equals(ACTION_SWITCH_TO_WANG_SU)) {
            // Detaching the old executor first means its later callbacks no longer reach this
            // logic once the other executor is selected.
            if (mMirrorExecutor != null) {
                mMirrorExecutor.setMirrorListener(null);
            }
            mMirrorExecutor = mWangSuMirrorExecutor;
            mMirrorExecutor.setMirrorListener(this);
        } else if (action.equals(ACTION_SWITCH_TO_WEBRTC)) {
            if (mMirrorExecutor != null) {
                mMirrorExecutor.setMirrorListener(null);
            }
            mMirrorExecutor = mWebRtcMirrorExecutor;
            mMirrorExecutor.setMirrorListener(this);
        }
    }

    private void handleReceiveAction(CommandMessage commandMessage) {
        switch (commandMessage.getCommandId()) {
            // The current mirror is stopped before waiting on the permit. Devices below Lollipop
            // lack the MediaProjection API and get a -100 reply instead of a permission request.
            case 501:
                receivedStartMirror = true;
                mMirrorExecutor.stop();
                try {
                    FLog.info(TAG, "mSemaphore acquire 501");
                    mSemaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mCurrentRequestSeq = commandMessage.getSequence();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CommandClient.getInstance().sendMessage(MessageUtil.createStartMirrorResponse(-100, "System not support", mCurrentRequestSeq));
                    return;
                }
                FLog.info(TAG, "request");
                MediaProjectionRequestHelper.getInstance().setListener(this);
                // The permission request always runs on the main thread, 500 ms later, whatever
                // thread delivered the command.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    MediaProjectionRequestHelper.getInstance().requestPermission(EClassModule.getContext());
                }, 500);
                break;
            case 502:
                mIsReady = false;
                mMirrorExecutor.stop();
                break;
            case 1001:
                FLog.info(TAG, "get sdp: ");
                mMirrorExecutor.setRemoteAnswer(((WebRTCSDPResponse)commandMessage).getSdp());
                break;
            case 1002:
                WebRTCCandidateResponse candidateResponse = (WebRTCCandidateResponse) commandMessage;
                FLog.info(TAG, "get candidate: ");
                mMirrorExecutor.addIceCandidate(new IceCandidate(candidateResponse.getSdpMid(), candidateResponse.getSdpMLineIndex(), candidateResponse.getCandidate()));
                break;
            case 503:
                ResolutionChangeReport changeReport = (ResolutionChangeReport) commandMessage;
                mMirrorExecutor.changeResolution(changeReport.getWidth(), changeReport.getHeight());
                break;
            // A repeated 504 is ignored while mIsReady is set. 502, ACTION_DISCONNECT and every
            // executor disconnect, close or error clear it again.
            case 504:
                if (mIsReady) {
                    return;
                }
                mIsReady = true;
                mSessionId = ((SessionIdBaseMessage)commandMessage).getSessionId();
                // Without a prior 501, this path asks for permission itself and onResult starts
                // mirroring. The session id is stored first so that onResult's setup can use it.
                if (!receivedStartMirror) {
                    mMirrorExecutor.stop();
                    try {
                        FLog.info(TAG, "mSemaphore acquire 504");
                        mSemaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mCurrentRequestSeq = commandMessage.getSequence();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        MediaProjectionRequestHelper.getInstance().setListener(this);
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            MediaProjectionRequestHelper.getInstance().requestPermission(EClassModule.getContext());
                        }, 500);
                    }
                    return;
                }
                // After a 501 flow, onResult has set up the executor without starting it, so this
                // 504 starts it at 1280x800.
                receivedStartMirror = false;
                mMirrorExecutor.startMirror(DEFAULT_WIDTH, DEFAULT_HEIGHT);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(int resultCode, Intent data) {
        FLog.info(TAG, "onResult");
        if (resultCode != Activity.RESULT_OK || data == null) {
            if (receivedStartMirror) {
                CommandClient.getInstance().sendMessage(MessageUtil.createStartMirrorResponse(-102, "Reject by user", mCurrentRequestSeq));
            }
            receivedStartMirror = false;
            FLog.info(TAG, "mSemaphore release onResult");
            mSemaphore.release();
            return;
        }
        // Uses the session id from the latest 504, which is null if none has arrived yet. The
        // request id is attached only for 501 requests, matching the reply sequence.
        mMirrorExecutor.setup(data, mSessionId);
        if (receivedStartMirror) {
            mMirrorExecutor.setRequestId(mCurrentRequestSeq);
        }
        if (!receivedStartMirror) {
            mMirrorExecutor.startMirror(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        }
    }

    public boolean isOnMirror() {
        return mMirrorExecutor != null && mMirrorExecutor.isCapturing();
    }

    /**
     * Restores are posted only if onConnect posted the matching backups, keeping each
     * backup/restore pair balanced. Withdrawing the keep-screen-on request keyed by TAG lets
     * RemoteControlLogic drop the wake lock once no other holder remains.
     */
    private void releasePeerConnectionClient() {
        if (mIsConnected) {
            CoreManager.getInstance().postAction(new Action(LockScreenLogic.ACTION_RESTORE));
            CoreManager.getInstance().postAction(new Action(TopLockScreenLogic.ACTION_RESTORE));
            CoreManager.getInstance().postAction(new Action("ScreenBroadcastLogic_restore"));
        }
        mIsReady = false;
        mIsConnected = false;
        mMirrorExecutor.stop();
        CoreManager.getInstance().postAction(new Action(RemoteControlLogic.ACTION_KEEP_SCREEN_ON), TAG, false);
    }

    @Override
    public void onConnect() {
        // Backups are posted only on the first connect, so a repeated onConnect cannot overwrite
        // the saved state.
        if (!mIsConnected) {
            CoreManager.getInstance().postAction(new Action(LockScreenLogic.ACTION_BACKUP));
            CoreManager.getInstance().postAction(new Action(TopLockScreenLogic.ACTION_BACKUP));
            CoreManager.getInstance().postAction(new Action("ScreenBroadcastLogic_backup_and_stop"));
        }
        mIsConnected = true;
        FLog.info(TAG, "onConnect");
        SystemUtil.wakeUpAndUnlock(EClassModule.getContext());
        CoreManager.getInstance().postAction(new Action(RemoteControlLogic.ACTION_KEEP_SCREEN_ON), TAG, true);
    }

    @Override
    public void onDisconnect() {
        FLog.info(TAG, "onDisconnect");
        releasePeerConnectionClient();
    }

    /**
     * Only this callback returns the permit; onDisconnect and onError do not.
     */
    @Override
    public void onConnectionClosed() {
        FLog.info(TAG, "onConnectionClosed");
        releasePeerConnectionClient();
        FLog.info(TAG, "mSemaphore release onConnectionClosed");
        mSemaphore.release();
    }

    @Override
    public void onError() {
        FLog.info(TAG, "onError");
        releasePeerConnectionClient();
    }
}
