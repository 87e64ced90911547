/*
 * Shows a student's personal zone: a profile header, a weekly study-time chart, a paged
 * performance summary, subject tabs with one course page each, a side drawer of extra actions, and
 * the app upgrade flow. onViewCreated registers LiveData observers in initLiveData and then asks
 * zoneViewModel to load, so each result reaches an observer that is already listening. The
 * observers write straight into the body view, and the filter observer rebuilds the shared
 * fragments and tabNames lists that ViewPagerAdapter and the page listener read by index. Clicks
 * from the body and from the drawer built in createContentView all go through onClick.
 */
package com.renvivex.eclass.studentzone.myzone.ui.fragment

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import com.renvivex.eclass.studentzone.CommonApplication
import com.renvivex.eclass.studentzone.base.widget.BannerView
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.common.utils.SharedPreferencesUtil
import com.renvivex.eclass.studentzone.common.utils.StringUtils
import com.renvivex.eclass.studentzone.fragment.BaseFragment
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.helper.EyeShieldHelper
import com.renvivex.eclass.studentzone.myzone.InitContentProvider
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.UpgradeDialogManager
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.FeedbackActivity
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.OnlineCourseActivity
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.RecentCourseWareActivity
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.StudentProfileActivity
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.collection.CollectionActivity
import com.renvivex.eclass.studentzone.myzone.ui.dialog.ReportDialog
import com.renvivex.eclass.studentzone.myzone.ui.widget.FavoriteGuidePopupWindow
import com.renvivex.eclass.studentzone.myzone.ui.widget.ZoneDisplayViewPager
import com.renvivex.eclass.studentzone.myzone.ui.widget.chart.StudyTimeChart
import com.renvivex.eclass.studentzone.myzone.ui.widget.task.LearningStatusDrawerView
import com.renvivex.eclass.studentzone.myzone.ui.widget.task.PersonDisplayParentView
import com.renvivex.eclass.studentzone.myzone.viewmodel.UpgradeViewModel
import com.renvivex.eclass.studentzone.myzone.viewmodel.ZoneViewModel
import com.renvivex.eclass.studentzone.myzone.vo.UpgradeResultVo
import com.renvivex.eclass.studentzone.myzone.vo.zone.WeeklyPerformanceVO
import com.renvivex.eclass.studentzone.myzone.vo.zone.WeeklyStudyTimeVO
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.model.ShareCardsInfo
import com.renvivex.eclass.studentzone.repository.model.StudyRecordFilter
import com.renvivex.eclass.studentzone.repository.model.UserDataInfo

import java.util.ArrayList

class NewZoneFragment : BaseFragment(), View.OnClickListener, BannerView.OnBannerTabSelectListener, LearningStatusDrawerView.OnConfirmListener {

    companion object {
    }

    /**
     * True when the performance data is weekly deltas rather than totals; the like pager's page
     * listener reads it to decide whether the defeat-others line is visible on page 0.
     */
    private var showDefeatOthers = false
    /**
     * Assigned in createContentView and null before that, so every use goes through a safe call.
     */
    private var statusDrawerView: LearningStatusDrawerView? = null
    /**
     * Holds the most recent report dialog; onClick checks it to avoid a second dialog, and the
     * share cards observer casts it to ReportDialog to push results into it.
     */
    private var reportDialog: Dialog? = null
    /**
     * Cached from the current user observer and handed to bindCardInfo; it stays null if share
     * cards arrive before the user data.
     */
    private var studentName: String? = null
    /**
     * Course pages rebuilt by the filter observer: index 0 is the outline page and each following
     * index is one subject in filter order, matching the banner tab at the same index.
     */
    private val fragments = ArrayList<Fragment>()
    private val zoneViewModel: ZoneViewModel by viewModelDelegate(ZoneViewModel::class)
    private val upgradeViewModel: UpgradeViewModel by viewModelDelegate(UpgradeViewModel::class)

    /**
     * Title for each page of the like pager, by page index: index 0 for the total or delta view,
     * index 1 for class performance when bindCare is set.
     */
    private val statisticTexts = mutableListOf<String>()
    /**
     * Tab titles parallel to fragments, read only for event tracking; cleared only when the filter
     * has subjects.
     */
    private val tabNames = mutableListOf<String>()

    override fun createBodyView(container: ViewGroup?, savedInstanceState: Bundle?): View {
        return View.inflate(this.activity, R.layout.fragment_new_zone, null)
    }

    /**
     * super.onViewCreated runs first because setupMoreOperation and initLiveData reach the view
     * through view!!, and observers are registered before the three loads so their results are not
     * missed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupMoreOperation()
        initLiveData()
        zoneViewModel.getStudyTime()
        zoneViewModel.getWeeklyPerformance()
        zoneViewModel.loadFilterList()
        getBodyView()?.findViewById<View>(R.id.two_dimension_code)?.setOnClickListener(this)
    }

    /**
     * Reloads header, study time, performance and filters whenever a hide/show transaction makes
     * this fragment visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            onBodyReady()
        }
    }

    /**
     * Adds another current-user observer that fills the same header fields as the one in
     * initLiveData, then requests the three zone loads again.
     */
    override fun onBodyReady() {
        zoneViewModel.getCurrentUser().observe(this, Observer<RepositoryData<UserDataInfo>> {
            it!!.data?.let { data ->
                view!!.findViewById<TextView>(R.id.studentNameView).text = data.name
                studentName = data.name
                view!!.findViewById<TextView>(R.id.studentClassInfoView).text = data.className + " | " + data.schoolName
                ImageLoader.displayCircleResource(R.drawable.student_default_avatar, view!!.findViewById<ImageView>(R.id.studentAvatarView))
                FridayUtil.trackEvent("login_success_stu_zone")
            }
        })
        zoneViewModel.getStudyTime()
        zoneViewModel.getWeeklyPerformance()
        zoneViewModel.loadFilterList()
    }

    /**
     * All observers use this fragment as lifecycle owner, so they only receive values while it is
     * at least started. The current-user observer dereferences the wrapper with !!, so that
     * LiveData must never emit null.
     */
    private fun initLiveData() {
        zoneViewModel.getCurrentUser().observe(this, Observer<RepositoryData<UserDataInfo>> {
            it!!.data?.let { data ->
                view!!.findViewById<TextView>(R.id.studentNameView).text = data.name
                studentName = data.name
                view!!.findViewById<TextView>(R.id.studentClassInfoView).text = data.className + " | " + data.schoolName
                ImageLoader.displayCircleResource(R.drawable.student_default_avatar, view!!.findViewById<ImageView>(R.id.studentAvatarView))
                FridayUtil.trackEvent("login_success_stu_zone")
            }
        })

        // A null value means the share card load failed; the ReportDialog? cast makes both
        // branches a no-op while no dialog has been opened.
        zoneViewModel.getShareCards().observe(this, Observer<ShareCardsInfo> {
            if (it == null) {
                (reportDialog as ReportDialog?)?.showLoadingFailure()
            } else {
                (reportDialog as ReportDialog?)?.bindCardInfo(it, studentName)
            }
        })

        // Only a SUCCESS result with data updates the total and the chart; other statuses leave
        // the previously shown values in place.
        zoneViewModel.getWeeklyStudyTime().observe(this, Observer<RepositoryData<WeeklyStudyTimeVO>> {
            if (it?.status == RepositoryData.Status.SUCCESS) {
                it.data?.let { vo ->
                    view!!.findViewById<TextView>(R.id.totalTimeView).text =
                            StringUtils.highlightNumber(
                                    resources.getString(R.string.total_study_time_value, vo.totalTime),
                                    resources.getColor(R.color.primary)
                            )
                    view!!.findViewById<StudyTimeChart>(R.id.studyTimeChart).setData(vo.dailyStudyTimeVO)
                }
            }
        })


        // Builds the like pager from the result; statisticTexts is cleared first so its indexes
        // line up with the pages added below.
        zoneViewModel.getWeeklyPerformanceLiveData().observe(this, Observer<RepositoryData<WeeklyPerformanceVO>> {
            if (it?.status == RepositoryData.Status.SUCCESS) {
                it.data?.let { vo ->
                    statisticTexts.clear()
                    // With showTotal true the first page shows lifetime counts, otherwise it shows
                    // this week's deltas alongside their totals.
                    val totalView = buildPerformanceView(vo, vo.showTotal)
                    showDefeatOthers = !vo.showTotal
                    // The defeat-others text is only written for weekly data; its visibility is
                    // changed only by the page listener below.
                    if (showDefeatOthers) {
                        view!!.findViewById<TextView>(R.id.defeatOthersStatisticsView).text =
                                StringUtils.highlightNumber(
                                        resources.getString(R.string.defeat_others, vo.breakRate),
                                        resources.getColor(R.color.primary)
                                )
                    }
                    view!!.findViewById<TextView>(R.id.likeStatisticsView).text =
                            resources.getString(if (vo.showTotal) R.string.history_like else R.string.this_week_like)
                    // Records the title just set as the title of page 0.
                    statisticTexts.add(view!!.findViewById<TextView>(R.id.likeStatisticsView).text.toString())
                    // With bindCare, two pages are added in the same order as statisticTexts; for
                    // example, selecting page 1 shows the class_performance title and hides the
                    // defeat-others line. Without it, one page is added and no page listener is
                    // set.
                    if (vo.bindCare) {
                        val vp = view!!.findViewById<ZoneDisplayViewPager>(R.id.likeInfoViewPager)
                        vp.addViews(totalView, buildWeeklyPerformanceView(vo))
                        statisticTexts.add(resources.getString(R.string.class_performance))
                        vp.listener = (object : ViewPager.OnPageChangeListener {
                            override fun onPageScrollStateChanged(state: Int) {}

                            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                            // Restores the title stored for the selected page and shows the
                            // defeat-others line only on page 0 and only for weekly data.
                            override fun onPageSelected(position: Int) {
                                view!!.findViewById<TextView>(R.id.likeStatisticsView).text =
                                        statisticTexts[position]
                                if (position == 0 && showDefeatOthers) {
                                    view!!.findViewById<TextView>(R.id.defeatOthersStatisticsView).visibility = View.VISIBLE
                                } else {
                                    view!!.findViewById<TextView>(R.id.defeatOthersStatisticsView).visibility = View.GONE
                                }
                            }

                        })
                    } else {
                        view!!.findViewById<ZoneDisplayViewPager>(R.id.likeInfoViewPager).addViews(totalView)
                    }
                }

            }
        })

        // Each emission first dismisses the check-update dialog, then the first matching case
        // wins: failed check, no update, a nonzero progress (for example 40 updates the download
        // dialog to 40), an available update not yet downloaded, then download failure or success.
        upgradeViewModel.upgradeResult.observe(this, Observer<UpgradeResultVo> {
                it?.let { upgradeResultVo ->
                    UpgradeDialogManager.dismissCheckUpdateDialog()
                    if (!upgradeResultVo.checkSuccess) {
                        showMessage(R.string.network_error)
                    } else if (!upgradeResultVo.hasUpdate) {
                        showMessage(R.string.no_upgrade)
                    } else if (upgradeResultVo.progress != 0) {
                        UpgradeDialogManager.updateDownloadProgress(upgradeResultVo.progress)
                    } else if (upgradeResultVo.downloadSuccess == null) {
                        // Confirming the upgrade dialog starts the download and opens a download
                        // dialog whose cancel action cancels the upgrade.
                        UpgradeDialogManager.showUpgradeDialog(activity!!, upgradeResultVo.version, upgradeResultVo.force) {
                            upgradeViewModel.startUpgrade()
                            UpgradeDialogManager.showDownloadDialog(activity!!, it) {
                                upgradeViewModel.cancelUpgrade()
                            }
                        }
                    } else if (upgradeResultVo.downloadSuccess == false) {
                        showMessage(R.string.download_failure)
                    } else if (upgradeResultVo.downloadSuccess == true) {
                        UpgradeDialogManager.dismissDownloadDialog()
                    }
                }
            })

        // Rebuilds the banner tabs and course pages from scratch on each successful filter load.
        zoneViewModel.getFilterList().observe(this, Observer<RepositoryData<StudyRecordFilter>> {
            if (it?.status == RepositoryData.Status.SUCCESS) {
                it.data?.let { filter ->
                    fragments.clear()
                    view!!.findViewById<BannerView>(R.id.bannerView).clearTabs()
                    // With no subjects only an outline tab is shown, the person display replaces
                    // the course pager, and no adapter is set, so fragments stays empty.
                    if (filter.subjects.isEmpty()) {
                        view!!.findViewById<BannerView>(R.id.bannerView).addTab(
                                BannerView.BannerTab(
                                        resources.getString(R.string.outline),
                                        this
                                )
                        )
                        view!!.findViewById<BannerView>(R.id.bannerView).inflateViews(R.color.zone_selector_banner_text_color)
                        view!!.findViewById<LinearLayout>(R.id.personDisplayParentView).visibility = View.VISIBLE
                        view!!.findViewById<ViewPager>(R.id.courseInfoViewPager).visibility = View.GONE
                        view!!.findViewById<PersonDisplayParentView>(R.id.fragmentContentView).drawRoundCorner = true
                    } else {
                        tabNames.clear()
                        view!!.findViewById<BannerView>(R.id.bannerView).addTab(
                                BannerView.BannerTab(
                                        resources.getString(R.string.outline),
                                        this
                                )
                        )
                        tabNames.add(resources.getString(R.string.outline))
                        // The outline page always takes index 0, so subject pages start at index
                        // 1, matching their banner tabs.
                        fragments.add(UserOutlineFragment())
                        for (subject in filter.subjects) {
                            view!!.findViewById<BannerView>(R.id.bannerView).addTab(
                                    BannerView.BannerTab(
                                            subject.name,
                                            this
                                    )
                            )
                            val f = CourseInfoFragment()
                            tabNames.add(subject.name)
                            // Opening the drawer from a course page shows the learning-status
                            // view, which the more-operation button hides again.
                            f.showTimeDrawerListener = View.OnClickListener {
                                statusDrawerView?.visibility = View.VISIBLE
                                FridayUtil.trackEvent("pad_zone_time_change_click")
                                getDrawerLayout()?.openDrawer(Gravity.END)
                            }
                            // subject_code is also what ViewPagerAdapter.getItemId uses to
                            // identify this page.
                            val bundle = Bundle()
                            bundle.putString("subject_code", subject.code)
                            bundle.putString("subject_name", subject.name)
                            f.arguments = bundle
                            fragments.add(f)
                        }
                        view!!.findViewById<BannerView>(R.id.bannerView).inflateViews(R.color.zone_selector_banner_text_color)
                        // Keeps every page alive when another is selected; for example, an outline
                        // page plus three subjects gives four fragments and a limit of 3.
                        view!!.findViewById<ViewPager>(R.id.courseInfoViewPager).offscreenPageLimit = fragments.size - 1
                        view!!.findViewById<ViewPager>(R.id.courseInfoViewPager).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                            override fun onPageScrollStateChanged(state: Int) {
                            }

                            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                            }

                            override fun onPageSelected(position: Int) {
                                // Guards against a position that tabNames does not cover before
                                // reading the subject name for tracking.
                                if (tabNames.size > position) {
                                    FridayUtil.trackEventWithProp(
                                            "pad_zone_tab_change",
                                            FridayConstants.FridayEventProps.subject,
                                            tabNames[position]
                                    )
                                }
                                val bannerView = view!!.findViewById<BannerView>(R.id.bannerView)
                                // Keeps the banner's selected tab in step with a swipe of the
                                // pager.
                                bannerView.selectTabWhenReady(position)
                                val tabX = bannerView.getTabX(position)
                                val bannerContainer = view!!.findViewById<HorizontalScrollView>(R.id.bannerContainerView)
                                // Scroll the banner only when the selected tab is not fully visible
                                if (tabX < bannerContainer.scrollX
                                        || tabX + bannerView.getTabWidth(position) > bannerContainer.scrollX + bannerContainer.width) {
                                    (bannerView.parent as HorizontalScrollView).smoothScrollTo(tabX.toInt(), 0)
                                }
                            }

                        })
                        // A new adapter is created on every load, and it copies fragments at
                        // construction.
                        view!!.findViewById<ViewPager>(R.id.courseInfoViewPager).adapter = ViewPagerAdapter(childFragmentManager)
                    }
                }
            }
        })
    }


    /**
     * Fills the three number/message/total rows from the same layout. In total mode each row shows
     * only a count and hides its total line; in delta mode a recommendDelta of 3 shows "+3" with
     * the formatted total underneath.
     */
    private fun buildPerformanceView(vo: WeeklyPerformanceVO, showTotal: Boolean): View {
        val view = View.inflate(this.activity, R.layout.view_student_performance_display, null)
        if (showTotal) {
            view.findViewById<TextView>(R.id.numView1).text = vo.recommendTotal.toString()
            view.findViewById<TextView>(R.id.messageView1).setText(R.string.recommend_task)
            view.findViewById<TextView>(R.id.totalView1).visibility = View.GONE

            view.findViewById<TextView>(R.id.numView2).text = vo.teacherStarTotal.toString()
            view.findViewById<TextView>(R.id.messageView2).setText(R.string.teacher)
            view.findViewById<TextView>(R.id.totalView2).visibility = View.GONE

            view.findViewById<TextView>(R.id.numView3).text = vo.studentStarTotal.toString()
            view.findViewById<TextView>(R.id.messageView3).setText(R.string.classmate)
            view.findViewById<TextView>(R.id.totalView3).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.numView1).text = "+" + vo.recommendDelta
            view.findViewById<TextView>(R.id.messageView1).setText(R.string.recommend_task)
            view.findViewById<TextView>(R.id.totalView1).text = view.resources.getString(
                    R.string.add_up_to,
                    StringUtils.formatCount(vo.recommendTotal)
            )
            view.findViewById<TextView>(R.id.numView2).text = "+" + vo.teacherStarDelta
            view.findViewById<TextView>(R.id.messageView2).setText(R.string.teacher)
            view.findViewById<TextView>(R.id.totalView2).text = view.resources.getString(
                    R.string.add_up_to,
                    StringUtils.formatCount(vo.teacherStarTotal)
            )
            view.findViewById<TextView>(R.id.totalView2).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.numView3).text = "+" + vo.studentStarDelta
            view.findViewById<TextView>(R.id.messageView3).setText(R.string.classmate)
            view.findViewById<TextView>(R.id.totalView3).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.totalView3).text = view.resources.getString(
                    R.string.add_up_to,
                    StringUtils.formatCount(vo.studentStarTotal)
            )
        }
        return view
    }

    /**
     * Builds the class-performance page: this week's score, rank shown as "rank / studentNums"
     * (for example "5 / 40"), and total score, with every total line hidden.
     */
    private fun buildWeeklyPerformanceView(vo: WeeklyPerformanceVO): View {
        val view = View.inflate(this.activity, R.layout.view_student_performance_display, null)
        view.findViewById<TextView>(R.id.numView1).text = vo.currentWeekScore.toString()
        view.findViewById<TextView>(R.id.messageView1).setText(R.string.score_this_week)
        view.findViewById<TextView>(R.id.totalView1).visibility = View.GONE

        view.findViewById<TextView>(R.id.numView2).text = vo.rank.toString() + " / " + vo.studentNums
        view.findViewById<TextView>(R.id.messageView2).setText(R.string.range_this_week)
        view.findViewById<TextView>(R.id.totalView2).visibility = View.GONE

        view.findViewById<TextView>(R.id.numView3).text = vo.totalScore.toString()
        view.findViewById<TextView>(R.id.messageView3).setText(R.string.score_total)
        view.findViewById<TextView>(R.id.totalView3).visibility = View.GONE
        return view
    }

    /**
     * Resumes the upgrade check each time the fragment starts.
     */
    override fun onStart() {
        super.onStart()
        upgradeViewModel.resumeCheck()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Shows the favorite guide popup once per install, keyed by the first_open_favorite
     * preference. It waits for the first global layout so the button has a position to anchor to,
     * removes the listener first so it fires only once, and stores the flag before showing the
     * popup.
     */
    private fun setupMoreOperation() {
        view!!.findViewById<ImageButton>(R.id.zoneMoreOperation).setOnClickListener(this)
        if (!SharedPreferencesUtil.getBoolean("first_open_favorite", false)) {
            view!!.findViewById<ImageButton>(R.id.zoneMoreOperation).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    view!!.findViewById<ImageButton>(R.id.zoneMoreOperation).viewTreeObserver.removeOnGlobalLayoutListener(this)
                    SharedPreferencesUtil.put("first_open_favorite", true)
                    FavoriteGuidePopupWindow(context!!).showAsCenter(view!!.findViewById<ImageButton>(R.id.zoneMoreOperation), Gravity.END)
                }
            })
        }
    }

    /**
     * Shared click handler for body and drawer views, dispatched by view id; drawer entries that
     * open an activity close the drawer afterwards.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.zoneMoreOperation -> {
                // Hides the learning-status view so the drawer opens with only the menu.
                statusDrawerView?.visibility = View.GONE
                getDrawerLayout()?.openDrawer(Gravity.END)
                FridayUtil.trackEvent("pad_zone_more_click")
            }
            R.id.layout_latest_en_file -> {
                FridayUtil.trackEventWithProp(
                        "pad_zone_recently_courseware_click",
                        FridayConstants.FridayEventProps.accessEntry,
                        getString(R.string.friday_property_app_zone)
                )
                RecentCourseWareActivity.start(activity!!)
                getDrawerLayout()?.closeDrawer(Gravity.END)
            }
            R.id.layout_online_course -> {
                FridayUtil.trackEvent("pad_zone_VOD_class_click")
                OnlineCourseActivity.start(activity!!)
                getDrawerLayout()?.closeDrawer(Gravity.END)
            }
            R.id.layout_profile_update -> {
                FridayUtil.trackEventWithProp(
                        "pad_zone_account_click",
                        FridayConstants.FridayEventProps.accessEntry,
                        getString(R.string.friday_property_app_zone)
                )
                StudentProfileActivity.start(activity!!)
                getDrawerLayout()?.closeDrawer(Gravity.END)
            }
            R.id.layout_feedback -> {
                FridayUtil.trackEventWithProp(
                        "pad_zone_feedback_click",
                        FridayConstants.FridayEventProps.accessEntry,
                        getString(R.string.friday_property_app_zone)
                )
                FeedbackActivity.start(activity!!)
                getDrawerLayout()?.closeDrawer(Gravity.END)
            }
            R.id.two_dimension_code -> {
                // Opens at most one report dialog at a time. The dialog is created and shown
                // before getShardCard so that the share cards observer finds it when the result
                // arrives.
                if (reportDialog == null || !reportDialog!!.isShowing) {
                    FridayUtil.trackEvent("zone_click_QRcode")
                    reportDialog = activity?.let { ReportDialog(it) }
                    reportDialog?.setCancelable(true)
                    reportDialog?.show()
                    zoneViewModel.getShardCard()
                }
            }
            R.id.rlCollection -> {
                getDrawerLayout()?.closeDrawer(Gravity.END)
                context?.let {
                    FridayUtil.trackEventWithProp(
                            "pad_zone_favorite_click",
                            FridayConstants.FridayEventProps.accessEntry,
                            getString(R.string.friday_property_app_zone)
                    )
                    CollectionActivity.start(it)
                }
            }
            // Shows the check-update dialog before starting the check; the upgrade result observer
            // dismisses it when any result arrives.
            R.id.layout_upgrade -> {
                activity?.let {
                    UpgradeDialogManager.showCheckUpdateDialog(it)
                }
                upgradeViewModel.startUpgradeCheck(true)
            }
        }
    }

    /**
     * Builds the drawer content, routes its entries to onClick, and keeps the learning-status view
     * for later show and hide. The eye-shield switch gets its checked state before its listener is
     * attached, so setting the initial state does not trigger the listener or tracking.
     */
    override fun createContentView(): View {
        val view = View.inflate(this.activity, R.layout.drawer_zone_more, null)
        view.findViewById<View>(R.id.layout_latest_en_file).setOnClickListener(this)
        view.findViewById<View>(R.id.layout_online_course).setOnClickListener(this)
        view.findViewById<View>(R.id.layout_profile_update).setOnClickListener(this)
        view.findViewById<View>(R.id.layout_feedback).setOnClickListener(this)
        view.findViewById<View>(R.id.rlCollection).setOnClickListener(this)
        view.findViewById<View>(R.id.layout_upgrade).setOnClickListener(this)
        statusDrawerView = view.findViewById(R.id.learningStatusDrawerView)
        statusDrawerView?.showCalendarOnly = true
        statusDrawerView?.setOnConfirmListener(this)
        val eyeShieldSwitch = view.findViewById<Switch>(R.id.switch_eye_shield)
        eyeShieldSwitch.isChecked = EyeShieldHelper.isEyeShield()
        eyeShieldSwitch.setOnCheckedChangeListener { _, isChecked ->
            EyeShieldHelper.setEyeShield(isChecked)
            (InitContentProvider.getAppContext() as CommonApplication).updateEyeShield(isChecked)
            FridayUtil.trackEventWithProp(
                    "pad_zone_eye_care_click",
                    FridayConstants.FridayEventProps.accessEntry,
                    getString(R.string.friday_property_app_zone)
            )
        }
        return view
    }

    /**
     * Banner tab positions equal pager positions, so a tap selects the page with the same index
     * with smooth scrolling.
     */
    override fun onTabSelected(position: Int, bannerTab: BannerView.BannerTab) {
        view!!.findViewById<ViewPager>(R.id.courseInfoViewPager).setCurrentItem(position, true)
    }

    /**
     * Copies the outer fragments list at construction, so later clears and rebuilds of that list
     * do not change the pages this adapter serves.
     */
    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {

        private val fragments = mutableListOf<Fragment>()

        init {
            fragments.addAll(this@NewZoneFragment.fragments)
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * Subject pages use the hash of their subject_code as id and the outline page, which has
         * no arguments, uses its position. FragmentPagerAdapter tags fragments by this id, so
         * after a reload it reuses an existing fragment with the same subject code instead of
         * calling getItem.
         */
        override fun getItemId(position: Int): Long {
            return fragments[position].arguments?.getString("subject_code")?.hashCode()?.toLong() ?: position.toLong()
        }

        override fun getCount(): Int {
            return fragments.size
        }

    }

    /**
     * Requires the fragment to be attached, because activity is dereferenced with !!.
     */
    private fun showMessage(messageRes: Int) {
        Toast.makeText(activity!!, messageRes, Toast.LENGTH_SHORT).show()
    }

    /**
     * Called when the learning-status drawer confirms; records the submit event and closes the
     * drawer.
     */
    override fun onConfirm() {
        FridayUtil.trackEvent("pad_zone_time_change_submit")
        getDrawerLayout()?.closeDrawer(Gravity.END)
    }
}
