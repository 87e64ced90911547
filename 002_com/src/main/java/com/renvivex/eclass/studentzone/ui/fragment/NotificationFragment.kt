/*
 * Shows the student's notifications as one scrolling list: the newest notifications first, then
 * older history pages loaded from a footer pull. NotificationViewModel feeds the list through
 * several observed streams, and each update goes through refreshNotificationsUI, which attaches
 * NotificationsAdapter on the first delivery and switches between the list and an error or empty
 * panel. The adapter draws each row from the notification's noticeType and redirectType and, on a
 * tap, routes to a task, a paper report, a question or a resource viewer. Some routes first fetch
 * a link or a done status from other view models and only open a screen when that result arrives.
 * requestRefresh reloads both the new and the history lists, and it runs on creation, from the
 * banner action and when the fragment is shown while the "notification_badge" preference is true.
 */
package com.renvivex.eclass.studentzone.ui.fragment

import android.annotation.SuppressLint
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.impl.RefreshHeaderWrapper
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.getCompatColor
import com.renvivex.eclass.studentzone.common.hideNetworkRequestLoadingView
import com.renvivex.eclass.studentzone.common.showNetworkRequestLoadingView
import com.renvivex.eclass.studentzone.common.subscribes
import com.renvivex.eclass.studentzone.common.take
import com.renvivex.eclass.studentzone.common.utils.SharedPreferencesUtil
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.ui.activity.QuestionDetailActivity
import com.renvivex.eclass.studentzone.ui.activity.StudyTaskDetailActivity
import com.renvivex.eclass.studentzone.ui.activity.TaskResShowActivity
import com.renvivex.eclass.studentzone.ui.activity.task.paper.TaskPaperReportActivity
import com.renvivex.eclass.studentzone.ui.widget.BannerView
import com.renvivex.eclass.studentzone.ui.widget.NotificationRecyclerView
import com.renvivex.eclass.studentzone.ui.widget.RefreshLayoutFooter
import com.renvivex.eclass.studentzone.ui.widget.bannerdynamiceffect.BannerAnimation
import com.renvivex.eclass.studentzone.viewmodel.NotificationViewModel
import com.renvivex.eclass.studentzone.viewmodel.RecommendAnswerViewModel
import com.renvivex.eclass.studentzone.viewmodel.StudyTaskDetailViewModel
import com.renvivex.eclass.studentzone.viewmodel.StudyTaskViewModel
import com.renvivex.eclass.studentzone.vo.notification.NotificationVO

import kotlinx.android.synthetic.main.fragment_notification.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NotificationFragment : BaseFragment() {

    /**
     * Resource type codes passed to TaskResShowActivity. getResourceType converts a notification's
     * material type into one of these, and the audio and ENOW types use a separate link lookup in
     * getENLinkAndShow.
     */
    companion object {
        const val RES_TYPE_VIDEO = 1
        const val RES_TYPE_PICTURE = 2
        const val RES_TYPE_DOC = 3
        const val RES_TYPE_PPT = 4
        const val RES_TYPE_AUDIO = 5
        const val RES_TYPE_ENOW = 6
        const val RES_TYPE_XLSX = 7
        const val RES_TYPE_PDF = 8
        const val RES_TYPE_JUDAO = 10
        const val RES_TYPE_CAPSULE = 11
    }

    /**
     * Created in onViewCreated but only attached to the RecyclerView by the first
     * refreshNotificationsUI call. The error observers use that null adapter to tell that no
     * content has been shown yet.
     */
    private lateinit var notificationsAdapter: NotificationsAdapter

    private val notificationViewModel by viewModelDelegate(NotificationViewModel::class)

    /**
     * The adapter's click handlers read these three view models, so they are internal rather than
     * private.
     */
    internal val recommendAnswerViewModel by viewModelDelegate(RecommendAnswerViewModel::class)
    internal var taskViewModel by viewModelDelegate(StudyTaskViewModel::class)
        private set
    internal val studyTaskDetailViewModel by viewModelDelegate(StudyTaskDetailViewModel::class)

    override fun onCreateContentView(container: ViewGroup?,
                                     savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_notification, container, false)
    }

    override fun onCreateBannerView(): BannerView? {
        // The refresh action starts hidden. post delays the hide until the view's message queue
        // runs, and refreshNotificationsUI shows the action again once data has arrived.
        return BannerView(context!!).apply {
            post {
                setBannerActionVisibility(false)
            }
            title = getString(R.string.notification)
            // Tapping the banner action reloads both lists through requestRefresh.
            bannerAction = BannerView.Action("", 0,
                        R.drawable.selector_ic_notification_refresh) { requestRefresh() }
        }
    }

    @SuppressLint("InflateParams")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        refreshLayout.let {
            val context = it.context
            // The pull-down header is a bare View, and the listener finishes the refresh at once
            // with no delay, so pulling down requests no data. Only the footer's load-more gesture
            // reaches the view model.
            it.setRefreshHeader(RefreshHeaderWrapper(View(context)))
            it.setOnRefreshListener(object: OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    it.finishRefresh(0)
                }
            })
            // While a load-more is running, the content ignores touches, and after it finishes the
            // list does not scroll on by itself.
            it.setDisableContentWhenLoading(true)
            it.setEnableScrollContentWhenLoaded(false)
            it.setRefreshFooter(RefreshLayoutFooter(context))
            it.setOnLoadMoreListener(object: OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Results come back through observeMoreHistoryNotificationsLoaded and
                    // observeHistoryNotificationsStatus, which append rows and end the footer's
                    // loading state.
                    notificationViewModel.loadMoreHistoryNotifications()
                }
            })
        }

        notificationsAdapter = NotificationsAdapter(context!!)
        // The footer row tells the user that no more history exists. The adapter only shows it
        // once observeNoMoreHistoryNotifications emits true.
        val footerView = layoutInflater.inflate(R.layout.refresh_footer, null)
        footerView.findViewById<TextView>(R.id.textViewFooter).setText(R.string.no_more_notification)
        notificationsAdapter.setFooterView(footerView)

        bannerView

        // Observers must be registered before requestRefresh so that they see the first load's
        // status and results.
        subscribeData()

        requestRefresh()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // When the fragment becomes visible again, it refreshes only if the "notification_badge"
        // preference is true. A false or missing key leaves the current list as it is.
        if (!hidden &&
            SharedPreferencesUtil.getBoolean("notification_badge", false)) {
            requestRefresh()
        }
    }

    override fun requestRefresh() {
        // Jumps to the top first so that the banner and separator states match the fresh first
        // page.
        recyclerViewNotifications.scrollToPosition(0)
        notificationViewModel.refreshNewNotifications()
        notificationViewModel.refreshHistoryNotifications()
    }

    private fun subscribeData() {
        val owner = this as LifecycleOwner

        // New notifications replace the top section. The null isLoadMore in refreshNotificationsUI
        // selects setNewNotifications.
        notificationViewModel
                .observeNewNotificationsRefreshed(owner)
                .subscribes {
                    refreshNotificationsUI(it)
                }

        // This is a second subscription to the same stream. It marks notifications as read only
        // when the refreshed new list has at least one item, so an empty refresh sends no
        // mark-read request.
        notificationViewModel
                .observeNewNotificationsRefreshed(owner)
                .filter {
                    it.isNotEmpty()
                }
                .subscribes {
                    // 标识消息已读
                    notificationViewModel.markNotificationsAsRead()
                }

        notificationViewModel
                .observeNewNotificationsStatus(owner)
                .subscribes {
                    // The full-screen loading view appears only when no pull or load-more gesture
                    // is running, because those gestures show their own indicator.
                    if (it == RepositoryData.Status.LOADING) {
                        if (!refreshLayout.isRefreshing && !refreshLayout.isLoading) {
                            frameLayoutRoot.showNetworkRequestLoadingView()
                        }
                    } else {
                        // Any status other than LOADING ends the footer's load-more. It is
                        // reported as successful only for SUCCESS, so ERROR and any other status
                        // count as failed.
                        refreshLayout.finishLoadMore(it == RepositoryData.Status.SUCCESS)
                        frameLayoutRoot.hideNetworkRequestLoadingView()
                    }
                }

        notificationViewModel
                .observeNewNotificationsError(owner)
                .map {
                    // Reduces the error string to a Boolean that is true only for "network_error".
                    // take then uses it to pick the network message and icon or the generic
                    // load-error ones.
                    it == "network_error"
                }
                .subscribes {
                    // With no adapter attached yet, nothing has been drawn, so the error fills the
                    // screen as a tips panel. Otherwise a toast is shown, and only when no gesture
                    // is running, so the list already shown stays visible.
                    val noContent = recyclerViewNotifications.adapter == null
                    val tips = getString(it.take(R.string.network_error, R.string.load_error))
                    if (noContent) {
                        showTips(tips,it.take(R.drawable.ic_network_error, R.drawable.ic_load_error))
                    } else {
                        if (!refreshLayout.isRefreshing && !refreshLayout.isLoading) {
                            Toast.makeText(context, tips, Toast.LENGTH_SHORT).show()
                        }
                    }
                }

        notificationViewModel
                .observeHistoryNotificationsRefreshed(owner)
                .subscribes {
                    // A history refresh passes false, and a load-more passes true. Both go to
                    // addHistoryNotifications, which receives the flag.
                    refreshNotificationsUI(it, false)
                }

        notificationViewModel
                .observeMoreHistoryNotificationsLoaded(owner)
                .subscribes {
                    refreshNotificationsUI(it, true)
                }

        notificationViewModel
                .observeNoMoreHistoryNotifications(owner)
                .subscribes(){
                    // The same flag turns off the footer's load-more and shows the adapter's "no
                    // more" footer row. A later false turns both back on.
                    refreshLayout.setNoMoreData(it)
                    notificationsAdapter.setFooterViewEnabled(it)
                }

        notificationViewModel
                .observeHistoryNotificationsStatus(owner)
                .subscribes {
                    // Mirrors the new-notification status handling. Either stream can show or hide
                    // the same shared loading view and end the footer's load-more.
                    if (it == RepositoryData.Status.LOADING) {
                        if (!refreshLayout.isRefreshing && !refreshLayout.isLoading) {
                            frameLayoutRoot.showNetworkRequestLoadingView()
                        }
                    } else {
                        refreshLayout.finishLoadMore(it == RepositoryData.Status.SUCCESS)
                        frameLayoutRoot.hideNetworkRequestLoadingView()
                    }
                }

        notificationViewModel
                .observeHistoryNotificationsError(owner)
                .map {
                    it == "network_error"
                }
                .subscribes {
                    // Same rule as the new-notification error observer: a full-screen tip before
                    // any content exists, otherwise a toast only when no gesture is running.
                    val noContent = recyclerViewNotifications.adapter == null
                    val tips = getString(it.take(R.string.network_error, R.string.load_error))
                    if (noContent) {
                        showTips(tips,it.take(R.drawable.ic_network_error, R.drawable.ic_load_error))
                    } else {
                        if (!refreshLayout.isRefreshing && !refreshLayout.isLoading) {
                            Toast.makeText(context, tips, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
    }

    private fun refreshNotificationsUI(notifications: List<NotificationVO>,
                                       isLoadMore: Boolean? = null) {
        // The list is made visible on every delivery, even an empty one. The empty check below
        // then decides whether the tips panel covers it.
        recyclerViewNotifications.visibility = View.VISIBLE

        // Runs once, on the first delivery. It wires the banner animation and the separator line
        // into the adapter before attaching it and its scroll listener, so the error observers'
        // null-adapter test is false from then on.
        if (recyclerViewNotifications.adapter == null) {
            bannerView?.let {
                notificationsAdapter.setBannerAnimation(it)
            }
            notificationsAdapter.setSeparateLine(separateLineView)
            recyclerViewNotifications.adapter = notificationsAdapter
            recyclerViewNotifications.addOnScrollListener(notificationsAdapter.onScrollListener)
        }
        // The refresh action was hidden in onCreateBannerView and only becomes usable once some
        // result has been delivered.
        bannerView?.setBannerActionVisibility(true)

        if (isLoadMore == null) {
            notificationsAdapter.setNewNotifications(notifications)
        } else {
            notificationsAdapter.addHistoryNotifications(notifications, isLoadMore)
        }

        // Counts are checked after the update, so an empty new list alongside non-empty history
        // still shows the list. Only when both sections are empty is the empty-state tip shown.
        if (notificationsAdapter.newNotificationItemCount == 0 &&
                notificationsAdapter.historyNotificationItemCount == 0) {
            showTips(getString(R.string.no_notifications), R.drawable.ic_empty)
        } else {
            errorTipsView.visibility = View.GONE
            refreshLayout.visibility = View.VISIBLE
        }
    }

    private fun showTips(tips: String, @DrawableRes iconResId: Int) {
        // Hides the refresh layout, with the list inside it, so that only the tip and icon remain.
        // The reload button stays hidden, which leaves the banner action as the way to retry.
        errorTipsView.setTips(tips)
        errorTipsView.setIcon(iconResId)
        errorTipsView.visibility = View.VISIBLE
        errorTipsView.setReloadVisibility(View.GONE)

        refreshLayout.visibility = View.GONE
    }

    // Maps a notification's material type to the resource type shown by TaskResShowActivity
    internal fun getResourceType(materialType: Int): Int {
        // For example, material type 5 maps to RES_TYPE_PPT (4) and 10 maps to RES_TYPE_XLSX (7).
        // Any unlisted value, such as 3 or 4, falls through to RES_TYPE_PICTURE.
        return when (materialType) {
            1 -> RES_TYPE_VIDEO
            2 -> RES_TYPE_DOC
            5 -> RES_TYPE_PPT
            6 -> RES_TYPE_AUDIO
            8 -> RES_TYPE_PDF
            10 -> RES_TYPE_XLSX
            11 -> RES_TYPE_ENOW
            else -> RES_TYPE_PICTURE
        }
    }

    inner class NotificationsAdapter(context: Context)
        : NotificationRecyclerView.Adapter<NotificationViewHolder>(context) {

        private var bannerAnimation: BannerAnimation? = null
        /**
         * Set to the last tapped notification. The done-status callback compares its redirectId
         * against this to drop responses for an earlier tap.
         */
        private var currentTaskVO: NotificationVO? = null
        private var separateLine: View? = null
        private var translationY = 0

        /**
         * Formats createTime as epoch milliseconds in the device's default locale and time zone,
         * to minute precision.
         */
        private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

        val onScrollListener = object: RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // dy is positive when the list scrolls toward later items. Such a scroll collapses
                // the banner and shows the separator line.
                translationY += dy
                if (dy > 0) {
                    bannerAnimation?.shrink()

                    separateLine?.visibility = View.VISIBLE
                }
                // Reaching the very top expands the banner and hides the separator again. Because
                // this check runs after the dy test, it wins if both hold in the same callback.
                if (!recyclerView.canScrollVertically(-1)) {
                    bannerAnimation?.blow()

                    separateLine?.visibility = View.GONE
                }

            }
        }

        fun setBannerAnimation(bannerAnimation: BannerAnimation) {
            this.bannerAnimation = bannerAnimation
        }

        fun setSeparateLine(separateLine: View) {
            this.separateLine = separateLine
        }

        override fun onCreateItemViewHolder(parent: ViewGroup): NotificationViewHolder {
            return NotificationViewHolder(LayoutInflater.from(context).inflate(
                    R.layout.notification_item, parent, false))
        }

        @SuppressLint("SetTextI18n")
        override fun onBindItemViewHolder(holder: NotificationViewHolder, position: Int) {

            val notification = getNotification(position)

            holder.titleTextView.text = notification.title
            holder.timestampTextView.text = simpleDateFormat.format(Date(notification.createTime))

            // System notifications (noticeType 1) get no subject and no teacher prefix. Other
            // types start with the subject followed by two spaces.
            val sentence = if (notification.noticeType == 1) {
                ""
            } else {
                notification.subject + "  "
            }

            // Only the subject part is coloured: the primary colour while unread and textPrimary
            // once read. The span has zero length when the prefix is empty, so nothing is
            // coloured.
            val spannableString = SpannableString(sentence).apply {
                val colorPrimary = if (notification.read) R.color.textPrimary else R.color.primary
                val primary = context.resources.getCompatColor(colorPrimary)
                setSpan(ForegroundColorSpan(primary), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            val teacher = if (notification.noticeType == 1) {
                ""
            } else {
                notification.teacher + "  "
            }

            holder.contentTextView.text = spannableString
            // Teacher and content are appended after the span and take the TextView's own text
            // colour.
            holder.contentTextView.append(teacher + notification.content)

            // Icons and type labels share one mapping: 1 is system, 11 is query answered, 12 is
            // query promoted, and every other noticeType shows as course info.
            holder.iconImageView.setImageResource(
                    when (notification.noticeType) {
                        1 -> R.drawable.ic_system_notification
                        11 ->
                            R.drawable.notification_query_answered
                        12 ->
                            R.drawable.notification_query_promoted
                        else -> R.drawable.ic_course_info
                    })

            holder.typeTextView.setText(
                    when (notification.noticeType) {
                        1 -> R.string.system_notification
                        11 ->
                            R.string.task_query_answered
                        12 ->
                            R.string.task_query_promoted
                        else -> R.string.course_info
                    }
            )

            // redirectType 0 hides the action label, and later it also clears the row's click
            // listener. Visibility is set again on each bind, so a recycled holder never keeps an
            // earlier row's state.
            val hideAction = notification.redirectType == 0
            holder.actionTextView.visibility = if (hideAction) View.GONE else View.VISIBLE
            // Only redirectType 1 opens the task detail directly, and it is captured here for the
            // click handler.
            val enterEnabled = notification.redirectType == 1
            // The hideAction setting above decides the action view's visibility. The redirectType 2
            // branch further down also hides it.
            val actionTextView = holder.actionTextView
            var ignoreClickEvent = false

            // Label by redirectType: 1 gives enter mission, and 5 gives view question for
            // noticeType 12 or view answer otherwise. Every other value falls back to review
            // report, and redirectType 2 also hides the label and makes the row's clicks do
            // nothing.
            holder.actionTextView.setText(when (notification.redirectType) {
                1 -> R.string.enter_mission
                5 -> {
                    if (notification.noticeType == 12) {
                        R.string.task_query_view_question
                    } else {
                        R.string.task_query_view_answer
                    }
                }
                else -> {
                    if (notification.redirectType == 2) {
                        ignoreClickEvent = true
                        actionTextView.visibility = View.GONE
                    }
                    R.string.review_report
                }
            })

            // redirectType 3 first gets review_report from the else branch and then has that label
            // replaced here.
            if (notification.redirectType == 3) {
               holder.actionTextView.setText(R.string.review_immediately)
            }

            if (hideAction) {
                holder.rootView.setOnClickListener(null)
            } else {
                holder.rootView.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(view: View?) {
                        // For redirectType 2 the listener is still installed but returns at once,
                        // so taps do nothing.
                        if (ignoreClickEvent) return
                        // The support-query flag is stored before any route is chosen, so each
                        // destination below can read the tapped task's value.
                        studyTaskDetailViewModel.setCurrentTaskSupportQuery(notification.isSupportQuery)
                        val taskId = notification.redirectId
                        currentTaskVO = notification
                        // Paper notifications are handled first and return, whatever their
                        // redirectType: redirectType 1 opens the paper as a task, and any other
                        // value opens its report.
                        if (notification.paper){
                            if (enterEnabled) {
                                StudyTaskDetailActivity.startMe(
                                        context,
                                        taskId,
                                        isPaper = true,
                                        subject = notification.subject
                                )
                            } else {
                                TaskPaperReportActivity.start(
                                        context,
                                        taskId
                                )
                            }
                            return
                        }
                        // redirectType 3 and 5 refer to a query. A resource parameter (paramType
                        // 2) on a query notification (noticeType 11 or 12) opens the resource; any
                        // other combination checks whether the task is done.
                        if (arrayListOf(3, 5).contains(notification.redirectType)) {
                            if (notification.paramType == 2 &&
                                    arrayListOf(11, 12).contains(notification.noticeType)) {
                                val resourceType = getResourceType(notification.paramMaterialType)
                                // Audio and ENOW resources need their own link lookup. Every other
                                // type uses the material download link fetched below.
                                if (resourceType == RES_TYPE_AUDIO || resourceType == RES_TYPE_ENOW) {
                                    getENLinkAndShow(resourceType, notification)
                                } else {
                                    // A new LiveData is observed on each tap. On success the
                                    // viewer opens with the download URL, and on error a toast
                                    // appears; other states, such as loading, do nothing.
                                    taskViewModel.getMaterialLink(notification.paramResId).observe(
                                            this@NotificationFragment,
                                            Observer { resource ->
                                                resource?.apply {
                                                    when {
                                                        isSuccess -> {
                                                            data?.run {
                                                                TaskResShowActivity.start(
                                                                        context,
                                                                        downloadUrl,
                                                                        resourceType,
                                                                        taskId,
                                                                        resourceName = notification.paramResName,
                                                                        resourceId = notification.paramResId,
                                                                        isFromNotification = true)
                                                            }
                                                        }
                                                        isError -> {
                                                            Toast.makeText(
                                                                    this@NotificationFragment.context,
                                                                    R.string.load_error,
                                                                    Toast.LENGTH_SHORT
                                                            ).show()
                                                        }
                                                    }
                                                }
                                            }
                                    )
                                }
                            } else {
                                currentTaskVO?.run {
                                    val queryTaskId = redirectId
                                    // Asks whether the task is done. A true result opens the
                                    // question detail, and false opens the task detail.
                                    recommendAnswerViewModel.getTaskDoneStatus(queryTaskId).observe(
                                            this@NotificationFragment,
                                            Observer { resource ->
                                                // 刷新时取回数据时currentTaskId已发生变化，忽略结果。
                                                if (queryTaskId != currentTaskVO?.redirectId) return@Observer
                                                resource?.data?.run {
                                                    // The question id comes from recommendId for
                                                    // redirectType 3 and from paramResId for 5. The
                                                    // empty fallback cannot occur on this path, because
                                                    // only types 3 and 5 reach it.
                                                    val questionId = when(notification.redirectType) {
                                                        3 ->
                                                            notification.recommendId
                                                        5 ->
                                                            notification.paramResId
                                                        else -> ""
                                                    }
                                                    if (this){
                                                        QuestionDetailActivity.startMe(
                                                                context,
                                                                taskId = taskId,
                                                                questionId = questionId,
                                                                resourceName = subject
                                                        )
                                                    }else{
                                                        StudyTaskDetailActivity.startMe(
                                                                context,
                                                                taskId,
                                                                subject = subject
                                                        )
                                                    }
                                                }
                                            })
                                }
                            }
                        } else {
                            // Remaining redirectTypes, such as 1 or 4, open the task detail when
                            // enterEnabled is true. Otherwise they open the question detail with
                            // recommendId.
                            if (enterEnabled) {
                                StudyTaskDetailActivity.startMe(
                                        context,
                                        taskId,
                                        subject = notification.subject
                                )
                            } else {
                                QuestionDetailActivity.startMe(
                                        context,
                                        taskId,
                                        questionId = notification.recommendId,
                                        resourceName = notification.subject)
                            }
                        }
                    }
                })
            }
        }

        /**
         * Fetches a viewable link for audio or ENOW resources and opens TaskResShowActivity once
         * the request succeeds. Failures show nothing here, unlike the toast in the click
         * handler's download path, and any other resourceType is ignored.
         */
        fun getENLinkAndShow(resourceType: Int, notification: NotificationVO?) {
            if (notification == null) return
            if (resourceType == RES_TYPE_AUDIO) {
                studyTaskDetailViewModel.getEnsUrl(notification.paramResId)
                        .observe(
                                this@NotificationFragment,
                                Observer { resource ->
                                    resource?.run {
                                        if (isSuccess) {
                                            data?.run {
                                                // Audio opens with showUrl from the ENS lookup,
                                                // asserted non-null with !!.
                                                TaskResShowActivity.start(context,showUrl!!,
                                                        resourceType,
                                                        notification.redirectId,
                                                        resourceName = notification.paramResName,
                                                        resourceId = notification.paramResId,
                                                        isFromNotification = true)
                                            }
                                        }
                                    }
                                }
                        )
            } else if (resourceType == RES_TYPE_ENOW) {
                taskViewModel.getMaterialLink(notification.paramResId)
                        .observe(
                                this@NotificationFragment,
                                Observer { resource ->
                                    resource?.run {
                                        if (status == RepositoryData.Status.SUCCESS) {
                                            // ENOW checks the status directly instead of
                                            // isSuccess, and passes the material download URL,
                                            // with an empty string when data is missing.
                                            TaskResShowActivity.start(context,data?.downloadUrl ?: "",
                                                    resourceType,
                                                    notification.redirectId,
                                                    resourceName = notification.paramResName,
                                                    resourceId = notification.paramResId,
                                                    isFromNotification = true)
                                        }
                                    }
                                }
                        )
            }
        }

        /**
         * Dims history rows by setting tertiary text colours on the type and content views. Spans
         * already on the content keep their own colour, because a ForegroundColorSpan overrides
         * the TextView's default colour.
         */
        override fun onBindHistoryNotificationViewHolder(holder: NotificationViewHolder, position: Int) {
            val resources = context.resources

            val textTertiary = resources.getCompatColor(R.color.textTertiary)
            holder.typeTextView.setTextColor(textTertiary)
            holder.contentTextView.setTextColor(textTertiary)
        }
    }

    /**
     * Looks up each row's child views once, when the row is inflated, so that binding does not
     * repeat findViewById.
     */
    class NotificationViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val rootView: ViewGroup = itemView.findViewById(R.id.lrRootView)
        val iconImageView: ImageView = itemView.findViewById(R.id.imageViewIcon)
        val typeTextView: TextView = itemView.findViewById(R.id.textViewType)
        val titleTextView: TextView = itemView.findViewById(R.id.textViewTitle)
        val actionTextView: TextView = itemView.findViewById(R.id.textViewAction)
        val contentTextView: TextView = itemView.findViewById(R.id.textViewContent)
        val timestampTextView: TextView = itemView.findViewById(R.id.textViewTimestamp)
    }
}
