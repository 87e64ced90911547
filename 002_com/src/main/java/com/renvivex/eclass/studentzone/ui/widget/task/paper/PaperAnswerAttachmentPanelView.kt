/*
 * Shows a horizontal strip of resource thumbnails and one large preview view for the selected
 * resource: an image, a Word or PDF file, or an audio player. setData keeps only resources whose
 * type is in accessType, shows the first one in the preview and refreshes the strip. Tapping a
 * thumbnail records its position in currentResourceIndex, hides every preview view and shows the
 * one that matches its type. An observer on the shared audio LiveData reads the playing item's
 * index and refreshes the strip so the play icon moves to that thumbnail. The adapter, setData and
 * the observer all read and write the same index fields and audioViewModel.audioIndexId.
 */
package com.renvivex.eclass.studentzone.ui.widget.task.paper

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.ui.widget.resource.audio.PaperAudioPlayView
import com.renvivex.eclass.studentzone.ui.widget.resource.audio.RecordVoicePlayer
import com.renvivex.eclass.studentzone.ui.widget.resource.office.OfficeFileView
import com.renvivex.eclass.studentzone.viewmodel.AudioPlayerViewModel
import com.renvivex.eclass.studentzone.vo.exercise.PaperResourceVO
import com.renvivex.eclass.studentzone.vo.task.AudioStatusVO
import kotlinx.android.synthetic.main.paper_attachment_view.*

class PaperAnswerAttachmentPanelView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    companion object {
        private const val TAG = "PaperAnswerAttachmentPanelView"
    }

    /**
     * 可播放类别: 2 图片, 5 音频, 3 word, 8 pdf
     */
    private val accessType =
            mutableListOf(2, 5, 3, 8)

    // These are dp values converted to pixels; at density 2, 16f gives 32 px.
    private val itemMarginH = DensityUtils.dip2px(context, 16f)
    private val itemMarginV = DensityUtils.dip2px(context, 10.67f)

    // Backing list for the adapter; only setData clears and refills it.
    private val resDataList = mutableListOf<PaperResourceVO>()
    // Its audioIndexId holds the strip position, as a string, of the audio loaded in the player.
    var audioViewModel: AudioPlayerViewModel by viewModelDelegate(AudioPlayerViewModel::class)
        private set

    // Index parsed from the playing audio's playId, or -1 while nothing is playing.
    private var currentPlayIndex = -1

    // Last index the observer acted on, so the strip is not redrawn when the index has not
    // changed.
    private var lastUpdatePlayIndex = -1

    // Position of the thumbnail that shows the cover overlay; stays -1 until setData finds a
    // resource or the user taps one.
    private var currentResourceIndex = -1


    init {
        LayoutInflater.from(context).inflate(R.layout.paper_attachment_view, this, true)
        paperTaskRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        paperTaskRecyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        paperTaskRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Only the first item gets a left offset; the gap between items is the previous
                // item's right offset, so items sit 16 dp apart rather than 32.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = itemMarginH
                }
                outRect.right = itemMarginH
                outRect.top = itemMarginV
                outRect.bottom = itemMarginV
            }
        })
        paperTaskRecyclerView.adapter = PaperTaskResAdapter()
        // Lets the user zoom an image up to four times its base scale.
        paperScaleImageView.maxScale = 4f
    }


    // A null list empties the strip but leaves the preview views as they were; the adapter is
    // still notified and the observer is still registered.
    fun setData(urlList: List<PaperResourceVO>?) {
        resDataList.clear()
        urlList?.let {
            resDataList.addAll(it.filter { accessType.contains(it.type) })
            // INVISIBLE keeps the image view's layout space while the other two views collapse.
            paperScaleImageView.visibility = View.INVISIBLE
            paperTaskOfficeFileView.visibility = View.GONE
            paperTaskAudioPlayView.visibility = View.GONE

            if (resDataList.isNotEmpty()) {
                val data = resDataList[0]
                currentResourceIndex = 0
                when (data.type) {
                    2 -> {
                        paperScaleImageView.visibility = View.VISIBLE
                        ImageLoader.displayPaperCenterInsideOnlineImg(data.link, R.drawable.ic_default_pic, paperScaleImageView)
                    }
                    3, 8 -> {
                        paperTaskOfficeFileView.visibility = View.VISIBLE
                        // Deferred until after layout, so the width and height passed in are the
                        // measured size of the now-visible view; the last argument is true only
                        // for PDF.
                        paperTaskOfficeFileView.post {
                            paperTaskOfficeFileView.loadOnlineRes(data.link, data.name, R.color.white_f8, paperTaskOfficeFileView.width, paperTaskOfficeFileView.height, data.type == 8)
                        }
                        paperTaskOfficeFileView.hideTitleBar()
                    }
                    // Audio shows the player with the first item's file, as a tap on it would.
                    5 -> {
                        // "0" matches position 0, so a later tap on that thumbnail counts as the
                        // audio already loaded.
                        audioViewModel.audioIndexId = "0"
                        paperTaskAudioPlayView.visibility = View.VISIBLE
                        paperTaskAudioPlayView.setAudioFileUrl(data.link)
                    }
                }
            }
        }


        paperTaskRecyclerView.adapter?.notifyDataSetChanged()

        val audioLiveData = audioViewModel.audioLiveData
        // The host context must be a LifecycleOwner, or this cast throws.
        audioLiveData.observe(context as LifecycleOwner, object : Observer<AudioStatusVO> {
            override fun onChanged(audioStatus: AudioStatusVO?) {
                audioStatus?.let {
                    try {
                        val playId = it.playId ?: ""
                        // playId 形如 "xxx_序号", 播放中才记录序号
                        if (audioStatus.status == 1) {
                            // For a playId of "abc_3" this gives 3. A playId with no "_" throws,
                            // and the catch leaves both indexes unchanged.
                            currentPlayIndex = playId.split("_")[1].toInt()
                        } else {
                            currentPlayIndex = -1
                        }
                        // A run of updates that all report index 3 redraws the strip only once.
                        if (lastUpdatePlayIndex != currentPlayIndex) {
                            paperTaskRecyclerView.adapter?.notifyDataSetChanged()
                        }
                        lastUpdatePlayIndex = currentPlayIndex
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }


    inner class PaperTaskResAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                1 -> {
                    PaperTaskResViewHolder(LayoutInflater.from(context).inflate(R.layout.item_paper_task_res_item, parent, false))
                }
                else -> {
                    // A hidden TextView holds the place of any item whose type is not in
                    // accessType.
                    EmptyViewHolder(TextView(context).apply {
                        visibility = View.GONE
                    })
                }

            }
        }

        override fun getItemCount(): Int {
            return resDataList.size
        }

        override fun getItemViewType(position: Int): Int {
            val data = resDataList[position]
            return if (accessType.contains(data.type)) 1 else 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder !is PaperTaskResViewHolder) {
                return
            }

            val data = resDataList[position]
            // Holders are recycled, so every visibility is reset before the type-specific settings
            // are applied.
            holder.imgPlayStatus.visibility = View.GONE
            holder.resImageView.visibility = View.VISIBLE
            holder.coverView.visibility = View.GONE
            if (position == currentResourceIndex) {
                holder.coverView.visibility = View.VISIBLE
            }
            when (data.type) {
                2 -> {
                    ImageLoader.displayCenterOnlineImg(data.link, R.drawable.ic_default_pic, holder.resImageView)
                    // The captured position stays correct because each selection change calls
                    // notifyDataSetChanged, which rebinds every item.
                    holder.rootView.setOnClickListener {
                        // 记录当前点击
                        setCurrentIndex(position)
                        hideAllView()
                        paperScaleImageView.visibility = View.VISIBLE
                        ImageLoader.displayPaperCenterInsideOnlineImg(data.link, R.drawable.ic_default_pic, paperScaleImageView)
                    }
                }
                3, 8 -> {
                    if (data.type == 3) {
                        ImageLoader.displayCenterLocalImage(R.drawable.ic_type_word, holder.resImageView)
                    } else {
                        ImageLoader.displayCenterLocalImage(R.drawable.ic_type_pdf, holder.resImageView)
                    }

                    holder.rootView.setOnClickListener {
                        // 记录当前点击
                        setCurrentIndex(position)
                        showOnlineFile(data)
                    }
                }
                5 -> {
                    ImageLoader.displayCenterLocalImage(R.drawable.ic_type_audio, holder.resImageView)
                    holder.rootView.setOnClickListener {
                        // 记录当前点击
                        setCurrentIndex(position)
                        // A tap on the audio already shown only stops it while status is 1; if it
                        // is not playing, nothing happens. A tap on any other audio loads that
                        // audio into the player.
                        if (paperTaskAudioPlayView.visibility == View.VISIBLE && audioViewModel.audioIndexId == position.toString()) {
                            val audioStatus = audioViewModel.audioLiveData.value
                            if (audioStatus?.status == 1) {
                                RecordVoicePlayer.instance.stop()
                            }
                        } else {
                            hideAllView()
                            audioViewModel.audioIndexId = "${position}"
                            paperTaskAudioPlayView.visibility = View.VISIBLE
                            paperTaskAudioPlayView.setAudioFileUrl(data.link)
                        }
                    }

                    // The playing item shows the play-status view in place of its thumbnail;
                    // currentPlayIndex comes from the LiveData observer.
                    if (position == currentPlayIndex) {
                        holder.imgPlayStatus.visibility = View.VISIBLE
                        holder.resImageView.visibility = View.INVISIBLE
                    } else {
                        holder.imgPlayStatus.visibility = View.GONE
                        holder.resImageView.visibility = View.VISIBLE
                    }
                }

            }
        }

        /**
         * Shows the office viewer for a Word or PDF item and loads it after layout, as setData
         * does for the first item.
         */
        fun showOnlineFile(data: PaperResourceVO) {
            hideAllView()
            paperTaskOfficeFileView.hideTitleBar()
            paperTaskOfficeFileView.visibility = View.VISIBLE
            paperTaskOfficeFileView.post {
                paperTaskOfficeFileView.loadOnlineRes(data.link, data.name, R.color.white_f8, paperTaskOfficeFileView.width, paperTaskOfficeFileView.height, data.type == 8)
            }
            paperTaskOfficeFileView.hideTitleBar()
        }

        /**
         * Unlike setData, this hides the image view with GONE, so the layout collapses until one
         * view is shown again.
         */
        fun hideAllView() {
            paperScaleImageView.visibility = View.GONE
            paperTaskOfficeFileView.visibility = View.GONE
            paperTaskAudioPlayView.visibility = View.GONE
        }

        /**
         * A full refresh moves the cover overlay from the old position to the new one.
         */
        fun setCurrentIndex(targetIndex: Int) {
            currentResourceIndex = targetIndex
            paperTaskRecyclerView.adapter?.notifyDataSetChanged()
        }
    }

    // Holds the views of one thumbnail: the click target, the thumbnail image, the selection cover
    // and the play-status indicator.
    inner class PaperTaskResViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView: View = view.findViewById(R.id.flPaperResource)
        val resImageView: ImageView = view.findViewById(R.id.imageViewRes)
        val coverView: View = view.findViewById(R.id.viewCoverViewRes)
        val imgPlayStatus: View = view.findViewById(R.id.imPlayStatusView)
    }

    inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
