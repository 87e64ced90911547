/*
 * Runs a question-teaching screen made of several parts: a scrolling list of analysis steps on the
 * left, a question and answer panel, a right-side menu with review, pattern and knowledge-point
 * panels, and an image pager. The presenter holds the data and calls the setters here to fill each
 * view. User actions, such as button taps, option picks and list-row events, go back to the
 * presenter. onCreate reads the course type and, for the "question_teach" activity code, a hash
 * before anything is loaded. Dialogs and popups are created on first use and closed in
 * onDestroyView.
 */
package com.lantara.xizhi_course.business.questionteach

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView

import cc.ibooker.richtext.bean.RichBean
import cc.ibooker.zdialoglib.ProDialog
import cc.ibooker.zviewpagerlib.GeneralVpLayout

import com.lantara.xizhi_common.base.BasePresenterFragment
import com.lantara.xizhi_common.bean.ImageData
import com.lantara.xizhi_common.views.ImagePreviewDialog
import com.lantara.xizhi_course.R
import com.lantara.xizhi_course.base.CourseBasePresenterActivity
import com.lantara.xizhi_course.base.IBaseFragmentView
import com.lantara.xizhi_course.business.questionreview.view.PatternView
import com.lantara.xizhi_course.business.questionreview.view.QuestionAnswerView
import com.lantara.xizhi_course.business.questionreview.view.RightMenuView
import com.lorvora.xizhi_media.ToastUtil
import com.lantara.xizhi_course.common.utils.VoiceUtil
import com.lantara.xizhi_course.common.views.MyCompressView
import com.lantara.xizhi_course.common.views.ZSettingsPopupWindow
import com.lantara.xizhi_course.dto.ResultBean
import com.lantara.xizhi_course.dto.bean.CQQaHistoryData
import com.lantara.xizhi_course.dto.bean.CQTButtonBean
import com.lantara.xizhi_course.dto.bean.CQTPatternFeatureBean
import com.lantara.xizhi_course.dto.bean.CQTPatternNameBean
import com.lantara.xizhi_course.dto.bean.CQTPatternThoughtBean
import com.lantara.xizhi_course.dto.bean.CQTPostOptionBean
import com.lantara.xizhi_course.dto.bean.CQTQaBean
import com.lantara.xizhi_course.dto.bean.CQTQaHintBean
import com.lantara.xizhi_course.dto.bean.CQTQaResponseData
import com.lantara.xizhi_course.dto.bean.CQTReviewNameBean
import com.lantara.xizhi_course.dto.bean.CQTReviewThoughtBean
import com.lantara.xizhi_course.dto.bean.CQTThoughtGuideData
import com.lantara.xizhi_course.dto.bean.CQTTopicBean
import com.lantara.xizhi_course.dto.bean.CQTUtilsBean
import com.lantara.xizhi_course.dto.data.CourseQuestionTeachData
import com.lantara.xizhi_course.dto.data.ThoughtGuideTopicData
import com.lantara.xizhi_course.dto.data.TopicCopusOperData
import com.lantara.xizhi_course.dto.data.TopicLeftData
import com.lantara.xizhi_course.utils.TopUtilsUtil
import com.lantara.xizhi_course.view.popupwindows.ProblemsPopupWindow
import com.lorvora.xizhi_media.speakdata.SpeakOneData
import com.lorvora.xizhi_net.dto.ResultData
import com.lorvora.xizhi_problems.beans.ProblemsLibCQTQuestionBean
import com.lorvora.xizhi_problems.beans.ProblemsLibOptionsInfoBean
import com.lorvora.xizhi_problems.beans.ProblemsLibStemInfoBean
import com.lorvora.xizhi_problems.interfaces.IUpdateLatexBackgroundColor
import com.lorvora.xizhiflexiblerichtextlib.bean.ColoredSection

import kotlinx.android.synthetic.main.xizhi_topic_fragment_topic.*

class CourseFragment :
    BasePresenterFragment<CourseFragment, QuestionTeachFragmentPresenter>(), IBaseFragmentView,
    ZSettingsPopupWindow.OnGiveUpCourseListener, ZSettingsPopupWindow.OnVoiceButtonSwitchListener,
    IUpdateLatexBackgroundColor {

    // Used by onActivityFinish; while it is null, that callback does nothing.
    private var activityFinishListener: OnActivityFinishListener? = null

    /**
     * 是否已掌握
     */
    var mAlreadyUnderstand: Boolean = false

    // Created in initView; it fills the utils strip, owns the settings popup and is torn down in
    // onDestroyView.
    private var topUtilsUtil: TopUtilsUtil? = null
    private var inflater: LayoutInflater? = null
    // A new dialog is built on every tap of the all-pics area, so it always shows the presenter's
    // current picture list.
    private var wheelDialog: ImagePreviewDialog? = null
    // Created from the first non-null list passed to setLeftAdapter; later lists refresh it in
    // place.
    private var analysisAdapterQuestion: QuestionTeachLeftAdapter? = null
    // Kept so moveToPosition can read the range of visible items.
    private var analysisLayoutManager: LinearLayoutManager? = null

    private var proDialog: ProDialog? = null
    private var problemsPopupWindow: ProblemsPopupWindow? = null

    companion object {
        /**
         * With this empty bundle, onCreate sets both course types to null and skips loading
         * because currentActivityCode is absent; data then arrives through initData or
         * updateHashAndLoadData.
         */
        fun newInstance(): CourseFragment {
            val bundle = Bundle()
            val fragment = CourseFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    // Hands an already fetched result to the presenter instead of starting a request.
    fun initData(data: ResultData<ResultBean<CourseQuestionTeachData>>) {
        mPresenter.dealResultData(data)
    }

    override fun initPresenter(): QuestionTeachFragmentPresenter = QuestionTeachFragmentPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns early before the non-null assertions below.
        if (null == mPresenter) return
        val arguments = arguments
        if (arguments == null) return
        // The common model and the fragment model get the same course type; if either model is
        // null, the !! throws.
        mPresenter?.commonModel!!.courseType = arguments.getString("course_type")
        mPresenter?.questionTeachFragmentModel!!.courseType =
            arguments.getString("course_type")
        val currentActivityCode = arguments.getString("currentActivityCode")
        // Only the "question_teach" code loads data at once; any other code waits for a later
        // updateHashAndLoadData call.
        if ("question_teach" == currentActivityCode) {
            updateHashAndLoadData(arguments.getString("hash"))
        }
    }

    // The hash must be set before loadData so that the request uses it.
    fun updateHashAndLoadData(hash: String?) {
        mPresenter.setNextHash(hash)
        mPresenter.loadData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.xizhi_topic_fragment_topic, container, false)
    }

    // The popups and dialogs are tied to this view's window, so all of them are closed together
    // with the view.
    override fun onDestroyView() {
        super.onDestroyView()
        closeProDialog()
        closeAllPicsDialog()
        closeProblemsPopupWindow()
        topUtilsUtil?.closeSettingsPopupWindow()
        onDestroyUtils()
    }

    override fun onVoiceButtonSwitch(isOn: Boolean) {
        VoiceUtil.getInstance().pause(isOn)
    }

    override fun initView() {
        inflater = LayoutInflater.from(requireContext())
        // Limits the question stem to a single line.
        rtv_question.apply { maxLines = 1  }.setLines(1)

        topUtilsUtil = TopUtilsUtil(
            activity as CourseBasePresenterActivity<*, *>,
            layout_utils,
            this,
            this,
            true
        )
        val layout = layout_icons
        // The icon row starts hidden.
        layout.visibility = View.GONE
        iv_stretch.setOnClickListener { showProblemsPopupWindow() }

        val layoutAllPics = rightMenuView.findViewById<FrameLayout>(R.id.layout_all_pics)
        // Each tap creates a new dialog; closeAllPicsDialog can only dismiss the latest one.
        layoutAllPics.setOnClickListener {
            wheelDialog = ImagePreviewDialog(
                requireContext(),
                mPresenter.getAllPicsData()
            )
            wheelDialog!!.show()
        }

        // 左
        analysisLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        rv_analysis.layoutManager = analysisLayoutManager
        // Idle, dragging and settling all pass the check below, so every change in scroll state
        // resets the background of the answer panel's scroll view.
        rv_analysis.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            //滚动状态改变时调用
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // 0是停止滚动
                if (RecyclerView.SCROLL_STATE_IDLE == newState
                    || RecyclerView.SCROLL_STATE_DRAGGING == newState
                    || RecyclerView.SCROLL_STATE_SETTLING == newState
                ) {
                    val answerView = questionAnswerView
                    val scrollView = answerView.findViewById<ScrollView>(R.id.sv_qa)
                    scrollView.setBackgroundResource(R.drawable.xizhi_topic_img_qa_bg)
                }
            }
        })

        // Panels and arrows are added in the same order (review 0, pattern 1, knowledge point 2).
        // onMenuActivate pairs them by index, and these indices match the showMenu indices.
        mRightMenuRelatePanel.add(reviewView)
        mRightMenuRelatePanel.add(patternView)
        mRightMenuRelatePanel.add(knowledgePointView)
        var arrowView = reviewView.findViewById<ImageView>(R.id.iv_arrow_rl_review)
        mRightMenuRelatePanelArrow.add(arrowView)
        arrowView = patternView.findViewById(R.id.iv_arrow_rl_problems_pattern)
        mRightMenuRelatePanelArrow.add(arrowView)
        arrowView = knowledgePointView.findViewById(R.id.iv_arrow_rl_knowledge_points)
        mRightMenuRelatePanelArrow.add(arrowView)
        rightMenuView.setListener(mMenuListener)

        // Picking an option stores the answer position and maps the qaId to its left-list row;
        // setQAResponseData later marks that row.
        questionAnswerView.setListener(object : QuestionAnswerView.Listener {
            override fun onOptionClick(position: Int, qaId: String?) {
                mPresenter.setqAAnswerPosition(position)
                mPresenter.setqAAnalysisPositionByQaId(qaId)
            }
        })

        // Tapping a thought in the pattern panel scrolls the left list to the analysis row of that
        // node.
        patternView.setListener(object : PatternView.Listener {
            override fun onThoughtClick(nodeId: String) {
                moveToPosition(mPresenter.getAnalysisPositonByNodeId(nodeId))
            }
        })
    }

    // The dialog is created once and reused; show is skipped while it is already visible.
    override fun showProDialog() {
        if (null == proDialog) {
            proDialog = ProDialog(requireActivity())
        }
        if (!(proDialog!!.isShowing())) {
            proDialog!!.show()
        }
    }

    override fun closeProDialog() {
        proDialog?.dismiss()
    }

    override fun showToast(message: String) {
        // Empty or null messages are dropped without a toast.
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.shortToast(activity, message)
        }
    }

    // A null list leaves the current list unchanged.
    fun setLeftAdapter(analysisList: ArrayList<TopicLeftData>?) {
        if (null != analysisList) {
            if (null == analysisAdapterQuestion) {
                analysisAdapterQuestion =
                    QuestionTeachLeftAdapter(activity, analysisList)
                analysisAdapterQuestion?.setViewHolderListener(mViewHolderListener)
                rv_analysis.adapter = analysisAdapterQuestion
            } else {
                analysisAdapterQuestion!!.reflushData(analysisList)
            }
            // Scrolls to the last row whose item type is 1 or 2 and aligns it at the top; for
            // example, types [1,3,2,3] give index 2.
            val scrollPosition = analysisList.indexOfLast {
                it.cqtAnalysisBean.itemType == 1
                    || it.cqtAnalysisBean.itemType == 2
            }
            val layoutManager = rv_analysis.layoutManager as? LinearLayoutManager
            layoutManager?.scrollToPositionWithOffset(scrollPosition, 0)
        }
    }

    // Rebinds itemCount rows starting at startPosition; setQAResponseData uses it for a single
    // row.
    fun updateAnalysisAdapterItems(startPosition: Int, itemCount: Int) {
        analysisAdapterQuestion?.updateItems(startPosition, itemCount)
    }

    // Showing a history also closes any right-menu panel that is open.
    fun setCqQaHistoryData(qaHistoryData: CQQaHistoryData?) {
        questionAnswerView.setCqQaHistoryData(qaHistoryData)
        rightMenuView.deactiveMenu()
    }

    // Forwards the call to the listener set through setActivityFinishListener.
    override fun onActivityFinish() {
        activityFinishListener?.onActivityFinish()
    }

    fun closeAllPicsDialog() {
        if (null != wheelDialog && wheelDialog!!.isShowing) {
            wheelDialog?.dismiss()
        }
    }

    // Panels indexed by menu index, filled in initView.
    private val mRightMenuRelatePanel = ArrayList<View>()

    // Arrow views, kept in the same order as mRightMenuRelatePanel.
    private val mRightMenuRelatePanelArrow = ArrayList<View>()

    /**
     * 复盘视图
     */
    fun showReviewViewMenu(isClick: Boolean) {
        // Index 0 matches the review panel in mRightMenuRelatePanel.
        rightMenuView.showMenu(0, isClick)
    }

    /**
     * 题型视图
     */
    fun showPatternViewMenu(isClick: Boolean) {
        // Index 1 matches the pattern panel.
        rightMenuView.showMenu(1, isClick)
    }

    /**
     * 知识点视图
     */
    fun showKnowledgeViewMenu(isClick: Boolean) {
        // Index 2 matches the knowledge-point panel.
        rightMenuView.showMenu(2, isClick)
    }

    /**
     * 图片视图
     */
    fun showPicViewMenu(isClick: Boolean) {
        // No panel is stored at index 3, so if onMenuActivate gets this index it hides all three
        // panels.
        rightMenuView.showMenu(3, isClick)
    }

    /**
     * 延迟激活右侧菜单
     */
    fun activateMenu(index: Int) {
        // Posting moves activation to a later message on the view's queue instead of running it
        // right away.
        rightMenuView.postDelayed({
            rightMenuView.activateMenu(index)
        }, 1)
    }

    // The popup is created once; the presenter's current question, options and stem are pushed to
    // it on every open.
    fun showProblemsPopupWindow() {
        if (null == problemsPopupWindow) {
            problemsPopupWindow = ProblemsPopupWindow(activity)
        }
        problemsPopupWindow!!.setCourseQuestionBean(
            mPresenter.cqtQuestionData,
            mPresenter.problemsOptionsInfo,
            mPresenter.stemInfo
        )
        // showTop is called only when the popup is not already showing.
        if (!problemsPopupWindow!!.isShowing) {
            problemsPopupWindow!!.showTop()
        }
    }

    fun closeProblemsPopupWindow() {
        if (null != problemsPopupWindow && problemsPopupWindow!!.isShowing) {
            problemsPopupWindow!!.dismiss()
        }
    }

    /**
     * ==================================== 以下是右边数据 ====================================
     */

    fun setPatternNameData(patternNameBean: CQTPatternNameBean?) {
        // Only the name is passed; a null bean gives a null name.
        patternView.setPatternName(patternNameBean?.name)
    }

    fun setPatternFeatureData(patternFeatureDataBeans: ArrayList<CQTPatternFeatureBean>?) {
        patternView.setPatternFeatureData(patternFeatureDataBeans)
    }

    fun setPatternThoughtData(patternThoughtBeans: ArrayList<CQTPatternThoughtBean>?) {
        patternView.setPatternThoughtData(patternThoughtBeans)
    }

    fun setPatternTopicData(topicListBeans: List<CQTTopicBean>?) {
        patternView.setPatternTopicData(topicListBeans)
    }

    fun setPatternParallelThoughtData(parallelthoughtDataBeans: ArrayList<CQTPatternThoughtBean>?) {
        patternView.setPatternParallelThoughtData(parallelthoughtDataBeans)
    }

    fun setTopicListData(topic: List<CQTTopicBean>?) {
        knowledgePointView.setTopicListData(topic)
    }

    fun setReviewNameBean(reviewNameDataBean: CQTReviewNameBean?) {
        // Uses the same setPatternName call as setPatternNameData, so whichever of the two runs
        // last sets the name shown.
        patternView.setPatternName(reviewNameDataBean?.name)
    }

    fun setReviewThoughtData(datas: ArrayList<CQTReviewThoughtBean>?) {
        patternView.setReviewThoughtData(datas)
    }

    fun setThoughtGuideData(thoughtGuideData: CQTThoughtGuideData?) {
        questionAnswerView.setThoughtGuideData(thoughtGuideData)
    }

    fun setThoughtGuideTopicData(thoughtGuideData: ThoughtGuideTopicData?) {
        questionAnswerView.setThoughtGuideTopicData(thoughtGuideData)
    }

    fun setQABean(qaData: CQTQaBean?) {
        questionAnswerView.setQA(qaData)
    }

    fun setQAHintBean(qaHintData: CQTQaHintBean?) {
        questionAnswerView.setQAHintBean(qaHintData)
    }

    fun setQATopicData(topicBeans: ArrayList<CQTTopicBean>?) {
        questionAnswerView.setQATopicData(topicBeans)
    }

    fun setButtonsData(buttons: ArrayList<CQTButtonBean>?) {
        // Both buttons are hidden first, so only those in the list appear again.
        cview_one?.visibility = View.GONE
        cview_two?.visibility = View.GONE
        if (buttons != null && buttons.size > 0) {
            for (index in buttons.indices) {
                val mviwObj: MyCompressView?
                val mBean: CQTButtonBean = buttons[index]
                // There are two slots: index 0 uses cview_one and every later index uses
                // cview_two.
                mviwObj =
                    if (index == 0) cview_one else cview_two
                mviwObj?.visibility = View.VISIBLE
                mviwObj?.setText(mBean.text)
                mviwObj?.setOnCompressClickListener { onButtonClick(mBean) }
                // For styles other than 1 and 2, the view keeps its current backgrounds.
                when (mBean.style) {
                    1 -> {
                        mviwObj?.setDefaultBg(R.drawable.xizhi_topic_bg_s_54adaa_h_666666_2_c_6_a)
                        mviwObj?.setCompressBg(R.drawable.xizhi_topic_bg_s_57cac6_h_666666_2_c_6_a)
                    }
                    2 -> {
                        mviwObj?.setDefaultBg(R.drawable.xizhi_topic_bg_s_9893b7_h_666666_2_c_6_a)
                        mviwObj?.setCompressBg(R.drawable.xizhi_topic_bg_s_b3aece_h_666666_2_c_6_a)
                    }
                }
            }
        } else {
            cview_one?.visibility = View.GONE
            cview_two?.visibility = View.GONE
        }
    }

    private fun onButtonClick(mBean: CQTButtonBean) {
        // Type 18 reports an action, 19 requests the next item, 20 submits a QA answer, 22
        // suspends the course and 23 closes the activity; other types do nothing.
        when (mBean.type) {
            // 真正的上报 buttons
            18 -> {
                mPresenter.courseTeachActivity(mPresenter!!.currentActivityCode, mBean.id)
                // The report button with id 44 marks the question as mastered.
                if (mBean.id == 44) {
                    mAlreadyUnderstand = true
                }
            }
            19 -> {
                // 下一个
                mPresenter.requestNext()
            }
            20 -> {
                var selectPosition = questionAnswerView.mSelectedAnsPosition
                // Only id 39 submits the chosen option; for other ids the stored answer position
                // is cleared. If id 39 is pressed with nothing selected, a toast is shown and
                // nothing is submitted.
                if (mBean.id != 39) {
                    mPresenter.setqAAnswerPosition(null)
                } else {
                    if (mBean.id == 39 && null == selectPosition) {
                        showToast("请选择所要提交的项！")
                        return
                    }
                }
                // Commit type: 41 gives "hint", 42 gives "topic", and anything else, including 39,
                // gives "answer". For example, id 41 submits ("hint", null).
                var userCommitType = "answer"
                when (mBean.id) {
                    41 -> userCommitType = "hint"// 看提示
                    42 -> userCommitType = "topic"// 不会做
                }
                // The selected position is kept only for id 39.
                if (mBean.id != 39) {
                    selectPosition = null
                }
                mPresenter.submitQAAnswer(userCommitType, selectPosition)
            }
            // 真正的控制
            22 -> mPresenter.courseSuspend(1)
            // Closes the host activity directly, without going through activityFinishListener.
            23 -> activity?.finish()
        }
    }

    fun setQAResponseData(qaResponseData: CQTQaResponseData?) {
        questionAnswerView.setQAResponseData(qaResponseData)
        // A null response only updates the QA panel.
        if (qaResponseData != null) {
            // 更新左边提交的状态
            val topicAnalysisList = mPresenter.topicAnalysisList
            if (topicAnalysisList != null) {
                val size = topicAnalysisList.size
                val qAAnalysisPosition = mPresenter.getqAAnalysisPosition()
                // Marks the left row chosen through setqAAnalysisPositionByQaId. For example,
                // position 3 with size 5 sets qaType to 1 if the answer was correct and 2 if not;
                // a position outside 0 until size leaves the row unmarked.
                if (qAAnalysisPosition >= 0 && size > qAAnalysisPosition) {
                    val answerData = topicAnalysisList[qAAnalysisPosition]
                    // 1 表示正确，2 表示错误
                    answerData.qaType = if (qaResponseData.isResult) 1 else 2
                }
                // Rebinds that one row so its new mark appears.
                updateAnalysisAdapterItems(qAAnalysisPosition, 1)
            }
        }
    }

    fun setPostOptionBean(postOptionBean: CQTPostOptionBean?) {
        questionAnswerView.setPostOptionBean(postOptionBean)
    }

    fun setQuestionRtvData(stemBeanList: ArrayList<RichBean>?) {
        // A null or empty stem keeps the text already shown.
        if (null != stemBeanList && stemBeanList.size > 0) {
            rtv_question!!.setRichText(
                stemBeanList,
                null,
                false
            )
        }
    }

    fun updateCorpusView(corpusOperData: TopicCopusOperData?) {
        // The bubble is hidden first, so it stays hidden when the subtitle is empty.
        layout_xiaoxi_dialog!!.visibility = View.GONE
        if (null == corpusOperData || null == corpusOperData.data) return
        val corpusBean = corpusOperData.data
        if (!TextUtils.isEmpty(corpusBean!!.subtitle)) {
            layout_xiaoxi_dialog!!.visibility = View.VISIBLE
            rtv_xiaoxi_text!!.setText(corpusBean.subtitle)
            // Scrolls back so a new subtitle starts at its top.
            rtv_xiaoxi_text!!.scrollY = 0
        }
        // The voice plays whenever data is present, even when there is no subtitle.
        VoiceUtil.getInstance()
            .play(SpeakOneData(corpusBean.voice, corpusBean.voice_url), false)
    }

    fun updateUtilsView(cqtUtilsBean: CQTUtilsBean) {
        // The stretch icon appears once utils data arrives.
        layout_img_utils_stretch.visibility = View.VISIBLE
        topUtilsUtil?.bindData(cqtUtilsBean)
    }

    fun onDestroyUtils() {
        topUtilsUtil?.onUtilsDestroy()
    }

    fun showQaView(isShow: Boolean) {
        // Showing the QA panel closes any open menu and makes the menu container and the pager
        // INVISIBLE, so they keep their layout space; hiding the panel shows them again.
        questionAnswerView.visibility = if (isShow) View.VISIBLE else View.GONE
        if (!isShow) {
            questionAnswerView.hideQaView()
        } else {
            rightMenuView.deactiveMenu()
        }
        fl_right_menu_container.visibility = if (!isShow) View.VISIBLE else View.INVISIBLE
        generalvplayout_pics.visibility = if (isShow) View.INVISIBLE else View.VISIBLE
    }

    // Attached in initView; shows the panel at the activated index and hides the others.
    private val mMenuListener: RightMenuView.Listener = object : RightMenuView.Listener {
        override fun onMenuDeactivate() {
            for (view in mRightMenuRelatePanel) {
                view.visibility = View.GONE
            }
        }

        override fun onMenuActivate(menuIndex: Int, menuView: View) {
            for (i in mRightMenuRelatePanel.indices) {
                val panel = mRightMenuRelatePanel[i]
                val arrow = mRightMenuRelatePanelArrow[i]
                val isCurrent = i == menuIndex
                panel.visibility = if (isCurrent) View.VISIBLE else View.GONE
                if (isCurrent) {
                    val layoutParams = arrow.layoutParams as ViewGroup.MarginLayoutParams
                    // Places the arrow's top margin at the vertical centre of the menu item; for
                    // example, top 120 and height 40 give 140.
                    layoutParams.topMargin = menuView.top + menuView.height / 2
                    arrow.layoutParams = layoutParams
                }
            }
        }
    }

    private val mViewHolderListener: QuestionTeachLeftBaseViewHolder.ViewHolderListener = object :
        QuestionTeachLeftBaseViewHolder.ViewHolderListener {
        // Passes the row's compress event to the presenter by position.
        override fun executeTopicAnalysisCompressEvent(position: Int) {
            mPresenter.executeTopicAnalysisCompressEvent(position)
        }

        // Works as a toggle: a visible QA panel is hidden; otherwise the presenter loads the QA
        // with this id for the current question history.
        override fun executeTopicAnalysisCheckQAEvent(id: String?) {
            if (questionAnswerView!!.visibility == View.VISIBLE) {
                questionAnswerView!!.visibility = View.GONE
            } else {
                mPresenter.courseQuestionHistoriesQaById(
                    mPresenter.currentQuestionHistoryId,
                    id
                )
            }
        }

        override fun executeTopicAnalysisCheckTopicEvent(topic: CQTTopicBean?) {
            // A null topic returns without showing anything.
            showKnowledgePointDialog(topic ?: return)
        }
    }

    fun setImageBlockList(imageBlockList: ArrayList<ImageData>?) {
        // A null list hides the pager. A non-null list, even an empty one, shows it and binds
        // pages through ImageBlockHolderCreator with centred dot indicators.
        if (imageBlockList != null) {
            generalvplayout_pics!!.visibility = View.VISIBLE
            (generalvplayout_pics!! as GeneralVpLayout<ImageData>).setData(ImageBlockHolderCreator, imageBlockList)
                .setIndicatorDrawables(
                    R.drawable.xizhi_topic_dot_s_c3c3c3_c_6_a,
                    R.drawable.xizhi_topic_dot_s_eaeaea_c_6_a
                )
                .setIndicatorAlign(GeneralVpLayout.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setIndicatorVisible(true)
        } else {
            generalvplayout_pics!!.visibility = View.GONE
        }
    }

    // Opens the knowledge-point menu (index 2) after a delay, but fills the panel right away.
    fun showKnowledgePointDialog(data: CQTTopicBean) {
        activateMenu(2)
        knowledgePointView.showKnowledgePoint(data)
    }

    // These callbacks reach only a popup that already exists; before the first
    // showProblemsPopupWindow call they are dropped.
    override fun updateProblemStem(coloredInputSectionBeanList: MutableList<out ColoredSection>) {
        problemsPopupWindow?.updateProblemStem(coloredInputSectionBeanList)
    }

    override fun updateProblemOptions(
        optionIndices: IntArray,
        coloredInputSectionBeanListList: MutableList<out MutableList<out ColoredSection>>
    ) {
        problemsPopupWindow?.updateProblemOptions(
            optionIndices,
            coloredInputSectionBeanListList
        )
    }

    override fun updateProblemOption(
        index: Int,
        coloredInputSectionBeanList: MutableList<out ColoredSection>
    ) {
        problemsPopupWindow?.updateProblemOption(index, coloredInputSectionBeanList)
    }

    override fun resetProblem() {
        problemsPopupWindow?.resetProblem()
    }

    override fun setCourseQuestionBean(
        questionBean: ProblemsLibCQTQuestionBean,
        problemsLibOptionsInfoBean: ProblemsLibOptionsInfoBean,
        problemsLibStemInfoBean: ProblemsLibStemInfoBean
    ) {
        problemsPopupWindow?.setCourseQuestionBean(
            questionBean,
            problemsLibOptionsInfoBean,
            problemsLibStemInfoBean
        )
    }

    // Suspends with argument 1, the same as button type 22.
    override fun onGiveUpCourse() {
        mPresenter.courseSuspend(1)
    }

    fun setActivityFinishListener(activityFinishListener: OnActivityFinishListener) {
        this.activityFinishListener = activityFinishListener
    }

    interface OnActivityFinishListener {
        fun onActivityFinish()
    }

    /**
     * 滑动跳转位置
     */
    private fun moveToPosition(position: Int) {
        //先从RecyclerView的LayoutManager中获取第一项和最后一项的Position
        var firstItem = analysisLayoutManager!!.findFirstVisibleItemPosition()
        // Three cases: a target at or above the first visible row, or below the last, goes through
        // scrollToPosition; a visible target is scrolled by its top so it reaches the top edge.
        var lastItem = analysisLayoutManager!!.findLastVisibleItemPosition()
        //然后区分情况
        if (position <= firstItem) {
            //当要置顶的项在当前显示的第一个项的前面时
            rv_analysis.scrollToPosition(position)
        } else if (position <= lastItem) {
            //当要置顶的项已经在屏幕上显示时
            val top: Int = rv_analysis.getChildAt(position - firstItem).top
            // position - firstItem turns the adapter position into a child index among the
            // laid-out views; for example, first 4 and target 6 give child 2.
            rv_analysis.scrollBy(0, top)
        } else {
            //当要置顶的项在当前显示的最后一项的后面时
            rv_analysis.scrollToPosition(position)
        }
    }

}
