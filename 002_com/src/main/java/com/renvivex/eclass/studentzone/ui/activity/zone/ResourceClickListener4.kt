/*
 * Opens a resource on click with its stored link, like ResourceClickListener1, but picks the
 * number passed to TaskResShowActivity.start from the item's type.
 */
package com.renvivex.eclass.studentzone.ui.activity.zone

import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvivex.eclass.studentzone.ui.activity.TaskResShowActivity
import com.renvivex.eclass.studentzone.vo.task.StudyTaskVO

internal class ResourceClickListener4(
    private val item: StudyTaskVO.Assert,
    private val adapter: GroupCooperationActivity.ResourcesAdapter,
    private val holder: RecyclerView.ViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Type 8 passes 8; any other type, for example 3, passes 2.
        TaskResShowActivity.start(
            adapter.context, item.link,
            if (item.type != 8) 2 else 8,
            adapter.taskId,
            item.order, item.name,
            uid = item.uid
        )
    }
}
