/*
 * Shows a pager of task materials in a full-screen display, opened through the companion's
 * start(), which packs the task id, autoplay flag, start position and material list into a Bundle.
 * handleIntent() reads those extras back, wires the navigation, screenshot and close buttons,
 * posts an opening used-time request and sends the material list as a link request. The pager
 * adapter is created only when callback() gets that reply with a non-empty payload; otherwise a
 * toast is shown and the display finishes. onPause() adds viewing time to usedTime, and release()
 * turns it into whole seconds, posts it, frees the current resource and drops the action
 * registrations.
 */
package com.renvivex.eclass.client.display

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.renvivex.clvlib.core.Action
import com.renvivex.clvlib.core.CoreManager
import com.renvivex.clvlib.observer.ActionCallback
import com.renvivex.eclass.client.R
import com.renvivex.eclass.client.adapter.MaterialDetialPagerAdapter
import com.renvivex.eclass.client.helper.DisplayContextHelper
import com.renvivex.eclass.client.model.http.MaterialSaveTimeRequest
import com.renvivex.eclass.client.model.message.quiz.MaterialInfo
import com.renvivex.eclass.client.utils.ToastUtils
import com.renvivex.eclass.client.utils.media.VolumeChangeObserver
import com.renvivex.eclass.client.view.resource.IResourceView
import com.renvivex.eclass.client.view.resource.video.VideoPlayView
import com.renvivex.eclass.client.view.web.EnowWebView
import com.renvivex.eclass.studentzone.myzone.ui.widget.NoScrollViewPager
import com.renvivex.eclass.studentzone.widget.resource.office.OfficeFileView
import java.io.Serializable

class TaskResDetailDisplay : BaseInteractModuleDisplay(), ActionCallback {

    override fun getView(): View? {
        return rootView
    }

    companion object {
        private val gson: Gson = Gson()

        /**
         * The bundle keys must match the ones handleIntent() reads; the list is cast to
         * Serializable, so a list implementation that is not serializable throws
         * ClassCastException here.
         */
        fun start(context: Context, taskId: String, play: Boolean, data: List<MaterialInfo>, position: Int) {
            val bundle = Bundle()
            bundle.putString("taskId", taskId)
            bundle.putBoolean("play", play)
            bundle.putInt("currentp_position", position)
            bundle.putSerializable("materials", data as Serializable)
            DisplayContextHelper.getInstance().startDisplay(context, bundle, TaskResDetailDisplay::class.java)
        }
    }

    private lateinit var rootView: View

    private var materials: List<MaterialInfo?>? = null

    private var officeFileView: OfficeFileView? = null
    private lateinit var courseWareVp : NoScrollViewPager
    private var webView: EnowWebView? = null
    private var videoPlayView: VideoPlayView? = null
    private var type = 0
    private var volumeObserver : VolumeChangeObserver? = null
    // 用户实际学习时长(毫秒为单位)
    private var usedTime: Long = 0L
    private var autoPlay = false
    /**
     * Index into materials of the item shown; the next and previous buttons keep it in step with
     * the pager's current item, and showTitle() reads it.
     */
    private var currentPosition: Int = 0
    private lateinit var taskId: String
    /**
     * Start of the current timing stretch; onPause() resets it to 0 so a second pause adds
     * nothing.
     */
    private var resumeTime: Long = 0L
    private var remark: String = ""

    private var pagerAdapter : MaterialDetialPagerAdapter? = null

    /**
     * Message 11 hides the volume bar; onVolumeChanged() cancels any pending 11 and sends it again
     * with a 1500 ms delay, so the bar hides 1.5 s after the last volume change.
     */
    private val volumeBarHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 11) {
                videoPlayView?.hideVolumeBar()
            }
        }
    }

    override fun createView(): View {
        rootView = View.inflate(context, R.layout.activity_group_cooperaction_material_detial, null)
        return rootView
    }

    override fun handleIntent(intent: Intent?) {
        materials = intent?.getSerializableExtra("materials") as List<MaterialInfo?>
        currentPosition = intent.getIntExtra("currentp_position", 0)
        type = intent.getIntExtra("type", 0)
        val url = intent.getStringExtra("url")
        autoPlay = intent.getBooleanExtra("play", false)
        taskId = intent.getStringExtra("taskId") ?: ""
        resumeTime = System.currentTimeMillis()
        // initViews() must run before anything that touches courseWareVp, because it assigns
        // that lateinit field and the load reply in callback() sets its adapter.
        initViews()
        // Opening request built with 0 and true; release() later posts one built from the counted
        // seconds and false.
        val materialSaveTimeRequest = MaterialSaveTimeRequest(taskId, 0, true, remark)
        if (usedTime >= 0) {
            CoreManager.getInstance().postAction(Action("action_set_material_used_time"), materialSaveTimeRequest)
        }
        volumeObserver = VolumeChangeObserver(context)
        volumeObserver?.setVolumeChangeListener(object : VolumeChangeObserver.VolumeChangeListener {
            override fun onVolumeChanged(newVolume: Int) {
                volumeBarHandler.removeMessages(11)
                videoPlayView?.setVolume(volumeObserver!!.getMaxVolume(), newVolume)
                volumeBarHandler.sendEmptyMessageDelayed(11, 1500)
            }
        })
        volumeObserver?.registerReceiver()
        // When started with play=true, the video view's start-play image is hidden.
        if (autoPlay) {
            videoPlayView?.hideStartPlayImage()
        }
        // Registering before sending lets the link reply reach callback().
        registerActions(this, "GroupCooperationLogicACTION_GET_MATERIAL_LINK", "action_screen_capture")
        sendAction(Action("GroupCooperationLogicACTION_GET_MATERIAL_LINK"), materials)
        // A separate listener lets any sender of GroupCooperationLogic_finish close this display.
        registerActions(object : ActionCallback {
            override fun callback(action: Action, vararg objs: Any?) {
                finish()
            }
        }, "GroupCooperationLogic_finish")
        showTitle()
    }

    private fun initViews() {
        courseWareVp = rootView.findViewById(R.id.course_ware_vp) as NoScrollViewPager
        rootView.findViewById<View>(R.id.next_material_iv).setOnClickListener {
            // Advances only while a later material exists: with 3 materials, positions 0 and 1
            // move forward and 2 does nothing; the outgoing resource is stopped before the page
            // changes.
            if (currentPosition < (materials?.size ?: 0) - 1) {
                pagerAdapter?.getCurrentView()?.let { (it as IResourceView).stopResource() }
                currentPosition++
                showTitle()
                courseWareVp.currentItem = courseWareVp.currentItem+1
            }
        }
        rootView.findViewById<View>(R.id.last_material_iv).setOnClickListener {
            // This guard uses the pager's index, not currentPosition; the two start equal because
            // callback() sets the pager to currentPosition.
            if (courseWareVp.currentItem > 0) {
                pagerAdapter?.getCurrentView()?.let { (it as IResourceView).stopResource() }
                currentPosition--
                showTitle()
                courseWareVp.currentItem = courseWareVp.currentItem-1
            }
        }
        rootView.findViewById<View>(R.id.screen_shorts_ll).setOnClickListener {
            // Builds the pager's on-screen bounds as the capture region: a pager at (0, 120) sized
            // 1080x1600 gives Rect(0, 120, 1080, 1720). The success toast is shown from
            // callback().
            val location = IntArray(2)
            courseWareVp.getLocationOnScreen(location)
            val x = location[0]
            val y = location[1]
            val rect = Rect(x, y, x + courseWareVp.width, y + courseWareVp.height)
            sendAction(Action("action_screen_capture"), rect)
        }
        rootView.findViewById<View>(R.id.view_close_view).setOnClickListener {
            pagerAdapter?.getCurrentView()?.let { (it as IResourceView).stopResource() }
            finish()
        }
    }

    private fun showTitle() {
        // A null entry at currentPosition leaves the title text null, and a position outside the
        // list throws.
        val titleView = rootView.findViewById(R.id.text_view_pic_name) as TextView
        titleView.text = materials?.get(currentPosition)?.name
    }

    private fun showLoadError() {
        ToastUtils.showToast(context, R.string.load_error)
        finish()
    }

    override fun onPause() {
        // Adds time only when a stretch is open and the difference is positive: resumeTime 10000
        // and now 25500 add 15500 ms.
        val dururation = System.currentTimeMillis() - resumeTime
        usedTime += if (resumeTime > 0 && dururation > 0) dururation else 0
        resumeTime = 0L
        webView?.onPause()
    }

    override fun release() {
        pagerAdapter?.getCurrentView()?.let { (it as IResourceView).releaseResource() }
        volumeObserver?.unregisterReceiver()
        webView?.stopLoading()
        webView?.destroy()
        // Integer division drops partial seconds, so 15500 ms is sent as 15.
        val seconds = (usedTime / 1000).toInt()
        val materialCompleteRequest = MaterialSaveTimeRequest(taskId, seconds, 0, false, remark)
        if (usedTime >= 0) {
            CoreManager.getInstance().postAction(Action("action_set_material_used_time"), materialCompleteRequest)
        }
        // Removes all three registrations made in handleIntent().
        removeActions("GroupCooperationLogicACTION_GET_MATERIAL_LINK", "GroupCooperationLogic_finish", "action_screen_capture")
        officeFileView?.destroyWebView()
    }

    override fun callback(action: Action, vararg objs: Any?) {
        if (isAction(action, "GroupCooperationLogicACTION_GET_MATERIAL_LINK")) {
            // Only the presence of a reply payload is checked; the adapter is built from
            // materials, not from objs.
            if (objs.isNotEmpty()) {
                pagerAdapter = MaterialDetialPagerAdapter(context,materials)
                courseWareVp.adapter = pagerAdapter
                // currentItem is set after the adapter is attached, so the pager opens at the
                // position passed as currentp_position.
                courseWareVp.currentItem = currentPosition
            } else {
                showLoadError()
            }
        } else if (isAction(action, "action_screen_capture")) {
            ToastUtils.showToast(context, R.string.remote_screenshot_save_success)
        }
    }

    override fun getType(): Int {
        return 2
    }
}
