/*
 * Shows a paged three-column grid of online course videos with pull-to-refresh and load-more.
 * onCreate sets up the toolbar and grid, then queues a first fetch of page 0 behind a loading
 * view. Refresh reloads page 0 and replaces the items, while load-more requests page + 1 and
 * appends. Both paths share the page field, which is reset on refresh success and advanced only
 * when a later page returns a list. An empty result, or error code -17 or -19, swaps the grid for
 * an error tip.
 */
package com.renvivex.eclass.studentzone.myzone.ui.activity.zone

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.renvivex.eclass.studentzone.base.activity.StudentBaseActivity
import com.renvivex.eclass.studentzone.base.widget.RefreshLayoutFooter
import com.renvivex.eclass.studentzone.common.addLoadingView
import com.renvivex.eclass.studentzone.common.removeLoadingView
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.viewmodel.ZoneViewModel
import com.renvivex.eclass.studentzone.repository.remote.exception.ApiException
import com.renvivex.eclass.studentzone.widget.TimelineRefreshLayoutHeader
import kotlinx.android.synthetic.main.activity_online_course.*

class OnlineCourseActivity : StudentBaseActivity() {

    private val zoneViewModel by viewModelDelegate(ZoneViewModel::class)

    private lateinit var videoAdapter: VideoAdapter

    // Index of the last page whose items are in the adapter; load-more asks for page + 1, so after
    // pages 0 and 1 are shown the next request is page 2.
    private var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setLightStatusBar()
        setContentView(R.layout.activity_online_course)
        initViews()
        initRefresh()
    }

    private fun initViews() {
        tv_tool_bar_title.text = getString(R.string.zone_online_course)
        layout_tool_bar_back.setOnClickListener {
            finish()
        }

        videoAdapter = VideoAdapter(this)
        recyclerView.addItemDecoration(
            VideoAdapter.SpaceItemDecoration(
                this.resources.getDimensionPixelSize(R.dimen.resource_item_space),
                3
            )
        )
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = videoAdapter
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
    }

    private fun initRefresh() {
        // Queued on the view's message queue, so the header, footer, loading view and first fetch
        // run after onCreate has returned rather than inside it.
        recyclerView.post {
            refreshLayout.setRefreshHeader(TimelineRefreshLayoutHeader(this))
            refreshLayout.setRefreshFooter(RefreshLayoutFooter(this))
            layout_online_course_list.addLoadingView()
            refreshData()
        }

        refreshLayout.setOnRefreshListener {
            refreshData()
        }

        refreshLayout.setOnLoadMoreListener {
            zoneViewModel.getOnlineVideoList(page + 1, {
                refreshLayout.finishLoadMore(0)
                if (it != null) {
                    val videoList = it.videoList
                    if (videoList != null) {
                        // Page advances only when a list came back, so a null list makes the next
                        // load-more ask for the same page again; setNoMoreData still follows the
                        // response's last flag either way.
                        page += 1
                        videoAdapter.addItems(videoList)
                    }
                    refreshLayout.setNoMoreData(it.last)
                }
            }, {
                refreshLayout.finishLoadMore(0)
            })
        }
    }

    private fun refreshData() {
        zoneViewModel.getOnlineVideoList(0, {
            // A successful refresh restarts paging at 0 even when the returned list is empty.
            page = 0
            refreshLayout.finishRefresh(0)
            if (it != null) {
                layout_online_course_list.removeLoadingView()
                val videoList = it.videoList
                // A null or empty first page is treated as "no videos" and shows the empty tip
                // with the ic_empty icon instead of the grid.
                if (videoList != null && videoList.isNotEmpty()) {
                    error_tip_view.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                    refreshLayout.setEnableRefresh(true)
                    refreshLayout.setEnableLoadMore(true)
                    videoAdapter.setItems(videoList)
                } else {
                    val noOnlineVideoTips = getString(R.string.no_online_video)
                    showErrorTip(noOnlineVideoTips, R.drawable.ic_empty)
                }
            }
        }, {
            layout_online_course_list.removeLoadingView()
            refreshLayout.finishRefresh(0)
            // Any other failure only removes the loading view and ends the refresh, leaving the
            // grid or tip as it was.
            if (it is ApiException && it.code == -17) {
                showErrorTip(getString(R.string.network_error), R.drawable.ic_network_error)
            } else if (it is ApiException && it.code == -19) {
                showErrorTip(getString(R.string.load_error), R.drawable.ic_load_error)
            }
        })
    }

    private fun showErrorTip(tip: String, iconRes: Int) {
        recyclerView.visibility = View.GONE
        // Pull-to-refresh is turned off while the tip is shown, and the tip's reload control is
        // hidden.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(true)
        error_tip_view.setIcon(iconRes)
        error_tip_view.setTips(tip)
        error_tip_view.setReloadVisibility(View.GONE)
        error_tip_view.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Launches the screen with a plain intent carrying no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, OnlineCourseActivity::class.java))
        }
    }
}
