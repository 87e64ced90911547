/*
 * Records the device screen at 1280x800 into a given path by running the shell screenrecord
 * command on a background thread, and ends it by sending SIGINT to that process's id. start and
 * killProcess each launch a thread that execs a command, logs every line of its standard output,
 * then waits for it to exit. Both write the shared process and thread fields. stop relies on start
 * having stored a process, since it reads the pid from it.
 */
package com.renvivex.broadcastextendtion

import android.util.Log
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class AdbRecorder {
    private var process: Process? = null
    private var thread: Thread? = null

    /**
     * Returns at once. The process field is only set once the new thread runs exec, so a stop
     * called immediately afterwards may still find it null.
     */
    fun start(path: String) {
        thread = Thread {
            val cmd = "screenrecord --size 1280x800 $path"
            Log.e(TAG, "cmd: $cmd")

            try {
                Log.i(TAG, "bug report: $path")
                process = Runtime.getRuntime().exec(cmd)
                val `in` = BufferedReader(InputStreamReader(process?.inputStream))
                var s: String?
                while (`in`.readLine().also { s = it } != null) {
                    Log.e(TAG, s!!)
                }
                `in`.close()
                process?.waitFor()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            } finally {
                Log.e(TAG, "finish")
            }
            Log.e(TAG, "exit")
        }
        thread?.start()


    }

    fun stop() {

        Log.e(TAG, "stop")

        // With no stored process, no signal is sent and only the stored thread is interrupted.
        process?.let {
            killProcess(getPid(it))
        }
        thread?.interrupt()

    }

    private fun killProcess(pid: Int) {
        // Overwrites both fields with the kill command's own thread and process, so the interrupt
        // in stop reaches this thread.
        thread = Thread {

            // SIGINT lets screenrecord finalize the output file
            val cmd = "kill -2 $pid"
            Log.e(TAG, "cmd: $cmd")

            try {
                process = Runtime.getRuntime().exec(cmd)
                val `in` = BufferedReader(InputStreamReader(process?.inputStream))
                var s: String?
                while (`in`.readLine().also { s = it } != null) {
                    Log.e(TAG, s!!)
                }
                `in`.close()
                process?.waitFor()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            } finally {
                Log.e(TAG, "finish")
            }
            Log.e(TAG, "exit")
        }
        thread?.start()
    }

    fun getPid(p: Process): Int {
        return try {
            // Android's Process has no public pid accessor, so the private "pid" field is read by
            // reflection; where that fails (a JDK, whose java.base is closed to reflection),
            // Process.pid() gives it.
            val f = p.javaClass.getDeclaredField("pid")
            f.isAccessible = true
            val value = f.getInt(p)
            f.isAccessible = false
            value
        } catch (e: Throwable) {
            p.pid().toInt()
        }
    }

    companion object {
        private const val TAG = "AdbRecorder"
    }
}
