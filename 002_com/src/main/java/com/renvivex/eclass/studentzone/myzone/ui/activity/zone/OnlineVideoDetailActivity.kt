/*
 * Shows one online class video handed over in the launching intent, then fetches its full detail
 * to decide which entries to reveal. The start helper stores the video under "data". onCreate
 * reads it back, bindViews fills the header text and click handlers, and loadData requests the
 * detail through the view model. The click handlers read videoDetail, which stays null until the
 * request succeeds, so taps before then do nothing. A failed request shows a toast and closes the
 * screen.
 */
package com.renvivex.eclass.studentzone.myzone.ui.activity.zone

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.renvivex.eclass.studentzone.base.activity.StudentBaseActivity
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.viewmodel.ZoneViewModel
import com.renvivex.eclass.studentzone.repository.model.OnlineVideoDetail
import com.renvivex.eclass.studentzone.repository.model.OnlineVideoWrapData
import com.renvivex.eclass.studentzone.router.IStudyTask
import com.renvivex.eclass.studentzone.router.Router

import kotlinx.android.synthetic.main.activity_online_video_detail.*

import java.util.UUID

class OnlineVideoDetailActivity: StudentBaseActivity() {

    companion object {
        /**
         * onCreate reads the same "data" key back with getSerializableExtra and a cast, so the
         * video travels as a Serializable extra.
         */
        fun start(context: Context, onlineVideo: OnlineVideoWrapData.OnlineVideo) {
            context.startActivity(Intent(context, OnlineVideoDetailActivity::class.java).apply {
                putExtra("data", onlineVideo)
            })
        }
    }

    private val zoneViewModel: ZoneViewModel by viewModelDelegate(ZoneViewModel::class)
    private lateinit var onlineVideo: OnlineVideoWrapData.OnlineVideo
    /**
     * Set only in loadData's success callback when the result is non-null; both click handlers do
     * nothing while it is null.
     */
    private var videoDetail: OnlineVideoDetail? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLightStatusBar()
        setContentView(R.layout.activity_online_video_detail)
        // A missing or mismatched extra makes this cast throw, so the activity must be launched
        // through start.
        onlineVideo = intent.getSerializableExtra("data") as OnlineVideoWrapData.OnlineVideo

        bindViews()
        loadData()
    }

    private fun bindViews() {
        layout_tool_bar_back.setOnClickListener { finish() }
        tv_video_title.text = onlineVideo.vodClassName
        tv_class_name.text = getString(R.string.zone_online_video_room, valueOrDash(onlineVideo.vodClassName))
        tv_teacher_name.text = getString(R.string.zone_online_video_creator, valueOrDash(onlineVideo.teacherName))
        tv_teacher_subject.text = getString(R.string.zone_online_video_subject, valueOrDash(onlineVideo.subjectName))
        ImageLoader.displayUrlOrResource(onlineVideo.previewImageUrl, R.drawable.ic_default_video, img_video_preview)
        ImageLoader.displayResource(R.drawable.ic_default_en, img_en_preview)
        card_view_video.setOnClickListener {
            videoDetail?.let {
                if (!it.vodSubStreamList.isNullOrEmpty()) {
                    // Opens the first sub-stream's URL as VIDEO material with a fresh random id on
                    // each tap; nothing opens if Router.studyTask is null.
                    Router.studyTask?.startTaskResourcesActivity(this,
                        videoDetail?.vodSubStreamList!!.first().vodVideoUrl as String,
                        IStudyTask.MaterialType.VIDEO,
                        UUID.randomUUID().toString(), -1, onlineVideo.deviceTag, true)
                }
            }
        }
        layout_en.setOnClickListener {
            videoDetail?.let {
                if (!it.coursewareUrl.isNullOrBlank()) {
                    // Opens the courseware URL as ENOW material, again with a new random id per
                    // tap.
                    Router.studyTask?.startTaskResourcesActivity(this,
                        videoDetail?.coursewareUrl as String,
                        IStudyTask.MaterialType.ENOW,
                        UUID.randomUUID().toString(), -1, onlineVideo.deviceTag)
                }
            }
        }
    }

    /**
     * Null, empty and whitespace-only values all count as missing, so "  " also becomes the dash
     * string.
     */
    private fun valueOrDash(value: String?): String = if (value.isNullOrBlank()) {
            "——"
    } else value

    private fun loadData() {
        zoneViewModel.getOnlineVideoDetail(onlineVideo.vodClassUid, {
            // A null success result leaves videoDetail null, so neither entry responds to taps.
            if (it != null) {
                videoDetail = it
                if (!it.coursewareUrl.isNullOrBlank()) {
                    // This code only ever sets these sections to VISIBLE and never hides them.
                    layout_en.visibility = View.VISIBLE
                }
                // The video section needs a non-empty stream list and a non-blank URL on its first
                // stream; later streams are not checked.
                if (!it.vodSubStreamList.isNullOrEmpty() && !it.vodSubStreamList!!.first().vodVideoUrl.isNullOrBlank()) {
                    layout_video.visibility = View.VISIBLE
                }
            }
        }, {
            Toast.makeText(this, R.string.common_request_error, Toast.LENGTH_SHORT).show()
            finish()
        })
    }
}
