/*
 * Shows a list of footprint rows and a picture loaded from a URL, both fed by
 * NotificationViewModel. onCreate binds the views, registers three observers (result, error,
 * status) and then asks the view model to refresh. A result with an empty picture URL sends the
 * user to DreamRecordActivity and closes this screen. An error reveals the refresh controls, and
 * tapping them hides the controls again and repeats the request.
 */
package com.renvivex.eclass.studentzone.notification.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.renvivex.eclass.studentzone.base.activity.StudentBaseActivity
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.common.addLoadingView
import com.renvivex.eclass.studentzone.common.removeLoadingView
import com.renvivex.eclass.studentzone.common.subscribeBy
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.common.utils.DeviceUtils
import com.renvivex.eclass.studentzone.notification.R
import com.renvivex.eclass.studentzone.notification.ui.widget.FootprintAdapter
import com.renvivex.eclass.studentzone.notification.viewmodel.NotificationViewModel
import com.renvivex.eclass.studentzone.notification.vo.DreamRecordVO
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.router.Router

class FootPrintActivity : StudentBaseActivity() {
    /**
     * Kept as a field so notificationViewModel can delegate to it with `by`, which calls the
     * delegate on every read.
     */
    private val notificationViewModelDelegate = viewModelDelegate(NotificationViewModel::class)
    private val notificationViewModel: NotificationViewModel by notificationViewModelDelegate
    /**
     * Set in onCreate before observeViewModel runs, because the result handler writes to both
     * views.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var imageView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_footprint)
        recyclerView = findViewById(R.id.footprint_rv)
        imageView = findViewById(R.id.record_iv)
        // Observers are subscribed before the refresh call, so they are in place when the request
        // starts.
        observeViewModel()
        notificationViewModel.refreshFootPrint()
    }

    /**
     * The View argument is not read. Settings open only when Router.myZone is non-null, but the
     * activity finishes either way.
     */
    fun quit(v: View) {
        Router.myZone?.openSettings(this)
        finish()
    }

    fun refresh(@Suppress("UNUSED_PARAMETER") v: View) {
        // Hides the retry controls while the new request runs. Only the error handler shows them
        // again.
        updateRefreshVisibility(false)
        notificationViewModel.refreshFootPrint()
    }

    @SuppressLint("CheckResult")
    private fun observeViewModel() {
        notificationViewModel.observeFootPrintObservable(this).subscribe { it ->
            if (it.pictureUrl == "") {
                DreamRecordActivity.start(this)
                finish()
                return@subscribe
            }
            // The layout manager and adapter are replaced on each emission, so every result
            // rebuilds the list from scratch.
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = FootprintAdapter(it.footPrintVOs)
            imageView.visibility = View.VISIBLE
            ImageLoader.displayUrl(it.pictureUrl, imageView)
        }
        // Each error, whatever its text, clears the loading overlay and shows the refresh controls
        // so the user can retry.
        notificationViewModel
                .observeFootPrintError(this)
                .map { it == "network_error" }
                .subscribeBy({
                    findViewById<FrameLayout>(R.id.frameLayoutRoot).removeLoadingView()
                    updateRefreshVisibility(true)
                })
        notificationViewModel
                .observeFootPrintStatus(this)
                .subscribeBy({
                    // LOADING adds the overlay on frameLayoutRoot, and any other status removes
                    // it.
                    if (it == RepositoryData.Status.LOADING) {
                        findViewById<FrameLayout>(R.id.frameLayoutRoot).addLoadingView()
                    } else {
                        findViewById<FrameLayout>(R.id.frameLayoutRoot).removeLoadingView()
                    }
                })
    }

    private fun updateRefreshVisibility(show: Boolean) {
        // The text and the button are toggled together, so they always appear or vanish as a pair.
        findViewById<TextView>(R.id.refresh_tv).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.refresh_btn).visibility = if (show) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * Does nothing unless DeviceUtils.isByod() is set.
         */
        fun start(context: Context) {
            if (DeviceUtils.isByod()) {
                val intent = Intent(context, FootPrintActivity::class.java)
                context.startActivity(intent)
            }
        }
    }
}
