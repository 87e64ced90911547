/*
 * Shows one recommended answer passed in through the intent: a header with the student's name and
 * score, the teacher's remark and emotion, a like toggle, and a pager of answer images. start()
 * packs the task id and answer into the intent. onCreate builds the hint popup and the pager arrow
 * listeners, then bindData reads the extras, closes the screen if data is missing, lays out the
 * remark views, wires the like button to the view model and hands the image URLs to the inner
 * pager adapter. onResume runs after onCreate, so it sees isOwnAnswer already set when it decides
 * whether to show the one-time like hint.
 */
package com.renvivex.eclass.studentzone.exercise.ui.activity.task.report

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

import com.renvivex.eclass.studentzone.base.activity.StudentBaseActivity
import com.renvivex.eclass.studentzone.base.widget.ZoomImageView
import com.renvivex.eclass.studentzone.common.ImageLoader
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.common.utils.SharedPreferencesUtil
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.widget.RecommendAnswerPopupWindow
import com.renvivex.eclass.studentzone.exercise.viewmodel.RecommendAnswerViewModel
import com.renvivex.eclass.studentzone.exercise.vo.exercise.RecommendAnswerVO
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.UserRepository
import kotlinx.android.synthetic.main.activtity_recommend_answer.*

class RecommendAnswerActivity : StudentBaseActivity() {

    private val recommendAnswerViewModel by viewModelDelegate(RecommendAnswerViewModel::class)

    // Local like state, seeded from the answer. Each tap flips it before it is sent to the view
    // model, and it chooses the icon.
    private var liked = false
    private var recommendAnswer: RecommendAnswerVO? = null
    private var popupWindow: RecommendAnswerPopupWindow? = null
    private var taskId: String? = null
    // True when the answer's studentId equals the cached user id. That hides the like button and
    // suppresses the hint popup.
    private var isOwnAnswer = false

    companion object {
        /**
         * The keys "task_id" and "data" must match the ones bindData reads. The answer is read
         * back with getSerializableExtra.
         */
        fun start(context: Context, taskId: String, recommendVO: RecommendAnswerVO) {
            val intent = Intent(context, RecommendAnswerActivity::class.java)
            intent.putExtra("task_id", taskId)
            intent.putExtra("data", recommendVO)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activtity_recommend_answer)
        setupListeners()
        bindData()
    }

    private fun setupListeners() {
        popupWindow = RecommendAnswerPopupWindow(this)
        imgQuitBtn.setOnClickListener { finish() }
        // Moves back one page with animation. On page 0 it does nothing.
        imgSwitchPre.setOnClickListener {
            val currentIndex = viewPagerRecommend.currentItem
            if (currentIndex > 0) {
                viewPagerRecommend.setCurrentItem(currentIndex - 1, true)
            }
        }

        imgSwitchNext.setOnClickListener {
            val currentIndex = viewPagerRecommend.currentItem
            // With no adapter the total is 0, so currentIndex < -1 fails and nothing moves. With 3
            // images on index 2, 2 < 2 fails, so the last page stays put.
            val total = viewPagerRecommend.adapter?.count ?: 0
            if (currentIndex < total - 1) {
                viewPagerRecommend.setCurrentItem(currentIndex + 1, true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The hint shows only while the flag is unset and the answer is someone else's. The flag
        // is written before the popup appears, so it shows at most once per saved preferences.
        // After 500 ms it drops below the like button, shifted 192dp left and 7dp up.
        if (!(SharedPreferencesUtil.getBoolean("first_open_recommend_answer", false) || isOwnAnswer)) {
            SharedPreferencesUtil.put("first_open_recommend_answer", true)
            Handler().postDelayed({
                popupWindow?.showAsDropDown(imgLikeActionView, -DensityUtils.dp2px(this, 192f), -DensityUtils.dp2px(this, 7f))
            }, 500)
        }
    }

    // This map is filled only when both subject and questionId are non-blank. While it stays
    // empty, the like taps below send no tracking events.
    private val fridayProps = mutableMapOf<String, String>()
    private fun bindData() {
        recommendAnswer = intent.getSerializableExtra("data") as RecommendAnswerVO?
        val subject = recommendAnswer?.subjectName
        val questionId = recommendAnswer?.questionId
        // If either value is blank, no view event is sent and fridayProps stays empty.
        if (subject.isNullOrBlank() || questionId.isNullOrBlank()) {
        } else {
            fridayProps[FridayConstants.FridayEventProps.subject] = subject
            fridayProps[FridayConstants.FridayEventProps.questionId] = questionId
            FridayUtil.trackEventWithProps("pad_recommend_view", fridayProps)
        }
        taskId = intent.getStringExtra("task_id")
        val userId = UserRepository.getCachedUserId()
        // Binding needs the answer, a task id and a user id. Otherwise the screen closes, and
        // every later `!!` relies on this check.
        if (recommendAnswer == null || taskId.isNullOrBlank() || userId.isNullOrBlank()) {
            finish()
            return
        }
        liked = recommendAnswer!!.isLike
        isOwnAnswer = recommendAnswer!!.studentId == userId
        if (isOwnAnswer) imgLikeActionView.visibility = View.GONE
        if (recommendAnswer!!.correct) {
            // A correct answer shows the name together with correctStatus as a percent; for
            // example, 85 is formatted as "85%" into the title string.
            txtNameAndStatus.text =
                getString(R.string.exercise_recommend_answer_title, recommendAnswer!!.studentName, "${recommendAnswer!!.correctStatus}%")
        } else {
            txtNameAndStatus.text = recommendAnswer!!.studentName
        }

        txtTeacherRemark.text = getString(R.string.teacher_remark_label, recommendAnswer!!.teacherName, recommendAnswer!!.remarkTip)
        if (recommendAnswer!!.remarkTip.isNullOrBlank()) {
            txtTeacherRemark.visibility = View.GONE
        } else {
            txtTeacherRemark.visibility = View.VISIBLE
        }

        // The left margin is 26.67dp when no emotion avatar is shown and 16dp when one is. The
        // whole row is hidden when both the remark tip and the emotion content are blank.
        llTeachEmotionRemark.run {
            val params = layoutParams as ViewGroup.MarginLayoutParams
            if (recommendAnswer!!.emotionUrl.isBlank()) {
                imgEmotionAvatar.visibility = View.GONE
                params.leftMargin = DensityUtils.dp2px(this@RecommendAnswerActivity, 26.67f)
            } else {
                imgEmotionAvatar.visibility = View.VISIBLE
                ImageLoader.displayUrlOrResource(recommendAnswer!!.emotionUrl, R.drawable.ic_comment, imgEmotionAvatar)
                params.leftMargin = DensityUtils.dp2px(this@RecommendAnswerActivity, 16f)
            }
            layoutParams = params
            visibility = if (recommendAnswer!!.remarkTip.isNullOrBlank() && recommendAnswer!!.emotionContent.isBlank()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        // The remark text gets a 10.67dp top margin only when the emotion text is shown above it,
        // and zero otherwise.
        txtTeacherRemark.run {
            val params = layoutParams as ViewGroup.MarginLayoutParams
            if (recommendAnswer!!.emotionContent.isBlank()) {
                txtTeacherEmotionRemark.visibility = View.GONE
                params.topMargin = 0
            } else {
                txtTeacherEmotionRemark.visibility = View.VISIBLE
                txtTeacherEmotionRemark.text = recommendAnswer!!.emotionContent
                params.topMargin = DensityUtils.dp2px(this@RecommendAnswerActivity, 10.67f)
            }
            layoutParams = params
        }

        // 如果是自己的解析，左下角无点赞按钮
        if (!isOwnAnswer) {
            updateLikeIcon()
        }
        if (!isOwnAnswer) {
            // Each tap flips liked, sends the new state to the view model, publishes the
            // questionId on resultLiveData and refreshes the icon. Only then does it track either
            // a like or a cancel event.
            imgLikeActionView.setOnClickListener {
                liked = !liked
                recommendAnswerViewModel.praiseAnswer(taskId!!, liked, recommendAnswer!!)
                recommendAnswerViewModel.resultLiveData.value = recommendAnswer!!.questionId
                updateLikeIcon()
                if (fridayProps.isNotEmpty()) {
                    if (liked) {
                        FridayUtil.trackEventWithProps("pad_recommend_like", fridayProps)
                    } else {
                        FridayUtil.trackEventWithProps("pad_recommend_like_cancel", fridayProps)
                    }
                }
            }
        }
        // This runs on every completed bind, including for the user's own answer.
        recommendAnswerViewModel.cancelPraise(taskId!!, recommendAnswer!!)
        // The cast does not copy, so adding to image changes answerProcessList itself. That is the
        // list the adapter receives, which is how the answerUrl fallback becomes the single page.
        val image = recommendAnswer!!.answerProcessList as MutableList<String>
        // Without process images, fall back to the answer image
        if (recommendAnswer!!.answerProcessList.isEmpty()) {
            image.add(recommendAnswer!!.answerUrl)
        }
        viewPagerRecommend.adapter = RecommendImageViewAdapter(this, recommendAnswer!!.answerProcessList)
    }

    // Red when liked, white otherwise.
    private fun updateLikeIcon() {
        imgLikeActionView.setImageResource(
            if (liked) {
                R.drawable.ic_common_nav_like_red
            } else {
                R.drawable.ic_common_nav_like_white
            }
        )
    }

    // Gives each URL in dataList its own zoomable page.
    inner class RecommendImageViewAdapter(
        private val context: Context,
        private val dataList: List<String>
    ) : PagerAdapter() {

        /**
         * Views are cached by position. A cached view is reset and reloaded each time it is
         * instantiated again.
         */
        private val imageViews = mutableMapOf<Int, ZoomImageView>()

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // instantiateItem returns the view itself, so the key object and the page view are the
            // same.
            return view == obj
        }

        override fun getCount(): Int {
            return dataList.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Reuses the cached view for this position, or creates one. The `!!` cannot fail
            // because containsKey was checked first.
            val imageView = (if (imageViews.containsKey(position)) imageViews[position] else ZoomImageView(context))!!
            imageView.run {
                // Default scale 1 and minimum 0.6 are applied again on every instantiation.
                setDefaultScale(1f)
                setMinScale(0.6f)
                ImageLoader.displayUrlSafe(dataList[position], this)
                imageViews[position] = this
                container.addView(this)
            }
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Detaches the cached view but keeps it in the map, so revisiting this position reuses
            // it.
            container.removeView(imageViews[position])
        }
    }
}
