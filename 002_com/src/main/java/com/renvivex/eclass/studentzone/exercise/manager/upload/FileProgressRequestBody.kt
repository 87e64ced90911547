/*
 * Wraps another OkHttp RequestBody so that, as its bytes go out, the running total is reported to
 * a ProgressListener as a fraction. Length and media type are read straight from the delegate.
 * writeTo sends the delegate's output through a CountingSink inside an okio buffer, and that sink
 * adds up each chunk's size before calling onProgress. The buffered sink lives in a field only for
 * one writeTo call and is cleared in finally, so a repeated write counts again from zero.
 */
package com.renvivex.eclass.studentzone.exercise.manager.upload

import com.renvivex.eclass.studentzone.common.Logger

import java.io.File
import java.io.IOException

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import okio.Sink

class FileProgressRequestBody() : RequestBody() {
    private var bufferedSink: BufferedSink? = null
    private var file: File? = null
    private var listener: ProgressListener? = null
    private lateinit var originPost: RequestBody

    constructor(delegate: RequestBody, file: File, listener: ProgressListener?) : this() {
        this.file = file
        this.listener = listener
        originPost = delegate
    }

    /**
     * An IOException from the delegate is logged and becomes -1, which OkHttp reads as an unknown
     * length.
     */
    override fun contentLength() = try {
        originPost.contentLength()
    } catch (e: IOException) {
        e.printStackTrace()
        -1L
    }

    override fun contentType(): MediaType? {
        return originPost.contentType()
    }

    override fun writeTo(sink: BufferedSink) {
        if (bufferedSink == null) {
            // Created on each write because it has to wrap the sink OkHttp hands in. The
            // total used for progress fractions comes from contentLength() at that moment.
            bufferedSink = CountingSink(sink, contentLength()).buffer()
        }
        try {
            originPost.writeTo(bufferedSink as BufferedSink)
            // Flushing pushes bytes still held in the okio buffer through CountingSink, so the
            // last chunk is counted before close.
            bufferedSink?.flush()
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        } finally {
            // Closing the buffer closes CountingSink and, through it, the sink OkHttp passed in.
            bufferedSink?.close()
            bufferedSink = null
        }
    }

    // Counts the written bytes and reports them to the listener as a fraction of the total length
    private inner class CountingSink(delegate: Sink, private val totalBytes: Long) : ForwardingSink(delegate) {
        private var bytesWritten: Long = 0

        init {
            Logger.info("CountingSink", "total byte: $totalBytes")
        }

        @Throws(IOException::class)
        override fun write(source: Buffer, byteCount: Long) {
            try {
                super.write(source, byteCount)
                bytesWritten += byteCount
                // Example: with totalBytes 16384 and 4096 bytes written so far, progress is 0.25,
                // and it reaches 1.0 once every byte is out. When contentLength() gave -1, the
                // fraction comes out negative.
                var progress = bytesWritten.toFloat() / totalBytes
                listener?.onProgress(progress)
            } catch (e: IOException) {
                e.printStackTrace()
                Logger.error("CountingSink", e.message.toString())
                throw e
            }
        }
    }

    interface ProgressListener {
        fun onProgress(progress: Float)
    }

}
