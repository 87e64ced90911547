/*
 * Process-wide single background thread for posted work; runnables run one at a time on that
 * thread in the order posted.
 */
package com.evrebex.myou;

import android.os.Handler;
import android.os.HandlerThread;

public class MengYouWorker
{
  private static MengYouWorker instance;
  private Handler handler;
  private HandlerThread thread = new HandlerThread("io-worker");

  private MengYouWorker() {
    // The thread is started first because its Looper exists only once it runs.
    this.thread.start();
    this.handler = new Handler(this.thread.getLooper());
  }

  public static MengYouWorker getInstance()
  {
    if (instance == null) {
      synchronized(MengYouWorker.class) {
        if (instance == null) {
          instance = new MengYouWorker();
        }
      }
    }
    return instance;
  }

  public void post(Runnable runnable)
  {
    this.handler.post(runnable);
  }
}
