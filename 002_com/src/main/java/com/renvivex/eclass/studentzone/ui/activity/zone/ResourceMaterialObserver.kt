/*
 * On a SUCCESS result, records the material link's downloadUrl in the adapter's ensUrlMap under
 * the item's uid, where ResourcePreviewClickListener reads it on click.
 */
package com.renvivex.eclass.studentzone.ui.activity.zone

import android.arch.lifecycle.Observer
import android.support.v7.widget.RecyclerView
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.model.MaterialLink
import com.renvivex.eclass.studentzone.vo.task.StudyTaskVO

internal class ResourceMaterialObserver<T>(
    private val item: StudyTaskVO.Assert,
    private val adapter: GroupCooperationActivity.ResourcesAdapter,
    private val holder: RecyclerView.ViewHolder
) : Observer<RepositoryData<MaterialLink>?> {
    override fun onChanged(result: RepositoryData<MaterialLink>?) {
        when (result?.status) {
            RepositoryData.Status.SUCCESS -> {
                // Null data stores null, so a later preview click does nothing; other statuses
                // leave the entry as it was.
                adapter.ensUrlMap[item.uid] = result.data?.downloadUrl
            }
        }
    }

}
