/*
 * Reconnects from scratch. In the background it disconnects an active connection and polls every
 * 500 ms until it is disconnected or the wait is used up. Then, on the main thread, it starts a
 * new host lookup and clears the reinit flag.
 */
package com.renvivex.library.mc.core;

import android.os.AsyncTask;

import com.renvivex.library.mc.RenvivexMessageCenter;

final class ReinitTask extends AsyncTask<Void, Void, Void> {
    private void waitForDisconnect(long wait) {
        int timeSum = 0;
        // With wait 2000, timeSum passes the check at 0, 500, 1000, 1500 and 2000, so there are at
        // most five sleeps (2500 ms). An interrupted sleep does not advance timeSum.
        while (RenvivexMessageCenter.isConnected() && timeSum <= wait) {
            try {
                int t = 500;
                Thread.sleep(t);
                timeSum += t;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Void doInBackground(Void[] voids) {
        HostInitHelper.reinitializing = true;

        if (RenvivexMessageCenter.isConnected()) {
            RenvivexMessageCenter.disconnect();
            waitForDisconnect(2000);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        HostInitHelper.startInit();
        HostInitHelper.reinitializing = false;
    }
}
