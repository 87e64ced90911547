/*
 * Shows a four-column grid of collection items inside a pull-to-refresh layout and passes caller
 * actions through to the grid's adapter. The grid, its spacing and its adapter are built once in
 * init, and the adapter is given the CollectionViewModel. Refresh and load-more stay disabled
 * until setData receives a non-null CollectionVO. The delete, update and lookup methods forward
 * straight to the adapter, which holds the item list.
 */
package com.renvivex.eclass.studentzone.ui.activity.zone.collection

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.viewmodel.CollectionViewModel
import com.renvivex.eclass.studentzone.vo.zone.collection.rep.CollectionVO

class CollectionRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : SmartRefreshLayout(context, attrs, defStyle) {

    /**
     * This is read in init when the adapter is built, so the delegate must be able to supply the
     * view model during construction.
     */
    private val collectionViewModel: CollectionViewModel by viewModelDelegate(
        this, CollectionViewModel::class
    )
    private var collectionAdapter: CollectionRecyclerViewAdapter
    private var resourcesRecyclerView: RecyclerView

    companion object {
        /**
         * Number of grid columns, which is the span count of the GridLayoutManager.
         */
        private const val MAX_COUNT = 4
    }

    init {
        // Refresh and load-more stay off until data has been set
        setEnableRefresh(false)
        setEnableLoadMore(false)
        collectionAdapter = CollectionRecyclerViewAdapter(context,collectionViewModel)
        resourcesRecyclerView = RecyclerView(context).apply {
            layoutManager = GridLayoutManager(context,MAX_COUNT)
            overScrollMode = View.OVER_SCROLL_NEVER
            // A 16dp gap is converted to pixels here, so the spacing scales with screen density.
            addItemDecoration(
                SpaceItemDecoration(
                    DensityUtils.dip2px(context, 16f)
                )
            )
            adapter = collectionAdapter
        }
        addView(resourcesRecyclerView)
    }

    private class SpaceItemDecoration(val itemSpace: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            val mLayoutParams = view.layoutParams as GridLayoutManager.LayoutParams
            val spanCount = mLayoutParams.spanIndex
            // Each side gets half of itemSpace, so two neighbouring items are separated by the
            // full gap. For example, 16px gives 8px per side: 16px between items and 8px at the
            // outer edges.
            outRect.left = itemSpace / 2
            outRect.right = itemSpace / 2
            outRect.bottom = itemSpace / 2
            outRect.top = itemSpace / 2
        }
    }

    /**
     * A null argument is ignored, which leaves the current items and the refresh and load-more
     * flags as they were.
     */
    fun setData(data: CollectionVO?) {
        data?.let {
            collectionAdapter.setData(data.data)
            setEnableRefresh(true)
            setEnableLoadMore(true)
        }
    }

    fun deleteItem(taskId: String, resourceId: String) {
        collectionAdapter.delete(taskId, resourceId)
    }

    fun deleteResItem(uid: String) {
        collectionAdapter.deleteResItem(uid)
    }

    fun updateCollectId(taskId: String, resourceId: String, updateNewCollectId: String) {
        collectionAdapter.updateCollectId(taskId, resourceId, updateNewCollectId)
    }

    fun isEmpty(): Boolean {
        // The empty check depends only on the adapter's count, so it reflects the data after any
        // deletes.
        return collectionAdapter.itemCount == 0
    }

    /**
     * Passes on the adapter's result, which may be null.
     */
    fun getDeleteItemType(taskId: String, resourceId: String): Int? {
        return collectionAdapter.getDelItemType(taskId, resourceId)
    }
}
