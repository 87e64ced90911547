/*
 * Shows the materials of one study task as a three-column grid inside a SmartRefreshLayout whose
 * refresh and load-more are both switched off. initAdapter must run first to build the adapter;
 * later calls and notifyDataUpdate only swap the material list and redraw the whole grid. Each
 * holder draws one material by its type code: fixed icons for video, audio and document types, and
 * the online image for pictures. ENOW and capsule items observe view-model LiveData to get a
 * thumbnail and a launch URL, which a per-holder map hands to the click handler. A click logs an
 * event, sets resourceId on the detail view model and opens TaskResShowActivity with a MaterialVO.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.arch.lifecycle.LifecycleOwner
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
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.common.friday.FridayConstants
import com.renvivex.eclass.studentzone.common.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.ui.activity.TaskResShowActivity
import com.renvivex.eclass.studentzone.viewmodel.StudyTaskDetailViewModel
import com.renvivex.eclass.studentzone.viewmodel.StudyTaskViewModel
import com.renvivex.eclass.studentzone.vo.task.MaterialVO
import com.renvivex.eclass.studentzone.vo.task.StudyTaskVO

/**
 * Description    : 学习任务中的资源列表
 */
class StudyTaskResourceLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SmartRefreshLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned only in init, so it is non-null from construction on.
     */
    private var resourcesRecyclerView: RecyclerView? = null

    /**
     * Stays null until the first initAdapter call; until then notifyDataUpdate does nothing.
     */
    private var resourcesAdapter: ResourcesAdapter? = null

    /**
     * Refresh and load-more are disabled, so the layout only hosts the grid.
     */
    init {
        setEnableRefresh(false)
        setEnableLoadMore(false)
        resourcesRecyclerView = RecyclerView(context).apply {
            // The span count here must match the spanCount given to SpaceItemDecoration below,
            // because the decoration splits the spacing by that count.
            layoutManager = GridLayoutManager(context, 3)
            overScrollMode = View.OVER_SCROLL_NEVER
            addItemDecoration(SpaceItemDecoration(resources.getDimensionPixelSize(R.dimen.resource_item_space), 3))
        }
        addView(resourcesRecyclerView)
    }

    /**
     * Only the first call decides taskId, subjectName and the view models; later calls keep those
     * and replace only the material list, even if other values are passed.
     */
    fun initAdapter(taskItem: StudyTaskVO, studyTaskViewModel: StudyTaskViewModel,
                    studyTaskDetailViewModel: StudyTaskDetailViewModel, subjectName: String) {
        if (resourcesAdapter == null) {
            resourcesAdapter = ResourcesAdapter(subjectName, context, taskItem.taskId, taskItem.materials, studyTaskViewModel, studyTaskDetailViewModel)
            resourcesRecyclerView?.adapter = resourcesAdapter
        } else {
            // The null check above makes the non-null assertion hold on this branch.
            resourcesAdapter!!.data = taskItem.materials
            resourcesAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Same data swap as the else branch of initAdapter, but it is silently skipped if initAdapter
     * has not run yet.
     */
    fun notifyDataUpdate(vo: StudyTaskVO) {
        resourcesAdapter?.data = vo.materials
        resourcesAdapter?.notifyDataSetChanged()
    }

    /**
     * Holds state that outlives a single binding: both collections are keyed by material uid and
     * kept for the holder's lifetime, so they still apply when the holder is later bound to the
     * same uid again.
     */
    private class ResourceViewHolder(val subjectName: String? = null, val context: Context, val taskId: String, itemView: View,
                                     val studyTaskViewModel: StudyTaskViewModel, val studyTaskDetailViewModel: StudyTaskDetailViewModel)
        : RecyclerView.ViewHolder(itemView) {

        /**
         * Maps uid to the launch URL delivered by the observers; the ENOW and capsule click
         * handlers read it, and a missing or null entry makes the click do nothing.
         */
        private val ensUrlMap = HashMap<String, String?>()
        /**
         * Uids whose capsule lookup failed with the deleted status; clicks on them show a toast
         * instead of opening anything.
         */
        private val hasDeleteResMap = HashSet<String>()
        /**
         * The item this holder currently shows, so that lookups started for an earlier item do not
         * change the preview.
         */
        private var boundAssert: StudyTaskVO.Assert? = null
        /**
         * Views are looked up once per holder and reused on every rebind.
         */
        val textViewInfo = itemView.findViewById<TextView>(R.id.tvInfo)
        val textViewUnSolved = itemView.findViewById<TextView>(R.id.tvUnSolved)
        val textViewTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        val imageViewPlay = itemView.findViewById<ImageView>(R.id.ivPlay)
        val imageViewPreview = itemView.findViewById<ImageView>(R.id.ivPreview)
        val linearLayoutRoot = itemView.findViewById<View>(R.id.linearLayoutRoot)

        /**
         * Holders are recycled, so the info text and play icon are hidden first; only the branches
         * that need them turn them back on. The unsolved badge is set after the branch so every
         * type gets it.
         */
        fun refreshUI(assertVO: StudyTaskVO.Assert) {
            boundAssert = assertVO
            textViewInfo.visibility = View.GONE
            imageViewPlay.visibility = View.GONE
            when (assertVO.type) {
                StudyTaskResourceLayout.RES_TYPE_VIDEO -> {
                    refreshVideoUI(assertVO)
                }
                StudyTaskResourceLayout.RES_TYPE_PICTURE -> {
                    refreshPictureUI(assertVO)
                }
                StudyTaskResourceLayout.RES_TYPE_AUDIO -> {
                    refreshAudioUI(assertVO)
                }
                StudyTaskResourceLayout.RES_TYPE_ENOW -> {
                    refreshENowUI(assertVO)
                }
                StudyTaskResourceLayout.RES_TYPE_CAPSULE -> {
                    refreshCapsuleUI(assertVO)
                }
                else -> {
                    refreshNormalUI(assertVO)
                }
            }
            // Any count above zero shows the badge; zero or less hides it.
            textViewUnSolved.visibility = if (assertVO.unsolvedProblemNum > 0) View.VISIBLE else View.GONE
        }

        /**
         * Video preview is always the local video icon; nothing is fetched.
         */
        private fun refreshVideoUI(assertVO: StudyTaskVO.Assert) {
            textViewTitle.text = assertVO.name
            linearLayoutRoot.setOnClickListener {
                FridayUtil.onEvent("pad_task_details_learn_click",
                        mapOf(FridayConstants.FridayPropsKey.SUBJECT to (subjectName ?: "")))
                studyTaskDetailViewModel.resourceId = assertVO.resId
                // Video opens with kind 1. Across the holder, the mapping is: video→1, normal
                // types→2, picture→3, audio→4, ENOW→5, capsule→6, JUDAO→7.
                TaskResShowActivity.start(context, MaterialVO(assertVO.link, 1, taskId, assertVO.order, assertVO
                        .name, studentUid = assertVO.uid, canScore = true, courseName = subjectName ?: "").apply {
                    // Fills in the collection flag, resourceId and originType from the material.
                    setMaterialData(this, assertVO)
                })
            }
            ImageLoader.displayCenterLocalImage(R.drawable.ic_default_video, imageViewPreview)
        }

        private fun refreshPictureUI(assertVO: StudyTaskVO.Assert) {
            textViewTitle.text = assertVO.name
            linearLayoutRoot.setOnClickListener {
                FridayUtil.onEvent("pad_task_details_learn_click",
                        mapOf(FridayConstants.FridayPropsKey.SUBJECT to (subjectName ?: "")))
                studyTaskDetailViewModel.resourceId = assertVO.resId
                TaskResShowActivity.start(context, MaterialVO(assertVO.link, 3, taskId, assertVO.order, assertVO
                        .name, studentUid = assertVO.uid, canScore = true, courseName = subjectName ?: "").apply {
                    setMaterialData(this, assertVO)
                })
            }
            // Pictures preview the material link itself, with the cover drawable used while
            // loading.
            ImageLoader.displayCenterOnlineImg(assertVO.link, R.drawable.im_cover_photo, imageViewPreview)
        }

        private fun refreshAudioUI(assertVO: StudyTaskVO.Assert) {
            textViewTitle.text = assertVO.name
            // Audio is the only fixed-icon type that shows the play overlay.
            imageViewPlay.visibility = View.VISIBLE
            linearLayoutRoot.setOnClickListener {
                FridayUtil.onEvent("pad_task_details_learn_click",
                        mapOf(FridayConstants.FridayPropsKey.SUBJECT to (subjectName ?: "")))
                studyTaskDetailViewModel.resourceId = assertVO.resId
                TaskResShowActivity.start(context, MaterialVO(assertVO.link, 4, taskId, assertVO.order, assertVO
                        .name, studentUid = assertVO.uid, canScore = true, courseName = subjectName ?: "").apply {
                    setMaterialData(this, assertVO)
                })
            }
            ImageLoader.displayCenterLocalImage(R.drawable.ic_default_audio, imageViewPreview)
        }

        /**
         * The info view shows only the ENOW icon, so its text is cleared and the drawable padding
         * is zero.
         */
        private fun refreshENowUI(assertVO: StudyTaskVO.Assert) {
            textViewInfo.visibility = View.VISIBLE
            textViewInfo.text = ""
            textViewInfo.compoundDrawablePadding = 0
            textViewInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_res_info_enow, 0, 0, 0)
            textViewTitle.text = assertVO.name
            imageViewPlay.visibility = View.GONE

            // context is cast to LifecycleOwner, so this holder may only be built from a context
            // that is one; observation then follows that owner's lifecycle.
            val data = studyTaskDetailViewModel.getEnsUrl(assertVO.uid)
            data.observe(context as LifecycleOwner, Observer {
                when (it?.status) {
                    RepositoryData.Status.SUCCESS -> {
                        // The URL is stored before the staleness check, so it is ready if the
                        // holder is bound to the same uid again.
                        ensUrlMap[assertVO.uid] = it.data?.showUrl
                        // Identity comparison: if refreshUI has since bound another object, even
                        // an equal one from a replaced list, the preview is left alone.
                        if (boundAssert !== assertVO) {
                            return@Observer
                        }
                        // A blank or missing thumbnail falls back to the local ENOW icon.
                        if (!it.data?.thumbnailUrl.isNullOrBlank()) {
                            ImageLoader.displayCenterOnlineImg(it.data?.thumbnailUrl ?: "", R.drawable.ic_default_en, imageViewPreview)
                        } else {
                            ImageLoader.displayCenterLocalImage(R.drawable.ic_default_en, imageViewPreview)
                        }
                    }
                    else -> {
                        // Any other status, or a null value, shows the default icon, but only
                        // while this item is still bound.
                        if (boundAssert === assertVO) {
                            imageViewPreview.setImageResource(R.drawable.ic_default_en)
                        }
                    }
                }
            })
            // Until the URL lookup succeeds, a click on this item has no effect.
            linearLayoutRoot.setOnClickListener {
                val ensUrl: String? = ensUrlMap[assertVO.uid]
                if (ensUrl != null) {
                    FridayUtil.onEvent("pad_task_details_learn_click",
                            mapOf(FridayConstants.FridayPropsKey.SUBJECT to (subjectName ?: "")))
                    studyTaskDetailViewModel.resourceId = assertVO.resId
                    // Unlike setMaterialData, the MaterialVO's resourceId is courseWareId here,
                    // while the view model still gets resId.
                    TaskResShowActivity.start(context, MaterialVO(ensUrl, 5, taskId, assertVO.order,
                            assertVO.name, studentUid = assertVO.uid, canScore = true, courseName = subjectName ?: "",
                            materialCourseWareId = assertVO.courseWareId).apply {
                        supportCollection = true
                        resourceId = assertVO.courseWareId
                        originType = assertVO.type
                    })
                }
            }
        }

        /**
         * Capsules show both the info icon and the play overlay.
         */
        private fun refreshCapsuleUI(assertVO: StudyTaskVO.Assert) {
            textViewTitle.text = assertVO.name
            textViewInfo.visibility = View.VISIBLE
            imageViewPlay.visibility = View.VISIBLE
            textViewInfo.text = ""
            textViewInfo.compoundDrawablePadding = 0
            textViewInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_res_info_capsule, 0, 0, 0)

            // Two independent lookups run: getCapsule gives the thumbnail and deleted state, and
            // getMaterialLink gives the URL. They may finish in either order.
            val data = studyTaskDetailViewModel.getCapsule(assertVO.uid, RES_TYPE_CAPSULE)
            data.observe(context as LifecycleOwner, Observer {
                when (it?.status) {
                    RepositoryData.Status.SUCCESS -> {
                        if (boundAssert !== assertVO) {
                            return@Observer
                        }
                        if (it.data?.thumbnailUrl.isNullOrBlank()) {
                            ImageLoader.displayCenterLocalImage(R.drawable.ic_default_capsule, imageViewPreview)
                        } else {
                            ImageLoader.displayCenterOnlineImg(it.data?.thumbnailUrl
                                    ?: "", R.drawable.ic_default_capsule, imageViewPreview)
                        }
                    }
                    RepositoryData.Status.ERROR -> {
                        if (boundAssert === assertVO) {
                            imageViewPreview.setImageResource(R.drawable.ic_default_capsule)
                        }
                        // the resource has been deleted
                        if (it.statusCode == 6465) {
                            // The URL is dropped and the uid marked, so clicks show the not-found
                            // toast.
                            ensUrlMap.remove(assertVO.uid)
                            hasDeleteResMap.add(assertVO.uid)
                        }
                    }
                    else -> {
                        if (boundAssert === assertVO) {
                            imageViewPreview.setImageResource(R.drawable.ic_default_capsule)
                        }
                    }
                }
            })

            // The download URL is stored whatever item the holder now shows; a failure leaves the
            // map as it was.
            val data2 = studyTaskViewModel.getMaterialLink(assertVO.uid)
            data2.observe(context as LifecycleOwner, Observer {
                when (it?.status) {
                    RepositoryData.Status.SUCCESS -> {
                        ensUrlMap[assertVO.uid] = it.data?.downloadUrl
                    }
                    else -> {
                    }
                }
            })

            linearLayoutRoot.setOnClickListener {
                // The deleted check comes first, so a URL that the link lookup stores after the
                // error still cannot open a deleted capsule.
                if (hasDeleteResMap.contains(assertVO.uid)) {
                    Toast.makeText(context, R.string.error_resource_collection_no_found, Toast.LENGTH_SHORT).show()
                } else {
                    val ensUrl: String? = ensUrlMap[assertVO.uid]
                    if (ensUrl != null) {
                        FridayUtil.onEvent("pad_task_details_learn_click",
                                mapOf(FridayConstants.FridayPropsKey.SUBJECT to (subjectName ?: "")))
                        studyTaskDetailViewModel.resourceId = assertVO.resId
                        // Capsules open with kind 6 and the URL from the map, not the material's
                        // own link.
                        TaskResShowActivity.start(context, MaterialVO(ensUrl, 6, taskId, assertVO.order,
                                assertVO.name, studentUid = assertVO.uid, canScore = true, courseName = subjectName ?: "",
                                materialCourseWareId = assertVO.courseWareId).apply {
                            setMaterialData(this, assertVO)
                        })
                    }
                }

            }
        }

        /**
         * Handles DOC, PPT, PDF, XLSX, JUDAO and any code without its own branch. For example,
         * type 3 opens with kind 2 and the doc icon; type 9, which has no constant, opens with
         * kind 2 and the generic file icon.
         */
        private fun refreshNormalUI(assertVO: StudyTaskVO.Assert) {
            textViewTitle.text = assertVO.name
            linearLayoutRoot.setOnClickListener {
                FridayUtil.onEvent("pad_task_details_learn_click",
                        mapOf(FridayConstants.FridayPropsKey.SUBJECT to (subjectName ?: "")))
                studyTaskDetailViewModel.resourceId = assertVO.resId
                TaskResShowActivity.start(context, MaterialVO(assertVO.link, if (assertVO.type == RES_TYPE_JUDAO) 7 else 2, taskId, assertVO.order, assertVO.name, studentUid = assertVO.uid, canScore = true, courseName = subjectName ?: "").apply {
                    setMaterialData(this, assertVO)
                })
            }
            val previewResId: Int = when (assertVO.type) {
                StudyTaskResourceLayout.RES_TYPE_DOC -> R.drawable.ic_default_doc
                StudyTaskResourceLayout.RES_TYPE_PPT -> R.drawable.ic_default_ppt
                StudyTaskResourceLayout.RES_TYPE_PDF -> R.drawable.ic_default_pdf
                StudyTaskResourceLayout.RES_TYPE_XLSX -> R.drawable.ic_default_excel
                StudyTaskResourceLayout.RES_TYPE_JUDAO -> R.drawable.im_cover_simulation_experiment
                else -> R.drawable.ic_default_file
            }
            ImageLoader.displayCenterLocalImage(previewResId, imageViewPreview)
        }

        /**
         * Shared by every type except ENOW, which sets resourceId to courseWareId instead of
         * resId.
         */
        private fun setMaterialData(it: MaterialVO, assertVO: StudyTaskVO.Assert) {
            with(it) {
                supportCollection = true
                resourceId = assertVO.resId
                originType = assertVO.type
            }
        }
    }

    /**
     * data is replaced by the outer layout and then redrawn in full with notifyDataSetChanged;
     * there is no diffing.
     */
    private class ResourcesAdapter(val subjectName: String? = null, val context: Context, val taskId: String, var data: List<StudyTaskVO.Assert>,
                                   val studyTaskViewModel: StudyTaskViewModel,
                                   val studyTaskDetailViewModel: StudyTaskDetailViewModel)
        : RecyclerView.Adapter<ResourceViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResourceViewHolder {
            // Every holder gets the same taskId, subjectName and view models, and the item view is
            // inflated without a parent.
            return ResourceViewHolder(subjectName, context, taskId, View.inflate(context, R.layout.recycler_view_task_resource_file, null), studyTaskViewModel,
                    studyTaskDetailViewModel)
        }

        override fun onBindViewHolder(holder: ResourceViewHolder, position: Int) {
            // Each bind reruns refreshUI, which sets a new click listener and, for ENOW and
            // capsule items, starts new observations.
            holder.refreshUI(data[position])
        }

        override fun getItemCount(): Int {
            return data.size
        }
    }

    /**
     * Splits itemSpace so every column gets the same total horizontal inset and every gap between
     * columns equals itemSpace. With itemSpace 30 and 3 spans, the left/right insets are 0/20,
     * 10/10 and 20/0, so each gap is 20+10=30.
     */
    private class SpaceItemDecoration(val itemSpace: Int, val spanCount: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // spanIndex comes from the grid layout's params, so this decoration only works with a
            // GridLayoutManager.
            val index = (view.layoutParams as GridLayoutManager.LayoutParams).spanIndex
            outRect.left = index * itemSpace / spanCount
            // Integer division still keeps gaps equal: with itemSpace 10, the insets are 0/7, 3/4
            // and 6/0, and each gap is 7+3=10 or 4+6=10.
            outRect.right = itemSpace - (index + 1) * itemSpace / spanCount
            // Every row, including the last, gets the full spacing below it.
            outRect.bottom = itemSpace
        }
    }

    /**
     * Type codes compared with Assert.type in the holder; no constant has the value 9, and any
     * such code falls to the default branch.
     */
    companion object {

        const val RES_TYPE_VIDEO = 1
        const val RES_TYPE_PICTURE = 2
        const val RES_TYPE_DOC = 3
        const val RES_TYPE_PPT = 4
        const val RES_TYPE_AUDIO = 5
        const val RES_TYPE_ENOW = 6
        const val RES_TYPE_XLSX = 7
        const val RES_TYPE_PDF = 8
        const val RES_TYPE_JUDAO = 10
        const val RES_TYPE_CAPSULE = 11
    }
}
