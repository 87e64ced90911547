/*
 * Builds the student zone screen: a header with the current user, a weekly study-time chart, a
 * pager of performance cards, and a tab banner tied to a pager of per-subject child fragments.
 * Data flows one way. Observers on ZoneViewModel are registered first, then study time, weekly
 * performance and subjects are requested. Each observer rebuilds its part of the view when a
 * SUCCESS result arrives. Drawer entries and header buttons all go through the one onClick, while
 * the banner and the course pager drive each other so the selected tab and page stay in step.
 * Showing the fragment again re-registers the user observer and reloads all three data sets.
 */
package com.renvivex.eclass.studentzone.ui.fragment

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

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.StudentApplication
import com.renvivex.eclass.studentzone.base.widget.BannerView
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.common.friday.FridayConstants
import com.renvivex.eclass.studentzone.common.friday.FridayUtil
import com.renvivex.eclass.studentzone.common.utils.SharedPreferencesUtil
import com.renvivex.eclass.studentzone.common.utils.StringUtils
import com.renvivex.eclass.studentzone.fragment.BaseFragment
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.model.ShareCardsInfo
import com.renvivex.eclass.studentzone.repository.model.StudyRecordFilter
import com.renvivex.eclass.studentzone.repository.model.UserDataInfo
import com.renvivex.eclass.studentzone.ui.UpgradeDialogManager
import com.renvivex.eclass.studentzone.ui.activity.zone.FeedbackActivity
import com.renvivex.eclass.studentzone.ui.activity.zone.OnlineCourseActivity
import com.renvivex.eclass.studentzone.ui.activity.zone.RecentCourseWareActivity
import com.renvivex.eclass.studentzone.ui.activity.zone.StudentProfileActivity
import com.renvivex.eclass.studentzone.ui.activity.zone.collection.CollectionActivity
import com.renvivex.eclass.studentzone.ui.dialog.ReportDialog
import com.renvivex.eclass.studentzone.ui.helper.EyeShieldHelper
import com.renvivex.eclass.studentzone.ui.widget.FavoriteGuidePopupWindow
import com.renvivex.eclass.studentzone.ui.widget.ZoneDisplayViewPager
import com.renvivex.eclass.studentzone.ui.widget.chart.StudyTimeChart
import com.renvivex.eclass.studentzone.ui.widget.task.LearningStatusDrawerView
import com.renvivex.eclass.studentzone.ui.widget.task.PersonDisplayParentView
import com.renvivex.eclass.studentzone.viewmodel.UpgradeViewModel
import com.renvivex.eclass.studentzone.viewmodel.ZoneViewModel
import com.renvivex.eclass.studentzone.vo.zone.WeeklyPerformanceVO
import com.renvivex.eclass.studentzone.vo.zone.WeeklyStudyTimeVO

/**
 * Serves as the click handler for header and drawer views, the banner's tab listener, and the
 * confirm listener of the drawer's learning-status view.
 */
class NewZoneFragment : BaseFragment(), View.OnClickListener, BannerView.OnBannerTabSelectListener,
        LearningStatusDrawerView.OnConfirmListener {
    private val zoneViewModel: ZoneViewModel by viewModelDelegate(ZoneViewModel::class)
    private val upgradeViewModel: UpgradeViewModel by viewModelDelegate(UpgradeViewModel::class)
    /**
     * Child pages for the course pager, cleared and refilled each time the subject list arrives.
     * ViewPagerAdapter copies it when it is built, so later edits never reach an adapter that is
     * already attached.
     */
    private val fragmentList = mutableListOf<Fragment>()
    /**
     * Set only when the drawer view is built, and null before that. It is shown when the drawer is
     * opened from a subject page and hidden when opened from the more button.
     */
    private var learningStatusDrawerView: LearningStatusDrawerView? = null
    /**
     * Cached from the user observer so the share-card dialog can be filled with the name. It stays
     * null until user data with a non-null payload arrives.
     */
    private var studentName: String? = null
    /**
     * The share-card dialog last opened here. The share-card observer fills it, and it does
     * nothing if this is null or not a ReportDialog.
     */
    private var reportDialog: Dialog? = null
    /**
     * True when the performance data holds weekly deltas rather than totals. The performance pager
     * reads it to decide whether the defeat line shows on page 0.
     */
    private var showDefeatMessage = false
    /**
     * Title for each performance page by index: index 0 is the like heading, and index 1, added
     * only when care is bound, is the class-performance heading.
     */
    private val performanceTitle = mutableListOf<String>()
    /**
     * Tab names in pager order, with the outline first. Used only to tag the tab-change analytics
     * event with the name at the selected index.
     */
    private val subjectList = mutableListOf<String>()

    /**
     * Inflates with no parent, so the layout root gets no layout params from a container at this
     * point.
     */
    override fun onCreateContentView(container: ViewGroup?, savedInstanceState: Bundle?): View {
        return View.inflate(activity, R.layout.fragment_new_zone, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews and the observers both call requireView, so they must run here, after the view
        // exists.
        initViews()
        initLiveData()
        // The loads are requested after the observers are registered, so each result finds its
        // observer already in place.
        zoneViewModel.getStudyTime()
        zoneViewModel.getWeeklyPerformance()
        zoneViewModel.getSubjectList()
        // The QR-code view may be absent from the layout; its click listener is set only when
        // findViewById returns a view.
        contentView?.let {
            val twoDimensionCode = it.findViewById<View>(R.id.two_dimension_code)
            twoDimensionCode?.setOnClickListener(this)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // This runs only when the fragment is shown or hidden through a fragment transaction. Data
        // is reloaded only on becoming visible.
        if (!hidden) {
            requestRefresh()
        }
    }

    override fun requestRefresh() {
        // Replaces this fragment's user observer each time the fragment becomes visible again, so
        // a single observer updates the header and fires the login event.
        zoneViewModel.currentUser.removeObservers(this)
        zoneViewModel.currentUser.observe(this, Observer<RepositoryData<UserDataInfo>?> {
            // Only a result with non-null data touches the header. Because LiveData replays its
            // latest value to a new observer, re-registering delivers it again, and the login
            // event is logged again.
            it!!.data?.let { userDataInfo ->
                requireView().findViewById<TextView>(R.id.studentNameView).text = userDataInfo.name
                studentName = userDataInfo.name
                // Joins class and school with a bar. For example, className "Class 3" and
                // schoolName "North" show as "Class 3 | North".
                requireView().findViewById<TextView>(R.id.studentClassInfoView).text = "${userDataInfo.className} | ${userDataInfo.schoolName}"
                // The avatar always shows the bundled default drawable; nothing from the user data
                // picks the image.
                ImageLoader.displayRoundDrawableImg(R.drawable.student_default_avatar, requireView().findViewById<ImageView>(R.id.studentAvatarView))
                FridayUtil.onEvent("login_success_stu_zone")
            }
        })
        // Same three loads as onViewCreated, so returning to this fragment shows fresh study time,
        // performance and subjects.
        zoneViewModel.getStudyTime()
        zoneViewModel.getWeeklyPerformance()
        zoneViewModel.getSubjectList()
    }

    private fun initLiveData() {
        zoneViewModel.currentUser.observe(this, Observer<RepositoryData<UserDataInfo>?> {
            it!!.data?.let { userDataInfo ->
                requireView().findViewById<TextView>(R.id.studentNameView).text = userDataInfo.name
                studentName = userDataInfo.name
                requireView().findViewById<TextView>(R.id.studentClassInfoView).text = "${userDataInfo.className} | ${userDataInfo.schoolName}"
                ImageLoader.displayRoundDrawableImg(R.drawable.student_default_avatar, requireView().findViewById<ImageView>(R.id.studentAvatarView))
                FridayUtil.onEvent("login_success_stu_zone")
            }
        })

        zoneViewModel.shareCardLiveData.observe(this, Observer<ShareCardsInfo?> {
            // A null share card puts the open dialog into its reload state; a non-null one fills
            // it with the cached student name.
            if (it == null) {
                (reportDialog as? ReportDialog)?.initReload()
            } else {
                (reportDialog as? ReportDialog)?.initContent(it, studentName)
            }
        })

        zoneViewModel.weeklyStudyTimeLiveData.observe(this, Observer<RepositoryData<WeeklyStudyTimeVO>?> {
            // Any non-SUCCESS status is ignored, so the chart and total keep the last values they
            // showed.
            if (it?.status == RepositoryData.Status.SUCCESS) {
                it.data?.let { weeklyStudyTimeVO ->
                    requireView().findViewById<TextView>(R.id.totalTimeView).text =
                            StringUtils.buildNumberSpan(resources.getString(R.string.total_study_time_value, weeklyStudyTimeVO.totalTime), resources.getColor(R.color.primary))
                    requireView().findViewById<StudyTimeChart>(R.id.studyTimeChart).setData(weeklyStudyTimeVO.dailyStudyTimeVO)
                }
            }
        })

        zoneViewModel.weeklyRecommendLiveData.observe(this, Observer<RepositoryData<WeeklyPerformanceVO>?> {
            if (it?.status == RepositoryData.Status.SUCCESS) {
                it.data?.let { weeklyPerformanceVO ->
                    performanceTitle.clear()
                    // showTotal picks the card layout: true shows lifetime totals, false shows
                    // this week's gains with running totals beneath.
                    val itemView = buildEClassItemView(weeklyPerformanceVO, weeklyPerformanceVO.showTotal)
                    // For example, showTotal false makes this true, and the defeat line is then
                    // filled with breakRate and shown on page 0.
                    showDefeatMessage = !weeklyPerformanceVO.showTotal
                    if (showDefeatMessage) {
                        requireView().findViewById<TextView>(R.id.defeatOthersStatisticsView).text = StringUtils.buildNumberSpan(resources.getString(R.string.defeat_others, weeklyPerformanceVO.breakRate), resources.getColor(R.color.primary))
                    }
                    requireView().findViewById<TextView>(R.id.likeStatisticsView).text = resources.getString(if (weeklyPerformanceVO.showTotal) R.string.history_like else R.string.this_week_like)
                    // The heading just chosen becomes the title for page 0.
                    performanceTitle.add(requireView().findViewById<TextView>(R.id.likeStatisticsView).text.toString())
                    // With care bound, the pager gets two pages plus a listener that swaps the
                    // heading. Without it, there is a single page and no listener, so the heading
                    // never changes.
                    if (weeklyPerformanceVO.bindCare) {
                        requireView().findViewById<ZoneDisplayViewPager>(R.id.likeInfoViewPager).addViews(itemView, buildCareItemView(weeklyPerformanceVO))
                        performanceTitle.add(resources.getString(R.string.class_performance))
                        requireView().findViewById<ZoneDisplayViewPager>(R.id.likeInfoViewPager).setListener(object : ViewPager.OnPageChangeListener {
                            override fun onPageScrollStateChanged(state: Int) {

                            }

                            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                            }

                            override fun onPageSelected(position: Int) {
                                // The position is 0 or 1 here, matching the two titles added
                                // above, so the index stays in range.
                                requireView().findViewById<TextView>(R.id.likeStatisticsView).text = performanceTitle[position]
                                if (position == 0 && showDefeatMessage) {
                                    requireView().findViewById<TextView>(R.id.defeatOthersStatisticsView).visibility = View.VISIBLE
                                } else {
                                    requireView().findViewById<TextView>(R.id.defeatOthersStatisticsView).visibility = View.GONE
                                }
                            }

                        })
                    } else {
                        requireView().findViewById<ZoneDisplayViewPager>(R.id.likeInfoViewPager).addViews(itemView)
                    }
                }
            }
        })

        zoneViewModel.mainPageSubjectListLiveData.observe(this, Observer<RepositoryData<StudyRecordFilter>?> {
            if (it?.status == RepositoryData.Status.SUCCESS) {
                it.data?.let { studyRecordFilterVO ->
                    fragmentList.clear()
                    requireView().findViewById<BannerView>(R.id.bannerView).reset()
                    // With no subjects there is only an outline tab. The person display panel is
                    // shown instead of the course pager, no fragments are created, and no adapter
                    // is set.
                    if (studyRecordFilterVO.subjects.isEmpty()) {
                        requireView().findViewById<BannerView>(R.id.bannerView).addBannerTab(BannerView.BannerTab(resources.getString(R.string.outline), this@NewZoneFragment))
                        requireView().findViewById<BannerView>(R.id.bannerView).inflateViews(R.color.zone_selector_banner_text_color)
                        requireView().findViewById<LinearLayout>(R.id.personDisplayParentView).visibility = View.VISIBLE
                        requireView().findViewById<ViewPager>(R.id.courseInfoViewPager).visibility = View.GONE
                        requireView().findViewById<PersonDisplayParentView>(R.id.fragmentContentView).isDrawRoundCorner = true
                    } else {
                        // Tab i and page i always match: the outline is index 0 and each subject
                        // follows in order. For example, subjects [Math, English] give tabs and
                        // pages Outline, Math, English at 0, 1 and 2.
                        subjectList.clear()
                        requireView().findViewById<BannerView>(R.id.bannerView).addBannerTab(BannerView.BannerTab(resources.getString(R.string.outline), this@NewZoneFragment))
                        subjectList.add(resources.getString(R.string.outline))
                        fragmentList.add(UserOutlineFragment())
                        for (subjectInfo in studyRecordFilterVO.subjects) {
                            requireView().findViewById<BannerView>(R.id.bannerView).addBannerTab(BannerView.BannerTab(subjectInfo.name, this@NewZoneFragment))
                            val userSubjectFragment = CourseInfoFragment()
                            subjectList.add(subjectInfo.name)
                            // Tapping the time control on a subject page shows the learning-status
                            // view inside the drawer before opening it from the end edge.
                            userSubjectFragment.setShowTimeDrawerListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    learningStatusDrawerView?.let { it.visibility = View.VISIBLE }
                                    FridayUtil.onEvent("pad_zone_time_change_click")
                                    drawerLayout?.let { drawer -> drawer.openDrawer(Gravity.END) }
                                }
                            })
                            // subject_code in the arguments also feeds ViewPagerAdapter.getItemId.
                            userSubjectFragment.arguments = Bundle().also { bundle ->
                                bundle.putString("subject_code", subjectInfo.code)
                                bundle.putString("subject_name", subjectInfo.name)
                            }
                            fragmentList.add(userSubjectFragment)
                        }
                        requireView().findViewById<BannerView>(R.id.bannerView).inflateViews(R.color.zone_selector_banner_text_color)
                        // Keeps every page alive offscreen. For example, three fragments give a
                        // limit of 2. This branch always has at least two fragments, so the limit
                        // is at least 1.
                        requireView().findViewById<ViewPager>(R.id.courseInfoViewPager).offscreenPageLimit = fragmentList.size - 1
                        // Clears listeners first so that each rebuild attaches one listener
                        // instead of stacking another.
                        requireView().findViewById<ViewPager>(R.id.courseInfoViewPager).clearOnPageChangeListeners()
                        requireView().findViewById<ViewPager>(R.id.courseInfoViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                            override fun onPageScrollStateChanged(state: Int) {}

                            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                            }

                            override fun onPageSelected(position: Int) {

                                // Guards the lookup so a page with no recorded name skips the
                                // event rather than throwing.
                                if (subjectList.size > position) {
                                    FridayUtil.onEvent("pad_zone_tab_change", FridayConstants.FridayEventProps.SUBJECT, subjectList[position])
                                }
                                requireView().findViewById<BannerView>(R.id.bannerView).selectBannerTab(position)
                                // childPosition is the tab's horizontal offset inside the banner,
                                // compared below with the scroll view's visible range.
                                val childPosition = requireView().findViewById<BannerView>(R.id.bannerView).getChildPosition(position)
                                // Scroll the banner only when the selected tab is not fully visible
                                if (childPosition < requireView().findViewById<HorizontalScrollView>(R.id.bannerContainerView).scrollX || (requireView().findViewById<HorizontalScrollView>(R.id.bannerContainerView).scrollX + requireView().findViewById<HorizontalScrollView>(R.id.bannerContainerView).width < childPosition + requireView().findViewById<BannerView>(R.id.bannerView).getChildWidth(position))) {
                                    (requireView().findViewById<BannerView>(R.id.bannerView).parent as HorizontalScrollView).smoothScrollTo(childPosition.toInt(), 0)
                                }
                            }
                        })
                        // A new adapter on every rebuild, holding a snapshot of fragmentList taken
                        // right now.
                        requireView().findViewById<ViewPager>(R.id.courseInfoViewPager).adapter = ViewPagerAdapter(childFragmentManager)
                    }
                }
            }
        })
    }

    /**
     * Inflates a fresh three-column card each call, so nothing carries over between results. With
     * totalData true it shows plain totals and hides the extra total lines.
     */
    private fun buildEClassItemView(weeklyPerformanceVO: WeeklyPerformanceVO, totalData: Boolean): View {
        val likeInfoItem = View.inflate(activity, R.layout.view_student_performance_display, null)
        if (totalData) {
            likeInfoItem.findViewById<TextView>(R.id.numView1).text = weeklyPerformanceVO.recommendTotal.toString()
            likeInfoItem.findViewById<TextView>(R.id.messageView1).setText(R.string.recommend_task)
            likeInfoItem.findViewById<TextView>(R.id.totalView1).visibility = View.GONE

            likeInfoItem.findViewById<TextView>(R.id.numView2).text = weeklyPerformanceVO.teacherStarTotal.toString()
            likeInfoItem.findViewById<TextView>(R.id.messageView2).setText(R.string.teacher)
            likeInfoItem.findViewById<TextView>(R.id.totalView2).visibility = View.GONE

            likeInfoItem.findViewById<TextView>(R.id.numView3).text = weeklyPerformanceVO.studentStarTotal.toString()
            likeInfoItem.findViewById<TextView>(R.id.messageView3).setText(R.string.classmate)
            likeInfoItem.findViewById<TextView>(R.id.totalView3).visibility = View.GONE
        } else {
            // Weekly mode shows gains with a leading plus sign. For example, recommendDelta 3
            // displays "+3", with the running total in the line below.
            likeInfoItem.findViewById<TextView>(R.id.numView1).text = "+${weeklyPerformanceVO.recommendDelta}"
            likeInfoItem.findViewById<TextView>(R.id.messageView1).setText(R.string.recommend_task)
            likeInfoItem.findViewById<TextView>(R.id.totalView1).text = resources.getString(R.string.add_up_to, StringUtils.toDisplayNum(weeklyPerformanceVO.recommendTotal))

            likeInfoItem.findViewById<TextView>(R.id.numView2).text = "+${weeklyPerformanceVO.teacherStarDelta}"
            likeInfoItem.findViewById<TextView>(R.id.messageView2).setText(R.string.teacher)
            likeInfoItem.findViewById<TextView>(R.id.totalView2).text = resources.getString(R.string.add_up_to, StringUtils.toDisplayNum(weeklyPerformanceVO.teacherStarTotal))
            likeInfoItem.findViewById<TextView>(R.id.totalView2).visibility = View.VISIBLE

            likeInfoItem.findViewById<TextView>(R.id.numView3).text = "+${weeklyPerformanceVO.studentStarDelta}"
            likeInfoItem.findViewById<TextView>(R.id.messageView3).setText(R.string.classmate)
            likeInfoItem.findViewById<TextView>(R.id.totalView3).visibility = View.VISIBLE
            likeInfoItem.findViewById<TextView>(R.id.totalView3).text = resources.getString(R.string.add_up_to, StringUtils.toDisplayNum(weeklyPerformanceVO.studentStarTotal))
        }
        return likeInfoItem
    }

    private fun buildCareItemView(weeklyPerformanceVO: WeeklyPerformanceVO): View {
        // Care card: this week's score, rank out of class size, and total score, with all three
        // extra total lines hidden.
        val likeInfoItem = View.inflate(activity, R.layout.view_student_performance_display, null)
        likeInfoItem.findViewById<TextView>(R.id.numView1).text = weeklyPerformanceVO.currentWeekScore.toString()
        likeInfoItem.findViewById<TextView>(R.id.messageView1).setText(R.string.score_this_week)
        likeInfoItem.findViewById<TextView>(R.id.totalView1).visibility = View.GONE

        // Rank and class size, for example rank 5 of studentNums 40 shows as "5 / 40".
        likeInfoItem.findViewById<TextView>(R.id.numView2).text = "${weeklyPerformanceVO.rank} / ${weeklyPerformanceVO.studentNums}"
        likeInfoItem.findViewById<TextView>(R.id.messageView2).setText(R.string.range_this_week)
        likeInfoItem.findViewById<TextView>(R.id.totalView2).visibility = View.GONE

        likeInfoItem.findViewById<TextView>(R.id.numView3).text = weeklyPerformanceVO.totalScore.toString()
        likeInfoItem.findViewById<TextView>(R.id.messageView3).setText(R.string.score_total)
        likeInfoItem.findViewById<TextView>(R.id.totalView3).visibility = View.GONE
        return likeInfoItem
    }

    private fun initViews() {
        requireView().findViewById<ImageButton>(R.id.zoneMoreOperation).setOnClickListener(this)
        // The favorite guide shows only while the preference flag is unset, that is, once until
        // the preference is cleared.
        if (!SharedPreferencesUtil.getBoolean("first_open_favorite", false)) {
            requireView().findViewById<ImageButton>(R.id.zoneMoreOperation).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                // Waits for a layout pass so the button has a size and position before the popup
                // is anchored to it.
                override fun onGlobalLayout() {
                    // The listener removes itself first, so later layouts do not show the guide
                    // again.
                    requireView().findViewById<ImageButton>(R.id.zoneMoreOperation).viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // The flag is written before showing, so the guide will not return even if
                    // showing the popup fails.
                    SharedPreferencesUtil.put("first_open_favorite", true)
                    FavoriteGuidePopupWindow(context!!).showAsCenter(requireView().findViewById(R.id.zoneMoreOperation), Gravity.END)
                }
            })
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Drawer entries start their screen and then close the drawer, so returning lands on
            // the zone page with the drawer shut.
            R.id.recentlyCourseWareEntry -> {
                FridayUtil.onEvent("pad_zone_recently_courseware_click")
                RecentCourseWareActivity.startMe(activity!!)
                drawerLayout?.closeDrawer(Gravity.END)
            }
            R.id.onlineCourseEntry -> {
                FridayUtil.onEvent("pad_zone_VOD_class_click")
                OnlineCourseActivity.start(activity!!)
                drawerLayout?.closeDrawer(Gravity.END)
            }
            R.id.zoneMoreOperation -> {
                // Hides the learning-status view so the drawer opened from the more button shows
                // only the entries; subject pages show it instead.
                learningStatusDrawerView?.let { it.visibility = View.GONE }
                drawerLayout?.openDrawer(Gravity.END)
                FridayUtil.onEvent("pad_zone_more_click")
            }
            R.id.profileEntry -> {
                FridayUtil.onEvent("pad_zone_account_click")
                StudentProfileActivity.start(activity!!)
                drawerLayout?.closeDrawer(Gravity.END)
            }
            R.id.feedbackEntry -> {
                FridayUtil.onEvent("pad_zone_feedback_click")
                FeedbackActivity.start(activity!!)
                drawerLayout?.closeDrawer(Gravity.END)
            }
            R.id.two_dimension_code -> {
                // Opens a new dialog only when none exists or the last one is no longer showing,
                // so taps while it is visible do nothing.
                if (reportDialog == null || (reportDialog != null && reportDialog?.isShowing == false)) {
                    FridayUtil.onEvent("zone_click_QRcode")
                    // If the fragment has no activity, reportDialog becomes null, and the
                    // share-card result that follows is dropped.
                    reportDialog = activity?.let {
                        val reportDialog = ReportDialog(it)
                        reportDialog.setCancelable(true)
                        reportDialog.show()
                        reportDialog
                    }
                    // The result arrives through shareCardLiveData, whose observer fills or
                    // reloads this dialog.
                    zoneViewModel.getShardCard()
                }
            }
            R.id.rlCollection -> {
                // The drawer closes even when there is no context to start the collection screen.
                drawerLayout?.closeDrawer(Gravity.END)
                context?.let {
                    FridayUtil.onEvent("pad_zone_favorite_click")
                    CollectionActivity.start(it)
                }
            }

            R.id.layout_upgrade -> {
                // A loading dialog is shown before the update check starts; the argument passed to
                // checkUpdate is not interpreted here.
                activity?.let { UpgradeDialogManager.showLoadingDialog(it) }
                upgradeViewModel.checkUpdate(true)
            }
        }
    }

    override fun onCreateDrawerView(): View {
        // Builds the side-drawer content; each entry sends clicks to onClick, which branches on
        // the view id.
        return View.inflate(activity, R.layout.drawer_zone_more, null).apply {
            findViewById<View>(R.id.recentlyCourseWareEntry).setOnClickListener(this@NewZoneFragment)
            findViewById<View>(R.id.onlineCourseEntry).setOnClickListener(this@NewZoneFragment)
            findViewById<View>(R.id.profileEntry).setOnClickListener(this@NewZoneFragment)
            findViewById<View>(R.id.feedbackEntry).setOnClickListener(this@NewZoneFragment)
            findViewById<View>(R.id.rlCollection).setOnClickListener(this@NewZoneFragment)
            findViewById<View>(R.id.layout_upgrade).setOnClickListener(this@NewZoneFragment)
            // The learning-status view may be missing from the layout. When present, it is put in
            // calendar-only mode and reports confirmation to onConfirm.
            learningStatusDrawerView = findViewById<LearningStatusDrawerView>(R.id.learningStatusDrawerView)?.apply {
                this.setShowCalendarOnly(true)
                this.setOnConfirmListener(this@NewZoneFragment)
            }
            val eyeShieldEntry = findViewById<Switch>(R.id.eyeShieldEntry)
            // The initial state is set before the listener is attached, so loading the stored
            // value does not fire the listener.
            eyeShieldEntry.isChecked = EyeShieldHelper.getEyeShieldStatus()
            eyeShieldEntry.setOnCheckedChangeListener { _, isChecked ->
                EyeShieldHelper.setEyeShieldStatus(isChecked)
                StudentApplication.getApplication().setEyeShieldStatus(isChecked)
                FridayUtil.onEvent("pad_zone_eye_care_click")
            }
        }
    }

    override fun onBannerTabSelected(position: Int, bannerTab: BannerView.BannerTab) {
        // A tab tap moves the pager with animation. The pager's onPageSelected then selects the
        // same tab and scrolls the banner if needed.
        requireView().findViewById<ViewPager>(R.id.courseInfoViewPager).setCurrentItem(position, true)
    }

    override fun onConfirm() {
        // Logs the submit event and closes the drawer; the drawer view itself handles the chosen
        // time.
        FridayUtil.onEvent("pad_zone_time_change_submit")
        drawerLayout?.closeDrawer(Gravity.END)
    }


    inner class ViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Its own list shadows the outer one, so the adapter is not affected when the fragment
         * rebuilds its list.
         */
        private val fragmentList: MutableList<Fragment> = mutableListOf()

        init {
            // Copies the outer list at construction time, giving this adapter a fixed set of
            // pages.
            this.fragmentList.addAll(this@NewZoneFragment.fragmentList)
        }

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getItemId(position: Int): Long {
            // FragmentPagerAdapter finds an already-added fragment by this id, so pages are keyed
            // by subject code rather than position. The outline page has no arguments and falls
            // back to its position, 0.
            return fragmentList[position].arguments?.getString("subject_code")?.hashCode()?.toLong() ?: position.toLong()
        }

        override fun getCount(): Int {
            return fragmentList.size
        }
    }

    companion object {
        const val TAG = "NewZoneFragment"
        const val TWO_DIMENSION_CODE_HOST = "https://class.example/student/share-card?"
    }
}
