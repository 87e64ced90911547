/*
 * Opens a resource preview with the URL cached in the adapter's ensUrlMap, which the two observer
 * classes fill by uid. The item's type chooses the number passed to start.
 */
package com.renvivex.eclass.studentzone.ui.activity.zone

import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvivex.eclass.studentzone.ui.activity.TaskResShowActivity
import com.renvivex.eclass.studentzone.vo.task.StudyTaskVO

internal class ResourcePreviewClickListener(
    private val item: StudyTaskVO.Assert,
    private val adapter: GroupCooperationActivity.ResourcesAdapter,
    private val holder: RecyclerView.ViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        val showUrl = adapter.ensUrlMap[item.uid]
        // Type 6 passes 5 and type 11 passes 6; any other type, or a missing or null map entry,
        // makes the click do nothing.
        if (6 == item.type) {
            showUrl?.let {
                TaskResShowActivity.start(
                    adapter.context, it,
                    5, adapter.taskId,
                    item.order, item.name, uid = item.uid
                )
            }
        } else if (11 == item.type) {
            showUrl?.let {
                TaskResShowActivity.start(
                    adapter.context, it,
                    6, adapter.taskId,
                    item.order, item.name, uid = item.uid
                )
            }
        }
    }
}
