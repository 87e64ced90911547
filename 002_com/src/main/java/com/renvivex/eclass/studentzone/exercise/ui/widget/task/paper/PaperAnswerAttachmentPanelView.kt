/*
 * Shows a horizontal strip of answer attachments above a single preview area that displays
 * whichever attachment is selected. setData keeps only the supported resource types, sorts them,
 * previews the first one and starts watching the shared audio player status. The adapter draws a
 * thumbnail per resource, and its click handlers swap the preview between the zoomable image view,
 * the audio player and the office file view. The shared fields selectedPosition and
 * playingPosition drive each rebind through notifyDataSetChanged, setting the cover overlay and
 * the playing indicator. Items with contentType 2 carry a point marker, and when the panel is not
 * readOnly, choosing one shows the no-answer view instead of its content.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.task.paper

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

import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.vo.exercise.PaperResourceVO
import com.renvivex.eclass.studentzone.viewmodel.AudioPlayerViewModel
import com.renvivex.eclass.studentzone.widget.resource.audio.RecordVoicePlayer
import kotlinx.android.synthetic.main.paper_attachment_view.view.*

class PaperAnswerAttachmentPanelView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // When false, items whose contentType is 2 open the no-answer view instead of their content
    // (see isReadOnlyType).
    private var readOnly: Boolean = false
    // The only resource types setData keeps, and the ones getItemViewType maps to a real thumbnail
    // holder. Type 2 loads as an image, 5 as audio, and 3 and 8 open in the office file view.
    private val displayTypes: List<Int> = listOf(2, 5, 3, 8)
    // Pixel values derived from dp, used by the item decoration below.
    private val horizontalSpacing = DensityUtils.dp2px(context, 16f)
    private val verticalSpacing = DensityUtils.dp2px(context, 10.67f)
    private val resources = mutableListOf<PaperResourceVO>()
    private val audioViewModelDelegate = viewModelDelegate(AudioPlayerViewModel::class)
    // Adapter position of the audio item the player reports as playing, or -1 for none.
    private var playingPosition = -1
    // Previous playingPosition, kept so the list is rebound only when the playing item changes.
    private var lastPlayingPosition = -1
    // Position that gets the cover overlay. It stays -1 until setData finds at least one resource.
    private var selectedPosition = -1

    companion object {}

    init {
        // The layout is attached to this view, so the synthetic view references below resolve
        // against it.
        LayoutInflater.from(context).inflate(R.layout.paper_attachment_view, this, true)
        paperTaskRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        paperTaskRecyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        // Only the first item gets left padding and every item gets right padding. Neighbouring
        // thumbnails are therefore separated by one horizontalSpacing, not two.
        paperTaskRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = horizontalSpacing
                }
                outRect.right = horizontalSpacing
                outRect.top = verticalSpacing
                outRect.bottom = verticalSpacing
            }
        })
        paperTaskRecyclerView.adapter = PaperTaskResAdapter()
        paperScaleImageView.maxScale = 4f
    }

    // Replaces the list contents and previews item 0. A null list clears the strip but leaves the
    // preview views as they were.
    fun setData(
            readOnly: Boolean = false,
            resourceList: List<PaperResourceVO>?
    ) {
        this.readOnly = readOnly
        resources.clear()
        resourceList?.let {
            // The sort runs before the filter. sortedBy is stable, so resources with equal
            // contentType keep their input order.
            resources.addAll(it.sortedBy { ppr -> ppr.contentType }
                    .filter { vo -> displayTypes.contains(vo.type) }
            )
            // Every preview is hidden first, so only the branch chosen below becomes visible.
            paperScaleImageView.visibility = View.INVISIBLE
            paperTaskOfficeFileView.visibility = View.GONE
            paperTaskAudioPlayView.visibility = View.GONE
            paperNoAnswerPointView.visibility = View.GONE


            if (resources.isNotEmpty()) {
                val paperResourceVO = resources[0]
                selectedPosition = 0
                // With readOnly false, a first item whose contentType is 2 shows the no-answer
                // view instead of a preview.
                if (isReadOnlyType(paperResourceVO.contentType)) {
                    showNoAnswerView()
                } else {
                    when (paperResourceVO.type) {
                        2 -> {
                            ImageLoader.displayUrlOrResource(paperResourceVO.link, R.drawable.ic_default_pic, paperScaleImageView)
                            paperScaleImageView.visibility = View.VISIBLE
                        }
                        5 -> {
                            // The value "0" equals position.toString() for item 0. A later click
                            // on that audio item is therefore treated as the source already
                            // loaded.
                            audioViewModel.currentSource = "0"
                            paperTaskAudioPlayView.visibility = View.VISIBLE
                            paperTaskAudioPlayView.setAudioFileUrl(paperResourceVO.link)
                        }
                        3, 8 -> {
                            // The load is posted so it reads the view's width and height after the
                            // pending layout pass, rather than before the view is measured.
                            paperTaskOfficeFileView.post {
                                paperTaskOfficeFileView.loadFile(
                                        paperResourceVO.link, paperResourceVO.name, R.color.white_f8, paperTaskOfficeFileView.width, paperTaskOfficeFileView.height, paperResourceVO.type == 8
                                )
                            }
                            paperTaskOfficeFileView.hideHeader()
                            paperTaskOfficeFileView.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
        paperTaskRecyclerView.adapter?.notifyDataSetChanged()
        // The context must be a LifecycleOwner, or this cast throws a ClassCastException.
        audioViewModel.statusLiveData.observe(context as LifecycleOwner, Observer { statusVO ->
            if (statusVO != null) {
                try {
                    // the playing item's position follows the last "_" of the play id
                    val s = statusVO.playId ?: ""
                    // For example, a playId of "rec_3" with status 1 gives 3, while any other
                    // status gives -1. A missing or non-numeric second segment throws, and the
                    // catch below leaves playingPosition unchanged.
                    playingPosition = if (statusVO.status == 1) s.split("_")[1].toInt() else -1

                    // Rebinding only on a change avoids refreshing the whole list on repeated
                    // status updates for the same item.
                    if (lastPlayingPosition != playingPosition)
                        paperTaskRecyclerView.adapter?.notifyDataSetChanged()
                    lastPlayingPosition = playingPosition
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })
    }

    // Returns true only for contentType 2 while the panel is not readOnly. Both setData and
    // bindClickListener use it to route to showNoAnswerView.
    private fun isReadOnlyType(contentType: Int) = contentType == 2 && !readOnly

    private fun showNoAnswerView() {
        paperScaleImageView.visibility = View.GONE
        paperTaskOfficeFileView.visibility = View.GONE
        paperTaskAudioPlayView.visibility = View.GONE
        paperNoAnswerPointView.visibility = View.VISIBLE
    }

    private val audioViewModel: AudioPlayerViewModel by audioViewModelDelegate

    inner class PaperTaskResAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder: RecyclerView.ViewHolder
            // View type 1 comes from getItemViewType for supported types. Any other resource gets
            // a hidden TextView, so it takes no visible space in the strip.
            if (viewType == 1) {
                holder = PaperTaskResViewHolder(LayoutInflater.from(context).inflate(R.layout.item_paper_task_res_item, parent, false))
            } else {
                val gone = TextView(context)
                gone.visibility = View.GONE
                holder = EmptyViewHolder(gone)
            }
            return holder
        }

        override fun getItemCount(): Int {
            return resources.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Hidden placeholder holders have nothing to bind.
            if (holder !is PaperTaskResViewHolder) return
            val paperResourceVO = resources[position]
            // Holders are recycled, so every visibility is reset here before the per-item state is
            // applied.
            holder.playStatusView.visibility = View.GONE
            holder.imageView.visibility = View.VISIBLE
            holder.coverView.visibility = View.GONE
            if (position == selectedPosition) {
                holder.coverView.visibility = View.VISIBLE
            }
            // Items with contentType 2 show a point marker on their thumbnail.
            holder.pointView.visibility = if (paperResourceVO.contentType == 2) {
                View.VISIBLE
            } else {
                View.GONE
            }
            when (paperResourceVO.type) {
                2 -> {
                    ImageLoader.displayUrlOrResource(paperResourceVO.link, R.drawable.ic_default_pic, holder.imageView)
                    holder.resourceContainer.bindClickListener(paperResourceVO.contentType, position) {
                        selectPosition(position)
                        resetPreviewViews()
                        ImageLoader.displayUrlOrResource(paperResourceVO.link, R.drawable.ic_default_pic, paperScaleImageView)
                        paperScaleImageView.visibility = View.VISIBLE
                    }
                }
                3 -> {
                    ImageLoader.displayResourceImage(R.drawable.ic_type_word, holder.imageView)
                    holder.resourceContainer.bindClickListener(paperResourceVO.contentType, position) {
                        selectPosition(position)
                        showOfficeFile(paperResourceVO)
                    }
                }
                5 -> {
                    ImageLoader.displayResourceImage(R.drawable.ic_type_audio, holder.imageView)
                    holder.resourceContainer.bindClickListener(paperResourceVO.contentType, position) {
                        selectPosition(position)
                        // A repeat click on the audio item already loaded in a visible player only
                        // stops playback, and only when the status is 1. Otherwise the click does
                        // nothing, so the player is not reloaded.
                        if (paperTaskAudioPlayView.visibility == View.VISIBLE && audioViewModel.currentSource == position.toString()) {
                            if (audioViewModel.statusLiveData.value?.status == 1) {
                                RecordVoicePlayer.instance.stop()
                            }
                        } else {
                            // Switching to another audio item records its position as
                            // currentSource, so the next click on it takes the branch above.
                            resetPreviewViews()
                            audioViewModel.currentSource = position.toString()
                            paperTaskAudioPlayView.visibility = View.VISIBLE
                            paperTaskAudioPlayView.setAudioFileUrl(paperResourceVO.link)
                        }

                    }
                    // The playing audio item swaps its thumbnail for the play status indicator.
                    // The image is made INVISIBLE, not GONE, so it keeps its space.
                    if (position == playingPosition) {
                        holder.playStatusView.visibility = View.VISIBLE
                        holder.imageView.visibility = View.INVISIBLE
                    } else {
                        holder.playStatusView.visibility = View.GONE
                        holder.imageView.visibility = View.VISIBLE
                    }
                }
                8 -> {
                    ImageLoader.displayResourceImage(R.drawable.ic_type_pdf, holder.imageView)
                    holder.resourceContainer.bindClickListener(paperResourceVO.contentType, position) {
                        selectPosition(position)
                        showOfficeFile(paperResourceVO)
                    }
                }
            }
        }

        /**
         * Hides all four preview views so each click handler can show exactly one.
         */
        private fun resetPreviewViews() {
            paperScaleImageView.visibility = View.GONE
            paperTaskOfficeFileView.visibility = View.GONE
            paperTaskAudioPlayView.visibility = View.GONE
            paperNoAnswerPointView.visibility = View.GONE
        }

        /**
         * Shares the same display steps as the type 3 and 8 branch of setData. The posted load
         * reads the view's size after it becomes visible.
         */
        private fun showOfficeFile(paperResourceVO: PaperResourceVO) {
            resetPreviewViews()
            paperTaskOfficeFileView.hideHeader()
            paperTaskOfficeFileView.visibility = View.VISIBLE
            paperTaskOfficeFileView.post {
                paperTaskOfficeFileView.loadFile(
                        paperResourceVO.link, paperResourceVO.name, R.color.white_f8, paperTaskOfficeFileView.width, paperTaskOfficeFileView.height, paperResourceVO.type == 8
                )
            }
            paperTaskOfficeFileView.hideHeader()
        }

        /**
         * A full rebind is needed because both the old and the new item change their cover
         * overlay.
         */
        private fun selectPosition(position: Int) {
            selectedPosition = position
            paperTaskRecyclerView.adapter?.notifyDataSetChanged()
        }

        /**
         * Returns 1 for supported types and 0 otherwise. onCreateViewHolder picks the holder type
         * from this value.
         */
        override fun getItemViewType(position: Int): Int {
            val vo = resources[position]
            return if (displayTypes.contains(vo.type)) 1 else 0
        }

        /**
         * Every thumbnail click passes through this gate. Gated items still become selected but
         * open the no-answer view instead of running doClick.
         */
        private fun View.bindClickListener(contentType: Int, position: Int, doClick: () -> Unit) {
            setOnClickListener {
                if (isReadOnlyType(contentType)) {
                    showNoAnswerView()
                    selectPosition(position)
                } else {
                    doClick()
                }
            }
        }

    }

    // Looks up the thumbnail's child views once per holder, and onBindViewHolder sets their state
    // on each bind.
    inner class PaperTaskResViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val resourceContainer: View = view.findViewById(R.id.flPaperResource)
        val imageView: ImageView = view.findViewById(R.id.imageViewRes)
        val coverView: View = view.findViewById(R.id.viewCoverViewRes)
        val playStatusView: View = view.findViewById(R.id.imPlayStatusView)
        val pointView: View = view.findViewById(R.id.imageViewPointRes)
    }

    // Holds the hidden placeholder TextView for unsupported types.
    inner class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)


}
