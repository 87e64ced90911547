/*
 * Shows a study task's resources in a two-column grid, with the task's learning claim text above
 * it. refreshRecyclerView picks the ens list or the materials list by position and installs a new
 * ResourcesAdapter over it. The adapter maps each asset's type to a view type and builds one of
 * five holder kinds from one shared item layout. It then binds titles, icons and click handlers
 * that start TaskResShowActivity. For ens and capsule items it observes LiveData from the two view
 * models, caches each resulting link by asset uid, and removes those observers when the holder is
 * bound again; SpaceItemDecoration spreads a fixed gap across the columns.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.model.EnsModel
import com.renvivex.eclass.studentzone.repository.model.MaterialLink
import com.renvivex.eclass.studentzone.ui.activity.TaskResShowActivity
import com.renvivex.eclass.studentzone.viewmodel.StudyTaskDetailViewModel
import com.renvivex.eclass.studentzone.viewmodel.StudyTaskViewModel
import com.renvivex.eclass.studentzone.vo.task.StudyTaskVO
import kotlinx.android.synthetic.main.enow_webview_sidebar_layout.view.*

class EnowSideBar : RelativeLayout {

    // Every constructor ends in init, so the layout is inflated however the view is created, from
    // code or from XML.
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    // Inflates into this view itself, so the synthetic course_ware_rv, task_message and
    // task_message_ll references resolve only after this line; the decoration's span count of 2
    // must match the grid's 2 columns, since the gap split in SpaceItemDecoration depends on it.
    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.enow_webview_sidebar_layout, this)
        course_ware_rv.visibility = View.VISIBLE
        course_ware_rv.addItemDecoration(ResourcesAdapter.SpaceItemDecoration(context.resources.getDimensionPixelSize(R.dimen.resource_item_space), 2))
        course_ware_rv.layoutManager = GridLayoutManager(context, 2)
    }

    // Each call builds a fresh adapter, so its ensUrlMap starts empty and every ens or capsule
    // link is fetched again through the view models.
    fun refreshRecyclerView(position: Int, taskItem: StudyTaskVO, taskViewModel: StudyTaskDetailViewModel, resViewModel: StudyTaskViewModel) {
        course_ware_rv.adapter = ResourcesAdapter(context, taskItem.taskId, getItem(taskItem, position), taskViewModel, resViewModel)
        course_ware_rv.overScrollMode = View.OVER_SCROLL_NEVER
        // A null or empty claim hides both the text and its container; a non-empty claim only sets
        // the text and leaves visibility as it is.
        if(taskItem.learningClaim !=null && taskItem.learningClaim !=""){
            task_message.setText(taskItem.learningClaim)
        }else{
            task_message.visibility = View.GONE
            task_message_ll.visibility = View.GONE
        }
    }

    // Position 0 shows the ens resources, any other position the materials
    private fun getItem(taskItem: StudyTaskVO, position: Int): MutableList<StudyTaskVO.Assert> {
        return when (position) {
           0 -> taskItem.ens
            else -> taskItem.materials
        }
    }

    // The adapter uses the list it is given directly, so its count and items follow that list;
    // taskId is passed to every TaskResShowActivity start.
    class ResourcesAdapter(val context: Context, private val taskId: String, val data: MutableList<StudyTaskVO.Assert>, private val taskViewModel: StudyTaskDetailViewModel, private val resViewModel: StudyTaskViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * These codes are compared with asset.type and are also sent to TaskResShowActivity as a
         * show type, but the code sent is not always the asset's own: see each click handler.
         */
        companion object {
            const val RES_TYPE_VIDEO = 1
            const val RES_TYPE_PIC = 2
            const val RES_TYPE_DOC = 3
            const val RES_TYPE_PPT = 4
            const val RES_TYPE_AUDIO = 5
            const val RES_TYPE_ENOW = 6
            const val RES_TYPE_XLSX = 7
            const val RES_TYPE_PDF = 8
            const val RES_TYPE_CAPSULE = 11
        }

        /**
         * Maps asset uid to the URL opened on tap, written by the ens showUrl and capsule
         * downloadUrl observers; before a reply arrives there is no entry and a tap does nothing,
         * and a SUCCESS with null data stores null, which also leaves the tap doing nothing.
         */
        private val ensUrlMap = HashMap<String, String?>()

        /**
         * Types that keep their own view type; RES_TYPE_PPT is not listed, so a PPT asset gets
         * view type 0 and, like any unknown type, lands in FileViewHolder.
         */
        val RES_TYPE = arrayListOf(RES_TYPE_VIDEO, RES_TYPE_PIC, RES_TYPE_AUDIO, RES_TYPE_ENOW, RES_TYPE_DOC, RES_TYPE_XLSX, RES_TYPE_PDF, RES_TYPE_CAPSULE)

        override fun getItemCount(): Int {
            return data.size
        }

        override fun getItemViewType(position: Int): Int {
            // Example: type 4 (PPT) returns 0, while type 11 returns 11 and later gets an
            // EnowViewHolder.
            return if (this.RES_TYPE.contains(data[position].type)) data[position].type else 0
        }

        /**
         * Chooses the branch by holder class, not by view type; each listener captures the asset
         * read here, so a later tap uses the item from this bind.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is PicViewHolder) {
                val asset = data[position]
                holder.titleTextView.text = asset.name
                // The asset link itself is the thumbnail, with the default picture while loading
                // or on failure.
                ImageLoader.displayCenterOnlineImg(asset.link, R.drawable.ic_default_pic, holder.picImageView)
                holder.rootLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Pictures open with RES_TYPE_DOC as the show type, not RES_TYPE_PIC.
                        TaskResShowActivity.start(context, asset.link, RES_TYPE_DOC, taskId, asset.order, asset.name, resUid = asset.uid)
                    }

                })
            } else if (holder is VideoViewHolder) {
                val asset = data[position]
                holder.titleTextView.text = asset.name
                holder.rootLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        TaskResShowActivity.start(context, asset.link, RES_TYPE_VIDEO, taskId, asset.order, asset.name, resUid = asset.uid)
                    }

                })
                ImageLoader.displayCenterLocalImage(R.drawable.ic_default_video, holder.picImageView)
            } else if (holder is AudioViewHolder) {
                val asset = data[position]
                holder.titleTextView.text = asset.name
                holder.rootLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Audio opens with RES_TYPE_PPT as the show type, not RES_TYPE_AUDIO.
                        TaskResShowActivity.start(context, asset.link, RES_TYPE_PPT, taskId, asset.order, asset.name, resUid = asset.uid)
                    }

                })
                ImageLoader.displayCenterLocalImage(R.drawable.ic_default_audio, holder.picImageView)
            } else if (holder is FileViewHolder) {
                val asset = data[position]
                holder.titleTextView.text = asset.name
                holder.rootLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Every file except PDF is sent with show type 2, the value of
                        // RES_TYPE_PIC; for example a DOC (3) or XLSX (7) asset is sent as 2,
                        // while a PDF keeps 8.
                        TaskResShowActivity.start(context, asset.link, if (asset.type != RES_TYPE_PDF) 2 else RES_TYPE_PDF, taskId, asset.order, asset.name, resUid = asset.uid)
                    }

                })
                // The icon follows asset.type, so a PPT that reached this holder through view type
                // 0 still gets its own icon; any other unknown type gets the generic file icon.
                when (asset.type) {
                    RES_TYPE_DOC -> ImageLoader.displayCenterLocalImage(R.drawable.ic_default_word, holder.picImageView)
                    RES_TYPE_PPT -> ImageLoader.displayCenterLocalImage(R.drawable.ic_default_ppt, holder.picImageView)
                    RES_TYPE_XLSX -> ImageLoader.displayCenterLocalImage(R.drawable.ic_default_excell, holder.picImageView)
                    RES_TYPE_PDF -> ImageLoader.displayCenterLocalImage(R.drawable.ic_default_pdf, holder.picImageView)
                    else -> ImageLoader.displayCenterLocalImage(R.drawable.ic_default_file, holder.picImageView)

                }
            } else if (holder is EnowViewHolder) {
                // Reset first because one holder may be reused between ens and capsule items; only
                // the capsule branch turns the play mark on again.
                holder.imagePlay.visibility = View.GONE
                // The previous item's observers go, so a late reply cannot reach this item.
                holder.removals.forEach { it() }
                holder.removals.clear()
                val asset = data[position]
                holder.titleTextView.text = asset.name
                if (RES_TYPE_ENOW == asset.type) {
                    // The observer lives until this holder is bound again, or as long as the owner.
                    holder.observe(taskViewModel.getEnsUrl(asset.uid),
                        Observer<RepositoryData<EnsModel>> { ensData ->
                            if (ensData == null) {
                                // A null value shows the default ens image and leaves ensUrlMap as
                                // it is.
                                holder.thumbnailImageView.setImageResource(R.drawable.ic_default_en)
                                return@Observer
                            }
                            when (ensData.status) {
                                RepositoryData.Status.SUCCESS -> {
                                    // The link is stored apart from the thumbnail, so a success
                                    // with no thumbnail still makes the item tappable.
                                    ensUrlMap[asset.uid] = ensData.data?.showUrl
                                    if (ensData.data?.thumbnailUrl.isNullOrBlank()) {
                                        ImageLoader.displayCenterLocalImage(R.drawable.ic_default_en, holder.thumbnailImageView)
                                    } else {
                                        ImageLoader.displayCenterOnlineImg(
                                            ensData.data?.thumbnailUrl,
                                            R.drawable.ic_default_en,
                                            holder.thumbnailImageView
                                        )
                                    }
                                }
                                else -> {
                                    // Any status other than SUCCESS shows the default image; an
                                    // entry already in ensUrlMap is kept.
                                    holder.thumbnailImageView.setImageResource(R.drawable.ic_default_en)
                                }
                            }
                        })
                } else if (RES_TYPE_CAPSULE == asset.type) {
                    holder.imagePlay.visibility = View.VISIBLE
                    // A capsule needs two requests: getCapsule gives only the thumbnail, and
                    // getMaterialLink below gives the URL cached for the tap.
                    holder.observe(taskViewModel.getCapsule(asset.uid, RES_TYPE_CAPSULE),
                            Observer<RepositoryData<EnsModel>> { ensData ->
                                if (ensData == null) {
                                    holder.thumbnailImageView.setImageResource(R.drawable.ic_default_capsule)
                                    return@Observer
                                }
                                when (ensData.status) {
                                    RepositoryData.Status.SUCCESS -> {
                                        if (ensData.data?.thumbnailUrl.isNullOrBlank()) {
                                            ImageLoader.displayCenterLocalImage(R.drawable.ic_default_capsule, holder.thumbnailImageView)
                                        } else {
                                            ImageLoader.displayCenterOnlineImg(
                                                    ensData.data?.thumbnailUrl,
                                                    R.drawable.ic_default_capsule,
                                                    holder.thumbnailImageView
                                            )
                                        }
                                    }
                                    else -> {
                                        holder.thumbnailImageView.setImageResource(R.drawable.ic_default_capsule)
                                    }
                                }
                            })
                    // Only SUCCESS writes the map; a null linkData gives a null status, which
                    // matches no branch.
                    holder.observe(resViewModel.getMaterialLink(asset.uid),Observer<RepositoryData<MaterialLink>>{ linkData ->
                        when(linkData?.status){
                            RepositoryData.Status.SUCCESS -> {
                                ensUrlMap[asset.uid] = linkData?.data?.downloadUrl

                            }
                        }

                    })

                }
                // The URL is read from the map at tap time, not at bind time, so a link that
                // arrives after binding still works.
                holder.rootLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val enowUrl = ensUrlMap[asset.uid]
                        if (RES_TYPE_ENOW == asset.type) {
                            if (enowUrl != null) {
                                // An ens item opens with show type RES_TYPE_AUDIO.
                                TaskResShowActivity.start(context, enowUrl, RES_TYPE_AUDIO, taskId, asset.order, asset.name, resUid = asset.uid)
                            }
                        } else if (RES_TYPE_CAPSULE == asset.type) {
                            if (enowUrl != null) {
                                // A capsule opens with show type RES_TYPE_ENOW and the material
                                // download URL.
                                TaskResShowActivity.start(context, enowUrl, RES_TYPE_ENOW, taskId, asset.order, asset.name, resUid = asset.uid)
                            }
                        }

                    }

                })
            } else {
                holder as ResViewHolder
                holder.title.text = data[position].name
                holder.resourcePreview.setBackgroundColor(Color.GRAY)
            }
        }

        /**
         * The context must be a LifecycleOwner, or this cast throws. The holder keeps how to remove
         * the observer until its next bind.
         */
        private fun <T> EnowViewHolder.observe(data: LiveData<T>, observer: Observer<T>) {
            data.observe(context as LifecycleOwner, observer)
            // The lambda keeps this exact LiveData and observer pair, so running it removes only
            // what this call added.
            removals.add { data.removeObserver(observer) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Every view type inflates the same item layout, and holders differ only in which
            // views they look up and how they are bound; with no parent given, the root's layout
            // params from the XML are not applied.
            val view = View.inflate(context, R.layout.group_cooperation_recycler_view_item_resource_file, null)
            return when (viewType) {
                RES_TYPE_VIDEO -> VideoViewHolder(view)
                RES_TYPE_PIC -> PicViewHolder(view)
                RES_TYPE_AUDIO -> AudioViewHolder(view)
                // Ens and capsule items share one holder; binding tells them apart by asset.type.
                RES_TYPE_ENOW, RES_TYPE_CAPSULE -> EnowViewHolder(view)
                else -> FileViewHolder(view)
            }
        }

        class ResViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val resourcePreview = itemView.findViewById<View>(R.id.resource_preview)!!
            val title = itemView.findViewById<TextView>(R.id.text_view_resource_title)!!
        }

        class PicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The !! makes a missing view id throw when the holder is created, not later when it
             * is bound.
             */
            val rootLayout: View = itemView.findViewById<View>(R.id.resource_root_layout)!!
            val picImageView = itemView.findViewById<ImageView>(R.id.resource_preview)!!
            val titleTextView = itemView.findViewById<TextView>(R.id.text_view_resource_title)!!

        }

        class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val rootLayout: View = itemView.findViewById<View>(R.id.resource_root_layout)!!
            val picImageView = itemView.findViewById<ImageView>(R.id.resource_preview)!!
            val titleTextView = itemView.findViewById<TextView>(R.id.text_view_resource_title)!!

        }

        class AudioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val rootLayout: View = itemView.findViewById<View>(R.id.resource_root_layout)!!
            val picImageView = itemView.findViewById<ImageView>(R.id.resource_preview)!!
            val titleTextView = itemView.findViewById<TextView>(R.id.text_view_resource_title)!!

        }

        class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val rootLayout: View = itemView.findViewById<View>(R.id.resource_root_layout)!!
            val picImageView = itemView.findViewById<ImageView>(R.id.resource_preview)!!
            val titleTextView = itemView.findViewById<TextView>(R.id.text_view_resource_title)!!

        }

        /**
         * The only holder that tracks observers, since only its items load data through LiveData.
         */
        class EnowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val rootLayout: View = itemView.findViewById<View>(R.id.resource_root_layout)!!
            val imagePlay: ImageView = itemView.findViewById<ImageView>(R.id.image_start_play)!!
            /**
             * These casts throw at creation if the view is missing or of another type.
             */
            val titleTextView = itemView.findViewById<View>(R.id.text_view_resource_title) as TextView
            val thumbnailImageView = itemView.findViewById<View>(R.id.resource_preview) as ImageView
            /** Removes the observers of the last bind. */
            val removals = ArrayList<() -> Unit>()
        }

        class SpaceItemDecoration(private val itemSpace: Int, private val spanCount: Int) : RecyclerView.ItemDecoration() {

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // spanIndex is the item's column, 0 or 1 in this two-column grid.
                val position = (view.layoutParams as GridLayoutManager.LayoutParams).spanIndex
                // Example with itemSpace 12 and spanCount 2: column 0 gets left 0 and right 12 - 6
                // = 6, column 1 gets left 6 and right 12 - 12 = 0, so the outer edges stay flush
                // and the inner gap totals 12.
                outRect.left = position * itemSpace / spanCount
                outRect.right = itemSpace - (position + 1) * itemSpace / spanCount
                // Every row, the last included, gets the full gap below it.
                outRect.bottom = itemSpace
            }
        }
    }
}
