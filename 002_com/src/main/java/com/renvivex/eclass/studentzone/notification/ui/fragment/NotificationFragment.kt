/*
 * Shows the notification list screen. It refreshes new notifications, pages in older history
 * through a pull-up footer, and switches between the list, a loading overlay, toasts and a
 * full-screen tips view. onViewCreated sets up the refresh layout and the adapter, subscribeData
 * connects every view model stream, and onBodyReady then sends the first request. Each list stream
 * ends in showNotifications, which attaches the adapter the first time data arrives. The adapter
 * binds each NotificationVO row and, on click, routes through Router using the paper flag,
 * redirectType, noticeType and paramType, in that order of checks.
 */
package com.renvivex.eclass.studentzone.notification.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.impl.RefreshHeaderWrapper
import com.renvivex.eclass.libexam.bannerdynamiceffect.BannerAnimation
import com.renvivex.eclass.studentzone.base.widget.BannerView
import com.renvivex.eclass.studentzone.base.widget.ErrorTipsView
import com.renvivex.eclass.studentzone.base.widget.RefreshLayoutFooter
import com.renvivex.eclass.studentzone.common.addLoadingView
import com.renvivex.eclass.studentzone.common.getColorCompat
import com.renvivex.eclass.studentzone.common.removeLoadingView
import com.renvivex.eclass.studentzone.common.select
import com.renvivex.eclass.studentzone.common.subscribeBy
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.common.utils.SharedPreferencesUtil
import com.renvivex.eclass.studentzone.fragment.BaseFragment
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.notification.R
import com.renvivex.eclass.studentzone.notification.ui.activity.FootPrintActivity
import com.renvivex.eclass.studentzone.notification.ui.widget.NotificationRecyclerView
import com.renvivex.eclass.studentzone.notification.viewmodel.NotificationViewModel
import com.renvivex.eclass.studentzone.notification.vo.NotificationVO
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.router.IStudyTask
import com.renvivex.eclass.studentzone.router.Router

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Keeps no list state of its own. Whether the list has been shown yet is read from the recycler
 * view's adapter, which stays null until the first showNotifications call, and the error handlers
 * rely on that.
 */
class NotificationFragment : BaseFragment() {
    private val notificationViewModel: NotificationViewModel by viewModelDelegate(NotificationViewModel::class)

    /**
     * Assigned in onViewCreated before subscribeData runs, because the subscription callbacks and
     * showNotifications dereference it.
     */
    private lateinit var notificationsAdapter: NotificationsAdapter

    override fun createBodyView(container: ViewGroup?, savedInstanceState: Bundle?): View {
        return layoutInflater.inflate(R.layout.fragment_notification, container, false)
    }

    /**
     * The refresh action is hidden in a post block, so it runs after the current work on the
     * view's queue. It becomes visible again only when showNotifications runs. Tapping it repeats
     * the same reset-and-refresh as onBodyReady and records a tracking event.
     */
    override fun createBannerView(): BannerView? {
        val context = context!!

        return BannerView(context).apply {
            post{
                setBannerActionVisibility(false)
            }
            setTitle(getString(R.string.notification))
            setBannerAction(BannerView.Action("", 0, R.drawable.selector_ic_notification_refresh, onClick = {
                onBodyReady()
                FridayUtil.trackEvent("notification_refresh")
            }))
        }
    }

    /**
     * The suppression covers the footer inflated below with a null parent.
     */
    @SuppressLint("InflateParams")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .apply {
                    // The header wraps a bare View, so nothing visible appears on pull-down.
                    setRefreshHeader(RefreshHeaderWrapper(View(context)))
                    setOnRefreshListener {
                        // Pull-to-refresh ends at once with zero delay and sends no request. New
                        // notifications are fetched only through onBodyReady.
                        finishRefresh(0)
                    }
                    setEnableFooterTranslationContent(true)
                    // With auto load-more off, history pages are requested only when the user
                    // pulls up the footer. Results arrive through observeMoreHistoryNotifications
                    // and the history status stream.
                    setEnableAutoLoadMore(false)
                    setRefreshFooter(RefreshLayoutFooter(context))
                    setOnLoadMoreListener {
                        notificationViewModel.loadMoreHistoryNotifications()
                    }
                }

        // The inflated footer shows the no-more-notifications text and is handed to the adapter as
        // its loadMoreFooterView.
        notificationsAdapter = NotificationsAdapter(context!!, this).apply {
            val noMoreFooterView = layoutInflater.inflate(R.layout.refresh_footer, null)
            noMoreFooterView.findViewById<TextView>(R.id.textViewFooter).setText(R.string.no_more_notification)
            loadMoreFooterView = noMoreFooterView
        }

        getBannerView()

        // subscribeData runs before onBodyReady, so the subscriptions already exist when the first
        // refresh is requested.
        subscribeData()

        onBodyReady()
    }

    /**
     * Reloads on becoming visible only when the notification_badge preference is true. A missing
     * key reads as false and causes no reload.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && SharedPreferencesUtil.getBoolean("notification_badge", false)) {
            onBodyReady()
        }
    }

    /**
     * Scrolls to the top first, so new items land in view. It then requests new notifications and
     * resets the view model's paging state.
     */
    override fun onBodyReady() {
        view!!.findViewById<NotificationRecyclerView>(R.id.recyclerViewNotifications).scrollToPosition(0)
        notificationViewModel.refreshNewNotifications()
        notificationViewModel.reset()
    }

    private fun subscribeData() {
        // Each emission of new notifications replaces the whole list, because append stays null
        // and the adapter rebuilds it with its footer.
        notificationViewModel.observeNewNotificationsRefreshed(this).subscribeBy({
            showNotifications(it)
        })
        // A second subscription on the same stream releases the repository only when the result is
        // non-empty. An empty refresh keeps it.
        notificationViewModel.observeNewNotificationsRefreshed(this)
                .filter {
                    it.isNotEmpty()
                }
                .subscribeBy({
                    notificationViewModel.releaseRepository()
                })
        // LOADING adds the overlay only when no refresh or load-more gesture is running, because a
        // gesture already shows its own indicator. Every other status ends any load-more, marking
        // it successful only for SUCCESS, and removes the overlay. For example, ERROR calls
        // finishLoadMore(false).
        notificationViewModel.observeNewNotificationsStatus(this).subscribeBy({ status ->
            if (status == RepositoryData.Status.LOADING) {
                if (view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing.not()
                        && view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).isLoading().not()) {
                    view!!.findViewById<FrameLayout>(R.id.frameLayoutRoot).addLoadingView()
                }
            } else {
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(status == RepositoryData.Status.SUCCESS)
                view!!.findViewById<FrameLayout>(R.id.frameLayoutRoot).removeLoadingView()
            }
        })
        // Only the exact string network_error counts as a network error. Any other message gets
        // the generic load-error text and icon. Before the adapter is attached, the error fills
        // the screen as tips. After that it appears only as a toast, and only when no gesture is
        // running.
        notificationViewModel.observeNewNotificationsError(this).map {
            it == "network_error"
        }.subscribeBy({ isNetworkError ->
            val tableIsEmpty = view!!.findViewById<NotificationRecyclerView>(R.id.recyclerViewNotifications).adapter == null
            val tips = getString(isNetworkError.select(R.string.network_error, R.string.load_error))
            if (tableIsEmpty) {
                showErrorTips(tips, isNetworkError.select(R.drawable.ic_network_error, R.drawable.ic_load_error))
            } else {
                if (view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing.not()
                        && view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).isLoading().not()) {
                    Toast.makeText(context, tips, Toast.LENGTH_SHORT).show()
                }
            }
        })

        // A refreshed history page replaces the items (append false). A further page is appended
        // (append true).
        notificationViewModel.observeRefreshedHistoryNotifications(this).subscribeBy({
            showNotifications(it, false)
        })
        notificationViewModel.observeMoreHistoryNotifications(this).subscribeBy({
            showNotifications(it, true)
        })
        // The same noMore value sets the refresh layout's no-more state and the adapter's
        // loadMoreEnabled flag.
        notificationViewModel.observeNoMoreHistory(this).subscribeBy({ noMore ->
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(noMore)
            notificationsAdapter.loadMoreEnabled = noMore
        })
        // Follows the same overlay and finishLoadMore rules as the new-notification status above,
        // but for history requests.
        notificationViewModel.observeHistoryNotificationsStatus(this).subscribeBy({ status ->
            if (status == RepositoryData.Status.LOADING) {
                if (view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing.not()
                        && view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).isLoading().not()) {
                    view!!.findViewById<FrameLayout>(R.id.frameLayoutRoot).addLoadingView()
                }
            } else {
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(status == RepositoryData.Status.SUCCESS)
                view!!.findViewById<FrameLayout>(R.id.frameLayoutRoot).removeLoadingView()
            }
        })
        // Uses the same error-to-tips-or-toast mapping as the new-notification errors, based on
        // whether the adapter is attached yet.
        notificationViewModel.observeHistoryNotificationsError(this).map {
            it == "network_error"
        }.subscribeBy({ isNetworkError ->
            val tableIsEmpty = view!!.findViewById<NotificationRecyclerView>(R.id.recyclerViewNotifications).adapter == null
            val tips = getString(isNetworkError.select(R.string.network_error, R.string.load_error))
            if (tableIsEmpty) {
                showErrorTips(tips, isNetworkError.select(R.drawable.ic_network_error, R.drawable.ic_load_error))
            } else {
                if (view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing.not()
                        && view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).isLoading().not()) {
                    Toast.makeText(context, tips, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * append null replaces the list and adds the footer. true or false is passed to
     * updateNotifications to append or replace. On the first call the adapter is attached together
     * with the banner animation, the separator line and the scroll listener. The banner result is
     * cast to BannerAnimation, so any banner returned here must implement it.
     */
    private fun showNotifications(notifications: List<NotificationVO>, append: Boolean? = null) {
        view!!.findViewById<NotificationRecyclerView>(R.id.recyclerViewNotifications).visibility = View.VISIBLE
        if (view!!.findViewById<NotificationRecyclerView>(R.id.recyclerViewNotifications).adapter == null) {
            getBannerView()?.let {
                notificationsAdapter.setBannerAnimation(it as BannerAnimation)
            }
            notificationsAdapter.setSeparateLine(view!!.findViewById(R.id.separateLineView))
            view!!.findViewById<NotificationRecyclerView>(R.id.recyclerViewNotifications).adapter = notificationsAdapter
            view!!.findViewById<NotificationRecyclerView>(R.id.recyclerViewNotifications).addOnScrollListener(notificationsAdapter.scrollListener)
        }
        // The banner's refresh action, hidden when the banner was created, first becomes visible
        // here once some data has arrived.
        getBannerView()?.setBannerActionVisibility(true)
        if (append == null) {
            notificationsAdapter.setNotificationsWithFooter(notifications)
        } else {
            notificationsAdapter.updateNotifications(notifications, append)
        }
        // With no content rows and noMoreFooter equal to 0, the empty tips are shown and the
        // method returns early, leaving the refresh layout hidden. Otherwise the tips are hidden
        // and the list is shown.
        if (notificationsAdapter.contentItemCount == 0) {
            if (notificationsAdapter.noMoreFooter == 0) {
                showErrorTips(getString(R.string.no_notifications), R.drawable.ic_empty)
                return
            }
        }
        view!!.findViewById<ErrorTipsView>(R.id.errorTipsView).visibility = View.GONE
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.VISIBLE
    }

    /**
     * The reload button is always hidden, and the refresh layout is hidden along with the list.
     * Only showNotifications makes the list visible again.
     */
    private fun showErrorTips(tips: String, icon: Int) {
        view!!.findViewById<ErrorTipsView>(R.id.errorTipsView).setTips(tips)
        view!!.findViewById<ErrorTipsView>(R.id.errorTipsView).setIcon(icon)
        view!!.findViewById<ErrorTipsView>(R.id.errorTipsView).visibility = View.VISIBLE
        view!!.findViewById<ErrorTipsView>(R.id.errorTipsView).setReloadVisibility(View.GONE)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.GONE
    }

    /**
     * Binds notification rows, ties scrolling to the banner animation and separator line, and runs
     * each row's click routing. The fragment is kept so routing calls can reach its activity.
     */
    class NotificationsAdapter(
            context: Context,
            val fragment: Fragment
    ) : NotificationRecyclerView.Adapter<NotificationViewHolder>(context) {
        /**
         * Formats createTime, taken as epoch milliseconds by Date, as year-month-day hour:minute
         * in the device's default locale and time zone.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        private var bannerAnimation: BannerAnimation? = null
        private var separateLine: View? = null
        private var scrollOffset = 0

        /**
         * Any downward scroll starts the banner animation and shows the separator line. Once the
         * list can no longer scroll up, meaning it is at the top, both are stopped and hidden.
         * This second check runs after the first in the same callback, so at the top it always
         * wins.
         */
        val scrollListener= object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollOffset += dy
                if(dy > 0){
                    bannerAnimation?.start()
                    separateLine?.visibility = View.VISIBLE
                }
                if (!recyclerView.canScrollVertically(-1)) {
                    bannerAnimation?.stop()
                    separateLine?.visibility = View.GONE
                }
            }
        }

        fun setBannerAnimation(animation: BannerAnimation) {
            this.bannerAnimation = animation
        }

        fun setSeparateLine(line: View) {
            this.separateLine = line
        }


        override fun onCreateItemViewHolder(parent: ViewGroup): NotificationViewHolder {
            return NotificationViewHolder(LayoutInflater.from(context).inflate(R.layout.notification_item, parent, false))
        }

        /**
         * Each bound row sets its title, time, coloured content prefix, icon, type label and
         * action label, then attaches or clears the click listener according to redirectType.
         */
        override fun onBindItemViewHolder(holder: NotificationViewHolder, position: Int) {
            val notificationVO = this[position]
            holder.titleView.text = notificationVO.title
            holder.timestampView.text = dateFormat.format(Date(notificationVO.createTime))
            val isSystemNotification = notificationVO.noticeType == 1
            // noticeType 1 gets no subject or teacher prefix. For any other type, a subject such
            // as Math becomes "Math  " and is coloured primary when unread or textPrimary when
            // read.
            val subjectText = if (isSystemNotification) "" else "${notificationVO.subject}  "
            val spannableString = SpannableString(subjectText)
            spannableString.setSpan(
                    ForegroundColorSpan(
                            context.resources.getColorCompat(if (notificationVO.read) R.color.textPrimary else R.color.primary)),
                    0,
                    spannableString.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val teacherText = if (isSystemNotification.not()) "${notificationVO.teacher}  " else ""
            holder.contentView.text = spannableString
            // Teacher and content are appended after the coloured prefix. Because the span is
            // exclusive at both ends, the appended text does not take on the colour.
            holder.contentView.append(teacherText + notificationVO.content)
            // noticeType 1 and 13 share an icon and a label, 11 and 12 each have their own, and
            // every other value falls back to the course info icon and label.
            holder.iconView.setImageResource(when (notificationVO.noticeType) {
                1 -> R.drawable.ic_system_notification
                11 -> R.drawable.notification_query_answered
                12 -> R.drawable.notification_query_promoted
                13 -> R.drawable.ic_system_notification
                else -> R.drawable.ic_course_info
            })
            holder.typeView.setText(when (notificationVO.noticeType) {
                1 -> R.string.system_notification
                11 -> R.string.task_query_answered
                12 -> R.string.task_query_promoted
                13 -> R.string.system_notification
                else -> R.string.course_info
            })
            // redirectType 0 hides the action label and, further down, removes the row's click
            // listener.
            val skipAction = notificationVO.redirectType == 0
            holder.actionView.visibility = if (skipAction) View.GONE else View.VISIBLE
            val isMission = notificationVO.redirectType == 1
            var disableEnter = false
            // Type 2 also hides the label and sets disableEnter, so its row keeps a listener that
            // returns at once. Type 3 falls to the else branch here, and its label is replaced
            // just below.
            holder.actionView.setText(when (notificationVO.redirectType) {
                1 -> R.string.enter_mission
                5 -> if (notificationVO.noticeType == 12) {
                    R.string.task_query_view_question
                } else {
                    R.string.task_query_view_answer
                }
                6 ->  R.string.review_detail
                2 -> {
                    disableEnter = true
                    holder.actionView.visibility = View.GONE
                    R.string.review_report
                }
                else -> R.string.review_report
            })
            if (notificationVO.redirectType == 3) {
                holder.actionView.setText(R.string.review_immediately)
            }
            if (skipAction) {
                holder.rootView.setOnClickListener(null)
            } else {
                // The listener checks the paper flag first, then redirect types 3 and 5, then 6,
                // and sends everything else to the final branch. The values it reads are captured
                // when the row is bound.
                holder.rootView.setOnClickListener {
                    if (disableEnter) {
                        return@setOnClickListener
                    }
                    val redirectId = notificationVO.redirectId
                    // The paper flag is checked before any redirectType routing. Paper missions
                    // open the task detail, and every other paper item opens the
                    // exercise.
                    if (notificationVO.paper) {
                        if (isMission) {
                            Router.studyTask?.startTaskDetailActivity(fragment.activity!!, redirectId, title = "", subjectName = notificationVO.subject)
                        } else {
                            Router.exercise?.openExercise(fragment.activity!!, redirectId)
                        }
                    } else if (listOf(3, 5).contains(notificationVO.redirectType)) {
                        // Only paramType 2 combined with noticeType 11 or 12 opens task resources.
                        // Every other 3 or 5 redirect goes to the exercise status check below.
                        if (notificationVO.paramType == 2 && listOf(11, 12).contains(notificationVO.noticeType)) {
                            val materialType = notificationVO.paramMaterialType
                            // The ENOW material is compared by enum ordinal. It first queries the
                            // attempted status and then opens the resources with that result. Any
                            // other ordinal loads the task list first, and a null or empty list
                            // shows only a load-error toast.
                            if (materialType == IStudyTask.MaterialType.ENOW.ordinal) {
                                Router.studyTask?.queryTaskStatus(fragment, notificationVO.paramResId) { attempted ->
                                    Router.studyTask?.setTaskFragmentVisible(fragment, notificationVO.isSupportQuery)
                                    Router.studyTask?.startTaskResourcesActivity(fragment.activity!!,
                                            attempted, IStudyTask.MaterialType.ENOW, redirectId,
                                            fileName = notificationVO.paramResName, code = notificationVO.paramResId
                                    )
                                }
                            } else {
                                Router.studyTask?.loadTasks(fragment, notificationVO.paramResId) {
                                    if (it.isNullOrEmpty()) {
                                        Toast.makeText(context, R.string.load_error, Toast.LENGTH_SHORT).show()
                                    } else {
                                        Router.studyTask?.setTaskFragmentVisible(fragment, notificationVO.isSupportQuery)
                                        Router.studyTask?.startTaskResourcesActivity(fragment.activity!!,
                                                it, IStudyTask.MaterialType.fromOrdinal(materialType), redirectId,
                                                fileName = notificationVO.paramResName, code = notificationVO.paramResId
                                        )
                                    }
                                }
                            }
                        } else {
                            // If the exercise status is true, the result screen opens with an
                            // extra paper id: paramResId for type 5, recommendId for type 3. A
                            // null id becomes an empty string. If false, the task detail opens
                            // instead.
                            Router.exercise?.loadExerciseStatus(fragment, notificationVO.redirectId) {
                                if (it) {
                                    val extPaperId = when(notificationVO.redirectType) {
                                        5 -> notificationVO.paramResId
                                        3 -> notificationVO.recommendId
                                        else -> ""
                                    }
                                    Router.studyTask?.setTaskFragmentVisible(fragment, notificationVO.isSupportQuery)
                                    Router.exercise?.openExerciseResult(fragment.activity!!, redirectId, extPaperId ?: "", notificationVO.subject)
                                } else {
                                    Router.studyTask?.startTaskDetailActivity(fragment.activity!!, redirectId, title = "", subjectName = notificationVO.subject)
                                }
                            }
                        }
                    } else if (notificationVO.redirectType == 6) {
                        // Redirect type 6 opens the footprint screen and ignores redirectId.
                        FootPrintActivity.start(context)
                    } else {
                        // Every remaining type reaches this branch, except 2, which is stopped
                        // earlier. Type 1 opens the task detail. The others open the exercise
                        // result, with recommendId or an empty string as the extra id.
                        if (isMission) {
                            Router.studyTask?.startTaskDetailActivity(fragment.activity!!, redirectId, title = "", subjectName = notificationVO.subject)
                        } else {
                            Router.studyTask?.setTaskFragmentVisible(fragment, notificationVO.isSupportQuery)
                            Router.exercise?.openExerciseResult(fragment.activity!!, redirectId, notificationVO.recommendId ?: "", notificationVO.subject)
                        }
                    }
                }
            }
        }

        /**
         * Footer rows show the type and content text in the tertiary colour.
         */
        override fun applyFooterTextColor(holder: NotificationViewHolder, position: Int) {
            val res = context.resources
            holder.typeView.setTextColor(res.getColorCompat(R.color.textTertiary))
            holder.contentView.setTextColor(res.getColorCompat(R.color.textTertiary))
        }
    }

    /**
     * Looks up each child view once per inflated row, so binding does not search the layout again.
     */
    class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: ViewGroup = itemView.findViewById(R.id.lrRootView)
        val iconView: ImageView = itemView.findViewById(R.id.imageViewIcon)
        val typeView: TextView = itemView.findViewById(R.id.textViewType)
        val titleView: TextView = itemView.findViewById(R.id.textViewTitle)
        val actionView: TextView = itemView.findViewById(R.id.textViewAction)
        val contentView: TextView = itemView.findViewById(R.id.textViewContent)
        val timestampView: TextView = itemView.findViewById(R.id.textViewTimestamp)
    }
}
