/*
 * Abstract timer that adds up elapsed milliseconds and calls onTick about every five seconds using
 * two threads. The looper thread (run) waits on a shared lock for waitInterval and then notifies
 * it, which wakes the worker (Action). The worker adds the time since the last tick to
 * sessionElapsed and calls onTick. startThread begins a run, pause and stop end it and count the
 * last partial interval, and commitSession moves the session into the total.
 */
package com.renvivex.eclass.studentzone.studytask.common.utils

abstract class TimerCheck : Runnable {

    companion object {
        /**
         * Tick spacing in ms; gaps of 15000 ms or more are treated as stalls and not counted.
         */
        private const val WAIT_TIME = 5 * 1000L
    }

    /**
     * Zero means paused, so the worker adds nothing.
     */
    private var lastTickTime = 0L
    var totalElapsed: Long = 0L
        private set
    var sessionElapsed: Long = 0L
        private set
    @Volatile
    private var stopRequested = false
    private val lock = java.lang.Object()
    private var waitInterval = WAIT_TIME

    @Volatile
    private var running = false
    /**
     * Threads of the current start, interrupted by the next start.
     */
    private var threads: List<Thread> = emptyList()

    inner class Action : Runnable {
        override fun run() {
            try {
                while (running) {
                    synchronized(lock) {
                        lock.wait()
                    }
                    synchronized(this@TimerCheck) {
                        // A wake-up after pause() counts nothing: pause already added the interval.
                        if (lastTickTime > 0) {
                            val now = System.currentTimeMillis()
                            val interval = now - lastTickTime
                            // Example: a wake 5003 ms after the last tick adds 5003, while a 20000
                            // ms gap or a backwards clock adds nothing but still resets
                            // lastTickTime.
                            if (interval > 0 && interval < WAIT_TIME * 3) {
                                sessionElapsed += interval
                            }
                            lastTickTime = System.currentTimeMillis()
                        }
                    }
                    // The last wake-up after stop() skips onTick.
                    if (!stopRequested) {
                        onTick()
                    }
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    @Synchronized
    fun startThread(resume: Boolean = false) {
        println("goon: $running")
        // A second start while running is ignored.
        if (running) return
        running = true
        stopRequested = false
        lastTickTime = System.currentTimeMillis()
        // With resume set, time counted before the pause carries over.
        if (!resume) {
            sessionElapsed = 0L
        }
        // The threads of an earlier start still waiting out their last wait are ended first.
        threads.forEach { it.interrupt() }
        threads = listOf(Thread(Action(), "time_worker"), Thread(this, "time_looper")).onEach { it.start() }
    }

    /**
     * Example: session 12000 and total 30000 give total 42000 and session 0.
     */
    fun commitSession() {
        totalElapsed += sessionElapsed
        sessionElapsed = 0L
    }

    @Synchronized
    fun pause() {
        // Example: last tick at 10000 and pause at 12500 adds 2500.
        if (lastTickTime > 0) {
            val now = System.currentTimeMillis()
            if (now - lastTickTime > 0L) {
                sessionElapsed += now - lastTickTime
            }
        }
        lastTickTime = 0L
        running = false
    }

    fun stop() {
        // Set before pause so the worker's last wake skips onTick.
        stopRequested = true
        pause()
    }

    /**
     * Each cycle issues one notify, which wakes the waiting worker, until running turns false.
     */
    override fun run() {
        try {
            while (running) {
                synchronized(lock) {
                    lock.wait(waitInterval)
                    lock.notify()
                }
            }
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on the worker thread, not the caller's.
     */
    abstract fun onTick()
}
