/*
 * Pages a ViewPager through a task's resources, building one GroupCoopTaskResView per
 * StudyTaskVO.Assert up front and keeping them all in viewList. instantiateItem and destroyItem
 * only attach and detach those same instances, so each page keeps its state while the user
 * scrolls. setPrimaryItem records the visible page for getCurrentView.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

import com.renvivex.eclass.studentzone.ui.activity.zone.GroupCooperationActivity
import com.renvivex.eclass.studentzone.viewmodel.StudyTaskDetailViewModel
import com.renvivex.eclass.studentzone.viewmodel.StudyTaskViewModel
import com.renvivex.eclass.studentzone.vo.task.StudyTaskVO

class TaskResViewPageAdapter(
    private val context: Context,
    private val taskId: String,
    private val data: List<StudyTaskVO.Assert>,
    private val taskViewModel: StudyTaskDetailViewModel,
    private val resViewModel: StudyTaskViewModel
) : PagerAdapter() {
    private val maxViewListSize = 5
    private var bitmapList: List<Bitmap>? = null
    private val viewList = mutableListOf<GroupCoopTaskResView>()
    private var currentView: GroupCoopTaskResView? = null
    private var lastPosition: Int = -1

    fun getData(): List<StudyTaskVO.Assert> {
        return data
    }

    init {
        initViewList(this.context)
        // This requires data to hold at least one item, because with an empty list viewList[0]
        // throws IndexOutOfBoundsException.
        currentView = viewList[0]
    }

    fun getBitmapList(): List<Bitmap>? {
        return this.bitmapList
    }

    fun getCurrentView(): GroupCoopTaskResView? {
        return currentView
    }

    private fun initViewList(context: Context) {
        data.forEach {
            val mView = GroupCoopTaskResView(
                context,
                getTaskResViewType(it.type),
                it.uid,
                it.link,
                it.name
            )
            viewList.add(mView)
        }
    }

    // 不支持的资源类型按类型 0 处理
    private fun getTaskResViewType(type: Int): Int {
        return if (!GroupCooperationActivity.RES_TYPE.contains(type)) 0 else type
    }

    fun addViewItem() {
        // Runs the same build again and appends a new view for every data item, so getCount grows
        // by data.size on each call.
        initViewList(context)
    }

    fun getViewByPosition(position: Int): GroupCoopTaskResView {
        return viewList[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The view stays in viewList, so a later instantiateItem at this position adds the same
        // instance back.
        container.removeView(viewList[position])
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = viewList[position]
        container.addView(view)
        return view
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        // Only a change of position updates currentView; lastPosition starts at -1, so the first
        // call always gets through.
        if (lastPosition == position) {
            return
        }
        currentView = obj as GroupCoopTaskResView
        super.setPrimaryItem(container, position, obj)
        lastPosition = position
    }

    /**
     * The count matches the number of views held in viewList.
     */
    override fun getCount() = this.viewList.size

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the view itself as the page key, so equality is enough to match
        // them.
        return view == obj
    }
}
