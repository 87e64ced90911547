/*
 * Shows a task's learning materials as a three-column grid inside a SmartRefreshLayout whose
 * refresh and load-more are turned off. The first bindTask call builds the adapter. Later calls to
 * bindTask or updateMaterials only swap its list and redraw. Each holder draws a card by the
 * item's numeric type; for types 6 and 11 it fetches a preview and an open URL from the view
 * models through LiveData observed on the hosting Context as a LifecycleOwner. A tap goes back to
 * the adapter's resAction, which picks a builder by the same type, fills a MaterialVO and passes
 * it to TaskResShowActivity.start. updateOpenQuery takes the same route without a tap, after
 * changing one item's openQuery.
 */
package com.renvivex.eclass.studentzone.studytask.ui.widget

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.studytask.R
import com.renvivex.eclass.studentzone.studytask.ui.activity.TaskResShowActivity
import com.renvivex.eclass.studentzone.studytask.viewmodel.StudyTaskDetailViewModel
import com.renvivex.eclass.studentzone.studytask.viewmodel.StudyTaskViewModel
import com.renvivex.eclass.studentzone.studytask.vo.task.MaterialVO
import com.renvivex.eclass.studentzone.studytask.vo.task.StudyTaskVO

/**
 * 任务学习资源
 */
class StudyTaskResourceLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : SmartRefreshLayout(context, attrs, defStyle) {
    private var recyclerView:RecyclerView
    private var resourcesAdapter: ResourcesAdapter? = null

    /**
     * Refresh and load-more are both off, so the layout only hosts the grid. The grid's span count
     * and the decoration's spanCount are both 3 and must change together, or the column offsets no
     * longer add up.
     */
    init {
        setEnableRefresh(false)
        setEnableLoadMore(false)
        recyclerView = RecyclerView(context)
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        // The pixel gap read from resource_item_space is what SpaceItemDecoration splits across
        // the columns.
        val divider = recyclerView.resources.getDimensionPixelSize(R.dimen.resource_item_space)
        recyclerView.addItemDecoration(SpaceItemDecoration(divider, 3))
        addView(recyclerView)
    }

    /**
     * The first call creates the adapter and fixes its subjectName, taskId and both view models.
     * Later calls only replace the list, so every argument other than taskItem.materials is then
     * ignored.
     */
    fun bindTask(taskItem: StudyTaskVO, studyTaskViewModel: StudyTaskViewModel, studyTaskDetailViewModel: StudyTaskDetailViewModel, subjectName: String) {
        resourcesAdapter?.apply {
            setDataList(taskItem.materials)
            notifyDataSetChanged()
        } ?: run {
            resourcesAdapter = ResourcesAdapter(subjectName, context, taskItem.taskId, taskItem.materials, studyTaskViewModel, studyTaskDetailViewModel)
            recyclerView.adapter = resourcesAdapter
        }
    }

    /**
     * Does nothing until bindTask has created the adapter.
     */
    fun updateMaterials(vo: StudyTaskVO) {
        resourcesAdapter?.apply {
            setDataList(vo.materials)
            notifyDataSetChanged()
        }
    }

    /**
     * Forwarded to the adapter, which both updates the matching item and opens it. Before bindTask
     * this is a no-op.
     */
    fun updateOpenQuery(resId: String, openQuery: Boolean) {
        resourcesAdapter?.updateOpenQuery(resId, openQuery)
    }

    /**
     * Holds the current materials list and owns all opening logic. Each holder gets resAction as
     * its click callback, so every open runs here with the adapter's taskId and subjectName.
     */
    private class ResourcesAdapter(private val subjectName: String?, private val context: Context, private val taskId: String, private var dataList: List<StudyTaskVO.Assert>,
                                   private val viewModel: StudyTaskViewModel,private val studyTaskDetailViewModel: StudyTaskDetailViewModel) : RecyclerView.Adapter<ResourceViewHolder>() {

        /**
         * Both are keyed by an item's uid. openCollectionResource adds the uid to collectionSet
         * and drops it from urlMap when the server answers status 6465.
         */
        private val collectionSet = hashSetOf<String>()
        private val urlMap = hashMapOf<String, String>()

        /**
         * Chooses an opener by assert.type. Only types 6 and 11 use uri, which the holder fills
         * with a fetched URL. The other openers read assert.link, so the resId that
         * bindDefaultItem passes is not used.
         */
        private val resAction: (StudyTaskVO.Assert, String) -> Unit = { assert, uri ->
            when (assert.type) {
                1 -> openPlayResource(assert)
                2 -> openDocResource(assert)
                5 -> openLinkResource(assert)
                6 -> enAction(assert, uri)
                11 -> capsuleAction(assert, uri)

                else -> openDefaultResource(assert)
            }
        }
        /**
         * Opens a type 6 item with the fetched show URL and passes 5 as the MaterialVO's second
         * argument. Unlike the other openers, it sets resourceId from courseWareId rather than
         * resId.
         */
        private val enAction: (StudyTaskVO.Assert, String) -> Unit = { assert, uri ->
            FridayUtil.trackEventWithProps("pad_task_details_learn_click", mapOf(FridayConstants.FridayPropsKey.subject to subjectName.orEmpty()))
            studyTaskDetailViewModel.courseId = assert.resId
            val materialVO = MaterialVO(uri, 5, taskId, assert.order, assert.name, false, assert.uid, true, subjectName ?: "", assert.courseWareId)
            materialVO.isSupportCollection = true
            materialVO.resourceId = assert.courseWareId
            materialVO.originType = assert.type
            materialVO.openQuery = assert.openQuery
            materialVO.readTime = assert.readTime.toLong()
            TaskResShowActivity.start(context, materialVO)
        }
        /**
         * Same steps as enAction, but it passes 6 as the second argument and sets resourceId from
         * resId. It is reached from a type 11 tap with the download URL, or from
         * openDownloadResource.
         */
        private val capsuleAction: (StudyTaskVO.Assert, String) -> Unit = { assert, uri ->
            FridayUtil.trackEventWithProps("pad_task_details_learn_click", mapOf(FridayConstants.FridayPropsKey.subject to subjectName.orEmpty()))
            studyTaskDetailViewModel.courseId = assert.resId
            val materialVO = MaterialVO(uri, 6, taskId, assert.order, assert.name, false, assert.uid, true, subjectName ?: "", assert.courseWareId)
            materialVO.isSupportCollection = true
            materialVO.resourceId = assert.resId
            materialVO.originType = assert.type
            materialVO.openQuery = assert.openQuery
            materialVO.readTime = assert.readTime.toLong()
            TaskResShowActivity.start(context, materialVO)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResourceViewHolder {
            // Inflated with no parent, so the item has no layout params of its own. It relies on
            // RecyclerView supplying them from the GridLayoutManager, which SpaceItemDecoration
            // casts to.
            val root = View.inflate(context, R.layout.recycler_view_task_resource_file, null)
            return ResourceViewHolder(subjectName, context, taskId, root, viewModel,studyTaskDetailViewModel, resAction)
        }

        override fun getItemCount() = dataList.size

        override fun onBindViewHolder(holder: ResourceViewHolder, position: Int) {
            holder.bindAssert(dataList[position])
        }

        /**
         * Replaces the reference only; the caller must then call notifyDataSetChanged, as both
         * callers in the outer class do.
         */
        fun setDataList(list: List<StudyTaskVO.Assert>) {
            this.dataList = list
        }

        /**
         * Matches the first item whose resId or uid equals resId, sets openQuery on that object in
         * place, then opens it at once. Because no tap supplied a URL, type 6 here fetches the
         * show URL first, and type 11 checks the capsule before opening. If nothing matches,
         * nothing happens.
         */
        fun updateOpenQuery(resId: String, openQuery: Boolean) {
            dataList.find { it.resId == resId || it.uid == resId }?.let {
                it.openQuery = openQuery
                when (it.type) {
                    1 -> openPlayResource(it)
                    2 -> openDocResource(it)
                    5 -> openLinkResource(it)
                    6 -> openCapsuleResource(it)
                    11 -> openCollectionResource(it)
                    else -> openDefaultResource(it)
                }
            }
        }

        /**
         * Fallback for types without their own opener. Type 10 maps to 7 in the MaterialVO's
         * second argument and every other type maps to 2; for example, type 3 gives 2.
         */
        private fun openDefaultResource(assert: StudyTaskVO.Assert) {
            FridayUtil.trackEventWithProps("pad_task_details_learn_click", mapOf(FridayConstants.FridayPropsKey.subject to subjectName.orEmpty()))
            studyTaskDetailViewModel.courseId = assert.resId
            val materialVO = MaterialVO(assert.link, if (assert.type == 10) {
                7
            } else {
                2
            }, taskId, assert.order, assert.name, false, assert.uid, true, subjectName ?: "")
            // Sets the same three fields that the other openers set inline.
            applyResourceFlags(materialVO, assert)
            materialVO.openQuery = assert.openQuery
            materialVO.readTime = assert.readTime.toLong()
            TaskResShowActivity.start(context, materialVO)
        }

        private fun applyResourceFlags(materialVO: MaterialVO, assert: StudyTaskVO.Assert) {
            materialVO.isSupportCollection = true
            materialVO.resourceId = assert.resId
            materialVO.originType = assert.type
        }

        /**
         * Two-step open for type 11: it first checks the capsule with getCapsule(uid, 11) and
         * fetches the download link only on SUCCESS. Each call adds a new observer bound to the
         * Context, which must be a LifecycleOwner or the cast throws.
         */
        private fun openCollectionResource(assert: StudyTaskVO.Assert) {
            val dataOb = studyTaskDetailViewModel.getCapsule(assert.uid, 11)
            dataOb.observe(context as LifecycleOwner, Observer { data ->
                when (data?.status) {
                    RepositoryData.Status.SUCCESS -> {
                        openDownloadResource(assert)
                    }
                    RepositoryData.Status.ERROR -> {
                        // 6465: the collection no longer exists
                        if (data.statusCode == 6465) {
                            // Marks the uid as gone and shows a toast. Other error codes and
                            // non-final states stay silent.
                            urlMap.remove(assert.uid)
                            collectionSet.add(assert.uid)
                            Toast.makeText(context, R.string.error_resource_collection_no_found, Toast.LENGTH_SHORT).show()
                        }
                    }
                    else -> {}
                }
            })
        }

        /**
         * Calls capsuleAction only when the link result is SUCCESS and carries a non-null
         * downloadUrl; otherwise nothing opens.
         */
        private fun openDownloadResource(assert: StudyTaskVO.Assert) {
            val dataOb = viewModel.getMaterialLink(assert.uid)
            dataOb.observe(context as LifecycleOwner, Observer { data ->
                when (data?.status) {
                    RepositoryData.Status.SUCCESS -> {
                        data.data?.downloadUrl?.let { downloadUrl ->
                            capsuleAction(assert, downloadUrl)
                        }
                    }
                    else -> {}
                }
            })
        }

        /**
         * Type 2 opener; passes 3 as the MaterialVO's second argument and takes the URL from
         * assert.link.
         */
        private fun openDocResource(assert: StudyTaskVO.Assert) {
            FridayUtil.trackEventWithProps("pad_task_details_learn_click", mapOf(FridayConstants.FridayPropsKey.subject to subjectName.orEmpty()))
            studyTaskDetailViewModel.courseId = assert.resId
            val materialVO = MaterialVO(assert.link, 3, taskId, assert.order, assert.name, false, assert.uid, true, subjectName ?: "")
            materialVO.isSupportCollection = true
            materialVO.resourceId = assert.resId
            materialVO.originType = assert.type
            materialVO.openQuery = assert.openQuery
            materialVO.readTime = assert.readTime.toLong()
            TaskResShowActivity.start(context, materialVO)
        }

        /**
         * Type 5 opener; passes 4 as the MaterialVO's second argument.
         */
        private fun openLinkResource(assert: StudyTaskVO.Assert) {
            FridayUtil.trackEventWithProps("pad_task_details_learn_click", mapOf(FridayConstants.FridayPropsKey.subject to subjectName.orEmpty()))
            studyTaskDetailViewModel.courseId = assert.resId
            val materialVO = MaterialVO(assert.link, 4, taskId, assert.order, assert.name, false, assert.uid, true, subjectName ?: "")
            materialVO.isSupportCollection = true
            materialVO.resourceId = assert.resId
            materialVO.originType = assert.type
            materialVO.openQuery = assert.openQuery
            materialVO.readTime = assert.readTime.toLong()
            TaskResShowActivity.start(context, materialVO)
        }

        /**
         * Type 1 opener; passes 1 as the MaterialVO's second argument.
         */
        private fun openPlayResource(assert: StudyTaskVO.Assert) {
            FridayUtil.trackEventWithProps("pad_task_details_learn_click", mapOf(FridayConstants.FridayPropsKey.subject to subjectName.orEmpty()))
            studyTaskDetailViewModel.courseId = assert.resId
            val materialVO = MaterialVO(assert.link, 1, taskId, assert.order, assert.name, false, assert.uid, true, subjectName ?: "")
            materialVO.isSupportCollection = true
            materialVO.resourceId = assert.resId
            materialVO.originType = assert.type
            materialVO.openQuery = assert.openQuery
            materialVO.readTime = assert.readTime.toLong()
            TaskResShowActivity.start(context, materialVO)
        }

        /**
         * Used only by updateOpenQuery for type 6. It fetches the show URL and calls enAction on
         * SUCCESS with a non-null showUrl.
         */
        private fun openCapsuleResource(assert: StudyTaskVO.Assert) {
            val dataOb = studyTaskDetailViewModel.getEnsUrl(assert.uid)
            dataOb.observe(context as LifecycleOwner, Observer { data ->
                when (data?.status) {
                    RepositoryData.Status.SUCCESS -> {
                        data.data?.showUrl?.let { enAction(assert, it) }
                    }

                    else -> {
                    }
                }
            })
        }
    }

    /**
     * Draws one card and keeps per-uid fetched URLs. The holder is reused for other items, so its
     * map and set keep entries from earlier binds.
     */
    private class ResourceViewHolder(private val subjectName: String?, private val context: Context, private val taskId: String, itemView: View, private val viewModel: StudyTaskViewModel,private val studyTaskDetailViewModel: StudyTaskDetailViewModel, private val action: (StudyTaskVO.Assert, String) -> Unit) : RecyclerView.ViewHolder(itemView) {
        private val infoText: TextView = itemView.findViewById(R.id.tvInfo)
        private val unsolvedText: TextView = itemView.findViewById(R.id.tvUnSolved)
        private val titleText: TextView = itemView.findViewById(R.id.tvTitle)
        private val playIcon: ImageView = itemView.findViewById(R.id.ivPlay)
        private val previewImage: ImageView = itemView.findViewById(R.id.ivPreview)
        private val rootView: View = itemView.findViewById(R.id.linearLayoutRoot)
        private val indicatorImage: ImageView = itemView.findViewById(R.id.imageViewIndicator)

        /**
         * Maps uid to the URL a tap should open: the show URL for type 6 and the download URL for
         * type 11. A null value means the fetch succeeded without a URL, and the tap then does
         * nothing.
         */
        private val urlMap = hashMapOf<String, String?>()
        /**
         * Removes the observer that observeForItem added for the previous bind.
         */
        private var itemUnbind: (() -> Unit)? = null
        /**
         * Holds uids whose capsule fetch answered status 6465.
         */
        private val collectionSet = hashSetOf<String>()


        fun bindAssert(assert: StudyTaskVO.Assert) {
            // Drops the previous item's observer before binding, so a late result for a recycled
            // holder's old item cannot overwrite this item's preview. The info text and play icon
            // are reset because only some types show them.
            itemUnbind?.invoke()
            itemUnbind = null
            infoText.visibility = View.GONE
            playIcon.visibility = View.GONE
            when (assert.type) {
                1 -> bindVideoItem(assert)
                2 -> bindImageItem(assert)
                5 -> bindAudioItem(assert)
                6 -> bindEnItem(assert)
                11 -> bindCapsuleItem(assert)
                else -> bindDefaultItem(assert)
            }
            // The indicator drawable shows only while readTime is 0 or less; resource id 0 clears
            // it.
            unsolvedText.visibility = if (assert.unsolvedProblemNum > 0) View.VISIBLE else View.GONE
            indicatorImage.setImageResource(if (assert.readTime <= 0) R.drawable.ic_task_res_item_indicator else 0)
        }

        private fun bindVideoItem(assert: StudyTaskVO.Assert) {
            titleText.text = assert.name
            rootView.setOnClickListener {
                action(assert, assert.link)
            }
            ImageLoader.displayResourceImage(R.drawable.ic_default_video, previewImage)
        }

        private fun bindImageItem(assert: StudyTaskVO.Assert) {
            titleText.text = assert.name
            rootView.setOnClickListener {
                action(assert, assert.link)
            }
            ImageLoader.displayUrlOrResource(assert.link, R.drawable.im_cover_photo, previewImage)
        }

        private fun bindAudioItem(assert: StudyTaskVO.Assert) {
            titleText.text = assert.name
            playIcon.visibility = View.VISIBLE
            rootView.setOnClickListener {
                action(assert, assert.link)
            }
            ImageLoader.displayResourceImage(R.drawable.ic_default_audio, previewImage)
        }

        /**
         * A tap does nothing until getEnsUrl succeeds with a showUrl. A blank or missing thumbnail
         * falls back to ic_default_en, and so does any non-success state.
         */
        private fun bindEnItem(assert: StudyTaskVO.Assert) {
            infoText.visibility = View.VISIBLE
            infoText.text = ""
            infoText.compoundDrawablePadding = 0
            infoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_res_info_enow, 0, 0, 0)
            titleText.text = assert.name
            playIcon.visibility = View.GONE
            val dataOb = studyTaskDetailViewModel.getEnsUrl(assert.uid)
            observeForItem(dataOb, Observer { data ->
                when (data?.status) {
                    RepositoryData.Status.SUCCESS -> {
                        urlMap[assert.uid] = data.data?.showUrl
                        data.data?.thumbnailUrl?.takeIf {
                            it.isNotBlank()
                        }?.let {
                            ImageLoader.displayUrlOrResource(it, R.drawable.ic_default_en,previewImage)
                        } ?: run {
                            ImageLoader.displayResourceImage(R.drawable.ic_default_en, previewImage)
                        }
                    }
                    else -> {
                        previewImage.setImageResource(R.drawable.ic_default_en)
                    }
                }
            })
            rootView.setOnClickListener {
                urlMap[assert.uid]?.let {
                    action(assert, it)
                }
            }
        }

        /**
         * Only the latest observer is kept for removal, so a second call within one bind would
         * replace the first unbind.
         */
        private fun <T> observeForItem(liveData: LiveData<T>, observer: Observer<T>) {
            liveData.observe(context as LifecycleOwner, observer)
            itemUnbind = { liveData.removeObserver(observer) }
        }

        /**
         * Starts two fetches. The capsule fetch drives the preview and the 6465 check and is
         * tracked through observeForItem. The material-link fetch supplies the download URL and is
         * observed directly, so rebinding does not remove it.
         */
        private fun bindCapsuleItem(assert: StudyTaskVO.Assert) {
            titleText.text = assert.name
            infoText.visibility = View.VISIBLE
            playIcon.visibility = View.VISIBLE
            infoText.text = ""
            infoText.compoundDrawablePadding = 0
            infoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_res_info_capsule, 0, 0, 0)
            val dataOb = studyTaskDetailViewModel.getCapsule(assert.uid, 11)
            observeForItem(dataOb, Observer { data ->
                when (data?.status) {
                    RepositoryData.Status.SUCCESS -> {
                        data.data?.thumbnailUrl?.takeIf {
                            it.isNotBlank()
                        }?.let {
                            ImageLoader.displayUrlOrResource(it, R.drawable.ic_default_capsule, previewImage)
                        } ?: run {
                            ImageLoader.displayResourceImage(R.drawable.ic_default_capsule, previewImage)
                        }
                    }
                    RepositoryData.Status.ERROR -> {
                        previewImage.setImageResource(R.drawable.ic_default_capsule)
                        // 6465: the collection no longer exists
                        if (data.statusCode == 6465) {
                            // Later taps on this card show the not-found toast instead of opening.
                            urlMap.remove(assert.uid)
                            collectionSet.add(assert.uid)
                        }
                    }
                    else -> {
                        previewImage.setImageResource(R.drawable.ic_default_capsule)
                    }
                }
            })
            val dataDlOb = viewModel.getMaterialLink(assert.uid)
            dataDlOb.observe(context as LifecycleOwner, Observer { data ->
                when (data?.status) {
                    RepositoryData.Status.SUCCESS -> {
                        urlMap[assert.uid] = data.data?.downloadUrl
                    }
                    else -> {}
                }
            })
            // Tap order: a known-missing capsule gives the toast. Otherwise the card opens only
            // once the download URL has arrived.
            rootView.setOnClickListener {
                if (collectionSet.contains(assert.uid)) {
                    Toast.makeText(context, R.string.error_resource_collection_no_found, Toast.LENGTH_SHORT).show()
                } else {
                    urlMap[assert.uid]?.let {
                        action(assert, it)
                    }
                }
            }
        }

        /**
         * Passes resId as the uri, but resAction's fallback opener ignores it and uses
         * assert.link.
         */
        private fun bindDefaultItem(assert: StudyTaskVO.Assert) {
            titleText.text = assert.name
            rootView.setOnClickListener {
                action(assert, assert.resId)
            }
            val defaultImg: Int
            // Picks a placeholder image by type; for example, 8 gives ic_default_pdf, and any
            // unlisted type gets ic_default_file.
            when (assert.type) {
                3 -> {
                    defaultImg = R.drawable.ic_default_doc
                }
                7 -> {
                    defaultImg = R.drawable.ic_default_excel
                }
                8 -> {
                    defaultImg = R.drawable.ic_default_pdf
                }
                10 -> {
                    defaultImg = R.drawable.im_cover_simulation_experiment
                }
                4 -> {
                    defaultImg = R.drawable.ic_default_ppt
                }
                else -> {
                    defaultImg = R.drawable.ic_default_file
                }
            }
            ImageLoader.displayResourceImage(defaultImg, previewImage)
        }
    }

    /**
     * Splits space so every column gets the same total horizontal inset and each gap between
     * columns equals space. With space 12 and spanCount 3 under integer division, column 0 gets
     * left 0 and right 8, column 1 gets left 4 and right 4, and column 2 gets left 8 and right 0.
     * The gaps are then 8+4 and 4+8, both 12.
     */
    private class SpaceItemDecoration(private val space: Int, private val spanCount: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
            // Uses the span index, not the adapter position, so the offsets depend only on the
            // column.
            val position = layoutParams.spanIndex
            outRect.left = position * space / spanCount
            outRect.right = space - (position + 1) * space / spanCount
            // Each item gets space below it, including the last row; there is no top offset.
            outRect.bottom = space
        }

    }

    companion object
}
