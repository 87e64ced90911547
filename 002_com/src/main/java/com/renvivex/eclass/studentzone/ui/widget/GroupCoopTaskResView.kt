/*
 * Shows one downloaded resource inside a FrameLayout, picking the embedded viewer by the numeric
 * type passed to the constructor. The choice is made once, during construction: initViews inflates
 * a single layout into this container and hands that viewer the URL and display name. When resUid
 * is not blank, only the EN and CAPSULE types are shown, and any other type leaves the container
 * empty. The container also consumes every touch that reaches its own onTouchEvent.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.ui.widget.en.EnWebView
import com.renvivex.eclass.studentzone.ui.widget.resource.TaskResourceListener
import com.renvivex.eclass.studentzone.ui.widget.resource.audio.AudioPlayView
import com.renvivex.eclass.studentzone.ui.widget.resource.office.OfficeFileView
import com.renvivex.eclass.studentzone.ui.widget.resource.picture.PictureShowView
import com.renvivex.eclass.studentzone.ui.widget.resource.video.VideoPlayView

/**
 * 小组学习任务中资源查看view容器
 */
class GroupCoopTaskResView
/**
 * constructor
 *
 * @param context  activity context
 * @param type     res type
 * @param resUid   res uid
 * @param resUrl   res download url
 * @param resName  res name
 */
@JvmOverloads
constructor(context: Context, val type: Int, val resUid: String, val resUrl: String, val resName: String) : FrameLayout(context), View.OnClickListener {

    // This runs after the constructor properties are assigned, so type, resUid, resUrl and resName
    // can already be read here.
    init {
        initViews(context)
    }

    // For example, type 3 with a non-blank resUid returns early with no children. Type 5 with the
    // same resUid goes on to setEnView.
    private fun initViews(context: Context) {
        // only EN / CAPSULE resources are shown when a resource uid is given
        if (resUid.isNotBlank() && type != TYPE_EN && type != TYPE_CAPSULE) {
            return
        }

        // A type outside 1 to 6 matches no branch, so the container stays empty.
        when (type) {
            TYPE_VIDEO -> setupVideoView(resUrl, resName)
            TYPE_FILE -> setupFileView(resUrl, resName)
            TYPE_PIC -> setupPicView(resUrl, resName)
            TYPE_AUDIO -> setupAudioView(resUrl, resName)
            TYPE_EN, TYPE_CAPSULE -> setEnView(resUrl, type)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

    }

    override fun onClick(view: View) {
    }

    // This returns true whatever the event. Touches that the children do not take are therefore
    // consumed here and do not reach views behind this container.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        return true
    }

    private fun setupAudioView(resUrl: String, resName: String) {
        // When a root is given, View.inflate attaches the layout to this view and returns that
        // root, so container is this view itself.
        val container = View.inflate(context, R.layout.activity_online_audio, this)
        // If the layout lacks this id, this throws at construction. The other setup methods use
        // safe calls and skip the missing view instead.
        val audio = container.findViewById<AudioPlayView>(R.id.widget_audio_view) ?: throw NullPointerException()
        audio.audioFileUrl = resUrl
        audio.displayName = resName
        // Closing the player window releases the audio view's playback resources.
        audio.setPlayListener(object : TaskResourceListener {
            override fun onCloseWin() {
                audio.release()
            }
        })

    }

    private fun setupPicView(resUrl: String, resName: String) {
        val container = View.inflate(context, R.layout.activity_online_pic, this)
        val pic = container.findViewById<PictureShowView>(R.id.widget_pic_view)
        pic.showPicByUrl(resUrl)
        pic.displayName = resName
        pic.setPlayListener(object : TaskResourceListener {
            override fun onCloseWin() {

            }
        })
    }

    private fun setupVideoView(resUrl: String, resName: String) {
        val container = View.inflate(context, R.layout.activity_online_video, this)
        val video = container.findViewById<VideoPlayView>(R.id.widget_video_view)

        // These safe calls skip every step if the layout has no video view.
        video?.setResourcePath(resUrl)

        video?.setDisplayName(resName)
        video?.setPlayListener(object : TaskResourceListener {
            override fun onCloseWin() {

            }
        })

    }

    private fun setupFileView(resUrl: String, resName: String) {
        val container = View.inflate(context, R.layout.activity_online_office_file, this)
        val fileView = container.findViewById<OfficeFileView>(R.id.widget_file_view)
        fileView?.setDisplayName(resName)
        fileView?.setPlayListener(object : TaskResourceListener {
            override fun onCloseWin() {

            }
        })
        // The display name is set before loading starts. Loading also receives the name.
        fileView?.loadOnlineRes(resUrl,resName)
    }

    private fun setEnView(resUrl: String, type: Int) {
        val container = View.inflate(context, R.layout.activity_online_en, this)
        val webView = container.findViewById<EnWebView>(R.id.widget_en_web_view)
        webView?.loadUrl(resUrl)

        // This searches the whole subtree of this view, so it finds the close button that was
        // inflated from the EN layout above.
        val closeView = findViewById<View>(R.id.view_close_view)
        closeView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

            }
        })
    }

    // The view is drawn into an ARGB_8888 bitmap at its current size. Bitmap.createBitmap throws
    // if the width or height is zero, for example before layout.
    private fun screenCapture(view: View) {
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        view.draw(c)
    }

    fun onDestory() {

    }

    companion object {
        /**
         * Type
         */
        // 视频 1、文件 2、图片 3、音频 4、EN: 5、CAPSULE: 6
        const val TYPE_VIDEO = 1
        /**
         * These codes are the values that initViews compares with the constructor's type argument.
         */
        const val TYPE_FILE = 2
        const val TYPE_PIC = 3
        const val TYPE_AUDIO = 4
        const val TYPE_EN = 5
        const val TYPE_CAPSULE = 6

        const val HIDE_VOLUME_BAR = 11
    }

}
