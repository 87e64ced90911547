/*
 * Process-wide hand-off queue of H.264 NAL units between a producer that enqueues and a consumer
 * that polls with a timeout. enqueue applies soft back-pressure: while the queue holds exactly 40
 * units, it sleeps in 10 ms steps. After about one second it adds the unit anyway, so the queue
 * can grow beyond 40.
 */
package com.renvivex.eclass.client.screenbroadcast.common;

import android.os.SystemClock;

import com.renvivex.eclass.client.screenbroadcast.h264.NalUnit;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class NalUnitQueue {

    private static NalUnitQueue instance;

    private LinkedBlockingQueue<NalUnit> queue = new LinkedBlockingQueue<>();

    public synchronized static NalUnitQueue getInstance() {
        if (instance == null) {
            instance = new NalUnitQueue();
        }
        return instance;
    }

    private NalUnitQueue() {
    }

    public void enqueue(NalUnit nalUnit) {
        // Null units are dropped here, since LinkedBlockingQueue rejects null.
        if (nalUnit == null) {
            return;
        }
        try {
            long startTime = SystemClock.uptimeMillis();
            // The test is exact equality. Once the size is above 40, say 41, the wait is skipped
            // and the unit goes in at once.
            while (queue.size() == 40) {

                Thread.sleep(10);
                if (SystemClock.uptimeMillis() - startTime > 1000) {
                    break;
                }

            }
            queue.put(nalUnit);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when the timeout passes and when the wait is interrupted.
     */
    public NalUnit poll(long millis) {
        try {
            return queue.poll(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void clear() {
        try {
            queue.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
