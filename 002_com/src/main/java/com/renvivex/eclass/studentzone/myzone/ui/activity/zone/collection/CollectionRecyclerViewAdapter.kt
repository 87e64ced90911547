/*
 * Shows a list of collected learning resources in a RecyclerView and opens one when its row is
 * tapped. Each holder binds title, date and subject, then picks a preview and click handler from
 * the resource type. A click builds a Material, fills it with collection fields, records a
 * tracking event and hands it to Router.studyTask. ENOW and capsule rows also load details and
 * links through CollectionViewModel LiveData observed on the context. The adapter owns its item
 * list, and the public mutators rewrite it and refresh the whole list.
 */
package com.renvivex.eclass.studentzone.myzone.ui.activity.zone.collection

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.viewmodel.CollectionViewModel
import com.renvivex.eclass.studentzone.myzone.vo.zone.collection.rep.CollectionVO
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.router.IStudyTask.Material
import com.renvivex.eclass.studentzone.router.IStudyTask.MaterialType
import com.renvivex.eclass.studentzone.router.Router

/**
 * The context is cast to LifecycleOwner when ENOW and capsule rows observe LiveData, so it must be
 * one, such as an activity.
 */
class CollectionRecyclerViewAdapter(val context: Context,
                                    val collectionViewModel: CollectionViewModel)
    : RecyclerView.Adapter<CollectionRecyclerViewAdapter.MaterialViewHolder>() {

    /**
     * Backing list; adapter positions index straight into it.
     */
    private val items = mutableListOf<CollectionVO.CollectionItem>()

    override fun onBindViewHolder(holder: MaterialViewHolder, position: Int) {
        holder.bindItem(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaterialViewHolder {
        // Because it is inflated with a null parent, layout_* attributes on the item layout's root
        // are not applied.
        val view = View.inflate(context, R.layout.item_collection_material, null)
        return MaterialViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Declared inner so holders can reach the adapter's context and collectionViewModel.
     */
    inner class MaterialViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView: TextView = itemView.findViewById(R.id.tvTitle)
        private val playIcon: ImageView = itemView.findViewById(R.id.ivPlay)
        val previewImage: ImageView = itemView.findViewById(R.id.ivPreview)
        private val updateDateView: TextView = itemView.findViewById(R.id.tvUpdateDate)
        private val subjectView: TextView = itemView.findViewById(R.id.tvSubjectName)
        private val rootLayout: View = itemView.findViewById(R.id.linearLayoutRoot)
        /**
         * Radius in pixels for the top rounded corners, computed once per holder from 10.67 dp.
         */
        val cornerRadius = DensityUtils.dp2px(context, 10.67f)
        /**
         * Links cached per holder and keyed by item uid; they survive rebinds of this holder, and
         * a value can be null when the response carried none.
         */
        private val linkCache = HashMap<String, String?>()
        /**
         * Last item bound here; async callbacks compare against it by identity so a recycled
         * holder ignores results for an item it no longer shows.
         */
        private var boundItem: CollectionVO.CollectionItem? = null

        fun bindItem(assertVO: CollectionVO.CollectionItem) {
            boundItem = assertVO
            titleView.text = assertVO.resourceName
            updateDateView.text = assertVO.updateDate
            subjectView.text = assertVO.subjectName
            // Reset on every bind because a recycled holder may still show the icon from an audio
            // or capsule row.
            playIcon.visibility = View.GONE
            // resource types: 1 video, 2 picture, 5 audio, 6 ENOW, 11 capsule, anything else a file
            when (assertVO.resourceType) {
                1 -> bindVideo(assertVO)
                2 -> bindPicture(assertVO)
                5 -> bindAudio(assertVO)
                6 -> bindEnow(assertVO)
                11 -> bindCapsule(assertVO)
                else -> bindFile(assertVO)
            }
        }

        private fun bindVideo(item: CollectionVO.CollectionItem) {
            // Each bind replaces the row's listener, so only the current item's click runs.
            rootLayout.setOnClickListener {
                reportFavoriteView()
                val material = Material(item.link, MaterialType.VIDEO, item.taskId, 0, item.resourceName,
                        false, item.uid, false, item.subjectName, "", "")
                fillMaterial(material, item)
                Router.studyTask?.openMaterial(context, material)
            }
            // Videos get a fixed placeholder; no frame is loaded from the link.
            ImageLoader.displayTopRoundCornersResource(R.drawable.ic_default_video, cornerRadius, previewImage)
        }

        private fun bindPicture(item: CollectionVO.CollectionItem) {
            rootLayout.setOnClickListener {
                reportFavoriteView()
                val material = Material(item.link, MaterialType.PICTURE, item.taskId, 0, item.resourceName,
                        false, item.uid, false, item.subjectName, "", "")
                fillMaterial(material, item)
                Router.studyTask?.openMaterial(context, material)
            }
            // Pictures preview the resource link itself, with the cover image while loading or on
            // failure.
            ImageLoader.displayUrlTopRoundCorners(item.link, R.drawable.im_cover_photo, cornerRadius, previewImage)
        }

        /**
         * Marks the material as opened from the collection and copies ids onto it; collectorId
         * becomes teacherId and resourceType becomes originType.
         */
        private fun fillMaterial(material: Material, item: CollectionVO.CollectionItem) {
            material.isSupportCollection = true
            material.isFromCollection = true
            material.resourceId = item.resourceId
            material.teacherId = item.collectorId
            material.subjectCode = item.subjectCode
            material.originId = item.originId
            material.originType = item.resourceType
            material.sourceType = item.sourceType
            // Querying is enabled only when sourceType is 1.
            material.isSupportQuery = item.sourceType == 1
            // Only ENOW (6) and capsule (11) items also carry resourceId as enWareId.
            if (item.resourceType == 6
                    || item.resourceType == 11) {
                material.enWareId = item.resourceId
            }
        }

        private fun bindAudio(item: CollectionVO.CollectionItem) {
            // Audio rows show the play icon over a fixed placeholder.
            playIcon.visibility = View.VISIBLE
            rootLayout.setOnClickListener {
                reportFavoriteView()
                val material = Material(item.link, MaterialType.AUDIO, item.taskId, 0, item.resourceName, false,
                        item.uid, false, item.subjectName, "", "")
                fillMaterial(material, item)
                Router.studyTask?.openMaterial(context, material)
            }
            ImageLoader.displayTopRoundCornersResource(R.drawable.ic_default_audio, cornerRadius, previewImage)
        }

        private fun bindEnow(item: CollectionVO.CollectionItem) {
            titleView.text = item.resourceName
            playIcon.visibility = View.GONE
            // A non-success status, including any status other than SUCCESS, falls back to the
            // ENOW placeholder; on success showUrl is cached for the click handler.
            collectionViewModel.getEnDetail(item.uid).observe(context as LifecycleOwner, Observer {
                // Drops results that arrive after this holder was rebound to another item.
                if (boundItem !== item) return@Observer
                if (it?.status == RepositoryData.Status.SUCCESS) {
                    val data = it.data
                    linkCache[item.uid] = data?.showUrl
                    if (!data?.thumbnail.isNullOrBlank()) {
                        ImageLoader.displayUrlTopRoundCorners(data?.thumbnail, R.drawable.ic_default_en,
                                cornerRadius, previewImage)
                    } else {
                        ImageLoader.displayTopRoundCornersResource(
                                R.drawable.ic_default_en, cornerRadius, previewImage)
                    }
                } else {
                    ImageLoader.displayTopRoundCornersResource(
                            R.drawable.ic_default_en, cornerRadius, previewImage)
                }
            })
            rootLayout.setOnClickListener {
                // Passes the cached showUrl, or an empty string if the detail request has not
                // succeeded yet.
                openEnowMaterial(linkCache[item.uid] ?: "", item)
            }
        }

        private fun bindFile(item: CollectionVO.CollectionItem) {
            rootLayout.setOnClickListener {
                // append the extension when the name does not already end with it
                var resourceName = item.resourceName
                // For example, name "notes" with ext "pdf" becomes "notes.pdf"; "notes.pdf" stays
                // unchanged, and a blank ext leaves the name as is.
                if (item.ext.isNotBlank() && !resourceName.endsWith(item.ext)) {
                    resourceName = "${item.resourceName}.${item.ext}"
                }
                reportFavoriteView()
                // Type 10 opens as JUDAO; every other type reaching here opens as a plain file.
                val type = if (item.resourceType == 10) MaterialType.JUDAO else MaterialType.FILE
                val material = Material(item.link, type, item.taskId, 0, resourceName,
                        false, item.uid, false, item.subjectName, "", "")
                fillMaterial(material, item)
                Router.studyTask?.openMaterial(context, material)
            }
            // Placeholder by type: 3 doc, 4 ppt, 7 excel, 8 pdf, 10 simulation experiment,
            // anything else generic file.
            val defaultRes = when (item.resourceType) {
                3 -> R.drawable.ic_default_doc
                4 -> R.drawable.ic_default_ppt
                7 -> R.drawable.ic_default_excel
                8 -> R.drawable.ic_default_pdf
                10 -> R.drawable.im_cover_simulation_experiment
                else -> R.drawable.ic_default_file
            }
            ImageLoader.displayTopRoundCornersResource(defaultRes, cornerRadius, previewImage)
        }

        private fun bindCapsule(item: CollectionVO.CollectionItem) {
            playIcon.visibility = View.VISIBLE
            // Shows the capsule thumbnail when the detail has a non-blank one, otherwise the
            // capsule placeholder.
            collectionViewModel.getCapsuleDetail(item.uid).observe(context as LifecycleOwner, Observer {
                if (boundItem !== item) return@Observer
                if (it?.status == RepositoryData.Status.SUCCESS) {
                    val data = it.data
                    if (!data?.thumbnailUrl.isNullOrBlank()) {
                        ImageLoader.displayUrlOrResource(data?.thumbnailUrl, R.drawable.ic_default_capsule, previewImage)
                    } else {
                        ImageLoader.displayResourceImage(R.drawable.ic_default_capsule, previewImage)
                    }
                } else {
                    previewImage.setImageResource(R.drawable.ic_default_capsule)
                }
            })

            // Prefetches the download link into linkCache; no boundItem check is made, and the
            // result is stored under this item's own uid.
            collectionViewModel.getMaterialLink(item.uid, true).observe(context as LifecycleOwner, Observer {
                if (it?.status == RepositoryData.Status.SUCCESS) {
                    linkCache[item.uid] = it.data?.downloadUrl
                }
            })

            // The click reads the cache at tap time, so a link that arrived after binding is used.
            rootLayout.setOnClickListener {
                // A click before the link arrives passes an empty URL; the link fetched on the click
                // is opened then.
                openCapsuleMaterial(linkCache[item.uid] ?: "", item)
            }
        }

        private fun openEnowMaterial(url: String, item: CollectionVO.CollectionItem) {
            // Fetches the link again on every click; nothing opens and no event is recorded unless
            // the status is SUCCESS.
            collectionViewModel.getMaterialLink(item.uid).observe(context as LifecycleOwner, Observer {
                if (it?.status == RepositoryData.Status.SUCCESS) {
                    reportFavoriteView()
                    // The material uses the url argument, and ENOW passes resourceId in a slot the
                    // other types leave empty.
                    val material = Material(url, MaterialType.ENOW, item.taskId, 0, item.resourceName,
                            false, item.uid, false, item.subjectName,
                            item.resourceId, "")
                    fillMaterial(material, item)
                    Router.studyTask?.openMaterial(context, material)
                }
            })
        }

        private fun openCapsuleMaterial(url: String, item: CollectionVO.CollectionItem) {
            collectionViewModel.getMaterialLink(item.uid).observe(context as LifecycleOwner, Observer {
                if (it?.status == RepositoryData.Status.SUCCESS) {
                    reportFavoriteView()
                    // Prefers the freshly fetched downloadUrl and falls back to the cached one, so
                    // a click made before the prefetch finished still gets a link.
                    val material = Material(it.data?.downloadUrl ?: url, MaterialType.CAPSULE, item.taskId, 0,
                            item.resourceName, false, item.uid,
                            false, item.subjectName, "", "")
                    fillMaterial(material, item)
                    Router.studyTask?.openMaterial(context, material)
                }
            })
        }

        private fun reportFavoriteView() {
            // Uses the subject currently selected in the view model, or the "all subject" string
            // when none is set.
            val subject = collectionViewModel.subjectLiveData.value ?: context.getString(R.string.all_subject)
            val props = mutableMapOf<String, String>()
            props[FridayConstants.FridayEventProps.subject] = subject
            FridayUtil.trackEventWithProps("pad_zone_favorite_view", props)
        }
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    fun replaceItems(list: List<CollectionVO.CollectionItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun delete(taskId: String, resourceId: String) {
        // Removes every item matching both taskId and resourceId; with no match the list is
        // unchanged but still refreshed.
        items.removeAll {
            it.resourceId == resourceId && it.taskId == taskId
        }
        notifyDataSetChanged()
    }

    fun updateItemUid(taskId: String, resourceId: String, updateNewCollectId: String) {
        // Only the first item matching both ids is updated, and nothing is refreshed when there is
        // no match.
        val item = items.firstOrNull {
            it.resourceId == resourceId && it.taskId == taskId
        } ?: return
        // Later ENOW and capsule lookups and linkCache entries use this new uid.
        item.uid = updateNewCollectId
        notifyDataSetChanged()
    }

    fun deleteResItem(uid: String) {
        // Removes all items with this uid, whether there are none, one or several.
        items.removeAll { it.uid == uid }
        notifyDataSetChanged()
    }

}
