/*
 * Uploads a local attachment file as a multipart form POST and reports the outcome to one shared
 * listener. A public entry point fills a QiliuResponseModel, uploadFileToWeb fetches an upload
 * policy from SystemSettingRepository, and uploadFileToQiliu posts the file with the policy's form
 * fields to the policy's URL through one shared OkHttpClient. Running calls are kept in
 * uploadCalls, keyed by client task id, so cancelTask and cancelAll can abort them.
 * UploadInterceptor logs every request and response and reports network failures before rethrowing
 * them.
 */
package com.renvivex.eclass.studentzone.exercise.manager

import android.annotation.SuppressLint
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.exercise.manager.upload.FileProgressRequestBody
import com.renvivex.eclass.studentzone.repository.SystemSettingRepository
import com.renvivex.eclass.studentzone.repository.UserRepository
import com.renvivex.eclass.studentzone.repository.model.QiliuResponseModel
import com.renvivex.eclass.studentzone.utils.CatchExceptionUploadUtils
import com.tencent.bugly.crashreport.CrashReport
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import okio.GzipSource

/**
 * Singleton: the private constructor makes every caller share one client, one callback and one map
 * of running calls through instance.
 */
class AttachmentUploadManager private constructor() {

    companion object {
        /**
         * Created once on first access, even when several threads reach it at the same time.
         */
        val instance: AttachmentUploadManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AttachmentUploadManager()
        }
    }

    /**
     * Read and write time out after 60 seconds each, and every call passes through
     * UploadInterceptor.
     */
    private val client: OkHttpClient = createClient()

    private val uploadJobs = mutableMapOf<String, Job>()
    // Written by the upload threads and read by cancelTask and cancelAll, so it must be safe
    // for concurrent use.
    private val uploadCalls = ConcurrentHashMap<String, Call>()

    private val gson: Gson = GsonBuilder().create()
    private val jsonParser = JsonParser()

    /**
     * The single listener for all uploads. Each event reads the current value, so replacing it
     * also redirects uploads already running, and null drops events silently.
     */
    var callback: IUploadCallback? = null

    private fun createClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(createInterceptor())
            .build()
    }

    private fun createInterceptor(): Interceptor = UploadInterceptor()

    /**
     * Ids with no entry are ignored. Cancelling the OkHttp call makes its blocked execute throw an
     * IOException, and uploadFileToQiliu's finally then removes the entry.
     */
    fun cancelTask(taskId: String) {
        Logger.debug("AttachmentUploadManager", "cancal task: $taskId")
        uploadJobs[taskId]?.cancel()
        uploadCalls[taskId]?.cancel()

    }

    /**
     * Entries are not removed here; each call leaves uploadCalls only when its own execute returns
     * or throws.
     */
    fun cancelAll()
    {
        uploadJobs.forEach { (_, job) ->
            job.cancel()
        }

        uploadCalls.values.forEach {
            it.cancel()
        }
    }

    /**
     * Marks the model as type 1 and records sourceType. clientTaskId becomes the key used for
     * cancelling and is carried back to the callback on the model.
     */
    fun uploadAttachmentWithSourceType(
        clientTaskId: String,
        questionId: String,
        filePath: String,
        questionOrder: Int,
        sourceType: Int
    )
    {
        val requestModel = QiliuResponseModel()
        requestModel.apply {
            this.questionId = questionId
            this.questionOrder = questionOrder
            this.clientTaskId = clientTaskId
            this.localPath = filePath
            this.type = 1
            this.sourceType = sourceType
        }

        uploadAttachment(requestModel)
    }

    /**
     * Marks the model as type 2 and records duration and totalTime; sourceType is left unset.
     */
    fun uploadAttachmentWithDuration(
        clientTaskId: String,
        questionId: String,
        filePath: String,
        questionOrder: Int,
        duration: Int,
        totalTime: Int
    )
    {
        val requestModel = QiliuResponseModel()
        requestModel.apply {
            this.questionId = questionId
            this.questionOrder = questionOrder
            this.clientTaskId = clientTaskId
            this.localPath = filePath
            this.duration = duration
            this.type = 2
            this.totalTime = totalTime
        }

        uploadAttachment(requestModel)
    }

    /**
     * onSuccess is empty because success reaches the callback from uploadFileToQiliu. An error
     * passed to onError sets errorCode -1 through fireErrorEvent, is posted to CrashReport and is
     * logged.
     */
    private fun uploadAttachment(
        requestModel: QiliuResponseModel
    ) {
        uploadFileToWeb(
            requestModel,
            {
            },
            {
                fireErrorEvent(requestModel)
                CrashReport.postCatchedException(it)
                Logger.error("AttachmentUploadManager", it.message.toString())
            }
        )
    }

    /**
     * Stays true from the moment a call is registered until its execute finishes.
     */
    fun hasUploadingTasks() =
        uploadJobs.isNotEmpty() || uploadCalls.isNotEmpty()

    @SuppressLint("CheckResult")
    @Throws(IOException::class)
    fun uploadFileToWeb(
        requestModel: QiliuResponseModel,
        onSuccess: () -> Unit,
        onError: (e: Throwable) -> Unit
    ) {
        SystemSettingRepository().fetchUploadPolicy().subscribe({
            if (it.policyList.isEmpty()) {
                onError.invoke(Exception("policy is empty"))
                return@subscribe
            }

            val policy = it.policyList.first()

            val uploadUrl = policy.uploadUrl ?: ""
            // Entries with a null key are dropped and null values become empty strings, so fields
            // {token: null} and {null: "x"} give the map {token: ""}.
            val formFields = mutableMapOf<String, String>()
            policy.formFields?.forEach {
                it.key?.let { key ->
                    formFields[key] = it.value ?: ""
                }
            }

            uploadFileToQiliu(
                requestModel,
                formFields,
                uploadUrl
            )
        }) {
            onError.invoke(it)
        }
    }

    @Throws(IOException::class)
    private fun uploadFileToQiliu(requestModel: QiliuResponseModel, formFields: MutableMap<String, String>, uploadUrl: String) {
        Logger.debug("AttachmentUploadManager", "uploadFileToQiliu $uploadUrl")
        val file = File(requestModel.localPath)
        val filename = URLEncoder.encode(file.name, "utf-8")
        val request = buildRequest(formFields, filename, uploadUrl, file, requestModel)
        val call = client.newCall(request)
        // The call is registered before execute so cancelTask can reach it. Two uploads with the
        // same task id share one slot: the later one overwrites the first, and whichever finishes
        // first removes the entry.
        uploadCalls[requestModel.clientTaskId] = call
        val executed = try {
            call.execute()
        } finally {
            uploadCalls.remove(requestModel.clientTaskId)
        }
        executed.let {
            // A non-2xx status is posted to CrashReport and logged, then thrown as an IOException
            // to the caller.
            if (!it.isSuccessful)
            {
                CrashReport.postCatchedException(
                    Exception("Upload file error -> with code: ${it.code}")
                )
                Logger.error("AttachmentUploadManager", "upload to qiliu failed ${it.code}")
                throw IOException("upload to qiliu failed ${it.code}")
            }

            // The body must be a JSON object holding a "data" object. Only downloadUrl is copied
            // from it onto the caller's model, and other fields are ignored.
            val response = it.body!!.string()
            Logger.debug("AttachmentUploadManager", "upload to qiliu response:$response")
            val responseWrapper: JsonObject =
                JsonParser().parse(response).asJsonObject
            val data = responseWrapper.getAsJsonObject("data")
            val realData = gson.fromJson(
                data,
                QiliuResponseModel::class.java
            )
            requestModel.downloadUrl = realData.downloadUrl
            // The same model instance that the caller filled in is passed on, now carrying
            // downloadUrl.
            callback?.onUploadSuccess(requestModel)
        }
    }

    /**
     * errorCode is set only when a callback is present. The event runs 200 ms later on a
     * GlobalScope coroutine rather than on the caller's thread, and that job is not stored, so
     * cancelTask cannot stop it.
     */
    private fun fireErrorEvent(modelData: QiliuResponseModel) {
        callback?.also {
            modelData.errorCode = -1
            GlobalScope.launch {
                delay(200)
                it.onUploadError(modelData)
            }

        }
    }

    private fun buildRequest(
        formFields: MutableMap<String, String>,
        filename: String,
        uploadUrl: String,
        file: File,
        requestModel: QiliuResponseModel
    ): Request {
        // Policy fields are added first, in the map's insertion order, followed by the "file" part
        // last.
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        val fileBody = RequestBody.create("application/octet-stream".toMediaTypeOrNull(), file)
        formFields.forEach {
            builder.addFormDataPart(it.key, it.value)
        }
        builder
            .addFormDataPart("file", filename, fileBody)

        val request = Request.Builder()
            .url(uploadUrl)
            .post(FileProgressRequestBody(builder.build(), file, object: FileProgressRequestBody.ProgressListener{
                override fun onProgress(progress: Float) {
                    // Any exception thrown by the callback is logged here, so it cannot escape
                    // into FileProgressRequestBody.
                    try {
                        Logger.debug("AttachmentUploadManager", "rate $progress")
                        // The progress value is stored on the shared model before the callback
                        // fires, so the callback reads it from the model.
                        requestModel.uploadProgress = progress
                        callback?.onUploadProgress(requestModel)
                    } catch (e: Exception) {
                        Logger.error("AttachmentUploadManager", e.message.toString())
                    }
                }
            }))
            .build()

        return request
    }

    /**
     * Registered with addInterceptor, so it runs as an application interceptor. It only logs: the
     * request and the response pass through unchanged.
     */
    class UploadInterceptor : Interceptor {

        companion object {
            private var UTF_8: Charset = Charset.forName("UTF-8")
        }

        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()

            val requestBody = request.body
            val hasRequestBody = requestBody != null

            val connection = chain.connection()

            // chain.connection() is null for an application interceptor, so the protocol is left
            // out. A POST with a 2048-byte body logs "--> POST", the URL and "(2048-byte body)".
            var requestStartMessage = ("--> " + request.method + ' '.toString() + request.url + if (connection != null) " " + connection!!.protocol() else "")
            if (hasRequestBody) {
                requestStartMessage = requestStartMessage + (" (" + requestBody!!.contentLength() + "-byte body)")
            }
            Logger.debug("UploadInterceptor", requestStartMessage)

            if (hasRequestBody) {
                // Request body headers are only present when installed as a network interceptor. Force
                // them to be included (when available) so there values are known.
                if (requestBody!!.contentType() != null) {
                    Logger.debug("UploadInterceptor", "Content-Type: " + requestBody.contentType())
                }
                // A content length of -1 means the length is unknown, so it is not logged.
                if (requestBody.contentLength() != -1L) {
                    Logger.debug("UploadInterceptor", "Content-Length: " + requestBody.contentLength())
                }
            }

            val headers = request.headers
            var i = 0
            val count = headers.size
            while (i < count) {
                val name = headers.name(i)
                // Skip headers from the request body as they are explicitly logged above.
                if (!"Content-Type".equals(name, ignoreCase = true) && !"Content-Length".equals(name, ignoreCase = true)) {
                    Logger.debug("UploadInterceptor", name + ": " + headers.value(i))
                }
                i++
            }

            // When a body is present and not encoded, no END line is logged here, and the request
            // body itself is never logged.
            if (!hasRequestBody) {
                Logger.debug("UploadInterceptor", "--> END " + request.method)
            } else if (bodyEncoded(request.headers)) {
                Logger.debug("UploadInterceptor", "--> END " + request.method + " (encoded body omitted)")
            }

            val startNs = System.nanoTime()
            val response: Response
            try {
                // Any failure is logged and reported along with the current user's info, then
                // rethrown so the call still fails. No report is sent when there is no current
                // user.
                response = chain.proceed(request)
            } catch (e: Exception) {
                Logger.debug("UploadInterceptor", "<-- HTTP FAILED: $e")
                UserRepository.getCurrentUserInfo()?.let {
                    CatchExceptionUploadUtils.reportFileUploadFailed(
                        it.toString() + request.url.toString() + e.toString(),
                        request.url.toString(),
                        e.toString()
                    )
                }
                throw e
            }

            val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)

                var responseString: String? = null

                val responseBody = response.body
                // A missing body counts as 0 bytes, and -1 is logged as "unknown-length".
                val contentLength = responseBody?.contentLength() ?: 0L
                val bodySize = if (contentLength != -1L) "$contentLength-byte" else "unknown-length"

                Logger.debug("UploadInterceptor", ("<-- "
                        + response.code
                        + (if (response.message.isEmpty()) "" else " " + response.message)
                        + " " + response.request.url
                        + " (" + tookMs + "ms" + (", " + bodySize + " body") + ')'.toString())
                )

                // Encodings other than identity and gzip are not read at all.
                if (bodyEncoded(response.headers)) {
                    Logger.debug("UploadInterceptor", "<-- END HTTP (encoded body omitted)")
                } else if (responseBody != null) {

                    val source = responseBody.source()
                    // request buffers the whole body without consuming it, so the caller can still
                    // read it. Every later read here works on a clone or a copy.
                    source.request(Long.MAX_VALUE) // Buffer the entire body.
                    var buffer = source.buffer

                    var gzippedLength: Long? = null
                    // The compressed bytes are kept in gzippedLength, and a clone is inflated into
                    // a fresh buffer, so the original buffer stays untouched.
                    if ("gzip".equals(headers["Content-Encoding"], ignoreCase = true)) {
                        gzippedLength = buffer.size
                        GzipSource(buffer.clone()).use { gzippedResponseBody ->
                            buffer = Buffer()
                            buffer.writeAll(gzippedResponseBody)
                        }
                    }

                    var charset: Charset? = UTF_8
                    val contentType = responseBody.contentType()
                    if (contentType != null) {
                        // When the content type has no charset parameter, UTF-8 is used.
                        charset = contentType.charset(UTF_8)
                    }

                    // Binary bodies end the logging early and the response is returned as is.
                    if (!isPlaintext(buffer)) {
                        Logger.debug(
                            "UploadInterceptor",
                            "<-- END HTTP (binary " + buffer.size + "-byte body omitted)"
                        )
                        return response
                    }

                // Only a length of exactly 0 skips the text; an unknown length (-1) is still
                // decoded and logged.
                if (contentLength != 0L && charset != null) {
                    responseString = buffer.clone().readString(charset!!)
                    Logger.debug("UploadInterceptor", responseString)
                }

                if (gzippedLength != null) {
                    Logger.debug(
                        "UploadInterceptor",
                        "<-- END HTTP (" + buffer.size + "-byte, " + gzippedLength + "-gzipped-byte body)"
                    )
                } else {
                    Logger.debug(
                        "UploadInterceptor",
                        "<-- END HTTP (" + buffer.size + "-byte body)"
                    )
                }
            }

            return response
        }

        /**
         * Checks at most 16 code points taken from the first 64 bytes. A newline or tab passes
         * because it counts as whitespace, but a NUL byte makes the body count as binary.
         */
        private fun isPlaintext(buffer: Buffer): Boolean {
            try {
                val prefix = Buffer()
                val byteCount = if (buffer.size < 64) buffer.size else 64L
                buffer.copyTo(prefix, 0, byteCount)
                for (i in 0..15) {
                    if (prefix.exhausted()) {
                        break
                    }
                    val codePoint = prefix.readUtf8CodePoint()
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                        return false
                    }
                }
                return true
            } catch (e: EOFException) {
                return false // Truncated UTF-8 sequence.
            }

        }

        /**
         * A null header or "identity" gives false, and so does "gzip" because it can be inflated
         * above. Anything else, such as "br", gives true.
         */
        private fun bodyEncoded(headers: Headers): Boolean {
            val contentEncoding = headers.get("Content-Encoding")
            return (contentEncoding != null
                    && !contentEncoding.equals("identity", ignoreCase = true)
                    && !contentEncoding.equals("gzip", ignoreCase = true))
        }
    }

    /**
     * Each method receives the model passed to the upload. Progress comes from
     * FileProgressRequestBody, success from the thread that ran execute, and errors from a
     * coroutine 200 ms after the failure.
     */
    interface IUploadCallback {
        fun onUploadSuccess(model: QiliuResponseModel)
        fun onUploadError(model: QiliuResponseModel)
        fun onUploadProgress(model: QiliuResponseModel)
    }
}
