/*
 * Chooses between speakerphone and earpiece from headset state, phone calls, app resume and the
 * proximity sensor. init() must run first: it gets the audio, sensor and telephony services,
 * listens for call state, registers for activity lifecycle callbacks and asks the Bluetooth
 * headset profile once whether a headset is already connected. Headset broadcasts from
 * HeadsetBroadcastReceiver and the sensor listener are switched on and off separately through the
 * register and unregister methods. The two headset flags are the shared state: while either is
 * set, this code never turns the speaker on, and the sensor and resume handlers leave routing
 * alone.
 */
package com.synevel.maxme.implement.speaker;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.synevel.logger.Logger;

import java.util.List;

/**
 * 对扬声器的管理类，处理以下几种情况下的音频输出：
 * <ul>
 *     <li>- 接入有线耳机时，关闭扬声器</li>
 *     <li>- 接入蓝牙耳机时，关闭扬声器</li>
 *     <li>- 离开耳机连接状态，切换音频通路为扬声器</li>
 *     <li>- 应用回到前台且没有连接耳机时，打开扬声器</li>
 *     <li>- 没有连接有线耳机或蓝牙耳机时，根据距离传感器在扬声器与听筒之间切换</li>
 * </ul>
 */
public enum SpeakerController
        implements SensorEventListener,
        Application.ActivityLifecycleCallbacks,
        HeadsetBroadcastReceiver.HeadsetBroadcastEventListener {

    /**
     * The single instance holds all state, so every caller shares one set of flags and services.
     */
    INSTANCE;

    private static final String TAG = "SpeakerController";

    /**
     * Guards against a second init and makes the other public methods return early until init has
     * run.
     */
    private boolean mIsInit = false;

    private AudioManager mAudioManager = null;
    private TelephonyManager mTelephonyManager = null;
    private PhoneStateListener mCallDetectionPhoneStateListener = null;
    private HeadsetBroadcastReceiver mHeadsetBroadcastReceiver;

    private SensorManager mSensorManager = null;

    /**
     * Bluetooth and wired headset presence are tracked separately so losing one keeps the speaker
     * off while the other remains.
     */
    private boolean mHasBluetoothHeadset = false;
    private boolean mHasWiredHeadset = false;

    public void init(Context pContext) {
        if (mIsInit) {
            return;
        }
        mIsInit = true;

        mAudioManager = (AudioManager) pContext.getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) pContext.getSystemService(Context.SENSOR_SERVICE);

        mCallDetectionPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Ringing is ignored; only picking up or hanging up changes the route.
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        onPhoneCallEnd();
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        onPhoneCallBegin();
                        break;
                }
            }
        };

        mTelephonyManager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(mCallDetectionPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        ((Application) pContext.getApplicationContext()).registerActivityLifecycleCallbacks(this);

        // Feeding the current call state through the listener right away applies it without
        // waiting for a change; when idle this turns the speaker on unless a headset is already
        // known.
        mCallDetectionPhoneStateListener.onCallStateChanged(mTelephonyManager.getCallState(), "");

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // 设备不支持蓝牙时没有适配器
        if (adapter == null) {
            return;
        }

        // The profile query answers asynchronously, so mHasBluetoothHeadset may become true after
        // init has returned.
        adapter.getProfileProxy(pContext, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile pBluetoothProfile) {
                Logger.d(TAG, "Bluetooth profile headset service connected!");
                if (profile == BluetoothProfile.HEADSET) {
                    List<BluetoothDevice> devices = pBluetoothProfile.getConnectedDevices();
                    if (devices.size() > 0) {
                        mHasBluetoothHeadset = true;
                        onBluetoothHeadsetConnected();
                    }
                    // The proxy is closed after one check; later changes arrive through the
                    // headset broadcasts instead.
                    adapter.closeProfileProxy(BluetoothProfile.HEADSET, pBluetoothProfile);
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {

            }
        }, BluetoothProfile.HEADSET);

    }

    public void registerReceiver(Context pContext) {
        if (!checkIsInit()) {
            return;
        }
        Logger.d(TAG, "Register speaker state change intent receiver.");
        // A new receiver is made on each call and unregisterReceiver only removes the latest one,
        // so register and unregister calls should come in pairs.
        mHeadsetBroadcastReceiver = new HeadsetBroadcastReceiver();
        mHeadsetBroadcastReceiver.addListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        pContext.registerReceiver(mHeadsetBroadcastReceiver, intentFilter);
    }

    public void unregisterReceiver(Context pContext) {
        if (!checkIsInit()) {
            return;
        }
        Logger.d(TAG, "Unregister speaker state change intent receiver.");
        // Detaching the listener first means a broadcast delivered in between is ignored rather
        // than acted on.
        mHeadsetBroadcastReceiver.removeListener();
        pContext.unregisterReceiver(mHeadsetBroadcastReceiver);
    }

    private boolean checkIsInit() {
        if (!mIsInit) {
            Logger.w(TAG, "SpeakerController not initialized! You should call <init> before calling any other functions in SpeakerController!");
        }
        return mIsInit;
    }

    /**
     * Registers the default proximity sensor at normal delay; its readings then reach
     * onSensorChanged.
     */
    public void registerSensorListener() {
        if (!checkIsInit()) {
            return;
        }
        Logger.d(TAG, "Register proximity sensor listener.");
        if (mSensorManager != null) {
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregisterSensorListener() {
        if (!checkIsInit()) {
            return;
        }
        Logger.d(TAG, "Unregister proximity sensor listener.");
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onActivityCreated(Activity pActivity, Bundle pBundle) {

    }

    @Override
    public void onActivityStarted(Activity pActivity) {

    }

    /**
     * Runs whenever any activity of the app resumes, turning the speaker back on when no headset
     * is known.
     */
    @Override
    public void onActivityResumed(Activity pActivity) {
        if (!mHasBluetoothHeadset && !mHasWiredHeadset) {
            Logger.d(TAG, "Switching on the speaker since we just resume our app and no audio devices were connected...");
            mAudioManager.setSpeakerphoneOn(true);
        }
    }

    @Override
    public void onActivityPaused(Activity pActivity) {

    }

    @Override
    public void onActivityStopped(Activity pActivity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity pActivity, Bundle pBundle) {

    }

    @Override
    public void onActivityDestroyed(Activity pActivity) {

    }

    @Override
    public void onSensorChanged(SensorEvent pSensorEvent) {
        // With a headset connected the sensor reading is ignored so the route stays on the
        // headset.
        if (pSensorEvent == null || mHasBluetoothHeadset || mHasWiredHeadset) {
            return;
        }

        // Only the first value, the measured distance, is used.
        float xValue = pSensorEvent.values[0];

        Logger.d(TAG, "Proximity sensor x-value changed to " + xValue);

        // A near reading such as 0.0 routes to the earpiece; a far reading such as 5.0 is above
        // 0.01 and turns the speaker on.
        mAudioManager.setSpeakerphoneOn(xValue > 0.01d);
    }

    @Override
    public void onAccuracyChanged(Sensor pSensor, int pAccuracy) {
    }

    @Override
    public void onHeadsetPlugStateChanged(boolean plug) {
        handleWiredHeadsetPlug(plug);
    }

    @Override
    public void onBluetoothConnectionChanged(boolean connect) {
        handleBluetoothConnectionChanged(connect);
    }

    private void onPhoneCallBegin() {
        // The speaker is switched off only if it was on, leaving the route as it is otherwise.
        if (mAudioManager != null && mAudioManager.isSpeakerphoneOn()) {
            Logger.d(TAG, "Switching off the speaker because a phone call has begun...");
            mAudioManager.setSpeakerphoneOn(false);
        }
    }

    private void onPhoneCallEnd() {
        // After a call the speaker comes back only when neither headset is connected.
        if (mAudioManager == null || mHasBluetoothHeadset || mHasWiredHeadset) {
            return;
        }
        Logger.d(TAG, "Switching on the speaker since no phone call is processing and no audio output devices were connected...");
        mAudioManager.setSpeakerphoneOn(true);
    }

    /**
     * Does not touch mHasBluetoothHeadset; callers set the flag themselves before calling this.
     */
    private void onBluetoothHeadsetConnected() {
        Logger.d(TAG, "Bluetooth headset connected!");
        if (mAudioManager != null) {
            mAudioManager.setSpeakerphoneOn(false);
        }
    }

    private void onBluetoothHeadsetDisconnected() {
        Logger.d(TAG, "Bluetooth headset disconnected!");
        if (mAudioManager != null) {
            // Losing Bluetooth while a wired headset is still plugged in keeps the speaker off.
            if (!mHasWiredHeadset) {
                Logger.d(TAG, "No connected audio devices, turning on the speaker...");
                mAudioManager.setSpeakerphoneOn(true);
            } else {
                mAudioManager.setSpeakerphoneOn(false);
            }
        }
    }

    private void handleWiredHeadsetPlug(boolean plug) {
        if (!checkIsInit()) return;
        // The flag is stored before routing so the sensor and resume handlers see the new state.
        mHasWiredHeadset = plug;
        if (plug) {
            Logger.d(TAG, "Wired headset plugged in!");
            mAudioManager.setSpeakerphoneOn(false);
        } else {
            Logger.d(TAG, "Wired headset unplugged!");
            if (!mHasBluetoothHeadset) {
                Logger.d(TAG, "No connected audio devices, turning on the speaker...");
                mAudioManager.setSpeakerphoneOn(true);
            } else {
                mAudioManager.setSpeakerphoneOn(false);
            }
        }
    }

    private void handleBluetoothConnectionChanged(boolean connected) {
        if (!checkIsInit()) return;
        // Setting the flag first lets onBluetoothHeadsetDisconnected decide from the wired flag
        // alone.
        mHasBluetoothHeadset = connected;
        if (connected) {
            onBluetoothHeadsetConnected();
        } else {
            onBluetoothHeadsetDisconnected();
        }
    }
}
