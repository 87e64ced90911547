/*
 * On SUCCESS, caches showUrl in the adapter's ensUrlMap by the item's uid for
 * ResourcePreviewClickListener and loads the row's thumbnail from thumbnailUrl, else from the
 * local default drawable. Any other status, or a null result, shows the default drawable directly.
 */
package com.renvivex.eclass.studentzone.ui.activity.zone

import android.arch.lifecycle.Observer
import android.support.v7.widget.RecyclerView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.model.EnsModel
import com.renvivex.eclass.studentzone.vo.task.StudyTaskVO

internal class ResourceThumbnailObserver<T>(
    private val item: StudyTaskVO.Assert,
    private val adapter: GroupCooperationActivity.ResourcesAdapter,
    private val holder: RecyclerView.ViewHolder
) : Observer<RepositoryData<EnsModel>?> {
    /**
     * Every branch casts holder to EnowViewHolder, so any other holder type throws
     * ClassCastException.
     */
    override fun onChanged(result: RepositoryData<EnsModel>?) {
        when (result?.status) {
            RepositoryData.Status.SUCCESS -> {
                adapter.ensUrlMap[item.uid] = result.data?.showUrl
                // A null data or thumbnailUrl gives null here, not false, so it takes the default
                // branch; the !! below relies on this check.
                if (result.data?.thumbnailUrl?.isNullOrBlank() == false) {
                    ImageLoader.displayCenterOnlineImg(
                        result.data!!.thumbnailUrl, drawableRes = R.drawable.ic_default_en,
                        imageView = (holder as GroupCooperationActivity.ResourcesAdapter.EnowViewHolder).thumbnailImageView
                    )
                } else {
                    ImageLoader.displayCenterLocalImage(
                        R.drawable.ic_default_en,
                        imageView = (holder as GroupCooperationActivity.ResourcesAdapter.EnowViewHolder).thumbnailImageView
                    )
                }
            }
            else -> {
                (holder as GroupCooperationActivity.ResourcesAdapter.EnowViewHolder)
                    .thumbnailImageView.setImageResource(R.drawable.ic_default_en)
            }
        }
    }

}
