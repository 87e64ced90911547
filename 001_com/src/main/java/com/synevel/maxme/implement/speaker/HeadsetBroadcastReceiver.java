/*
 * Receives wired headset and Bluetooth broadcasts and turns them into two yes/no events for a
 * single listener. Events are passed on only when a listener is set and the media service from
 * MaxMeFactory exists; otherwise they are dropped.
 */
package com.synevel.maxme.implement.speaker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.synevel.maxme.MaxMeFactory;

import org.jetbrains.annotations.NotNull;

class HeadsetBroadcastReceiver extends BroadcastReceiver {

    private HeadsetBroadcastEventListener mHeadsetBroadcastEventListener;

    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        String action = pIntent.getAction();

        if (action.equals(AudioManager.ACTION_HEADSET_PLUG)) {
            if (MaxMeFactory.MAXME.getMaxMediaService() != null && mHeadsetBroadcastEventListener != null) {
                // The plug broadcast's state extra is 1 when plugged; 0, or a missing extra,
                // counts as unplugged.
                int state = pIntent.getIntExtra("state", 0);
                mHeadsetBroadcastEventListener.onHeadsetPlugStateChanged(state == 1);
            }
        } else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
            if (MaxMeFactory.MAXME.getMaxMediaService() != null && mHeadsetBroadcastEventListener != null) {
                // Any headset state other than STATE_CONNECTED, including a missing extra read as
                // -1, is reported as disconnected.
                mHeadsetBroadcastEventListener.onBluetoothConnectionChanged(pIntent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1) == BluetoothProfile.STATE_CONNECTED);
            }
        } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            if (MaxMeFactory.MAXME.getMaxMediaService() != null && mHeadsetBroadcastEventListener != null) {
                // Turning the adapter off is reported as a lost Bluetooth connection; every other
                // adapter state, including turning on, is ignored.
                if (pIntent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    mHeadsetBroadcastEventListener.onBluetoothConnectionChanged(false);
                }
            }
        }
    }

    /**
     * Only one listener is kept; adding another replaces it.
     */
    public final void addListener(@NotNull HeadsetBroadcastEventListener listener) {
        this.mHeadsetBroadcastEventListener = listener;
    }

    public final void removeListener() {
        this.mHeadsetBroadcastEventListener = null;
    }


    public interface HeadsetBroadcastEventListener {
        void onHeadsetPlugStateChanged(boolean isPlugin);

        void onBluetoothConnectionChanged(boolean isConnected);
    }
}
