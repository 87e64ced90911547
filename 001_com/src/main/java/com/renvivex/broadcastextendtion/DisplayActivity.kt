/*
 * Shows a conference room's remote desktop share full screen, driven by intents that carry a room
 * id and user name. Each intent starts a token request tagged with a fresh random task id. onToken
 * accepts only the reply whose id still matches, then calls joinConference, which authenticates
 * once and joins the room. Failed token or join attempts are retried through ReConnectHandle,
 * which posts delayed messages back to this activity. Conference status events then add or remove
 * one desktop renderer inside rootView, depending on the view state.
 */
package com.renvivex.broadcastextendtion

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.synevel.maxme.ConferenceSettings
import com.synevel.maxme.ConferenceStatus
import com.synevel.maxme.MaxConferenceService
import com.synevel.maxme.MaxErrorCode
import com.synevel.maxme.MaxMeFactory
import com.synevel.maxme.MaxMediaService
import com.synevel.maxme.MaxViewState
import com.synevel.maxme.Member

import java.lang.ref.WeakReference
import java.util.UUID

import org.webrtc.SurfaceViewRenderer

/**
 * Registers itself with HttpUtils as the token listener in buildParamsFromIntent, so token replies
 * arrive through onToken.
 */
class DisplayActivity : Activity(), HttpUtils.ITokenListener {
    private var roomId: String? = ""

    private lateinit var reConnectHandle: ReConnectHandle

    private val utils = HttpUtils()

    private var token: String? = ""

    /**
     * Tags the current token request, and onToken drops any reply whose id differs, so replacing
     * it orphans earlier requests. It is empty after an intent without a room id.
     */
    private var taskId: String = ""

    /**
     * Set only after authentication succeeds, so later joins skip connectServer and call
     * joinConference on the service directly.
     */
    private var connected = false
    private var userName: String? = "default"

    private var mConference: MaxConferenceService? = null
    private var mMediaService: MaxMediaService? = null

    private var finish = false

    /**
     * Holds the desktop renderer; addShareRenderView adds one only while the frame has no
     * children.
     */
    private lateinit var rootView: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        rootView = FrameLayout(this)
        setContentView(rootView)
        // Created before buildParamsFromIntent because onToken and joinConference post retries to
        // it. The no-argument Handler binds to this thread's looper, so retries run on the main
        // thread.
        reConnectHandle = ReConnectHandle(this)
        buildParamsFromIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent replaces the room and user and starts a fresh token request; its new task
        // id makes a still pending token for the old room be ignored.
        buildParamsFromIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Queued retries are dropped so they cannot call joinConference or request tokens after
        // the activity is gone.
        reConnectHandle.removeMessages(ReConnectHandle.WHAT_GET_TOKEN)
        reConnectHandle.removeMessages(ReConnectHandle.WHAT_CONNECT_SERVER)
        mConference?.leaveConference()
    }

    private fun buildParamsFromIntent(intent: Intent?) {
        intent?.let {
            roomId = it.getStringExtra("roomId")
            userName = it.getStringExtra("userName")
            // For example, two quick intents produce ids A and B, and only the token reply tagged
            // B reaches joinConference.
            taskId = UUID.randomUUID().toString()
            if (!roomId.isNullOrEmpty()) {
                initConference()
                utils.setTokenListener(this)
                utils.getAuthToken(taskId)
            } else {
                // With no room id there is nothing to join. Clearing the id makes an outstanding
                // token reply fail the match, and the overridden finish also ends the process.
                taskId = ""
                finish()
            }
        }
    }

    /**
     * Fetches the conference and media services from the factory and attaches this activity's
     * listeners. Remote and local audio are both switched off, so the screen only displays. It is
     * called again when authentication fails, which re-fetches the services.
     */
    private fun initConference() {
        mConference = MaxMeFactory.MAXME.maxConferenceService
        mConference?.setOnConferenceEventListener(mConferenceEventListener)
        mMediaService = MaxMeFactory.MAXME.maxMediaService
        mMediaService?.openAllAudio(false)
        mMediaService?.openLocalAudio(false)
        mMediaService?.setOnMediaEventListener(mMediaEventListener)
    }

    /**
     * A reply tagged with an old id returns here without effect. An empty or null token schedules
     * one retry after 500 ms, unless one is already queued, so repeated failures do not stack
     * messages.
     */
    override fun onToken(token: String?, taskId: String?) {
        if (taskId != this.taskId) {
            return
        }
        this.token = token
        when {
            this.token.isNullOrEmpty() -> {
                showToast("获取 token 失败，重试")
                if (!reConnectHandle.hasMessages(ReConnectHandle.WHAT_GET_TOKEN)) {
                    reConnectHandle.sendEmptyMessageDelayed(ReConnectHandle.WHAT_GET_TOKEN, 500)
                }
            }

            else -> joinConference()
        }
    }

    /**
     * ret starts at -1, so a path that never reaches joinConference, such as a failed
     * authentication, counts as a failure, and only 0 counts as success.
     */
    fun joinConference() {
        var ret: Int? = -1
        roomId?.let {
            when {
                connected -> {
                    Log.e("sxy", "join:" + " $it")
                    ret = mConference?.joinConference(it, true, true)
                    showToast("加入会议:${ret}")
                }
                !connected -> {
                    // Uses the token that onToken stored last, so every retry re-authenticates
                    // with that same token.
                    if (connectServer(token!!)) {
                        connected = true
                        Log.e("sxy", "join:" + " $it")
                        ret = mConference?.joinConference(it, true, true)
                        showToast("加入会议:${ret}")
                    } else {
                        Log.e("sxy", "reinit")
                        initConference()
                    }
                }
                else -> {
                    Log.e("sxy", "reinit")
                    initConference()
                }
            }
        }
        // Schedules a re-join after 1000 ms unless one is pending. The handler ignores the task id
        // put in obj and simply runs joinConference again, so failures keep retrying every second.
        if (ret == null || ret != 0) {
            showToast("连接会议服务器失败，重试")
            if (!reConnectHandle.hasMessages(ReConnectHandle.WHAT_CONNECT_SERVER)) {
                reConnectHandle.sendMessageDelayed(Message.obtain().apply {
                    what = ReConnectHandle.WHAT_CONNECT_SERVER
                    obj = taskId
                }, 1000)
            }

        }
    }

    override fun onBackPressed() {
    }

    /**
     * Sets the flag and then terminates the whole process after the normal finish, so fields such
     * as connected do not carry into a later launch.
     */
    override fun finish() {
        finish = true
        super.finish()
        System.exit(0)
    }

    /**
     * This accessor and setTaskId let ReConnectHandle rotate the task id before it requests a new
     * token.
     */
    fun getCurrentTaskId(): String {
        return taskId
    }

    fun setTaskId(value: String) {
        taskId = value
    }

    /**
     * Holds the activity weakly so queued retries do not keep it alive; a message that arrives
     * after the activity has been collected does nothing.
     */
    private class ReConnectHandle(displayActivity: DisplayActivity) : Handler() {
        private val activityWeakReference: WeakReference<DisplayActivity> = WeakReference(displayActivity)
        override fun handleMessage(msg: Message) {
            val activity = activityWeakReference.get() ?: return
            when (msg.what) {
                WHAT_GET_TOKEN -> {
                    //用新的 taskId 重新获取 token
                    activity.setTaskId(UUID.randomUUID().toString())
                    // The request is tagged with the id just set, so onToken accepts only this
                    // reply.
                    activity.utils.getAuthToken(activity.getCurrentTaskId())
                }

                // Re-runs the whole join path. That path authenticates first if not yet connected
                // and reschedules itself on failure.
                WHAT_CONNECT_SERVER -> activity.joinConference()
            }
        }

        companion object {
            const val WHAT_GET_TOKEN = 0
            const val WHAT_CONNECT_SERVER = 1
        }
    }

    /**
     * The server base comes from the maxme.server system property, with a loopback default. A base
     * B gives B/confservice as url and B/metrics as metrics. Only the authenticate result decides
     * the return value, and a missing user name is sent as "default".
     */
    private fun connectServer(token: String): Boolean {
        // 连接会议服务
        val serverConfig: MutableMap<String, String> = mutableMapOf()
        val confServer = System.getProperty("maxme.server", "http://127.0.0.1")
        serverConfig["url"] = "$confServer/confservice"
        serverConfig["metrics"] = "$confServer/metrics"
        mConference?.connectServerWithConfig(serverConfig)
        val result = mConference?.authenticate(token, userName ?: "default")
        Log.e("sxy", "connect server result: $result")
        if (result == MaxErrorCode.OK) {
            return true
        }
        return false
    }

    /**
     * Creates an ad hoc conference with a fixed alias and source. On success it switches the view
     * state to desktop and starts sharing this device's desktop only if that switch also
     * succeeded. It returns params.mNumber as read after the call, or null on failure.
     */
    private fun createMeeting(): String? {
        val params = ConferenceSettings()
        params.mAlias = "my alias"
        params.mSource = "my source"
        val ret = mConference?.fastConference(params)
        if (ret == MaxErrorCode.OK) {
            Log.i("sxy", "result success: ${params.mNumber}, ${params.mCreatorUid}")
            val updateViewResult = mConference?.updateViewState(MaxViewState.MAX_VIEW_STATE_DESKTOP)
            if (MaxErrorCode.OK == updateViewResult) {
                mMediaService?.startDesktopShare()
            }
            return params.mNumber
        } else {
            Log.i("sxy", "Failed with error: $ret")
            return null
        }
    }

    private val mConferenceEventListener: MaxConferenceService.IConferenceEventListener =
        object : MaxConferenceService.IConferenceEventListener {
            override fun onServerConnected(type: Int) {
            }

            override fun onServerReconnecting(type: Int, context: MutableMap<String, String>?) {
                showToast("服务器重连中")
            }

            // Leaves the room, clears the renderer and rejoins. Because connected stays true, the
            // rejoin skips authentication and retries every second if the join fails.
            override fun onServerDisconnected(type: Int, context: Map<String, String>?) {
                showToast("服务器已断开")
                mConference?.leaveConference()
                removeShareRenderView()
                joinConference()
            }

            override fun onMemberRecovered(uid: String) {
            }

            // A view state of 1 shows the share renderer and any other value removes it. The work
            // is posted to the UI thread because it changes views.
            override fun onConferenceUpdated(conferenceStatus: ConferenceStatus) {
                showToast("onConferenceUpdated${conferenceStatus.mViewState}")
                runOnUiThread {
                    if (conferenceStatus.mViewState == 1) {
                        addShareRenderView()
                    } else {
                        removeShareRenderView()
                    }
                }
            }

            private fun addShareRenderView() {
                Log.e("sxy", "addShareRenderView")
                if (rootView.childCount == 0) {
                    runOnUiThread {
                        val view = mMediaService?.createVideoRenderer(this@DisplayActivity)
                        // The renderer context is set up before the view is attached and handed to
                        // addRemoteDesktopRender. The cast relies on createVideoRenderer returning
                        // a SurfaceViewRenderer.
                        mMediaService?.initVideoRendererContext(view as SurfaceViewRenderer, false)
                        rootView.addView(
                            view,
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT
                            )
                        )
                        val ret = mMediaService?.addRemoteDesktopRender(view!!)
                        showToast("添加桌面共享：" + ret)
                    }
                }
            }

            private fun removeShareRenderView() {
                Log.e("sxy", "removeShareRenderView")
                runOnUiThread {
                    // Checked inside the posted block, so removal runs only when a renderer is
                    // present. The desktop render is detached from the service before the view
                    // leaves the frame.
                    if (rootView.childCount != 0) {
                        val ret = mMediaService?.removeRemoteDesktopRender()
                        showToast("移除桌面共享：" + ret)
                        rootView.removeAllViews()
                    }
                }
            }

            override fun onUserListUpdated(pUserList: MutableList<out Member>) {
            }

            override fun onUserJoin(userInfo: Member) {
                showToast("用户:${userInfo.mNickName}已加入")
            }

            override fun onUserLeave(uid: String) {
                showToast("用户" + " $uid" + " 已离开")
            }

            override fun onUserKickOut(uid: String) {
            }

            override fun onConferenceDismissed() {
            }

            override fun onHostChange(uid: String) {
            }
        }

    /**
     * Of these callbacks, only the two desktop first-frame events act, and they only log.
     */
    private val mMediaEventListener: MaxMediaService.IMediaEventListener =
        object : MaxMediaService.IMediaEventListener {
            override fun onAudioOpen(uid: String, formId: String, reason: MaxMediaService.MuteReason, open: Boolean) {

            }

            override fun onMicrophoneVolume(volume: Int) {
            }

            override fun onSpeakerVolume(uid: String, volume: Int) {

            }

            override fun onActiveAudiosChanged(uuids: Array<out String>) {

            }

            fun onAudioFilePlayEnd() {
            }

            override fun onVideoOpen(uid: String, open: Boolean) {

            }

            override fun onActiveVideoUserChanged(uid: String) {
            }

            override fun onVideoFirstFrameRendered(uid: String) {
            }

            override fun onActiveVideoFirstFrameRender(activeId: Int) {
            }

            override fun onDesktopShareEnabled(uid: String, enable: Boolean) {

            }

            override fun onDesktopFirstFrameRendered(uid: String) {
                showToast(" 共享桌面用户:$uid" + " 第一帧画面被Render")
            }

            override fun onActiveDesktopFirstFrameRender(activeId: Int) {
                showToast("active desktop:$activeId" + " 第一帧视频被渲染")
            }

            override fun onDesktopShareSuspend(activeId: Int, suspend: Boolean) {

            }

            override fun onActiveQualityState(qualityState: MaxMediaService.QualityState, activeId: Int) {
            }

            override fun onVideoQualityState(qualityState: MaxMediaService.QualityState, uid: String) {
            }

            override fun onActiveVideoEnabled(activeId: Int, uid: String, enabled: Boolean) {

            }

            override fun onActiveVideoQualityChanged(
                activeId: Int, quality: MaxMediaService.Quality, reason: MaxMediaService.BadReason
            ) {

            }

            override fun onVideoQualityChanged(
                uid: String, quality: MaxMediaService.Quality, reason: MaxMediaService.BadReason
            ) {
            }

            override fun onNetWorkChanged(reason: MaxMediaService.BadReason, quality: MaxMediaService.Quality) {
            }

            override fun onVideoFrameSizeChanged(uuid: String, newWidth: Int, newHeight: Int) {
            }

            override fun onActiveVideoFrameSizeChanged(activeId: Int, newWidth: Int, newHeight: Int) {
            }

            override fun onLocalMicrophoneData(volume: Int) {
            }

            override fun onActiveDesktopFrameSizeChanged(activeId: Int, newWidth: Int, newHeight: Int) {
            }

        }

    /**
     * Only writes to the log under the "sxy" tag, with null logged as an empty string.
     */
    fun showToast(str: String?) {
        Log.e("sxy", str ?: "")
    }
}
