/*
 * Runs an abstract work() periodically and tallies active time across start and stop. startThread
 * launches a looper thread that waits delayTime on a shared lock and then notifies. It also
 * launches a worker thread that wakes on that notify, adds the elapsed time to the current period
 * and calls work(). stop folds in the remaining time and ends both loops after their next wake.
 * clearSaveTime moves the current period into the total.
 */
package com.renvivex.eclass.studentzone.common.utils

abstract class TimerCheck : Runnable {

    private var delayTime: Long = 5 * 1000 // 默认5秒钟检测一次
    private var mTotalTime: Long = 0 // 总时间
    /**
     * Milliseconds counted since the last startThread(false) or clearSaveTime.
     */
    private var mCurrentPeriodTime: Long = 0 //当前周期内的时间

    /**
     * Wall-clock start of the span not yet counted; 0 means timing is stopped.
     */
    private var startCountTime: Long = 0 // 开始计时时间
    @Volatile
    private var goon: Boolean = false
    @Volatile
    private var isQuit: Boolean = false
    private val lock = Any()
    @Volatile
    private var looperThread: Thread? = null
    @Volatile
    private var workerThread: Thread? = null

    /**
     * 设置下次定时检测的时间ms
     */
    fun setDelayTime(delay: Long): TimerCheck {
        delayTime = delay
        return this
    }

    val totalTime: Long
        get() {
            return mTotalTime
        }

    val currentPeriodTime: Long
        get() {
            return mCurrentPeriodTime
        }

    @Synchronized
    fun startThread(isContinue: Boolean = false) {

        println("goon: $goon")
        if (goon) {
            return
        }
        // Ends threads from a previous run that may still be blocked in wait, through
        // InterruptedException.
        looperThread?.interrupt()
        workerThread?.interrupt()
        goon = true
        isQuit = false
        startCountTime = System.currentTimeMillis()
        if (!isContinue) {
            mCurrentPeriodTime = 0
        }

        val action = Action()
        val t = Thread(action, "time_worker")
        workerThread = t
        t.start()

        val t2 = Thread(this, "time_looper")
        looperThread = t2
        t2.start()
    }

    fun clearSaveTime() {
        this.mTotalTime += mCurrentPeriodTime
        this.mCurrentPeriodTime = 0
    }

    @Synchronized
    fun stop() {

        if (startCountTime > 0) {
            val diff = System.currentTimeMillis() - startCountTime
            if (diff > 0) {
                mCurrentPeriodTime += diff
            }
        }
        startCountTime = 0
        goon = false
    }

    fun quit() {
        isQuit = true
        stop()
    }

    override fun run() {
        try {
            while (goon) {
                synchronized(lock) {
                    // The timed wait sets the tick period; the notify then wakes the worker
                    // blocked on the same lock.
                    lock.wait(delayTime)
                    lock.notify()
                }
            }
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

    }

    inner class Action : Runnable {
        override fun run() {

            try {
                while (goon) {
                    synchronized(lock) {
                        lock.wait()
                    }
                    synchronized(this@TimerCheck) {
                        if (startCountTime > 0) {
                            val diff: Long = System.currentTimeMillis() - startCountTime
                            // Gaps of 15 s or more are dropped, but the start is still reset. With
                            // a 5000 ms delay, a normal tick adds about 5000, while a 20000 ms
                            // stall adds nothing.
                            if (diff > 0 && diff < 1000 * 15) {
                                mCurrentPeriodTime += diff
                            }
                            startCountTime = System.currentTimeMillis()
                        }
                    }
                    // After stop() without quit(), the worker's last wake can still call work()
                    // once; quit() prevents that.
                    if (!isQuit) {
                        work()
                    }
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    abstract fun work()

    companion object {
        private const val DEFAULT_TIME = 5 * 1000
    }

}
