/*
 * Shows collected items in a RecyclerView, one card per CollectionVO.CollectionItem, and opens
 * TaskResShowActivity when a card is tapped. The adapter owns its own mutable list: setData
 * replaces it, while delete, updateCollectId and deleteResItem edit it in place and then notify
 * the view. On bind, MaterialViewHolder picks a branch by resourceType that sets the preview
 * image, the play icon and a click listener. Two branches load details through CollectionViewModel
 * LiveData observed with the context cast to LifecycleOwner, so the context must be one. Every
 * launch logs an analytics event, builds a MaterialVO and fills its shared fields through the
 * holder's setData.
 */
package com.renvivex.eclass.studentzone.ui.activity.zone.collection

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.common.friday.FridayConstants
import com.renvivex.eclass.studentzone.common.friday.FridayUtil
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.ui.activity.TaskResShowActivity
import com.renvivex.eclass.studentzone.viewmodel.CollectionViewModel
import com.renvivex.eclass.studentzone.vo.task.MaterialVO
import com.renvivex.eclass.studentzone.vo.zone.collection.rep.CollectionVO
import java.util.HashMap

/**
 * context is used to inflate views, read strings, start the activity and act as LifecycleOwner for
 * observers; collectionViewModel supplies detail lookups and the current subject name.
 */
class CollectionRecyclerViewAdapter(val context: Context, val collectionViewModel: CollectionViewModel) : RecyclerView.Adapter<CollectionRecyclerViewAdapter.MaterialViewHolder>() {

    /**
     * Positions given to onBindViewHolder index straight into this list, so every change to it is
     * followed by a notify call.
     */
    private var dataList = mutableListOf<CollectionVO.CollectionItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaterialViewHolder {
        // The item view is inflated without a parent; RecyclerView attaches it later.
        return MaterialViewHolder(View.inflate(context, R.layout.item_collection_material, null))
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: MaterialViewHolder, position: Int) {
        holder.refreshUI(dataList[position])
    }

    fun setData(list: List<CollectionVO.CollectionItem>) {
        // Elements are copied into the adapter's own list, so later changes to the caller's list
        // are not seen, though the item objects themselves are shared.
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    fun delete(taskId: String, resourceId: String) {
        // Removes every item matching both ids, not just the first; the view is notified even when
        // nothing matched.
        dataList.removeAll { it.resourceId == resourceId && it.taskId == taskId }
        notifyDataSetChanged()
    }

    fun updateCollectId(taskId: String, resourceId: String, updateNewCollectId: String) {
        // Only the first match is updated, and the view is notified only when a match exists. The
        // new uid becomes the key used by deleteResItem and ensUrlMap.
        dataList.firstOrNull { it.resourceId == resourceId && it.taskId == taskId }?.apply {
            this.uid = updateNewCollectId
            notifyDataSetChanged()
        }
    }

    fun getDelItemType(taskId: String, resourceId: String): Int? {
        // Returns null when no item has this taskId and resourceId pair.
        val firstOrNull = dataList.firstOrNull { it.resourceId == resourceId && it.taskId == taskId }
        return firstOrNull?.resourceType
    }

    fun deleteResItem(uid: String) {
        // Removes all items with this uid.
        dataList.removeAll { it.uid == uid }
        notifyDataSetChanged()
    }

    /**
     * Inner so it can reach the adapter's context and collectionViewModel.
     */
    inner class MaterialViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // Resolved resource URLs, keyed by collection uid
        val ensUrlMap = HashMap<String, String?>()
        // Uid of the item currently bound to this holder
        private var boundUid: String? = null
        val textViewTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        val imageViewPlay = itemView.findViewById<ImageView>(R.id.ivPlay)
        val imageViewPreview = itemView.findViewById<ImageView>(R.id.ivPreview)
        val tvDate = itemView.findViewById<TextView>(R.id.tvUpdateDate)
        val tvSubjectName = itemView.findViewById<TextView>(R.id.tvSubjectName)
        val linearLayoutRoot = itemView.findViewById<View>(R.id.linearLayoutRoot)
        /**
         * Corner radius in pixels, computed once per holder and passed to every top-corner image
         * load.
         */
        val radius = DensityUtils.dip2px(context, 10.67f)
        fun refreshUI(assertVO: CollectionVO.CollectionItem) {
            // Recorded before any branch starts an async load, so a late result can be checked
            // against the item this holder now shows.
            boundUid = assertVO.uid
            textViewTitle.text = assertVO.resourceName
            tvDate.text = assertVO.updateDate
            tvSubjectName.text = assertVO.subjectName
            // Reset on each bind because holders are reused; the audio and capsule branches turn
            // it back on.
            imageViewPlay.visibility = View.GONE

            // Values 1, 2, 5, 6 and 11 have their own branch; any other value, such as 3, 4, 7, 8
            // or 10, falls to refreshNormalUI.
            when (assertVO.resourceType) {
                1 -> refreshVideoUI(assertVO)
                2 -> refreshPictureUI(assertVO)
                5 -> refreshAudioUI(assertVO)
                6 -> refreshENowUI(assertVO)
                11 -> refreshCapsuleUI(assertVO)
                else -> refreshNormalUI(assertVO)
            }
        }

        private fun refreshVideoUI(assertVO: CollectionVO.CollectionItem) {
            // The listener is replaced on every bind, so it always captures the item currently
            // bound.
            linearLayoutRoot.setOnClickListener {
                sendViewResEvent()
                // resourceType 1 opens as MaterialVO type 1 with the item's link; the preview is
                // always the default drawable, not loaded from the link.
                val vo = MaterialVO(assertVO.link, 1, assertVO.taskId, name = assertVO.resourceName, id = assertVO.uid, subjectName = assertVO.subjectName)
                setData(vo, assertVO)
                TaskResShowActivity.start(context, vo)
            }
            ImageLoader.displayTopCornerCenterOnlineImg(R.drawable.ic_default_video, radius, imageViewPreview)
        }

        private fun refreshPictureUI(assertVO: CollectionVO.CollectionItem) {
            linearLayoutRoot.setOnClickListener {
                sendViewResEvent()
                // resourceType 2 opens as MaterialVO type 3.
                val vo = MaterialVO(assertVO.link, 3, assertVO.taskId, name = assertVO.resourceName, id = assertVO.uid, subjectName = assertVO.subjectName)
                setData(vo, assertVO)
                TaskResShowActivity.start(context, vo)
            }
            // The preview is loaded from the item's link, with im_cover_photo passed as the
            // default drawable.
            ImageLoader.displayTopCornerCenterOnlineImg(assertVO.link, R.drawable.im_cover_photo, radius, imageViewPreview)
        }

        @Suppress("DEPRECATED_IDENTITY_EQUALS")
        fun setData(vo: MaterialVO, assertVO: CollectionVO.CollectionItem) {
            // Fills fields every branch needs. supportQuery is true only when sourceType is 1, and
            // enWareId is set from resourceId only for resourceType 6 or 11; otherwise it keeps
            // whatever MaterialVO gives it.
            vo.supportCollection = true
            vo.fromCollection = true
            vo.resourceId = assertVO.resourceId
            vo.teacherId = assertVO.collectorId
            vo.subjectCode = assertVO.subjectCode
            vo.originId = assertVO.originId
            vo.originType = assertVO.resourceType
            vo.sourceType = assertVO.sourceType
            vo.supportQuery = assertVO.sourceType == 1
            if (assertVO.resourceType === 6 || assertVO.resourceType === 11) {
                vo.enWareId = assertVO.resourceId
            }
        }

        private fun refreshAudioUI(assertVO: CollectionVO.CollectionItem) {
            imageViewPlay.visibility = View.VISIBLE
            linearLayoutRoot.setOnClickListener {
                sendViewResEvent()
                // resourceType 5 opens as MaterialVO type 4.
                val vo = MaterialVO(assertVO.link, 4, assertVO.taskId, name = assertVO.resourceName, id = assertVO.uid, subjectName = assertVO.subjectName)
                setData(vo, assertVO)
                TaskResShowActivity.start(context, vo)
            }
            ImageLoader.displayTopCornerCenterOnlineImg(R.drawable.ic_default_audio, radius, imageViewPreview)
        }

        private fun refreshENowUI(assertVO: CollectionVO.CollectionItem) {
            textViewTitle.text = assertVO.resourceName
            imageViewPlay.visibility = View.GONE
            // Detail lookup by uid; its showUrl is kept for the click, and its thumbnail, when
            // non-blank, replaces the default preview.
            collectionViewModel.getEnDetail(assertVO.uid).observe(context as LifecycleOwner, Observer {
                // The holder may have been rebound to another item before this result arrives;
                // then the result is ignored so it cannot overwrite the new item's preview or URL.
                if (boundUid != assertVO.uid) return@Observer
                if (it?.status === RepositoryData.Status.SUCCESS) {
                    // May store null; the click then turns it into an empty string.
                    ensUrlMap[assertVO.uid] = it?.data?.showUrl
                    val thumbnail = it?.data?.thumbnail
                    if (thumbnail != null && thumbnail.isNotBlank()) {
                        ImageLoader.displayTopCornerCenterOnlineImg(thumbnail, R.drawable.ic_default_en, radius, imageViewPreview)
                    } else {
                        ImageLoader.displayTopCornerCenterOnlineImg(R.drawable.ic_default_en, radius, imageViewPreview)
                    }
                } else {
                    ImageLoader.displayTopCornerCenterOnlineImg(R.drawable.ic_default_en, radius, imageViewPreview)
                }
            })

            linearLayoutRoot.setOnClickListener {
                // If the detail has not arrived yet or did not succeed, an empty string is passed
                // as the URL.
                reGetENDetail(ensUrlMap[assertVO.uid] ?: "", assertVO)
            }

        }

        private fun refreshCapsuleUI(assertVO: CollectionVO.CollectionItem) {
            imageViewPlay.visibility = View.VISIBLE
            // A successful result with a non-blank thumbnailUrl shows that image; every other case
            // shows the default capsule drawable.
            collectionViewModel.getCapsuleDetail(assertVO.uid).observe(context as LifecycleOwner, Observer {
                if (it?.status === RepositoryData.Status.SUCCESS) {
                    val thumbnailUrl = it?.data?.thumbnailUrl
                    if (thumbnailUrl != null && thumbnailUrl.isNotBlank())
                        ImageLoader.displayCenterOnlineImg(thumbnailUrl, R.drawable.ic_default_capsule, imageViewPreview)
                    else
                        ImageLoader.displayCenterLocalImage(R.drawable.ic_default_capsule, imageViewPreview)
                } else {
                    imageViewPreview.setImageResource(R.drawable.ic_default_capsule)
                }
            })

            // The download URL is fetched up front at bind time and stored in ensUrlMap; the later
            // click falls back to what is stored by then.
            collectionViewModel.getMaterialLink(assertVO.uid, true).observe(context as LifecycleOwner, Observer {
                if (it?.status === RepositoryData.Status.SUCCESS) {
                    // Only a successful response stores a URL; other statuses leave any earlier
                    // value in place.
                    ensUrlMap[assertVO.uid] = it?.data?.downloadUrl
                }
            })

            linearLayoutRoot.setOnClickListener {
                reGetCapsuleDetail(ensUrlMap[assertVO.uid] ?: "", assertVO)
            }
        }


        fun reGetENDetail(resUrl: String, assertVO: CollectionVO.CollectionItem) {
            // Launches only once the link lookup reports SUCCESS, and any other status does
            // nothing. The URL handed on is resUrl from the click, not the response data; this
            // builds MaterialVO type 5 and also passes resourceId to its constructor.
            collectionViewModel.getMaterialLink(assertVO.uid).observe(context as LifecycleOwner, Observer {
                if (it?.status === RepositoryData.Status.SUCCESS) {
                    sendViewResEvent()
                    val vo = MaterialVO(resUrl, 5, assertVO.taskId, name = assertVO.resourceName, id = assertVO.uid, subjectName = assertVO.subjectName, resourceId = assertVO.resourceId)
                    setData(vo, assertVO)
                    TaskResShowActivity.start(context, vo)
                }
            })
        }

        fun reGetCapsuleDetail(resUrl: String, assertVO: CollectionVO.CollectionItem) {
            collectionViewModel.getMaterialLink(assertVO.uid).observe(context as LifecycleOwner, Observer {
                if (it?.status === RepositoryData.Status.SUCCESS) {
                    sendViewResEvent()
                    // Prefers the downloadUrl from this fresh response and falls back to resUrl
                    // from the click; capsule items open as MaterialVO type 6.
                    val vo = MaterialVO(it?.data?.downloadUrl ?: resUrl, 6, assertVO.taskId, name = assertVO.resourceName, id = assertVO.uid, subjectName = assertVO.subjectName)
                    setData(vo, assertVO)
                    TaskResShowActivity.start(context, vo)
                }
            })
        }


        fun sendViewResEvent() {
            // A single-entry ordered map holding the current subject for the event.
            val hashMapOf = linkedMapOf<String, String>()
            // Falls back to the all_subject string when no subject name is set.
            hashMapOf.put(FridayConstants.FridayEventProps.SUBJECT, collectionViewModel.currentSubjectName.value
                    ?: context.getString(R.string.all_subject))
            FridayUtil.onEvent("pad_zone_favorite_view", hashMapOf)

        }

        private fun refreshNormalUI(assertVO: CollectionVO.CollectionItem) {
            linearLayoutRoot.setOnClickListener {
                // Recomputed from the item on each click, so repeated clicks never append the
                // extension twice.
                var resourceName = assertVO.resourceName
                assertVO.ext.apply {
                    // For example, name "notes" with ext "pdf" becomes "notes.pdf", while
                    // "notes.pdf" stays the same. A blank ext adds nothing.
                    if (isNotBlank() && !resourceName.endsWith(this)) {
                        resourceName += "." + assertVO.ext
                    }
                }
                sendViewResEvent()
                // resourceType 10 opens as MaterialVO type 7, and every other value reaching here
                // opens as type 2.
                val vo = MaterialVO(assertVO.link, if (assertVO.resourceType === 10) 7 else 2, assertVO.taskId, name = resourceName, id = assertVO.uid, subjectName = assertVO.subjectName)
                setData(vo, assertVO)
                TaskResShowActivity.start(context, vo)
            }
            // Picks the preview icon by resourceType; any value without an entry gets
            // ic_default_file.
            val i = when (assertVO.resourceType) {
                3 -> R.drawable.ic_default_doc
                7 -> R.drawable.ic_default_excel
                4 -> R.drawable.ic_default_ppt
                8 -> R.drawable.ic_default_pdf
                10-> R.drawable.im_cover_simulation_experiment
                else -> R.drawable.ic_default_file
            }
            ImageLoader.displayTopCornerCenterOnlineImg(i, radius, imageViewPreview)
        }
    }

}
