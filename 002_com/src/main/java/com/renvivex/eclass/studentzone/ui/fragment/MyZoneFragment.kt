/*
 * Shows the student's personal zone: tiles that open other activities, a side drawer of today's
 * unfinished tasks, an eye-shield switch, and several cards filled from ZoneViewModel LiveData.
 * Each time the fragment resumes or is asked to refresh, loadData clears and re-registers an
 * observer on each LiveData and then starts the matching fetch, so a card updates only when its
 * result arrives with SUCCESS status. The subject card uses a ViewPager whose inner adapter shows
 * a radar chart and, when there is data, a second table page. Scroll callbacks show or hide a
 * bottom mask view.
 */
package com.renvivex.eclass.studentzone.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.StudentApplication
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.common.friday.FridayUtil
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.fragment.BaseFragment
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.model.Maxim
import com.renvivex.eclass.studentzone.ui.activity.KnowledgeGraphActivity
import com.renvivex.eclass.studentzone.ui.activity.zone.FeedbackActivity
import com.renvivex.eclass.studentzone.ui.activity.zone.OnlineCourseActivity
import com.renvivex.eclass.studentzone.ui.activity.zone.RecentCourseWareActivity
import com.renvivex.eclass.studentzone.ui.activity.zone.StudentProfileActivity
import com.renvivex.eclass.studentzone.ui.activity.zone.WeekStudyStatusActivity
import com.renvivex.eclass.studentzone.ui.activity.zone.studydata.SubjectGraspTable
import com.renvivex.eclass.studentzone.ui.helper.EyeShieldHelper
import com.renvivex.eclass.studentzone.ui.widget.CustomScrollView
import com.renvivex.eclass.studentzone.ui.widget.GuidePopupWindow
import com.renvivex.eclass.studentzone.ui.widget.chart.StudentRadarChart
import com.renvivex.eclass.studentzone.ui.widget.task.TodayNoDoneTaskDrawerView
import com.renvivex.eclass.studentzone.viewmodel.ZoneViewModel
import com.renvivex.eclass.studentzone.vo.zone.RadarItemVO

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_my_zone.*

class MyZoneFragment : BaseFragment(), CustomScrollView.OnScrollChangeListener {

    // Every LiveData observed in loadData comes from this view model, along with the fetch calls
    // that fill it.
    private val zoneViewModel by viewModelDelegate(ZoneViewModel::class)
    // Stays null until onCreateDrawerView runs, which is why the today-task observer calls setData
    // through a safe call.
    private var drawerView: TodayNoDoneTaskDrawerView? = null

    // With attachToRoot false the inflated view is returned without being added to container.
    override fun onCreateContentView(container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_my_zone, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fills the lateinit popupWindow declared near the end of the class, so this must run
        // before the eye-shield tile can be clicked.
        popupWindow = GuidePopupWindow(context!!, 3, R.drawable.ic_popover_vertial_left)
        layout_latest_en_file.setOnClickListener {
            RecentCourseWareActivity.startMe(context!!)
        }
        layout_profile_update.setOnClickListener {
            StudentProfileActivity.start(context!!)
        }
        layout_online_course.setOnClickListener {
            OnlineCourseActivity.start(context!!)
        }

        layout_today_task_status.setOnClickListener {
            // The drawer opens only while the unfinished-task indicator is visible, and the list
            // is fetched again just before it opens.
            if (image_view_show_no_done_task.visibility == View.VISIBLE) {
                zoneViewModel.getTodayNoDoneTask()
                drawerLayout?.openDrawer(Gravity.END)
            }
        }

        layout_learning_status.setOnClickListener {
            // This tile and the weekly-activity tile open the same activity and differ only in the
            // int argument, 0 here and 1 below.
            WeekStudyStatusActivity.start(context!!, 0)
        }

        layout_week_activity_status.setOnClickListener {
            WeekStudyStatusActivity.start(context!!, 1)
        }

        // The fragment itself is the listener, and its onScrollToEnd and onScrollCenter callbacks
        // below toggle zone_bottom_mask_view.
        zone_content_scroll_view.setOnScrollChangeListener(this)

        layout_knowledge_graph.setOnClickListener {
            // activity?.run skips the launch when the fragment is no longer attached.
            activity?.run {
                KnowledgeGraphActivity.startMe(this)
            }
        }

        // When the drawer closes, the learning-status card, which also holds today's task
        // progress, is requested again, but only while an activity is still attached.
        drawerLayout?.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerClosed(drawerView: View) {
                if (activity != null) {
                    zoneViewModel.getLearningStatus()
                }

            }
        })

        layout_feedback.setOnClickListener {
            FeedbackActivity.start(context!!)
        }

        // The switch takes the stored status before its listener is attached, so setting the
        // initial state does not trigger a write back.
        val eyeShieldSwitchStatus = EyeShieldHelper.getEyeShieldStatus()
        switch_eye_shield.setChecked(eyeShieldSwitchStatus)
        switch_eye_shield.setOnCheckedChangeListener{
            _, isChecked ->
            EyeShieldHelper.setEyeShieldStatus(isChecked)
            // The new state is saved through EyeShieldHelper and also copied onto the application
            // object.
            StudentApplication.application.eyeShieldStatus = isChecked
        }

        layoutEyeShield.setOnClickListener {
            // The offset is 65 dp converted to pixels and negated, so the tip appears shifted up
            // by that amount, placed the tile's measured width plus 5 px to the right.
            val offset = -DensityUtils.dip2px(StudentApplication.application, 65f)
            popupWindow.setText(context!!.getString(R.string.zone_eye_shield_tip)).showAsDropDown(layoutEyeShield, layoutEyeShield.measuredWidth + 5, offset)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the cards after the user returns from any of the
        // activities launched above.
        loadData()
    }

    override fun requestRefresh() {
        super.requestRefresh()

        // The isAdded check is needed because loadData uses this fragment as lifecycle owner and
        // touches its views.
        if (isAdded) {
            loadData()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun loadData() {
        // 每日箴言
        zoneViewModel.maximLiveData.removeObservers(this)
        // Removing observers first keeps repeated loadData calls from stacking duplicate
        // observers; every block below follows the same order of clear, observe, then fetch.
        zoneViewModel.maximLiveData.observe(this) { data: RepositoryData<Maxim>? ->
            if (data?.status == RepositoryData.Status.SUCCESS) {
                tv_maxim_content.text = data.data?.content
                tv_maxim_author.text = "—— ${data.data?.author}"
            }
        }
        zoneViewModel.getMaximData()

        // 学习状态
        zoneViewModel.leaningStatusLiveData.removeObservers(this)
        zoneViewModel.leaningStatusLiveData.observe(this) {
            // Only a SUCCESS result with non-null data changes the card, so errors and loading
            // states leave the previous content in place.
            if (it?.status == RepositoryData.Status.SUCCESS && it.data != null) {
                val vo = it.data!!
                // hasData picks the detailed layout or the default layout, and both get the star
                // image and motto; INVISIBLE keeps the detailed layout's space reserved.
                if (vo.hasData) {
                    zone_learning_status_layout.visibility = View.VISIBLE
                    zone_learning_status_default_layout.visibility = View.GONE
                    tv_done_course.text = vo.courseNum.toString()
                    tv_done_excise.text = vo.questionNum.toString()
                    img_learning_star.setImageResource(vo.starResId)
                    tv_learning_status_motto.text = vo.motto
                } else {
                    img_learning_star_1.setImageResource(vo.starResId)
                    tv_learning_status_motto_1.text = vo.motto
                    zone_learning_status_layout.visibility = View.INVISIBLE
                    zone_learning_status_default_layout.visibility = View.VISIBLE
                }

                // 进度条
                text_circle_progress_bar_learning_status.setProgress(
                        vo.finishTodayTask,
                        vo.allTodayTaskNum
                )
                // The percentage set here replaces the two-argument call above; for example, 3
                // finished out of 4 gives 3f / 4 * 100 = 75. A total of zero is set straight to 0
                // so no float division by zero reaches toInt.
                if (it.data!!.allTodayTaskNum == 0) {
                    text_circle_progress_bar_learning_status.setProgress(0)
                } else {
                    text_circle_progress_bar_learning_status.setProgress(
                            (it.data!!.finishTodayTask.toFloat() / it.data!!.allTodayTaskNum * 100).toInt()
                    )
                }
            }
        }
        zoneViewModel.getLearningStatus()

        // 家校关联
        zoneViewModel.careBehaviorLiveData.removeObservers(this)
        zoneViewModel.careBehaviorLiveData.observe(this) {
            if (it?.status == RepositoryData.Status.SUCCESS) {
                // Only when the care binding is present does the normal profile header show;
                // otherwise the large one is shown.
                performance_view.setData(it.data!!)

                if (it.data?.hasBindCare == true) {
                    layout_user_profile_normal.visibility = View.VISIBLE
                    layout_user_profile_large.visibility = View.GONE
                } else {
                    layout_user_profile_normal.visibility = View.GONE
                    layout_user_profile_large.visibility = View.VISIBLE
                }
            }
        }
        zoneViewModel.getCareData()

        // 今日未完成数据
        zoneViewModel.todayNoDoneTaskLiveData.removeObservers(this)
        zoneViewModel.todayNoDoneTaskLiveData.observe(this) {
            if (it?.status == RepositoryData.Status.SUCCESS) {
                drawerView?.setData(it.data)
            }
        }
        // Fetching unfinished tasks on each load keeps the drawer's list current even before it is
        // opened.
        zoneViewModel.getTodayNoDoneTask()

        // 用户信息数据
        zoneViewModel.currentUser.removeObservers(this)
        // No fetch call follows this observer; re-observing delivers the LiveData's current value,
        // if any, once the fragment is active.
        zoneViewModel.currentUser.observe(this) {
            it!!.data?.let { userInfoVO ->
                tv_student_name.text = userInfoVO.name
                tv_student_class_name.text = userInfoVO.className
                tv_student_class_school.text = userInfoVO.schoolName
                ImageLoader.displayRoundDrawableImg(
                        R.drawable.student_default_avatar,
                        image_view_user_profile_pic
                )
                tv_student_name_1.text = userInfoVO.name
                tv_student_class_name_1.text = userInfoVO.className
                tv_student_class_school_1.text = userInfoVO.schoolName
                ImageLoader.displayRoundDrawableImg(
                        R.drawable.student_default_avatar,
                        image_view_user_profile_pic_1
                )
                // This analytics event fires on every emission of user data, including the
                // re-delivery after each resume.
                FridayUtil.onEvent("login_success_stu_zone")
            }
        }
        // 学科掌握情况
        zoneViewModel.subjectGraspLiveData.removeObservers(this)
        zoneViewModel.subjectGraspLiveData.observe(this) {
            // Only SUCCESS is handled; any other status leaves the pager as it was.
            when (it?.status) {
                RepositoryData.Status.SUCCESS -> {
                    it.data?.run {
                        if (hasSubjectData) {
                            view_pager_pointer_view.visibility = View.VISIBLE
                        } else {
                            view_pager_pointer_view.visibility = View.INVISIBLE
                        }
                        // A new adapter is built each time data arrives, with a page count set by
                        // hasSubjectData.
                        initSubjectChart(hasSubjectData, subjectList)
                    }
                }
            }
        }
        zoneViewModel.getSubjectGrasp()
        // A one-page adapter with an empty list is set right away, so the pager shows the radar
        // chart before the request returns.
        initSubjectChart(false, ArrayList())

        // 历史互动统计
        zoneViewModel.interactionRadarLiveData.removeObservers(this)
        zoneViewModel.interactionRadarLiveData.observe(this) {
            when (it?.status) {
                RepositoryData.Status.SUCCESS -> {
                    // With no history data, the zero-count text replaces the chart view.
                    if (!it.data!!.hasData) {
                        text_view_zero_interaction_num.visibility = View.VISIBLE
                        week_interaction_summer_view.visibility = View.GONE
                    } else {
                        text_view_zero_interaction_num.visibility = View.INVISIBLE
                        week_interaction_summer_view.visibility = View.VISIBLE
                        week_interaction_summer_view.setData(it.data!!)
                    }
                }
            }
        }
        zoneViewModel.getInteractionChartData()


        // 历史学习统计
        zoneViewModel.learningSummeryLiveData.removeObservers(this)
        zoneViewModel.learningSummeryLiveData.observe(this) {
            when (it?.status) {
                RepositoryData.Status.SUCCESS -> {
                    // The same swap as the interaction card: a placeholder text when hasData is
                    // false, otherwise the summary view gets the data.
                    if (!it.data!!.hasData) {
                        text_view_zero_leaning_status.visibility = View.VISIBLE
                        week_study_summery_view.visibility = View.GONE
                    } else {
                        text_view_zero_leaning_status.visibility = View.INVISIBLE
                        week_study_summery_view.visibility = View.VISIBLE
                        week_study_summery_view.setData(it.data!!)
                    }
                }
            }
        }

        zoneViewModel.getLearningSummery()
    }

    // Each call replaces the pager adapter and adds a page listener that passes the selected
    // position to view_pager_pointer_view.
    private fun initSubjectChart(hasSubjectData : Boolean, subjectList: List<RadarItemVO>) {
        subject_view_pager.adapter = SubjectGraspAdapter(activity!!, hasSubjectData, subjectList)
        subject_view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                view_pager_pointer_view.setSelectItem(position)
            }

        })
    }

    // The drawer view gets a reference to this fragment and to drawerLayout so it can work with
    // the drawer it sits in.
    override fun onCreateDrawerView(): View? {
        drawerView = TodayNoDoneTaskDrawerView(context!!)
        drawerView?.fragment = this
        drawerView?.setDrawerLayout(drawerLayout)

        return drawerView
    }

    // With data there are two pages, a radar chart at position 0 and a subject table at position
    // 1; without data there is only the radar chart.
    inner class SubjectGraspAdapter(val context : Context, private val hasData : Boolean, val list : List<RadarItemVO>) : PagerAdapter(){
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val v = when (position) {
                0 -> {
                    // The same color is passed for both color parameters of the chart.
                    val color = ResourcesCompat.getColor(resources, R.color.orange_progress, null)
                    StudentRadarChart(
                        context,
                        list,
                        color,
                        color,
                        R.array.subject_default
                    )
                }
                else -> {
                    val table = SubjectGraspTable(context)
                    table.setData(list)
                    table
                }
            }
            // The created view is added to the container and returned as the page key, which
            // isViewFromObject and destroyItem depend on.
            container.addView(v)
            return v
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The key is the view returned by instantiateItem, so the cast holds.
            container.removeView(`object` as View)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            // The count depends only on the hasData flag given to the constructor, not on how many
            // items the list holds.
            return if (hasData) {
                2
            } else {
                1
            }
        }

    }

    companion object {
        const val TAG = "MyZoneFragment"
    }

    override fun onScrollToStart() {

    }

    // The bottom mask hides once the scroll reaches the end and shows again while the view is
    // scrolled between the ends; reaching the start changes nothing.
    override fun onScrollToEnd() {
        zone_bottom_mask_view.visibility = View.GONE
    }

    override fun onScrollCenter() {
        zone_bottom_mask_view.visibility = View.VISIBLE
    }

    // Set in onViewCreated; reading it before then throws.
    private lateinit var popupWindow : GuidePopupWindow

    // The drawer width comes from the drawer_width_bigger dimension resource, in pixels.
    override fun getDrawerWidth(): Int {
        return resources.getDimensionPixelSize(R.dimen.drawer_width_bigger)
    }
}
