/*
 * Shows an exercise report in a dialog, where one or two pages sit inside a vertical pager: an
 * optional medal page and a detail page. The detail page is inflated once and filled from two
 * LiveData streams merged in initViewModel, with either a score ring or per-knowledge statistics
 * plus time cost and commit time. withMedalView or withoutMedalView must set the pager adapter
 * before the pager shows anything, and startAutoScroll can then move to the detail page. Item taps
 * are recognised jointly: the item listener records downTime and touchItem, and the list listener
 * reads them on ACTION_UP.
 */
package com.renvivex.eclass.studentzone.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.res.TypedArray
import android.support.annotation.StyleRes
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

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.StudentApplication
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.common.friday.FridayConstants
import com.renvivex.eclass.studentzone.common.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.model.ExerciseStatistic
import com.renvivex.eclass.studentzone.ui.widget.ExerciseStatisticsItemView
import com.renvivex.eclass.studentzone.ui.widget.TextCircleProgressBar
import com.renvivex.eclass.studentzone.ui.widget.VerticalViewPager
import com.renvivex.eclass.studentzone.viewmodel.ExerciseReportDetailViewModel
import com.renvivex.eclass.studentzone.vo.exercise.ExamStaticsVO
import com.renvivex.eclass.studentzone.vo.exercise.ExerciseStatisticTransformer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * When isSummary is true, updateDialogSize hides the vertical divider and the detail block and
 * uses the narrower summary width.
 */
@SuppressLint("ClickableViewAccessibility")
/**
 * @param style default value [R.style.BaseDialog]
 */
class ExerciseDetailDialog(
    private val activityContext: Context,
    @StyleRes style: Int = R.style.BaseDialog,
    val isSummary: Boolean = false
) : Dialog(activityContext, style), ViewPager.OnPageChangeListener {

    companion object {
        /**
         * Milliseconds startAutoScroll waits before moving the pager to the detail page.
         */
        private const val SCROLL_JOB_DELAY = 3000L
        /**
         * Fraction of a page the user must drag before auto-scroll is cancelled, for example 0.05
         * of the page height.
         */
        private const val CANCEL_SCROLL_JOB_SLOP = 0.05F
    }

    /**
     * Supplies the statistics and base-info LiveData that initViewModel combines.
     */
    private val exerciseStatisticsViewModel by viewModelDelegate(
        ExerciseReportDetailViewModel::class
    )
    /**
     * Inflated on its own rather than from the dialog layout, and added to the pager by whichever
     * adapter is installed.
     */
    private lateinit var detailContentView: ViewGroup               // Detail界面
    private lateinit var correctRateView: TextCircleProgressBar
    private lateinit var correctCountView: TextView
    private lateinit var inCorrectCountView: TextView
    private lateinit var exerciseResultListView: ListView
    private lateinit var exerciseTimeCostView: TextView
    private lateinit var exerciseTimeCommitView: TextView
    private lateinit var verticalViewPager: VerticalViewPager
    /**
     * Set by startAutoScroll and cancelled in onPageScrolled once the user drags far enough.
     */
    private var scrollJob: Job? = null
    /**
     * Created in initViews with placeholder values, and updateUI writes counts into it even when
     * the medal page is not shown.
     */
    private var medalView: View? = null
    /**
     * Star icons indexed by starLevel - 1, so star level 1 reads index 0.
     */
    private val starResIds: TypedArray

    /**
     * Time of the last ACTION_DOWN inside an item's touch area, which the list listener compares
     * on ACTION_UP.
     */
    private var downTime: Long = 0
    private var touchItem: ExerciseStatisticsItemView? = null
    private var subjectName = ""

    /**
     * Only records the press and returns false, so the ListView still receives and handles the
     * whole gesture.
     */
    private var itemTouchListener: View.OnTouchListener? =
        (View.OnTouchListener { view, event ->
            if ((event?.action == MotionEvent.ACTION_DOWN) && view != null) {
                // The cast holds because StatisticAdapter attaches this listener only to
                // ExerciseStatisticsItemView rows.
                val item = view as ExerciseStatisticsItemView
                if (item.isInTouchArea(event)) {
                    downTime = System.currentTimeMillis()
                    touchItem = item
                    touchItem?.setSubjectName(subjectName)
                }
            }
            return@OnTouchListener false
        })

    /**
     * Order matters here: starResIds must exist before initViews calls createMedalView, and
     * detailContentView must exist before updateDialogSize looks up its children.
     */
    init {
        starResIds = StudentApplication.application.resources.obtainTypedArray(R.array.learning_status_star_icon)
        setContentView(R.layout.dialog_exercise_detail)
        initViews()
        initViewModel()
        updateDialogSize()
        // Logs the click with the subject name and then dismisses the dialog.
        findViewById<Button>(R.id.dialog_button).setOnClickListener {
            FridayUtil.onEvent(
                "pad_task_details_report_details_pack_up_click",
                mapOf(FridayConstants.FridayEventProps.SUBJECT to subjectName)
            )
            this.dismiss()
        }
        // clip content to the rounded outline
        (window?.decorView!!.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(
            0
        ).clipToOutline = true
    }

    private fun initViews() {
        detailContentView = View.inflate(activityContext, R.layout.dialog_exercise_detail_content, null) as ViewGroup

        exerciseTimeCostView = detailContentView.findViewById(R.id.exercise_time_cost)
        exerciseTimeCommitView = detailContentView.findViewById(R.id.exercise_commit_time)
        correctRateView = detailContentView.findViewById(R.id.correct_rate_view)
        correctCountView = detailContentView.findViewById(R.id.correct_count_view)
        inCorrectCountView = detailContentView.findViewById(R.id.incorrect_count_view)
        exerciseResultListView = detailContentView.findViewById(R.id.exercise_result_list)
        // On ACTION_DOWN the list stops its parent from intercepting, so vertical drags scroll the
        // list instead of the pager, and ACTION_UP releases that hold. A press at 1000 ms and a
        // release at 1120 ms gives 120, which is below 150, so the recorded item toggles its
        // expansion.
        exerciseResultListView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> exerciseResultListView.parent.requestDisallowInterceptTouchEvent(true)
                    MotionEvent.ACTION_UP -> {
                        exerciseResultListView.parent.requestDisallowInterceptTouchEvent(false)
                        if (System.currentTimeMillis() - downTime < 150) {
                            //点击事件
                            touchItem?.changeExpanding()
                        }
                    }
                }
                // Returning false leaves the list's own scrolling and click handling in place.
                return false
            }

        })

        // The pager comes from the dialog layout, not from detailContentView.
        verticalViewPager = findViewById(R.id.verticalViewPager)
        verticalViewPager.overScrollMode = View.OVER_SCROLL_NEVER
        verticalViewPager.addOnPageChangeListener(this)
        medalView = createMedalView(1, 0, 0)
    }

    /**
     * Back presses and outside touches no longer close the dialog, and the button reads confirm.
     */
    fun setUnCancelable() {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<Button>(R.id.dialog_button).setText(R.string.confirm)
    }

    fun setSubjectName(subjectName: String) {
        this.subjectName = subjectName
    }

    /**
     * Only starLevel is used here; it picks the icon, and the default drawable is the fallback
     * when the typed array has no resource at that index. This method gives the pager two pages.
     */
    fun withMedalView(starLevel: Int, correctRate: Int, questionCount: Int) {
        medalView?.findViewById<ImageView>(R.id.imageViewIcon)?.setImageResource(starResIds.getResourceId(starLevel - 1, R.drawable.ic_star_level_1))
        findViewById<Button>(R.id.dialog_button).setText(R.string.view_report)
        verticalViewPager.adapter = object : PagerAdapter() {
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // Page 0 is the medal view and page 1 is the detail view; the same view instances
                // are added to the container each time.
                val view = if (position == 0) {
                    medalView!!.apply { container.addView(this) }
                } else {
                    detailContentView.apply { container.addView(this) }
                }
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }

            // Pages are matched by identity, because each page object is the view itself.
            override fun isViewFromObject(view: View, `object`: Any) = view == `object`

            override fun getCount() = 2
        }
    }

    /**
     * The pager gets the detail page alone; isReview only changes the button label.
     */
    fun withoutMedalView(isReview: Boolean) {
        if (isReview) {
            findViewById<Button>(R.id.dialog_button).setText(R.string.view_report)
        }
        verticalViewPager.adapter = object : PagerAdapter() {
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = detailContentView.apply { container.addView(this) }
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }

            override fun isViewFromObject(view: View, `object`: Any) = view == `object`

            override fun getCount() = 1
        }
    }

    private fun initViewModel() {
        // activityContext must be a FragmentActivity, otherwise this cast throws; the callback
        // fires whenever the combined data changes.
        ExerciseStatisticTransformer(activityContext as FragmentActivity).observe(
            exerciseStatisticsViewModel.exerciseStatisticsLiveData,
            exerciseStatisticsViewModel.exerciseReportBaseInfoLiveData,
            Observer<RepositoryData<ExamStaticsVO>> { repositoryDataResponse ->
                repositoryDataResponse?.data?.let { dataResponse ->
                    dataResponse.let {
                        // The data chooses between the score ring and the statistics view; time
                        // cost and commit time are set in both cases.
                        if (it.showScore) {
                            updateScoreUI(it.taskScore, it.score)
                        } else {
                            updateUI(it.statistic, it.wrightRate)
                        }
                        // The value is prefixed with two spaces before it is placed in the format
                        // string.
                        exerciseTimeCostView.text = context.getString(
                            R.string.total_time_cost,
                            "  ${it.totalTime}"
                        )
                        exerciseTimeCommitView.text = context.getString(
                            R.string.commit_time,
                            "  ${it.submitTime}"
                        )
                    }
                }
            }
        )
    }

    /**
     * Sums the sizes of the right and total lists over all entries. For example, right sizes 3 and
     * 2 with total sizes 5 and 4 give 5 correct and 4 incorrect, and the medal shows 5*100/9 = 55%
     * after integer division. A null list updates nothing, and a null right or total list throws.
     * The ring shows wrightRate from the data, not this computed rate.
     */
    private fun updateUI(exerciseStatistics: List<ExerciseStatistic>?, wrightRate: Int) {
        exerciseStatistics?.let {
            var correctCount = 0
            var totalCount = 0
            for (statistic in it) {
                correctCount += statistic.right!!.size
                totalCount += statistic.total!!.size
            }
            correctRateView.progress = wrightRate
            correctCountView.text = correctCount.toString()
            inCorrectCountView.text = (totalCount - correctCount).toString()
            exerciseResultListView.adapter = StatisticAdapter(context, it)
            // medal
            medalView?.let {
                it.findViewById<TextView>(R.id.textViewQuestionCount).text = correctCount.toString()
                // A total of zero shows 100% rather than dividing by zero.
                it.findViewById<TextView>(R.id.textViewAccuracyRate).text =
                    if (totalCount > 0) "${correctCount * 100 / totalCount}%" else "100%"
            }
        }
    }

    /**
     * Only the ring changes; the counts and the list keep their previous contents.
     */
    private fun updateScoreUI(taskScore: Float, score: Float) {
        correctRateView.setProgress(score, taskScore)
    }

    /**
     * Builds the medal page from the star icon, question count and rate text; initViews calls it
     * with level 1 and zeros.
     */
    @SuppressLint("InflateParams", "SetTextI18n")
    private fun createMedalView(starLevel: Int, correctRate: Int, questionCount: Int): View {
        val medalView = LayoutInflater.from(context)
            .inflate(R.layout.layout_smart_review_medal, null)
        medalView.findViewById<ImageView>(R.id.imageViewIcon).setImageResource(starResIds.getResourceId(starLevel - 1, R.drawable.ic_star_level_1))
        medalView.findViewById<TextView>(R.id.textViewQuestionCount).text = questionCount.toString()
        medalView.findViewById<TextView>(R.id.textViewAccuracyRate).text = "$correctRate%"

        return medalView
    }

    /**
     * Reuses convertView when one is given, then rebinds knowledge and detail and reattaches the
     * shared touch listener for each row. getItem returns the position rather than the statistic.
     */
    private inner class StatisticAdapter(
        private val context: Context,
        private val data: List<ExerciseStatistic>
    ) : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val newView: ExerciseStatisticsItemView
            if (convertView == null) {
                newView = ExerciseStatisticsItemView(context)
            } else {
                newView = convertView as ExerciseStatisticsItemView
            }

            newView.setKnowledge(data[position].knowledge)
            newView.setDetail(data[position].originRight, data[position].originWrong, data[position].originUnCorrect)
            newView.setOnTouchListener(itemTouchListener)
            return newView
        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return data.size
        }
    }

    /**
     * Sizes come from dimension resources and are applied by writing the attributes back to the
     * window.
     */
    private fun updateDialogSize() {
        val attrs = window!!.attributes
        if (isSummary) {
            val verticalLine: View = detailContentView.findViewById(R.id.verticalLine)
            verticalLine.visibility = View.GONE
            val llDetailView: View = detailContentView.findViewById(R.id.llDetailView)
            llDetailView.visibility = View.GONE
            attrs.width = context.resources.getDimensionPixelSize(R.dimen.exercise_dialog_width_summary)
        } else {
            attrs.width = context.resources.getDimensionPixelSize(R.dimen.exercise_dialog_width)
        }
        attrs.height = context.resources.getDimensionPixelSize(R.dimen.exercise_dialog_height)
        window!!.attributes = attrs
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        // A drag of 10% gives an offset of 0.1, which is at least 0.05, so the pending auto-scroll
        // is cancelled and this listener stops receiving further scroll callbacks.
        if (positionOffset >= CANCEL_SCROLL_JOB_SLOP) {
            scrollJob?.cancel()
            verticalViewPager.removeOnPageChangeListener(this)
        }
    }

    override fun onPageSelected(position: Int) {
    }

    /**
     * Runs on the main dispatcher; after SCROLL_JOB_DELAY it selects page 1 and detaches the
     * listener, so later manual scrolling no longer reaches onPageScrolled.
     */
    fun startAutoScroll() {
        scrollJob = GlobalScope.launch(Dispatchers.Main) {
            delay(SCROLL_JOB_DELAY)
            verticalViewPager.setCurrentItem(1)
            this@ExerciseDetailDialog.verticalViewPager.removeOnPageChangeListener(this@ExerciseDetailDialog)
        }
    }
}
