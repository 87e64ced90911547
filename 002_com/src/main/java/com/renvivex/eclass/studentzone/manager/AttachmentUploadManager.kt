/*
 * Uploads image and audio attachments in two HTTP steps: a GET fetches an upload policy for the
 * task, then a multipart POST sends the file, with the policy's form fields, to the host that
 * policy names. Each upload runs in its own coroutine. The coroutine and its current OkHttp call
 * are kept in two maps, keyed by clientTaskId and guarded by one lock, so the upload can be
 * cancelled. Progress, success and error all go to one shared callback and carry the same
 * QiliuResponseModel that was built for the task. The nested interceptor logs every request and
 * response and reports transport failures.
 */
package com.renvivex.eclass.studentzone.manager

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.utils.CatchExceptionUploadUtils
import com.renvivex.eclass.studentzone.manager.upload.FileProgressRequestBody
import com.renvivex.eclass.studentzone.repository.UserRepository
import com.renvivex.eclass.studentzone.repository.model.QiliuResponseModel
import com.tencent.bugly.crashreport.CrashReport
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.LazyThreadSafetyMode
import okhttp3.Call
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import okio.GzipSource

/**
 * The constructor is private, so callers go through instance and share the same maps, client and
 * callback.
 */
class AttachmentUploadManager private constructor() {

    /**
     * Each method gets the task's own request model: success adds downloadUrl, error sets
     * errorCode to SERVER_ERROR_CODE, and progress updates uploadProgress. Calls come from
     * background threads, not from the main thread.
     */
    interface IUploadCallback {
        fun onUploadSuccess(responseModel: QiliuResponseModel)
        fun onUploadError(responseModel: QiliuResponseModel)
        fun onUploadProcess(responseModel: QiliuResponseModel)
    }

    companion object {
        private val TAG = "AttachmentUploadManager"
        private val KEY_FILE = "file"
        private val SERVER_ERROR_CODE = -1

        /**
         * The instance is created on first access under a lock, so concurrent first calls still
         * get one object.
         */
        val instance: AttachmentUploadManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED,
                initializer = { AttachmentUploadManager() })
    }


    /**
     * This client runs both the policy GET and the file POST, so the interceptor logs both. A slow
     * upload fails after 60 seconds without writing or reading.
     */
    private val mOkHttpClient: OkHttpClient = OkHttpClient.Builder()
            .writeTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .addInterceptor(getInterceptor())
            .build()

    /**
     * uploadJobs is also the lock for uploadsCall, and every read or write of either map holds it.
     * An entry stays from the start of an upload until its finally block.
     */
    private val uploadJobs: LinkedHashMap<String, Job> = LinkedHashMap()
    /**
     * This map holds only the call in flight for each task, first the policy GET and then the
     * POST. That lets cancelTask stop whichever step is running.
     */
    private val uploadsCall: LinkedHashMap<String, Call> = LinkedHashMap()

    private val gson: Gson = GsonBuilder().create()

    private val jsonParser: JsonParser = JsonParser()

    private fun getInterceptor(): Interceptor {
        return UploadInterceptor()
    }

    /**
     * One listener serves every task, so a receiver tells tasks apart by clientTaskId or
     * questionId in the model.
     */
    var callback: IUploadCallback? = null

    /**
     * Both the job and the call are cancelled because job cancellation alone does not interrupt
     * the blocking execute(). A cancelled OkHttp call makes execute() throw, which ends the job.
     * An unknown taskId does nothing.
     */
    fun cancelTask(taskId: String) {
        Logger.i(TAG, "cancal task: $taskId")
        synchronized(uploadJobs) {
            uploadJobs[taskId]?.cancel()
            uploadsCall[taskId]?.cancel()
        }
    }

    /**
     * The jobs remove their entries only inside this same lock, so neither loop can see its map
     * change while it runs.
     */
    fun cancelAllTask() {
        synchronized(uploadJobs) {
            uploadJobs.forEach { (_, u) ->
                u.cancel()
            }
            uploadsCall.forEach { (_, c) ->
                c.cancel()
            }
        }
    }

    /**
     * Image tasks use type 1 and carry sourceType. They do not set duration or totalTime.
     */
    fun uploadImage(clientTaskId: String, questionId: String, filePath: String, questionOrder: Int, sourceType: Int) {
        val requestModel = QiliuResponseModel()
        requestModel.questionId = questionId
        requestModel.questionOrder = questionOrder
        requestModel.clientTaskId = clientTaskId
        requestModel.localPath = filePath
        requestModel.type = 1
        requestModel.sourceType = sourceType
        uploadAttachment(requestModel)
    }

    /**
     * Audio tasks use type 2 and carry duration and totalTime instead of sourceType.
     */
    fun uploadAudio(clientTaskId: String, questionId: String, filePath: String, questionOrder: Int, duration: Int, totalTime: Int) {
        val requestModel = QiliuResponseModel()
        requestModel.questionId = questionId
        requestModel.questionOrder = questionOrder
        requestModel.clientTaskId = clientTaskId
        requestModel.localPath = filePath
        requestModel.duration = duration
        requestModel.type = 2
        requestModel.totalTime = totalTime
        uploadAttachment(requestModel)
    }

    /**
     * A repeated clientTaskId replaces the stored job. Whichever job under that id finishes first
     * removes the shared entry.
     */
    private fun uploadAttachment(requestModel: QiliuResponseModel) {
        synchronized(uploadJobs) {
        // The job starts lazily, so it runs only once it is already stored in the map, and
        // cancelTask can find it from its first step.
        uploadJobs[requestModel.clientTaskId] = GlobalScope.launch(start = CoroutineStart.LAZY){
            try {
                Logger.i(TAG, "start uploadAudio for questionId:" + requestModel.questionId)
                uploadFileToWeb(requestModel)
                Logger.i(TAG, "upload success questionId:" + requestModel.questionId)

            } catch (e: Exception) {
                // A cancelled job also lands here, because OkHttp throws when its call is
                // cancelled; the check stops a user cancel from being reported as an upload error.
                // The job's own state is read from its scope rather than from the map.
                if (isActive) {
                    fireErrorEvent(requestModel)
                }
                // The exception goes to the crash reporter even when it came from a cancel.
                e.printStackTrace()
                CrashReport.postCatchedException(e)
                Logger.e(TAG, e.message.toString())
            } finally {
                Logger.i(TAG, "done questionId:" + requestModel.questionId)
                // Cleanup runs on success, error and cancel alike, which lets isUploading turn
                // false once every task has ended.
                synchronized(uploadJobs) {
                    uploadJobs.remove(requestModel.clientTaskId)
                    uploadsCall.remove(requestModel.clientTaskId)
                }
            }
        }
        uploadJobs[requestModel.clientTaskId]?.start()
        }

    }

    /**
     * This is true from the moment a task is stored until its job's cleanup, so a queued or
     * cancelling task still counts.
     */
    fun isUploading(): Boolean{
        return synchronized(uploadJobs) { uploadJobs.isNotEmpty() }
    }

    /**
     * This blocks the calling thread through both HTTP steps. It is public, but exceptions from it
     * are caught and turned into error events only when it runs inside uploadAttachment's job.
     */
    fun uploadFileToWeb(requestModel: QiliuResponseModel) {
        val uploadUrl = "https://upload.example/cstore/api/v2/uploadPolicy?appId=YOUR_APP_ID&clientIp=0.0.0.0&clientId=''&requestId=" + requestModel.clientTaskId
        val getReq = Request.Builder()
                .url(uploadUrl)
                .get()
                .build()

        val call = mOkHttpClient.newCall(getReq)

        // The call is stored before execute() so that a cancel arriving while the GET is blocked
        // can reach it.
        synchronized(uploadJobs) { uploadsCall[requestModel.clientTaskId] = call }
        Logger.i(TAG, "uploadPicToWeb: $uploadUrl")
        val response = call.execute()
        // A non-2xx status throws. The job's catch then fires the error event, unless the job was
        // cancelled.
        if (!response.isSuccessful) {
            throw IOException("get cstore info failed")
        }

        val resp = response.body()!!.string()

        Logger.i(TAG, "fetch cstore response:" + resp)

        val jsonobj = jsonParser.parse(resp)
        val root = jsonobj.asJsonObject

        val code = root.getAsJsonPrimitive("code")
        // A missing code or data field, or an empty policyList, throws here and is handled by the
        // job's catch like any other failure.
        if (code.asInt == 0) {
            val list = root.getAsJsonObject("data").getAsJsonArray("policyList")

            val uploadHost = list.get(0).asJsonObject.get("uploadUrl").asString

            val array = list.get(0).asJsonObject.getAsJsonArray ("formFields")
            val map = HashMap<String, String>()
            var ele: JsonObject
            // An empty formFields array gives the range 0..-1, which runs no loop and leaves the
            // map empty. A repeated key keeps its last value.
            for (i in 0..(array.size() - 1)) {
                ele = array.get(i).asJsonObject
                val key = ele.getAsJsonPrimitive("key").asString
                val value = ele.getAsJsonPrimitive("value").asString
                map[key] = value
            }

            uploadFileToQiliu(requestModel, map, uploadHost)


        } else {
            // This path returns without throwing, so the job's catch does not report the same
            // failure a second time.
            fireErrorEvent(requestModel)
        }
    }

    private fun uploadFileToQiliu(requestModel: QiliuResponseModel, paraMap: Map<String, String>, host: String) {
        Logger.i(TAG, "uploadFileToQiliu $host")
        val file = File(requestModel.localPath)
        // The name is form-encoded as UTF-8, so "my photo.jpg" is sent as "my+photo.jpg".
        val fileName = URLEncoder.encode(file.name, "utf-8")
        val request = generateMonitorRequest(paraMap, fileName, host, file, requestModel)

        val call = mOkHttpClient.newCall(request)

        // This replaces the policy GET stored under the same id, so a later cancel stops the POST.
        synchronized(uploadJobs) { uploadsCall[requestModel.clientTaskId] = call }
        val response = call.execute()
        if (!response.isSuccessful) {
            CrashReport.postCatchedException(Exception("Upload file error -> with code: " + response.code()))
            Logger.e(TAG, "upload to qiliu failed " + response.code())
            throw IOException("upload to qiliu failed " + response.code())
        }

        val resp = response.body()!!.string()
        Logger.i(TAG, "upload to qiliu response:" + resp)
        val jsonParser1 = JsonParser()
        val jsonobj1 = jsonParser1.parse(resp)
        val root = jsonobj1.asJsonObject
        // Only downloadUrl is copied from the server's data object. The callback receives the
        // caller's model, with its ids, rather than the parsed one.
        val qiliuResponse = gson.fromJson(root.getAsJsonObject("data"), QiliuResponseModel::class.java)

        requestModel.downloadUrl = qiliuResponse.downloadUrl

        callback?.onUploadSuccess(requestModel)

    }

    /**
     * With no callback set, nothing happens and errorCode stays as it was. The listener is
     * captured now and called 200 ms later from a new coroutine, so replacing callback in the
     * meantime does not redirect this event.
     */
    private fun fireErrorEvent(requestModel: QiliuResponseModel) {
        callback?.let {
            requestModel.errorCode = SERVER_ERROR_CODE
            GlobalScope.launch {
                delay(200L)
                it.onUploadError(requestModel)
            }
        }
    }

    /**
     * This builds the same multipart form as generateMonitorRequest, but sends it without progress
     * reporting.
     */
    private fun getUploadRequest(paraMap: Map<String, String>, pFileName: String, host: String, uploadFile: File): Request {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        val fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), uploadFile)

        // The policy fields are added in the HashMap's iteration order, and the file part always
        // comes after them, under the name file.
        for (key in paraMap.keys) {
            builder.addFormDataPart(key, paraMap[key]!!)

        }
        builder.addFormDataPart(KEY_FILE, pFileName, fileBody)

        val requestBody = builder.build()

        return Request.Builder().url(host).post(requestBody).build()
    }

    private fun generateMonitorRequest(paraMap: Map<String, String>, pFileName: String, host: String, uploadFile: File, requestModel: QiliuResponseModel): Request {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        val fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), uploadFile)

        for (key in paraMap.keys) {
            builder.addFormDataPart(key, paraMap[key]!!)

        }
        builder.addFormDataPart(KEY_FILE, pFileName, fileBody)

        val requestBody = builder.build()

        // The wrapper reports progress while OkHttp writes the body, which happens on the thread
        // that called execute().
        val requestBodyWithProgressListener = FileProgressRequestBody(requestBody, uploadFile, object : FileProgressRequestBody.ProgressListener {
            override fun transferred(rate: Float) {
                // Exceptions thrown by the listener are caught and logged here, so a failing
                // progress handler does not abort the upload being written.
                try {
                    Logger.i(TAG, "rate " + rate)
                    requestModel.uploadProgress = rate
                    callback?.onUploadProcess(requestModel)
                } catch (e: Exception) {
                    Logger.e(TAG, e.message.toString())
                }

            }
        })

        return Request.Builder().url(host).post(requestBodyWithProgressListener).build()
    }

    class UploadInterceptor : Interceptor {

        companion object {
            private val TAG = "UploadInterceptor"
            private val UTF8 = Charset.forName("UTF-8")
        }

        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()

            val requestBody = request.body()
            val hasRequestBody = requestBody != null

            val connection = chain.connection()
            // For an interceptor added with addInterceptor, connection() is null, so no protocol
            // is appended here.
            val protocol = if (connection != null) " " + connection.protocol() else ""
            var requestStartMessage = "--> " + request.method() + ' ' + request.url() + protocol
            if (hasRequestBody) {
                requestStartMessage += " (" + requestBody!!.contentLength() + "-byte body)"
            }
            Logger.i(TAG, requestStartMessage)

            if (hasRequestBody) {
                if (requestBody!!.contentType() != null) {
                    Logger.i(TAG, "Content-Type: " + requestBody.contentType())
                }
                if (requestBody.contentLength() != -1L) {
                    Logger.i(TAG, "Content-Length: " + requestBody.contentLength())
                }
            }

            val headers = request.headers()
            var i = 0
            val count = headers.size()
            while (i < count) {
                val name = headers.name(i)
                // Skip headers from the request body as they are explicitly logged above.
                if (!"Content-Type".equals(name, ignoreCase = true) && !"Content-Length".equals(name, ignoreCase = true)) {
                    Logger.i(TAG, name + ": " + headers.value(i))
                }
                i++
            }

            if (!hasRequestBody) {
                Logger.i(TAG, "--> END " + request.method())
            } else if (bodyHasUnknownEncoding(request.headers())) {
                Logger.i(TAG, "--> END " + request.method() + " (encoded body omitted)")
            }

            val startNs = System.nanoTime()
            val response: Response
            // A transport failure is reported with the user, URL and exception only when a user is
            // logged in. It is then rethrown, so the upload job still sees it.
            response = try {
                chain.proceed(request)
            } catch (e: Exception) {
                Logger.i(TAG, "<-- HTTP FAILED: $e")
                val user = UserRepository.currentUser
                if (user != null) {
                    CatchExceptionUploadUtils.uploadImageUploadError(user.toString() + request.url().toString() + e.toString(), request.url().toString(), e.toString())
                }
                throw e
            }

            val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)

            val responseBody = response.body()
            // A missing body counts as 0 bytes. A length of -1 means the server sent none, and is
            // logged as unknown-length.
            val contentLength = responseBody?.contentLength() ?: 0L
            val bodySize = if (contentLength != -1L) "$contentLength-byte" else "unknown-length"
            Logger.i(TAG, ("<-- "
                    + response.code()
                    + (if (response.message().isEmpty()) "" else " " + response.message())
                    + ' '
                    + response.request().url()
                    + " (" + tookMs + "ms" + ", "
                    + bodySize + " body"
                    + ')'))

            if (!bodyHasUnknownEncoding(response.headers())) {
                if (responseBody != null) {
                    val source = responseBody.source()
                    // The body is read into the source's own buffer rather than consumed, so the
                    // caller can still read it after this interceptor returns.
                    source.request(java.lang.Long.MAX_VALUE) // Buffer the entire body.
                    var buffer = source.buffer()

                    var gzippedLength: Long? = null
                    if ("gzip".equals(headers.get("Content-Encoding"), ignoreCase = true)) {
                        gzippedLength = buffer.size()
                        var gzippedResponseBody: GzipSource? = null
                        try {
                            gzippedResponseBody = GzipSource(buffer.clone())
                            buffer = Buffer()
                            buffer.writeAll(gzippedResponseBody)
                        } finally {
                            gzippedResponseBody?.close()
                        }
                    }

                    // The charset declared in Content-Type is used when present, and UTF-8
                    // otherwise.
                    var charset: Charset? = UTF8
                    val contentType = responseBody.contentType()

                    if (contentType != null) {
                        charset = contentType.charset(UTF8)
                    }

                    // A body that looks binary ends logging early, but the response is still
                    // returned unchanged.
                    if (!isPlaintext(buffer)) {
                        Logger.i(TAG, "<-- END HTTP (binary " + buffer.size() + "-byte body omitted)")
                        return response
                    }

                    // Logging reads a clone, so the buffered bytes stay in place for the caller. A
                    // declared length of 0 skips the text, while an unknown length of -1 still
                    // logs it.
                    if (contentLength != 0L && charset != null) {
                        Logger.i(TAG, buffer.clone().readString(charset))
                    }

                    if (gzippedLength != null) {
                        Logger.i(TAG, "<-- END HTTP (" + buffer.size() + "-byte, "
                                + gzippedLength + "-gzipped-byte body)")
                    } else {
                        Logger.i(TAG, "<-- END HTTP (" + buffer.size() + "-byte body)")
                    }
                }
            } else {
                Logger.i(TAG, "<-- END HTTP (encoded body omitted)")
            }

            return response
        }

        /**
         * Only the first 64 bytes are checked, up to 16 code points of them. One control character
         * that is not whitespace marks the body as binary, so "{\"code\":0}" counts as text and a
         * leading NUL byte does not.
         */
        private fun isPlaintext(buffer: Buffer): Boolean {
            try {
                val prefix = Buffer()
                val byteCount = if (buffer.size() < 64) buffer.size() else 64L
                buffer.copyTo(prefix, 0, byteCount)
                var i = 0
                while (i < 16) {
                    if (prefix.exhausted()) {
                        break
                    }
                    val codePoint = prefix.readUtf8CodePoint()
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                        return false
                    }
                    i++
                }
                return true
            } catch (e: EOFException) {
                return false // Truncated UTF-8 sequence.
            }

        }

        /**
         * A missing Content-Encoding, identity or gzip counts as known. Any other value, such as
         * br, causes the body to be omitted from the log.
         */
        private fun bodyHasUnknownEncoding(headers: Headers): Boolean {
            val contentEncoding = headers.get("Content-Encoding") ?: return false
            return !contentEncoding.equals("identity", ignoreCase = true) && !contentEncoding.equals("gzip", ignoreCase = true)
        }
    }
}
