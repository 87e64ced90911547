/*
 * Shows a collection list as a four-column grid inside a pull-to-refresh container, with refresh
 * and load-more switched off until data first arrives. setData fills the adapter and turns both
 * gestures on. The remove and update methods hand their keys to the same adapter, and isEmpty
 * reads its item count, so the adapter is the only holder of list state.
 */
package com.renvivex.eclass.studentzone.myzone.ui.activity.zone.collection

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.myzone.viewmodel.CollectionViewModel
import com.renvivex.eclass.studentzone.myzone.vo.zone.collection.rep.CollectionVO

class CollectionRecyclerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
): SmartRefreshLayout(context, attrs, defStyleAttr) {

    private val collectionViewModel by viewModelDelegate(CollectionViewModel::class)

    /**
     * The adapter gets the view model once, at construction, and every later change to the items
     * goes through this one adapter.
     */
    private val adapter = CollectionRecyclerViewAdapter(context, collectionViewModel)
    private val recyclerView = RecyclerView(context)

    init {
        // Refresh and load more stay off until setData receives a non-null result.
        setEnableRefresh(false)
        setEnableLoadMore(false)

        recyclerView.layoutManager = GridLayoutManager(context, SPAN_COUNT)
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER

        // The gap is 16dp turned into pixels, so its pixel size depends on screen density.
        val space = DensityUtils.dp2px(context, 16.0f)
        recyclerView.addItemDecoration(SpaceItemDecoration(space))
        recyclerView.adapter = adapter
        addView(recyclerView)
    }

    fun setData(vo: CollectionVO?) {
        // A null result keeps the current items and leaves refresh and load more as init set them.
        if (vo == null) {
            return
        }
        adapter.replaceItems(vo.data)
        setEnableRefresh(true)
        setEnableLoadMore(true)
    }

    fun removeByResource(taskId: String, resourceId: String) {
        adapter.delete(taskId, resourceId)
    }

    fun removeByUid(uid: String) {
        adapter.deleteResItem(uid)
    }

    fun updateCollectId(taskId: String, resourceId: String, updateNewCollectId: String) {
        adapter.updateItemUid(taskId, resourceId, updateNewCollectId)
    }

    fun isEmpty(): Boolean {
        // Emptiness comes from the adapter's item count, not from what is on screen.
        return adapter.itemCount == 0
    }

    private class SpaceItemDecoration(private val space: Int): RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

            (view.layoutParams as GridLayoutManager.LayoutParams).spanIndex
            // Each side takes half the gap, so two neighbouring cells are a full gap apart and the
            // outer edges get half. For example, at a density of 2 the gap is 32px: each side gets
            // 16px, and adjacent items end up 32px apart.
            outRect.left = space / 2
            outRect.right = space / 2
            outRect.bottom = space / 2
            outRect.top = space / 2
        }

    }

    companion object {
        private const val SPAN_COUNT = 4
    }

}
