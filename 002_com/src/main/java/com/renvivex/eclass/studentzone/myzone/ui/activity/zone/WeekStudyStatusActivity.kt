/*
 * Shows a two-page screen of weekly study data, with a two-tab banner kept in step with a pager
 * and a right-side drawer for choosing the subject and period filter. The start helper passes the
 * first page to show as an int extra, which onCreate reads before building the views. initViews
 * must run before observeData, because the observers write into the drawer view and the text label
 * that initViews sets up. Each new filter from the view model rewrites the label and reloads the
 * period filter list, and a successful load is then fed into the drawer.
 */
package com.renvivex.eclass.studentzone.myzone.ui.activity.zone

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.base.activity.StudentBaseActivity
import com.renvivex.eclass.studentzone.base.widget.BannerView
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.studydata.StudyInteractionDataView
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.studydata.StudyLearningDataView
import com.renvivex.eclass.studentzone.myzone.ui.widget.NoScrollViewPager
import com.renvivex.eclass.studentzone.myzone.ui.widget.task.LearningStatusDrawerView
import com.renvivex.eclass.studentzone.myzone.viewmodel.ZoneViewModel
import com.renvivex.eclass.studentzone.myzone.vo.zone.StudyDataFilterVO
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.model.StudyRecordFilter

class WeekStudyStatusActivity : StudentBaseActivity(), BannerView.OnBannerTabSelectListener {

    private val zoneViewModel by viewModelDelegate(ZoneViewModel::class)

    /**
     * Index of the page shown first; 0 is the learning page and any other value the interaction
     * page, with 0 used when the extra is absent.
     */
    private var tabType = 0

    private lateinit var drawerContainer: ViewGroup
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var drawerView: LearningStatusDrawerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_study_data)
        setDarkStatusBar()
        tabType = intent.getIntExtra(INTENT_TAB_TYPE, 0)
        initViews()
        observeData()
    }

    private fun initViews() {
        drawerLayout = findViewById(R.id.drawer_layout)
        drawerLayout.setFitsSystemWindows(false)
        // Locked closed, so the drawer cannot be swiped open; it is opened only by the filter
        // label's click handler and closed by back, confirm or closeDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        drawerContainer = findViewById(R.id.drawer_container)
        drawerView = LearningStatusDrawerView(this).apply {
            // Gives the drawer view the same DrawerLayout instance, looked up again by id.
            setDrawerLayout(this@WeekStudyStatusActivity.findViewById(R.id.drawer_layout))
        }
        drawerContainer.apply {
            // Clears any existing children so the container holds exactly one drawer view.
            removeAllViews()
            addView(drawerView)
        }
        drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerClosed(view: View) {
                try {
                    // Each time the drawer closes, the drawer view is refreshed; any exception is
                    // logged rather than allowed to crash the screen.
                    drawerView.refresh()
                } catch (e: Exception) {
                    Logger.e("WeekStudyStatusActivity", e.message.toString())
                }
            }
        })
        drawerView.setOnConfirmListener(object : LearningStatusDrawerView.OnConfirmListener {
            override fun onConfirm() {
                try {
                    drawerLayout.closeDrawer(Gravity.END)
                } catch (e: Exception) {
                    Logger.e("WeekStudyStatusActivity", e.message.toString())
                }
            }
        })

        findViewById<LinearLayout>(R.id.layout_tool_bar_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // Tabs are added in the same order as the adapter's pages, so tab index 0 matches page 0
        // and index 1 matches page 1.
        findViewById<BannerView>(R.id.bannerView).addTab(BannerView.BannerTab(getString(R.string.tab_name_study), this))
        findViewById<BannerView>(R.id.bannerView).addTab(
            BannerView.BannerTab(
                getString(R.string.tab_name_interaction),
                this
            )
        )
        findViewById<TextView>(R.id.text_view_open_drawer).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    drawerLayout.openDrawer(Gravity.END)
                } catch (e: Exception) {
                    Logger.e("WeekStudyStatusActivity", e.message.toString())
                }
            }
        })
        findViewById<NoScrollViewPager>(R.id.viewPager).adapter = StudyDataAdapter(this)
        // Set before the page-change listener below exists, so this assignment alone does not
        // reach the banner.
        findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = tabType
        findViewById<NoScrollViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixel: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Pager to banner half of a two-way sync; onTabSelected does the reverse by
                // setting the pager's current item.
                findViewById<BannerView>(R.id.bannerView).selectTabWhenReady(position)
            }

        })
        // Re-applies the starting page in a posted runnable, which runs later on the main thread
        // after the listener above has been attached.
        findViewById<BannerView>(R.id.bannerView).post { findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = tabType }
    }

    override fun onBackPressed() {
        // Back closes an open drawer first; only a second back with the drawer shut leaves the
        // screen.
        if (drawerLayout.isDrawerOpen(drawerContainer)) {
            drawerLayout.closeDrawer(Gravity.END)
        } else {
            super.onBackPressed()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the view model's flag to false when this screen is destroyed.
        zoneViewModel.getFlag().value = false
    }

    @SuppressLint("SetTextI18n")
    private fun observeData() {
        zoneViewModel.getPeriodFilterList().observe(this, Observer {
            // The !! throws if a null value is ever emitted; loading or error states are ignored
            // and leave the drawer unchanged.
            if (it!!.status == RepositoryData.Status.SUCCESS && it.data != null) {
                drawerView.setData(it.data!!)
            }
        })
        val periodList = resources.getStringArray(R.array.filter_period)
        val allSubject = StudyRecordFilter.Subject(name = resources.getString(R.string.all))
        // Each filter change updates the label, then asks for the period filter list again, whose
        // result arrives through the observer above.
        zoneViewModel.getStudyDataFilter().observe(this, Observer {
            updateFilterLabel(it, periodList)
            zoneViewModel.loadPeriodFilterList(periodList, allSubject)
        })
    }

    private fun updateFilterLabel(
        it: StudyDataFilterVO?,
        periodList: Array<String>
    ) {
        if (it == null) {
            // With no filter yet, the label falls back to the all-subjects text plus the first
            // period name.
            findViewById<TextView>(R.id.text_view_open_drawer).text = "${getString(R.string.all_subject)} ${periodList[0]}"
        } else {
            // A null or blank subject code means no single subject is chosen, so the all-subjects
            // text is used instead of the stored name.
            val subjectName = if (it.subjectCode.isNullOrBlank()) {
                getString(R.string.all_subject)
            } else {
                it.subjectName
            }
            // periodType indexes the period array directly, so it must lie within its bounds; for
            // example, a subject named Math with periodType 1 gives "Math " followed by
            // periodList[1].
            findViewById<TextView>(R.id.text_view_open_drawer).text = "$subjectName ${periodList[it.periodType]}"
        }
    }

    override fun onTabSelected(index: Int, bannerTab: BannerView.BannerTab) {
        findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = index
    }

    /**
     * Builds a fresh view on each instantiateItem call; position 0 gives the learning view, and
     * every other position gives the interaction view.
     */
    class StudyDataAdapter(private val context: Context) : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = if (position == 0) {
                StudyLearningDataView(context)
            } else {
                StudyInteractionDataView(context)
            }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }

        override fun getCount(): Int {
            return 2
        }

        /**
         * Pages are their own keys, so a view matches only the object that instantiateItem
         * returned for it.
         */
        override fun isViewFromObject(view: View, item: Any): Boolean {
            return view == item
        }
    }

    companion object {
        private const val INTENT_TAB_TYPE = "type"
        /**
         * The type passed here becomes the starting page index read in onCreate.
         */
        fun start(context: Context, type: Int) {
            val intent = Intent(context, WeekStudyStatusActivity::class.java)
            intent.putExtra(INTENT_TAB_TYPE, type)
            context.startActivity(intent)
        }
    }
}
