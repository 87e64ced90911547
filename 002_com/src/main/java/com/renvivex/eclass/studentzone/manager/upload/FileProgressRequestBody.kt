/*
 * Wraps another request body so that the bytes OkHttp writes for it also pass through a counting
 * sink that reports upload progress. Length and media type come straight from the wrapped body.
 * writeTo puts a buffered CountingSink around the sink it is given, lets the wrapped body write
 * into it, then flushes and closes it. CountingSink is an inner class, so it reads the listener
 * from the outer instance and passes it the share of the total written so far.
 */
package com.renvivex.eclass.studentzone.manager.upload

import com.renvivex.eclass.studentzone.common.Logger

import java.io.File
import java.io.IOException

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio
import okio.Sink

class FileProgressRequestBody(): RequestBody(){

    private lateinit var originPost : RequestBody
    private lateinit var postFile : File
    private var postListener: ProgressListener? = null
    private var bufferedSink: BufferedSink? = null

    /**
     * This constructor is the one that fills the lateinit fields, so instances must be made
     * through it before any method runs.
     */
    constructor(delegate: RequestBody, file: File, listener:ProgressListener? = null): this() {
        postFile = file
        postListener = listener
        originPost = delegate
    }

    /**
     * If the wrapped body throws while measuring, the error is printed and -1 is returned, which
     * OkHttp reads as an unknown length.
     */
    override fun contentLength(): Long {
        return try {
            originPost.contentLength()
        }catch (e: IOException){
            e.printStackTrace()
            -1L
        }
    }

    override fun contentType(): MediaType? {
        return originPost.contentType()
    }

    override fun writeTo(sink: BufferedSink) {
        if (bufferedSink == null){
            // The counting sink is created on each write, around the sink passed in.
            bufferedSink = Okio.buffer(CountingSink(sink, contentLength()))
        }

        try {
            originPost.writeTo(bufferedSink as BufferedSink)
            bufferedSink?.flush()
        }catch (e: IOException){
            e.printStackTrace()
            throw e
        }finally {
            // Closing and clearing run whether or not the write succeeded, so a later writeTo call
            // builds a fresh counting sink.
            bufferedSink?.close()
            bufferedSink = null
        }
    }

    // Forwards writes and reports the written fraction of the total length to the listener
    private inner class CountingSink(delegate: Sink, totalByte: Long): ForwardingSink(delegate) {

        private var totalBytesRead: Long = 0
        /**
         * Running count of bytes passed on, added to across write calls.
         */
        private var tempSize: Long = 0

        init {
            totalBytesRead = totalByte
            Logger.i("CountingSink", "total byte: $totalBytesRead")
        }

        @Throws(IOException::class)
        override fun write(source: Buffer, byteCount: Long) {

            try {
                super.write(source, byteCount)
                tempSize += byteCount
                // Bytes written so far divided by the total. For example, 4096 written of 16384
                // gives 0.25.
                val rate = tempSize.toFloat()/totalBytesRead
                postListener?.transferred(rate)
            }catch (e: IOException){
                e.printStackTrace()
                Logger.e("CountingSink", e.message.toString())
                throw e
            }
        }
    }

    interface ProgressListener{
        fun transferred(rate: Float)
    }

}
