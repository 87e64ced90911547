/*
 * Runs Callable jobs on AsyncTask and hands each result to a listener obtained from a Supplier.
 * All tasks share one pause flag guarded by one lock: a task waits before starting its job until
 * setPauseWork(false) is called or the task is cancelled. The supplier is read twice, once before
 * the job runs so that no work is done when the listener is gone, and once after it to deliver the
 * result.
 */
package com.renvivex.commons.asynctask;

import android.os.AsyncTask;

import com.renvivex.commons.utils.RLog;

import java.util.concurrent.Callable;

public class AsyncTaskPool {
    private static final String TAG;

    static {
        TAG = "AsyncTaskPool";
    }

    public interface TaskListener<V> {
        void onTaskFinish(V result);
    }


    private class SimpleAsyncTask<V> extends AsyncTask<Callable<V>, Void, V> {
        private Supplier<TaskListener<V>> mSupplier;


        public SimpleAsyncTask(Supplier<TaskListener<V>> supplier) {
            mSupplier = supplier;
        }


        @Override
        protected V doInBackground(Callable<V>... job) {
            synchronized (mPauseWorkLock) {
                // A loop rather than a single wait, because notifyAll wakes every waiter and
                // wakeups can be spurious; a cancelled task stops waiting.
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (Exception e) {
                        RLog.e(TAG, e);
                    }
                }
            }

            TaskListener<V> listener = mSupplier.get();
            // A null listener, for example from a SoftSupplier whose referent was collected, means
            // no one will take the result, so the job is skipped.
            if(listener == null) {
                return null;
            }
            Callable<V> c = job[0];
            try {
                // Exceptions from the job are logged and null is returned, so the listener also
                // receives null on failure.
                return c.call();
            } catch (Exception e) {
                RLog.e(TAG, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(V v) {
            TaskListener<V> listener = mSupplier.get();
            if(listener != null) {
                listener.onTaskFinish(v);
            }
            super.onPostExecute(v);
        }

        @Override
        protected void onCancelled(V v) {
            super.onCancelled(v);

            synchronized (mPauseWorkLock) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    private boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();

    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    public <V> void execute(Callable<V> job, Supplier<TaskListener<V>> listener) {
        SimpleAsyncTask<V> task = new SimpleAsyncTask<>(listener);
        task.execute(job);
    }

    public <V> void execute(Callable<V> job, TaskListener<V> listener) {
        // Wrapping the listener in a StrongSupplier keeps it reachable for the task's whole
        // lifetime.
        SimpleAsyncTask<V> task = new SimpleAsyncTask<>(new StrongSupplier<>(listener));
        task.execute(job);
    }
}
