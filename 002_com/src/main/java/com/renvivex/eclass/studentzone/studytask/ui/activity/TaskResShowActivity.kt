package com.renvivex.eclass.studentzone.studytask.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.renvivex.eclass.studentzone.studytask.R
import com.renvivex.eclass.studentzone.studytask.ui.widget.en.EnWebView
import com.renvivex.eclass.studentzone.studytask.ui.widget.resource.audio.AudioPlayView
import com.renvivex.eclass.studentzone.studytask.ui.widget.resource.picture.PictureShowView
import com.renvivex.eclass.studentzone.studytask.ui.widget.resource.video.VideoPlayView
import com.renvivex.eclass.studentzone.studytask.vo.task.MaterialVO
import com.renvivex.eclass.studentzone.widget.resource.TaskResourceListener
import com.renvivex.eclass.studentzone.widget.resource.office.OfficeFileView

/**
 * Shows one resource of a task full screen in the panel of its type: 1 video, 3 picture, 4 audio,
 * 2 and 8 office documents, any other (EN courseware, capsules) as a web page. Closing the panel
 * closes the screen.
 */
class TaskResShowActivity : FragmentActivity(), TaskResourceListener {

    companion object {
        private const val EXTRA_MATERIAL = "material"
        const val TYPE_VIDEO = 1
        const val TYPE_FILE = 2
        const val TYPE_PICTURE = 3
        const val TYPE_AUDIO = 4
        const val TYPE_OFFICE = 8

        fun start(context: Context, material: MaterialVO) {
            context.startActivity(Intent(context, TaskResShowActivity::class.java).putExtra(EXTRA_MATERIAL, material))
        }

        fun startMaterial(context: Context, material: MaterialVO) = start(context, material)

        fun start(context: Context, resUrl: String, type: Int, taskId: String, order: Int = 0, resName: String? = "", uid: String = "") =
                start(context, MaterialVO(resUrl, type, taskId, order, resName, uid = uid))

        fun startTaskResources(context: Context, resUrl: String, type: Int, taskId: String, order: Int, resName: String?,
                               playDirect: Boolean, uid: String, supportCollection: Boolean, subjectName: String, enWareId: String) =
                start(context, MaterialVO(resUrl, type, taskId, order, resName, playDirect, uid, subjectName = subjectName,
                        enWareId = enWareId).apply { isSupportCollection = supportCollection })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_res_show)
        val material = intent.getSerializableExtra(EXTRA_MATERIAL) as MaterialVO
        val container = findViewById<FrameLayout>(R.id.resource_container)
        val name = material.resName ?: ""
        when (material.type) {
            TYPE_VIDEO -> inflate<VideoPlayView>(container, R.layout.layout_res_show_video).apply {
                setPlayListener(this@TaskResShowActivity)
                setResourcePath(material.resUrl)
                setDisplayName(name)
                if (material.playDirect) triggerStartClick()
            }
            TYPE_AUDIO -> inflate<AudioPlayView>(container, R.layout.layout_res_show_audio).apply {
                setPlayListener(this@TaskResShowActivity)
                setDisplayName(name)
                setAudioFileUrl(material.resUrl)
            }
            TYPE_PICTURE -> inflate<PictureShowView>(container, R.layout.layout_res_show_picture).apply {
                setPlayListener(this@TaskResShowActivity)
                setDisplayName(name)
                loadPicture(material.resUrl)
            }
            TYPE_FILE, TYPE_OFFICE -> inflate<OfficeFileView>(container, R.layout.layout_res_show_office).apply {
                setPlayListener(this@TaskResShowActivity)
                loadFile(material.resUrl, name)
            }
            else -> inflate<EnWebView>(container, R.layout.layout_res_show_en).loadUrl(material.resUrl)
        }
    }

    private fun <T : View> inflate(container: FrameLayout, layout: Int): T {
        @Suppress("UNCHECKED_CAST")
        return LayoutInflater.from(this).inflate(layout, container, false).also { container.addView(it) } as T
    }

    override fun onCloseWin() {
        finish()
    }
}
