/*
 * Shows the user's saved resource collection as a paged list with pull-to-refresh and load-more,
 * plus a filter drawer and dialogs for resources that can no longer be opened. onCreate builds the
 * drawer, then the views, then the observers. Each user action calls a CollectionViewModel method,
 * and the results come back through its LiveData fields to the observers set up here. Each
 * successful page is added to collectionItems, which holds every page loaded so far, and that
 * whole list is handed to the view. Removals from the view are also made in collectionItems, so
 * that later pages do not bring removed items back.
 */
package com.renvivex.eclass.studentzone.myzone.ui.activity.zone.collection

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import com.renvivex.eclass.studentzone.base.activity.StudentBaseActivity
import com.renvivex.eclass.studentzone.base.widget.ErrorTipsView
import com.renvivex.eclass.studentzone.base.widget.RefreshLayoutFooter
import com.renvivex.eclass.studentzone.base.widget.dialog.AlertDialog
import com.renvivex.eclass.studentzone.base.widget.dialog.IOnClickListener
import com.renvivex.eclass.studentzone.common.addLoadingView
import com.renvivex.eclass.studentzone.common.removeLoadingView
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.ui.widget.task.collection.CollectionFilterDrawerView
import com.renvivex.eclass.studentzone.myzone.viewmodel.CollectionViewModel
import com.renvivex.eclass.studentzone.myzone.vo.zone.collection.rep.CollectionVO
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.widget.TimelineRefreshLayoutHeader
import kotlinx.android.synthetic.main.activity_material_collection.*

class CollectionActivity : StudentBaseActivity() {

    companion object {
        /**
         * No extras are put on the intent, because the screen gets all of its data through the
         * view model.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, CollectionActivity::class.java))
        }
    }

    private val viewModel by viewModelDelegate(CollectionViewModel::class)
    private lateinit var drawerLayout: DrawerLayout
    private var filterDrawerView: CollectionFilterDrawerView? = null
    private lateinit var drawerContainer: FrameLayout
    // Holds every page received since the last first page. In the page observer, a first page
    // clears it and any other page is added to the end.
    private val collectionItems = mutableListOf<CollectionVO.CollectionItem>()
    // This is the same view as the synthetic collectionRecyclerView used further down, since both
    // are looked up by the id collectionRecyclerView.
    private lateinit var refreshLayout: CollectionRecyclerView
    private lateinit var errorTipsView: ErrorTipsView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_collection)
        // Lets the content lay out behind the status bar. It goes with the
        // setFitsSystemWindows(false) call on the drawer layout in setupViews.
        layoutRootView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // initDrawer must run before setupViews. setupViews attaches the confirm listener through
        // filterDrawerView?., so if the drawer were not built yet, that listener would be skipped
        // with no error.
        initDrawer()
        viewModel.clearSelection()
        setupViews()
        // This runs after setupViews because its observers use refreshLayout and errorTipsView,
        // which are lateinit and are only assigned in setupViews.
        observeViewModel()
    }

    private fun observeViewModel() {
        layoutRootView.addLoadingView()
        // The same call with argument 0 is used for pull-to-refresh, filter confirmation and
        // reload. Only load-more uses loadNextPage.
        viewModel.queryCollectionList(0)

        viewModel.collectionLiveData.observe(this, Observer<RepositoryData<CollectionVO>?> {
            layoutRootView.removeLoadingView()
            it?.let {
                updateFilterIcon()
                // Both the refresh and the load-more animations are stopped, whichever of them
                // started the request. A failed result does nothing beyond this and removing the
                // loading view, so the list keeps what it showed before.
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                if (it.isSuccess()) {
                    // isEmpty actually holds isFirst and defaults to false. hasMore defaults to
                    // true, so the "no more" toast does not appear when data is missing.
                    val isEmpty = it.data?.isFirst ?: false
                    val hasMore = it.data?.hasMore ?: true
                    if (isEmpty) {
                        refreshLayout.setNoMoreData(false)
                        collectionItems.clear()
                    }

                    val items = it.data?.data ?: mutableListOf<CollectionVO.CollectionItem>()
                    collectionItems.addAll(items)
                    // The empty state depends on the whole accumulated list, not on this page
                    // alone. For example, a first page with 10 items gives 10. A next page with 10
                    // more gives 20, and all 20 are passed to setData. A first page with 0 items
                    // clears the list and shows the empty tips.
                    if (collectionItems.isEmpty()) {
                        refreshLayout.visibility = View.INVISIBLE
                        showTips(R.string.no_resource_collection_able, R.drawable.ic_empty,
                                false)
                    } else {
                        refreshLayout.visibility = View.VISIBLE
                        refreshLayout.getChildAt(0)?.visibility = View.VISIBLE
                        errorTipsView.visibility = View.GONE
                        // The page object's data is replaced with the accumulated list, so the
                        // view receives every loaded item rather than just the newest page.
                        it.data?.data = collectionItems

                        refreshLayout.setData(it.data)
                        if (!hasMore) {
                            Toast.makeText(this, R.string.resource_collection_no_more, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        })

        viewModel.subjectLiveData.observe(this, Observer<String?> {
            val params = mutableMapOf<String, String>()
            // A null or blank subject is tracked as the "all subjects" label, so every event has a
            // non-empty value. The resource-type observer below does the same.
            params[FridayConstants.FridayEventProps.subject] = if(it == null || it.isBlank()) {
                getString(R.string.all_subject)
            } else {
                it
            }
            FridayUtil.trackEventWithProps("pad_zone_favorite_subject_click", params)
            updateFilterIcon()
        })

        viewModel.resourceTypeLiveData.observe(this, Observer<String?> {
            val params = mutableMapOf<String, String>()
            params[FridayConstants.FridayEventProps.resourceType] = if(it == null || it.isBlank()) {
                getString(R.string.all_resource_type)
            } else {
                it
            }
            FridayUtil.trackEventWithProps("pad_zone_favorite_type_click", params)
            updateFilterIcon()
        })
    }

    private fun updateFilterIcon() {
        // The icon shows only while the view model has summaries. The checked background is used
        // as soon as either the subject codes or the resource-type codes are not blank.
        imgFilter.visibility = if (viewModel.hasSummaries()) View.VISIBLE else View.GONE
        if (viewModel.resourceTypeCodes.isBlank() && viewModel.subjectCodes.isBlank()) {
            imgFilter.setBackgroundResource(R.drawable.ic_collection_filter_normal_selector)
        } else {
            imgFilter.setBackgroundResource(R.drawable.ic_collection_filter_check_selector)
        }
    }

    private fun setupViews() {
        drawerLayout = findViewById(R.id.drawer_layout)
        drawerLayout.setFitsSystemWindows(false)
        // With the drawer locked closed, a swipe cannot open it. The filter icon is the only way
        // in.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        refreshLayout = findViewById(R.id.collectionRecyclerView)
        refreshLayout.setBackgroundColor(Color.WHITE)
        refreshLayout.setEnableHeaderTranslationContent(true)
        refreshLayout.setEnableFooterTranslationContent(true)
        // With auto load-more off, the next page is requested only through the load-more listener
        // below.
        refreshLayout.setEnableAutoLoadMore(false)
        refreshLayout.setRefreshHeader(TimelineRefreshLayoutHeader(refreshLayout.context))
        refreshLayout.setRefreshFooter(RefreshLayoutFooter(refreshLayout.context))
        refreshLayout.setOnRefreshListener {
            viewModel.queryCollectionList(0)
        }

        refreshLayout.setOnLoadMoreListener {
            viewModel.loadNextPage()
        }

        // This must come before the addView call, which reads the lateinit errorTipsView.
        initErrorTipsView()
        flContent.addView(FrameLayout(this).apply { addView(errorTipsView) })

        layoutFeedback.setOnClickListener {
            finish()
        }

        imgFilter.setOnClickListener {
            filterDrawerView?.refreshFilters()
        }

        filterDrawerView?.setCommitFilterListener(object : CollectionFilterDrawerView.OnFilterConfirmListener {
            override fun onFilterConfirmed() {
                layoutRootView.addLoadingView()
                viewModel.queryCollectionList(0)
            }
        })

        viewModel.collectPairLiveData.observe(this, Observer<Pair<String, String>?> {
            it?.let {
                // The pair is matched as (taskId, resourceId), both in the view and in
                // collectionItems.
                collectionRecyclerView.removeByResource(it.first, it.second)
                // Also dropped from collectionItems, so that a later page does not bring it back.
                collectionItems.removeAll { item -> item.taskId == it.first && item.resourceId == it.second }
                viewModel.clearSelection()
                // After a removal, emptiness is checked on the view, not on collectionItems.
                // showTips then hides the list's first child but leaves the refresh layout itself
                // visible.
                if (collectionRecyclerView.isEmpty()) {
                    showTips(R.string.no_resource_collection_able, R.drawable.ic_empty, false)
                }
            }
        })

        viewModel.cancelPairLiveData.observe(this, Observer<Pair<String, String>?> {
            it?.let {
                // The pair and the view model's selectedUid are passed to the view, and the
                // selection is cleared only after that, because clearing it first could change
                // selectedUid.
                collectionRecyclerView.updateCollectId(it.first, it.second, viewModel.selectedUid)
                viewModel.clearSelection()
            }
        })

        viewModel.errorLiveData.observe(this, Observer<Pair<Int, String>?> {
            it?.let {
                val code = it.first
                val uid = it.second
                // The error is cleared before any dialog is built. Any code other than the two
                // listed gets a warning that has no uid and no remove action.
                viewModel.clearError()
                // 6465: resource unavailable, 6533: resource deleted
                when (code) {
                    6465 -> showDeleteDialog(getString(R.string.error_resource_collection_unavailable), uid)
                    6533 -> showDeleteDialog(getString(R.string.error_resource_collection_delete), uid)
                    else -> showNoExistWarningDialog()
                }
            }
        })


    }

    private fun initErrorTipsView() {
        errorTipsView = ErrorTipsView(this)
        errorTipsView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        errorTipsView.visibility = View.GONE
    }

    private fun initDrawer() {
        drawerContainer = findViewById(R.id.drawer_container)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val drawer = CollectionFilterDrawerView(this@CollectionActivity).apply {
            setDrawerLayout(drawerLayout)
        }
        drawerContainer.removeAllViews()
        drawerContainer.addView(drawer)
        filterDrawerView = drawer
    }

    private fun showTips(tipsResId: Int, iconResId: Int, showReload: Boolean) {
        // When showReload is true, refresh and load-more are turned off so that the reload button
        // is the only way to retry. Every call in this class passes false, so pulling to refresh
        // still works on the empty screen.
        refreshLayout.setEnableRefresh(!showReload)
        refreshLayout.setEnableLoadMore(!showReload)
        // Child 0 is hidden here, and it is shown again only when a non-empty page arrives.
        refreshLayout.getChildAt(0)?.visibility = View.GONE
        errorTipsView.setIcon(iconResId)
        errorTipsView.visibility = View.VISIBLE
        errorTipsView.setTips(getString(tipsResId))
        errorTipsView.setReloadVisibility(if (showReload) View.VISIBLE else View.GONE)
        // Reload queries from the first page and hides the tips at once. The list reappears when
        // the page observer receives a non-empty result.
        errorTipsView.setOnReloadListener {
            viewModel.queryCollectionList(0)
            errorTipsView.visibility = View.GONE
        }
    }

    // Shown for error codes 6465 and 6533. The cancel button leaves the item in the list.
    private fun showDeleteDialog(tips: String, uid: String?) {
        AlertDialog.Builder(this@CollectionActivity)
                .setTitle(R.string.resource_collection_unable)
                .setMessage(tips)
                .setCancelText(R.string.cancel, ResourcesCompat.getColor(resources, R.color.textPrimary, null))
                .setActionText(R.string.remove_from_resource_collection, ResourcesCompat.getColor(resources, R.color.primary, null))
                .setOnClickListener(object : IOnClickListener {
                    override fun onPositiveClick(dialog: AlertDialog) {
                        // With a null uid the positive button does nothing. The item is removed
                        // from the list, and from collectionItems so that a later page does not
                        // bring it back, before cancelCollect is sent.
                        uid?.let {
                            collectionRecyclerView.removeByUid(it)
                            collectionItems.removeAll { item -> item.uid == it }
                            viewModel.cancelCollect(uid)
                            if (collectionRecyclerView.isEmpty()) {
                                showTips(R.string.no_resource_collection_able, R.drawable.ic_empty, false)
                            }

                        }
                    }

                    override fun onNegativeClick(dialog: AlertDialog) {}
                })
                .build()
                .show()
    }


    private fun showNoExistWarningDialog() {
        // There is only an OK button, and both click handlers do nothing, so the user can only
        // close the dialog and the list is not changed.
        AlertDialog.Builder(this@CollectionActivity)
                .setTitle(R.string.resource_collection_unable)
                .setActionText(R.string.ok, ResourcesCompat.getColor(resources, R.color.textPrimary, null))
                .setOnClickListener(object : IOnClickListener {
                    override fun onPositiveClick(dialog: AlertDialog) {}
                    override fun onNegativeClick(dialog: AlertDialog) {}
                })
                .build()
                .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs on every destroy, including one caused by a configuration change, so the view
        // model's collection state does not outlive this screen.
        viewModel.clearCollectionState()
    }

}
