/*
 * Shows an exercise report in a dialog whose content is a vertical pager holding either a medal
 * page followed by the statistics page, or only the statistics page. The constructor builds the
 * views, subscribes to the report view model and sizes the window, and a caller then picks the
 * page set with showMedalPages or showDetailPage and may call startAutoScroll. The view model
 * result fills either a score ring or the per-knowledge statistics list together with the medal
 * counts. Item touches are recorded by a shared listener and turned into expand toggles when the
 * list sees a quick release.
 */
package com.renvivex.eclass.studentzone.exercise.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.arch.lifecycle.Observer
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.renvivex.eclass.studentzone.base.widget.TextCircleProgressBar
import com.renvivex.eclass.studentzone.base.widget.VerticalViewPager
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.base.InitContentProvider
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.widget.ExerciseStatisticsItemView
import com.renvivex.eclass.studentzone.exercise.viewmodel.ExerciseReportDetailViewModel
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExerciseStatisticTransformer
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.model.ExerciseStatistic

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Listens to its own pager so that a manual scroll can stop the pending auto-scroll; summaryMode
 * hides the detail column and selects the narrower width.
 */
class ExerciseDetailDialog(
    private val activityContext: Context,
    themeResId: Int = R.style.BaseDialog,
    private val summaryMode: Boolean = false
) : Dialog(activityContext, themeResId), ViewPager.OnPageChangeListener {

    companion object

    /**
     * Star icons are looked up by star level minus one, so star 1 maps to index 0; ic_star_level_1
     * is the fallback resource id.
     */
    private val starIcons =
        InitContentProvider.getAppContext().resources.obtainTypedArray(R.array.learning_status_star_icon)

    private val viewModelDelegate = viewModelDelegate(ExerciseReportDetailViewModel::class)
    private val exerciseStatisticsViewModel by viewModelDelegate

    /**
     * Held only so that a scroll past the threshold in onPageScrolled can cancel the pending move
     * to page 1.
     */
    private var autoScrollJob: Job? = null

    private lateinit var verticalViewPager: VerticalViewPager
    private lateinit var detailContentView: ViewGroup
    private lateinit var exerciseTimeCostView: TextView
    private lateinit var exerciseTimeCommitView: TextView
    private lateinit var correctRateView: TextCircleProgressBar
    private lateinit var correctCountView: TextView
    private lateinit var inCorrectCountView: TextView
    private lateinit var exerciseResultListView: ListView
    /**
     * Created once in initViews; its text fields are later rewritten by updateStatistics and its
     * icon by showMedalPages.
     */
    private var medalView: View? = null

    /**
     * Order matters: setContentView must come first so the pager can be found, and initViews must
     * run before the observer and applyWindowSize because both read detailContentView.
     */
    init {
        setContentView(R.layout.dialog_exercise_detail)

        initViews()
        observeViewModel()
        applyWindowSize()

        val dialogButton = findViewById<Button>(R.id.dialog_button)
        dialogButton.setOnClickListener {
            val param = mapOf(
                FridayConstants.FridayEventProps.subject to subjectName
            )
            FridayUtil.trackEventWithProps("pad_task_details_report_details_pack_up_click", param)
            dismiss()
        }
        // Clips the first child of the dialog content to its outline, so its children are drawn
        // inside that shape.
        var contentView =
            window!!.decorView.findViewById(android.R.id.content) as ViewGroup
        var topLayout = contentView.getChildAt(0)
        topLayout.clipToOutline = true
    }

    /**
     * The statistics page is inflated on its own with no parent and is added to the pager only
     * when an adapter instantiates it.
     */
    private fun initViews() {
        detailContentView =
            View.inflate(
                activityContext,
                R.layout.dialog_exercise_detail_content,
                null
            ) as ViewGroup
        exerciseTimeCostView = detailContentView.findViewById(R.id.exercise_time_cost)
        exerciseTimeCommitView = detailContentView.findViewById(R.id.exercise_commit_time)
        correctRateView = detailContentView.findViewById(R.id.correct_rate_view)
        correctCountView = detailContentView.findViewById(R.id.correct_count_view)
        inCorrectCountView = detailContentView.findViewById(R.id.incorrect_count_view)
        exerciseResultListView = detailContentView.findViewById(R.id.exercise_result_list)
        // Returns false for every event, so the list still scrolls and handles touches normally;
        // this listener only adjusts interception and finishes the tap check.
        exerciseResultListView.setOnTouchListener(object:View.OnTouchListener{
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                when(event.action){
                    MotionEvent.ACTION_DOWN->{
                        // 将触摸事件传递给子控件，但不允许ViewPager拦截
                        exerciseResultListView.parent.requestDisallowInterceptTouchEvent(true)

                    }
                    MotionEvent.ACTION_UP->{
                        // 恢复事件拦截
                        exerciseResultListView.parent.requestDisallowInterceptTouchEvent(false)
                        // A short press counts as a tap on the touched item
                        if (System.currentTimeMillis() - touchTimeMillis < 150) {
                            touchedItemView?.toggleExpanded()
                        }
                    }

                }
                return false
            }
        })
        // This view comes from the dialog layout and not from detailContentView, which is why
        // setContentView has to run first.
        verticalViewPager = findViewById(R.id.verticalViewPager)
        verticalViewPager.overScrollMode = View.OVER_SCROLL_NEVER
        verticalViewPager.addOnPageChangeListener(this)

        // Starts with star 1, 0 questions and 0%, which updateStatistics later overwrites.
        medalView = createMedalView(1, 0, 0)


    }

    /**
     * Back presses and outside touches no longer close the dialog, so the button's dismiss is the
     * only way out.
     */
    fun lockForConfirm() {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<Button>(R.id.dialog_button).setText(R.string.confirm)
    }

    /**
     * Sent with the pack-up click event and copied to each touched item; it stays empty until
     * setSubjectName is called.
     */
    private var subjectName = ""

    fun setSubjectName(subject: String) {
        subjectName = subject
    }

    /**
     * Only the star icon is updated here; the count and rate on the medal page come from
     * updateStatistics.
     */
    fun showMedalPages(star: Int, rate: Int, count: Int) {
        medalView?.let {
            val icon: ImageView? = it.findViewById(R.id.imageViewIcon)
            icon?.apply {
                setImageResource(starIcons.getResourceId(star - 1, R.drawable.ic_star_level_1))
            }
        }
        findViewById<Button>(R.id.dialog_button).setText(R.string.view_report)
        // Both pages are single, reused view instances, so each can sit in the container only
        // once, and destroyItem must remove it before it is added again.
        verticalViewPager.adapter = object : PagerAdapter() {
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val pageView: View
                if (position == 0) {
                    pageView = medalView!!
                    container.addView(pageView)
                } else {
                    pageView = detailContentView
                    container.addView(pageView)
                }
                return pageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
                container.removeView(view as View)
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            override fun getCount(): Int = 2
        }
    }

    /**
     * When button is false, the button keeps its current text (close, or confirm after
     * lockForConfirm).
     */
    fun showDetailPage(button: Boolean) {
        if (button) {
            findViewById<Button>(R.id.dialog_button).setText(R.string.view_report)
        }
        // The single page is always detailContentView, whatever position is asked for.
        verticalViewPager.adapter = object : PagerAdapter() {
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(detailContentView)
                return detailContentView
            }

            override fun destroyItem(container: ViewGroup, position: Int, view: Any) {

                container.removeView(view as View)
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            override fun getCount(): Int = 1
        }
    }

    /**
     * A null result or null data is ignored. With showScore the ring shows the score out of the
     * task score; otherwise it shows the rate and the list and counts are filled.
     */
    private fun observeViewModel() {
        ExerciseStatisticTransformer(activityContext as FragmentActivity).observe(
            exerciseStatisticsViewModel.statisticsData,
            exerciseStatisticsViewModel.baseInfoData,
            Observer { result ->
                result?.let {
                    result.data?.let { it ->
                        if (it.showScore) {
                            updateCorrectRate(it.taskScore, it.score)
                        } else {
                            updateStatistics(it.statistic, it.wrightRate)
                        }
                        // The leading spaces are added to the value before it is formatted into
                        // the string resource.
                        exerciseTimeCostView.text =
                            context.getString(R.string.total_time_cost, "  " + it.totalTime)
                        exerciseTimeCommitView.text =
                            context.getString(R.string.commit_time, "  " + it.submitTime)
                    }
                }
            })
    }

    /**
     * Set by itemTouchListener on a press inside an item's clickable area and read on ACTION_UP;
     * it is not cleared after a toggle, so it keeps the last pressed item.
     */
    private var touchedItemView: ExerciseStatisticsItemView? = null
    private var touchTimeMillis: Long = 0

    /**
     * Example: right lists {1,2} and {2,3} with totals {1,2,4} and {2,3,5} give 3 correct out of
     * 5, so 2 incorrect and 60% on the medal page.
     */
    private fun updateStatistics(statistics: List<ExerciseStatistic>?, progress: Int) {
        statistics?.let {
            // Each question counts once, even when it sits under several knowledge points.
            // Throws if any statistic has a null right or total list.
            val totalCorrectCount = statistics.flatMap { it.right!! }.toSet().size
            val totalCount = statistics.flatMap { it.total!! }.toSet().size
            // The ring takes the rate passed in, which can differ from the percentage computed
            // below from the counts.
            correctRateView.progress = progress
            correctCountView.text = totalCorrectCount.toString()
            inCorrectCountView.text = "${totalCount - totalCorrectCount}"
            exerciseResultListView.adapter = StatisticAdapter(context, statistics)

            medalView?.apply {
                findViewById<TextView>(R.id.textViewQuestionCount).apply {
                    text = totalCorrectCount.toString()
                }

                findViewById<TextView>(R.id.textViewAccuracyRate).apply {
                    // Integer division rounds down, so 2 of 3 shows 66%; with no questions at all
                    // it shows 100% rather than dividing by zero.
                    text = if (totalCount > 0) "${(totalCorrectCount * 100) / totalCount}%" else "100%"
                }
            }
        }

    }

    private fun updateCorrectRate(examScore: Float, maxScore: Float) {
        correctRateView.setValues(maxScore, examScore)
    }

    /**
     * Inflated with a null parent, so it can be handed to the pager as a standalone page.
     */
    @SuppressLint("InflateParams", "SetTextI18n")
    private fun createMedalView(star: Int, rate: Int, count: Int): View {
        return LayoutInflater.from(context)
            .inflate(R.layout.layout_smart_review_medal, null)
            .apply {
                findViewById<ImageView>(R.id.imageViewIcon).setImageResource(
                    starIcons.getResourceId(
                        star - 1,
                        R.drawable.ic_star_level_1
                    )
                )

                findViewById<TextView>(R.id.textViewQuestionCount).text = "$count"
                findViewById<TextView>(R.id.textViewAccuracyRate).text = "$rate%"
            }
    }

    /**
     * The summary layout hides the divider and the detail column in detailContentView and uses the
     * narrower width; the height is the same in both modes.
     */
    private fun applyWindowSize() {
        val lp = window!!.attributes
        if (summaryMode) {
            val line:View = detailContentView.findViewById(R.id.verticalLine)
            line.visibility = View.GONE
            val detail:View = detailContentView.findViewById(R.id.llDetailView)
            detail.visibility = View.GONE

            lp.width = context.resources
                .getDimensionPixelSize(R.dimen.exercise_dialog_width_summary)
        } else {
            lp.width = context.resources
                .getDimensionPixelSize(R.dimen.exercise_dialog_width)
        }
        lp.height = context.resources
            .getDimensionPixelSize(R.dimen.exercise_dialog_height)
        window!!.attributes = lp
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * An offset of at least 0.05 counts as a real scroll: the auto-scroll is cancelled and the
     * listener is removed, so this runs once per dialog.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (positionOffset >= 0.05f) {
            autoScrollJob?.cancel()
            verticalViewPager.removeOnPageChangeListener(this)
        }
    }

    override fun onPageSelected(position: Int) {
    }

    // Moves to the detail page after 3 seconds unless the user scrolls first
    fun startAutoScroll() {
        // Runs on the main dispatcher because it touches the pager. Page 1 exists only with the
        // two-page adapter from showMedalPages, so this should follow that call.
        autoScrollJob = GlobalScope.launch(Dispatchers.Main) {
            delay(3000)
            verticalViewPager.currentItem = 1
            verticalViewPager.removeOnPageChangeListener(this@ExerciseDetailDialog)
        }
    }

    /**
     * Records only ACTION_DOWN inside the item's clickable area; the list's ACTION_UP handler
     * toggles the item if less than 150 ms have passed. Returning false leaves normal handling in
     * place.
     */
    private val itemTouchListener = View.OnTouchListener { v, event ->
        if (event?.action == MotionEvent.ACTION_DOWN && v != null) {
            (v as ExerciseStatisticsItemView).let { view ->
                if (view.isTouchInClickableArea(event)) {
                    touchTimeMillis = System.currentTimeMillis()
                    touchedItemView = view
                    touchedItemView?.subjectName = subjectName
                }
            }
        }
        false
    }

    /**
     * One row per ExerciseStatistic, showing its knowledge name and its origin right, wrong and
     * uncorrected counts.
     */
    private inner class StatisticAdapter(
        private val context: Context,
        private val statistics: List<ExerciseStatistic>
    ) : BaseAdapter() {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Recycled views are cast to ExerciseStatisticsItemView, which holds because this
            // adapter creates only that type.
            val view = convertView?.let { it ->
                it as ExerciseStatisticsItemView
            } ?: run {
                ExerciseStatisticsItemView(context)
            }
            view.setKnowledge(statistics[position].knowledge)
            view.updateStatistics(
                statistics[position].originRight,
                statistics[position].originWrong,
                statistics[position].originUnCorrect
            )
            // Set again on every bind, so recycled rows share the same touch listener.
            view.setOnTouchListener(itemTouchListener)
            return view
        }

        /**
         * Returns the position itself rather than the statistic.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount() = statistics.size
    }
}
