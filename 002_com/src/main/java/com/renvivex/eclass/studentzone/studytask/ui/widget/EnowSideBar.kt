/*
 * Shows a side panel with a two-column grid of a study task's resources and, when present, the
 * task's learning claim text. Construction inflates the layout and sets up the grid, and bind then
 * fills it, so bind must follow construction. ResourcesAdapter picks a view holder from each
 * asset's type. For types 6 and 11 it observes LiveData from the two view models, keeps the
 * resulting URLs in a per-adapter map keyed by uid, and opens an item on click only once its URL
 * has arrived. Those observers use the hosting context as their LifecycleOwner.
 */
package com.renvivex.eclass.studentzone.studytask.ui.widget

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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.studytask.R
import com.renvivex.eclass.studentzone.studytask.ui.activity.TaskResShowActivity
import com.renvivex.eclass.studentzone.studytask.viewmodel.StudyTaskDetailViewModel
import com.renvivex.eclass.studentzone.studytask.viewmodel.StudyTaskViewModel
import com.renvivex.eclass.studentzone.studytask.vo.task.StudyTaskVO

class EnowSideBar : RelativeLayout {

    constructor(context: Context) : super(context) {
        setupViews(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupViews(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupViews(context)
    }

    /**
     * Inflating with this as the root makes the children reachable through findCachedView. The
     * decoration's span count of 2 must match the GridLayoutManager's 2 spans, or the column
     * offsets will not add up, so change them together.
     */
    private fun setupViews(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.enow_webview_sidebar_layout, this)
        findCachedView<RecyclerView>(R.id.course_ware_rv).visibility = View.VISIBLE
        findCachedView<RecyclerView>(R.id.course_ware_rv)
                .addItemDecoration(ResourcesAdapter.SpaceItemDecoration(context.resources.getDimensionPixelSize(R.dimen.resource_item_space), 2))
        findCachedView<RecyclerView>(R.id.course_ware_rv).layoutManager = GridLayoutManager(context, 2)
    }

    /**
     * Each call installs a new adapter, so URLs fetched for an earlier bind are not carried over.
     * A null or empty learningClaim hides both the text and its container.
     */
    fun bind(listType: Int, taskItem: StudyTaskVO, taskViewModel: StudyTaskDetailViewModel, resViewModel: StudyTaskViewModel) {
        findCachedView<RecyclerView>(R.id.course_ware_rv).adapter = ResourcesAdapter(context, taskItem.taskId, getResourceList(taskItem, listType), taskViewModel, resViewModel)
        findCachedView<RecyclerView>(R.id.course_ware_rv).overScrollMode = RecyclerView.OVER_SCROLL_NEVER

        val learningClaim = taskItem.learningClaim
        if (learningClaim != null && learningClaim != "") {
            findCachedView<TextView>(R.id.task_message).text = learningClaim
        } else {
            findCachedView<TextView>(R.id.task_message).visibility = View.GONE
            findCachedView<LinearLayout>(R.id.task_message_ll).visibility = View.GONE
        }
    }

    /**
     * Only listType 0 selects ens; any other value, such as 1 or -1, selects materials.
     */
    private fun getResourceList(vo: StudyTaskVO, listType: Int): List<StudyTaskVO.Assert> =
            if (listType == 0) {
                vo.ens
            } else {
                vo.materials
            }

    // Child views looked up by id, kept so each id is searched only once
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Creates the map on first use and returns the stored view on later calls. The cast is
     * unchecked, so asking for the wrong T fails where the result is used, not here.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        val view = viewCache?.get(id)
        if (view != null) {
            return view as T
        }

        val res = findViewById<T>(id)

        viewCache?.put(id, res)
        return res
    }

    /**
     * One urlMap is shared by all holders of this adapter. A reply for an item therefore stays
     * available after its holder is recycled, as long as the adapter lives.
     */
    class ResourcesAdapter(val context: Context,
                           private val taskId: String,
                           private val data: List<StudyTaskVO.Assert>,
                           private val taskViewModel: StudyTaskDetailViewModel,
                           private val resViewModel: StudyTaskViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


        /**
         * Maps an item uid to the URL that a click should open. It holds showUrl for type 6 and
         * downloadUrl for type 11. A stored null means the reply had no URL, and a click then does
         * nothing.
         */
        private val urlMap = HashMap<String, String?>()


        override fun getItemCount(): Int {
            return  data.size
        }

        /**
         * Only membership is checked, so the order does not matter. Any type not listed becomes
         * view type 0.
         */
        private val resourceTypes = arrayListOf(1, 2, 5, 6, 3, 7, 8, 11)

        /**
         * For example, type 4 is not listed and returns 0. onCreateViewHolder sends 0 to
         * FileViewHolder, and the bind step still reads the raw type 4 to choose an icon.
         */
        override fun getItemViewType(position: Int): Int {
            return if (resourceTypes.contains(data[position].type)) {
                data[position].type
            } else {
                0
            }
        }


        /**
         * The branch is chosen by holder class, not by view type, so the class each view type
         * creates in onCreateViewHolder decides which branch runs.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is PicViewHolder) {
                val item: StudyTaskVO.Assert = data[position]
                with(holder) {
                    title.text = item.name
                    ImageLoader.displayUrlOrResource(item.link, R.drawable.ic_default_pic, preview)
                    rootLayout.setOnClickListener {
                        TaskResShowActivity.start(context, item.link, 3, taskId, item.order, item.name, uid = item.uid)
                    }
                }
            } else if (holder is VideoViewHolder) {
                val item: StudyTaskVO.Assert = data[position]
                with(holder) {
                    title.text = item.name
                    rootLayout.setOnClickListener {
                        TaskResShowActivity.start(context, item.link, 1, taskId, item.order, item.name, uid = item.uid)
                    }
                    ImageLoader.displayResourceImage(R.drawable.ic_default_video, holder.preview)
                }
            } else if (holder is AudioViewHolder) {
                val item: StudyTaskVO.Assert = data[position]
                with(holder) {
                    title.text = item.name
                    rootLayout.setOnClickListener {
                        TaskResShowActivity.start(context, item.link, 4, taskId, item.order, item.name, uid = item.uid)
                    }
                    ImageLoader.displayResourceImage(R.drawable.ic_default_audio, holder.preview)
                }
            } else if (holder is FileViewHolder) {
                val item: StudyTaskVO.Assert = data[position]
                with(holder) {
                    title.text = item.name
                    rootLayout.setOnClickListener {
                        // Type 8 passes mode 8. Every other file type, including 3, 7 and unlisted
                        // types, passes mode 2.
                        TaskResShowActivity.start(context, item.link, if (item.type != 8) 2 else 8, taskId, item.order, item.name, uid = item.uid)
                    }
                    // This reads the raw item.type. Type 4 arrives here through view type 0, and
                    // unlisted types fall to the generic file icon.
                    when (item.type) {
                        3 -> {
                            ImageLoader.displayResourceImage(R.drawable.ic_default_word, preview)
                        }
                        4 -> {
                            ImageLoader.displayResourceImage(R.drawable.ic_default_ppt, preview)
                        }
                        7 -> {
                            ImageLoader.displayResourceImage(R.drawable.ic_default_excell, preview)
                        }
                        8 -> { // pdf
                            ImageLoader.displayResourceImage(R.drawable.ic_default_pdf, preview)
                        }
                        else -> {
                            ImageLoader.displayResourceImage(R.drawable.ic_default_file, preview)
                        }
                    }
                }
            } else if (holder is EnowViewHolder) {
                with(holder) {
                    // Holders are recycled between types 6 and 11. Without this reset, a type 6
                    // item could keep the play icon shown for an earlier type 11 item.
                    imageStartPlay.visibility = View.GONE
                    // The previous item's observers go, so a late reply cannot reach this item.
                    removals.forEach { it() }
                    removals.clear()
                }
                val item: StudyTaskVO.Assert = data[position]
                with(holder) {
                    title.text = item.name
                }
                if (6 == item.type) {
                    // The thumbnail and the click URL both come from this one reply.
                    val responseDataLv = taskViewModel.getEnsUrl(item.uid)
                    // The observer stops with the holder's next bind or with the owner's lifecycle.
                    holder.observe(responseDataLv, Observer { data ->
                        if (data?.status == RepositoryData.Status.SUCCESS) {
                            // This is stored before the thumbnail is set, so a click works even if
                            // the reply has no thumbnail.
                            urlMap[item.uid] = data.data?.showUrl
                            if (!data.data?.thumbnailUrl.isNullOrBlank()) {
                                ImageLoader.displayUrlOrResource(data.data?.thumbnailUrl, R.drawable.ic_default_en, holder.resourcePreview)
                            } else {
                                ImageLoader.displayResourceImage(R.drawable.ic_default_en, holder.resourcePreview)
                            }
                        } else {
                            // Any status other than SUCCESS, or a null reply, falls back to the
                            // default image.
                            holder.resourcePreview.setImageResource(R.drawable.ic_default_en)
                        }
                    })
                } else if (11 == item.type) {
                    with(holder) {
                        imageStartPlay.visibility = View.VISIBLE
                    }
                    // The capsule and the link come from separate requests. The thumbnail uses the
                    // first and the click URL uses the second, and they may arrive in either
                    // order.
                    val resourceCapsuleData = taskViewModel.getCapsule(item.uid, 11)
                    holder.observe(resourceCapsuleData, Observer { data ->
                        if (data?.status == RepositoryData.Status.SUCCESS) {
                            if (data.data != null && !data.data!!.thumbnailUrl.isNullOrBlank()) {
                                ImageLoader.displayUrlOrResource(data.data!!.thumbnailUrl, R.drawable.ic_default_capsule, holder.resourcePreview)
                            } else {
                                ImageLoader.displayResourceImage(R.drawable.ic_default_capsule, holder.resourcePreview)
                            }
                        } else {
                            holder.resourcePreview.setImageResource(R.drawable.ic_default_capsule)
                        }
                    })

                    val resourceLinkData = resViewModel.getMaterialLink(item.uid)
                    holder.observe(resourceLinkData, Observer { data ->
                        if (data?.status == RepositoryData.Status.SUCCESS) {
                            // Only a successful reply writes a URL. On failure the map has no
                            // entry, and clicks stay inert.
                            urlMap[item.uid] = data.data?.downloadUrl
                        }
                    })
                }
                // The URL is read when the user clicks, not at bind time, so a reply that arrives
                // after binding is still used. Before it arrives, a click does nothing.
                holder.rootLayout.setOnClickListener {
                    val downloadUrl = urlMap[item.uid]
                    if (6 == item.type) {
                        if (downloadUrl != null) {
                            TaskResShowActivity.start(context, downloadUrl, 5, taskId, item.order, item.name, uid = item.uid)
                        }
                    } else if (11 == item.type) {
                        // 学习胶囊
                        if (downloadUrl != null) {
                            TaskResShowActivity.start(context, downloadUrl, 6, taskId, item.order, item.name, uid = item.uid)
                        }
                    }
                }
            } else {
                with(holder as ResViewHolder) {
                    titleView!!.text = data[position].name
                    rootLayout!!.setBackgroundColor(Color.GRAY)
                }
            }
        }

        /**
         * context must be a LifecycleOwner or this cast throws. The holder keeps how to remove the
         * observer until its next bind.
         */
        private fun <T> EnowViewHolder.observe(data: LiveData<T>, observer: Observer<T>) {
            // Tying the observer to the context's lifecycle also detaches it when that owner is
            // destroyed, even if the holder is never bound again.
            data.observe(context as LifecycleOwner, observer)
            removals.add { data.removeObserver(observer) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Every view type inflates the same layout. The holders differ only in which child ids
            // they look up and how they bind them.
            val view = View.inflate(context, R.layout.group_cooperation_recycler_view_item_resource_file, null)
            return when (viewType) {
                1 -> {
                    VideoViewHolder(view)
                }
                2 -> {
                    PicViewHolder(view)
                }
                5 -> {
                    AudioViewHolder(view)
                }
                // Both types need a holder that can drop its observers on rebind, which only
                // EnowViewHolder has.
                6, 11 -> {
                    EnowViewHolder(view)
                }
                else -> {
                    FileViewHolder(view)
                }
            }
        }


        class ResViewHolder protected constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var rootLayout: View? = null
                private set
            var titleView: TextView? = null
                private set
        }

        class PicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * The !! makes holder creation fail at once if the shared layout lacks one of these
             * ids.
             */
            val rootLayout: View = itemView.findViewById<View>(R.id.resource_root_layout)!!
            val preview: ImageView = itemView.findViewById<ImageView>(R.id.resource_preview)!!
            val title: TextView = itemView.findViewById<TextView>(R.id.text_view_resource_title)!!

        }

        class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val rootLayout: View = itemView.findViewById<View>(R.id.resource_root_layout)!!
            val preview: ImageView = itemView.findViewById<ImageView>(R.id.resource_preview)!!
            val title: TextView = itemView.findViewById<TextView>(R.id.text_view_resource_title)!!
        }

        class AudioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val rootLayout: View = itemView.findViewById<View>(R.id.resource_root_layout)!!
            val preview: ImageView = itemView.findViewById<ImageView>(R.id.resource_preview)!!
            val title: TextView = itemView.findViewById<TextView>(R.id.text_view_resource_title)!!
        }

        class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val rootLayout: View = itemView.findViewById<View>(R.id.resource_root_layout)!!
            val preview: ImageView = itemView.findViewById<ImageView>(R.id.resource_preview)!!
            val title: TextView = itemView.findViewById<TextView>(R.id.text_view_resource_title)!!
        }

        /**
         * Unlike the other holders, this one also requires image_start_play in the layout.
         */
        class EnowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val rootLayout: View = itemView.findViewById<View>(R.id.resource_root_layout)!!
            val imageStartPlay: ImageView = itemView.findViewById<ImageView>(R.id.image_start_play)!!
            val resourcePreview: ImageView = itemView.findViewById<View>(R.id.resource_preview) as ImageView
            val title: TextView = itemView.findViewById<View>(R.id.text_view_resource_title) as TextView
            /** Removes the observers of the last bind. */
            val removals = ArrayList<() -> Unit>()
        }

        /**
         * Splits the spacing so that columns get equal widths. With spacing 12 and 2 spans, index
         * 0 gets left 0 and right 6, and index 1 gets left 6 and right 0. That leaves no outer
         * margin and a 12 px gap between columns. With spacing 13, integer division gives 0/7 and
         * 6/0, and the gap is still 13.
         */
        class SpaceItemDecoration(private val spacing: Int, private val spanCount: Int) : RecyclerView.ItemDecoration() {

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // The cast only succeeds under a GridLayoutManager; any other layout manager makes
                // it throw.
                val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
                val spanIndex = layoutParams.spanIndex
                outRect.left = spanIndex * spacing / spanCount
                outRect.right = spacing - (spanIndex + 1) * spacing / spanCount
                // Each item gets the full spacing below it, and none above, so the first row sits
                // flush with the top.
                outRect.bottom = spacing
            }
        }
    }
}
