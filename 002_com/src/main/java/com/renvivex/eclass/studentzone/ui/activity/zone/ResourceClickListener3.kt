/*
 * Opens a resource on click with the fixed number 4; like ResourceClickListener1 it passes the
 * item's stored link directly, with the adapter's context and task id and the item's order, name
 * and uid.
 */
package com.renvivex.eclass.studentzone.ui.activity.zone

import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvivex.eclass.studentzone.ui.activity.TaskResShowActivity
import com.renvivex.eclass.studentzone.vo.task.StudyTaskVO

internal class ResourceClickListener3(
    private val item: StudyTaskVO.Assert,
    private val adapter: GroupCooperationActivity.ResourcesAdapter,
    private val holder: RecyclerView.ViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        TaskResShowActivity.start(
            adapter.context, item.link, 4,
            adapter.taskId, item.order, item.name,
            uid = item.uid
        )
    }
}
