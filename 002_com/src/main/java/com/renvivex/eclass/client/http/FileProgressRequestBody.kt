/*
 * Wraps another OkHttp request body to report upload progress. Length and content type come from
 * the delegate. writeTo routes the delegate's output through a buffered CountingSink, which
 * forwards each chunk to the real sink and reports bytes written over contentLength to the
 * listener.
 */
package com.renvivex.eclass.client.http

import com.renvivex.log.loglib.FLog
import java.io.File
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.internal.closeQuietly
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import okio.Sink

/**
 * Must be built with the three-argument constructor, since the no-argument one leaves originPost
 * unset and any call would then throw.
 */
class FileProgressRequestBody() : RequestBody() {

    private var bufferedSink: BufferedSink? = null

    /**
     * 上传的文件
     */
    private var file: File? = null

    /**
     * 上传进度回调
     */
    private var progressListener: ProgressListener? = null

    /**
     * 原始请求体
     */
    private lateinit var originPost: RequestBody

    constructor(delegate: RequestBody, file: File, progressListener: ProgressListener?) : this() {
        this.file = file
        this.progressListener = progressListener
        originPost = delegate
    }

    /**
     * An IOException from the delegate yields -1, meaning the length is unknown.
     */
    override fun contentLength(): Long {
        return try {
            originPost.contentLength()
        } catch (e: IOException) {
            e.printStackTrace()
            return -1
        }
    }

    override fun contentType(): MediaType? {
        return originPost.contentType()
    }

    override fun writeTo(sink: BufferedSink) {
        // The counting wrapper is built on each call around the sink passed in.
        if (bufferedSink == null) {
            bufferedSink = CountingSink(sink, contentLength()).buffer()
        }
        try {
            originPost.writeTo(bufferedSink!!)
            // Flushing pushes bytes still held in the buffer through CountingSink, so the final
            // progress report is not lost.
            bufferedSink?.flush()
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        } finally {
            // The caller's sink is closed and the wrapper is dropped even on failure, so a later
            // writeTo builds a fresh CountingSink.
            sink.closeQuietly()
            bufferedSink = null
        }
    }

    private inner class CountingSink(delegate: Sink, contentLength: Long) :
        ForwardingSink(delegate) {

        private var bytesWritten: Long = 0

        /**
         * 总字节数
         */
        private var contentLength: Long = 0

        init {
            this.contentLength = contentLength
            FLog.info("CountingSink", "total byte: $contentLength")
        }


        @Throws(IOException::class)
        override fun write(source: Buffer, byteCount: Long) {
            try {
                super.write(source, byteCount)
                bytesWritten += byteCount
                // With contentLength 1000, writes of 400 and 600 report 0.4 and then 1.0. If
                // contentLength is -1 the fraction is negative.
                val progress: Float = bytesWritten.toFloat() / contentLength
                progressListener?.onProgress(progress)
            } catch (e: IOException) {
                e.printStackTrace()
                FLog.error("CountingSink",e.message.toString())
                throw e
            }
        }
    }

    interface ProgressListener {
        fun onProgress(progress: Float)
    }
}
