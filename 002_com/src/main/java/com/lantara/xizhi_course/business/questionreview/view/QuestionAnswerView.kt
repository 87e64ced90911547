/*
 * A FrameLayout that inflates one question panel and fills it from several kinds of data: a
 * replayed past answer, a live multiple-choice question, a list of option numbers, thought-guide
 * content, hints and lists of related topics. Option rows are inflated into layout_qa_options in
 * list order, so child index equals option index. In setQA each row's tag records selection: true
 * for the tapped row and false for the others. setQAResponseData later reads those tags to paint
 * the chosen row right or wrong and to remove the click listeners. Tapping a topic row hides
 * topic_qa_view and shows KnowledgePointView, and that panel's dismiss callback brings
 * topic_qa_view back.
 */
package com.lantara.xizhi_course.business.questionreview.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.lantara.xizhi_common.utils.ResourceUtils
import com.lantara.xizhi_common.utils.ktx.gone
import com.lantara.xizhi_common.utils.ktx.setNoFastClick
import com.lantara.xizhi_common.utils.ktx.visible
import com.lantara.xizhi_course.R
import com.lantara.xizhi_course.common.utils.ClickUtil
import com.lantara.xizhi_course.common.utils.VoiceUtil
import com.lantara.xizhi_course.common.utils.XiZhiTopicConstantsUtil
import com.lantara.xizhi_course.dto.bean.CQQaHistoryData
import com.lantara.xizhi_course.dto.bean.CQTPostOptionBean
import com.lantara.xizhi_course.dto.bean.CQTQaBean
import com.lantara.xizhi_course.dto.bean.CQTQaHintBean
import com.lantara.xizhi_course.dto.bean.CQTQaResponseData
import com.lantara.xizhi_course.dto.bean.CQTThoughtGuideData
import com.lantara.xizhi_course.dto.bean.CQTTopicBean
import com.lantara.xizhi_course.dto.data.ThoughtGuideTopicData
import com.lorvora.xizhi_media.speakdata.SpeakFourData
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView

/**
 * Every setter looks up its child views with findViewById on each call instead of caching them, so
 * they always act on the children inflated in init.
 */
class QuestionAnswerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Set through setListener. While it is null, option taps still change the highlight and
     * mSelectedAnsPosition, but no one is told.
     */
    private var mListener: Listener? = null
    /**
     * Index of the option row tapped most recently in setQA or setPostOptionBean. Both methods
     * reset it to null when they rebuild the rows. setCqQaHistoryData leaves it as it was.
     */
    var mSelectedAnsPosition: Int? = null
    private val inflater: LayoutInflater

    /**
     * position is the row index in the options list, not a letter. id is the id of the bean that
     * built the rows.
     */
    interface Listener {
        fun onOptionClick(position: Int, id: String?)
    }

    init {
        // Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
        // which the findViewById lookups in every method depend on.
        inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.xizhi_topic_topic_fragment_question_answer_view, this, true)
        val knowledgePointView = findViewById<KnowledgePointView>(R.id.topic_knowledge_point)

        // Reverses showKnowledgePoint: when the knowledge panel is dismissed, the Q&A area it hid
        // is shown again.
        knowledgePointView.onDismissListener = {
            val qaView = findViewById<LinearLayout>(R.id.topic_qa_view)
            qaView.visible()
        }
    }

    /**
     * Replays a past answer as read-only: the rows get no click listeners, and colours come from
     * the stored answer, isResult and right_answer rather than from taps. A null record only hides
     * sv_qa.
     */
    fun setCqQaHistoryData(qaHistoryData: CQQaHistoryData?) {
        if (null != qaHistoryData) {
            // Hides every content section so that only the ones with data below reappear. hideAll
            // leaves sv_qa alone, so it is shown explicitly next.
            hideAll()

            visibility = View.VISIBLE
            findViewById<ScrollView>(R.id.sv_qa).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_tip).visibility = View.GONE
            val qaBean = qaHistoryData.qa
            if (null != qaBean) {
                val question = qaBean.question
                if (!TextUtils.isEmpty(question)) {
                    findViewById<QFlexibleRichTextView>(R.id.qrt_q).visibility = View.VISIBLE
                    findViewById<QFlexibleRichTextView>(R.id.qrt_q).setText(question)
                } else {
                    findViewById<QFlexibleRichTextView>(R.id.qrt_q).visibility = View.GONE
                }
                val optionBeans = qaBean.options
                if (null != optionBeans && optionBeans.size > 0) {
                    findViewById<LinearLayout>(R.id.layout_qa_options).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.layout_qa_options).removeAllViews()
                    // i indexes OPTIONS_LETTER, so the options list must not be longer than that
                    // table, or the lookup fails with an index exception.
                    for (i in 0 until optionBeans.size) {
                        val optionBean = optionBeans[i]
                        val optionItemView = inflater.inflate(
                            R.layout.xizhi_topic_qa_options_item,
                            findViewById<LinearLayout>(R.id.layout_qa_options),
                            false
                        )
                        val tvLetter =
                            optionItemView.findViewById<TextView>(R.id.tv_option_letter)
                        val ivLetter =
                            optionItemView.findViewById<ImageView>(R.id.iv_option_letter)
                        val qrtOption =
                            optionItemView.findViewById<QFlexibleRichTextView>(R.id.qrt_option)
                        // Each row starts in the neutral style. The blocks below may then restyle
                        // it as the user's answer or as the correct one.
                        optionItemView.setBackgroundResource(R.drawable.xizhi_topic_bg_s_ffffff_h_ffdca1_1_c_8_a)
                        tvLetter.setBackgroundResource(0)
                        tvLetter.setTextColor(Color.WHITE)
                        ivLetter.setImageResource(0)
                        qrtOption.setText(optionBean.text)
                        tvLetter.text = XiZhiTopicConstantsUtil.OPTIONS_LETTER[i]

                        // Adding at index i keeps child order equal to option order, which the
                        // index comparisons below and getChildAt(i) in setQAResponseData rely on.
                        findViewById<LinearLayout>(R.id.layout_qa_options).addView(
                            optionItemView, i
                        )

                        // The stored answer is converted with toInt() and matched against the row
                        // index. For example, answer 2 marks the third row: green with the right
                        // icon if isResult is true, red with the wrong icon otherwise. The letter
                        // text is cleared so the icon shows instead.
                        qaHistoryData.answer?.let { ans ->
                            if (ans.toInt() == i) {
                                if (qaHistoryData.isResult) {
                                    optionItemView.setBackgroundResource(R.drawable.xizhi_topic_bg_s_ffffff_h_6bc3a3_1_c_8_a)
                                    tvLetter.text = ""
                                    tvLetter.setBackgroundResource(R.drawable.xizhi_topic_bg_s_6bc3a3_c_8_l)
                                    ivLetter.setImageResource(R.drawable.xizhi_topic_problems_icon_right)
                                } else {
                                    optionItemView.setBackgroundResource(R.drawable.xizhi_topic_bg_s_ffffff_h_ff7676_1_c_8_a)
                                    tvLetter.text = ""
                                    tvLetter.setBackgroundResource(R.drawable.xizhi_topic_bg_s_ff7676_c_8_l)
                                    ivLetter.setImageResource(R.drawable.xizhi_topic_problems_icon_wrong)
                                }
                            }
                        }

                        // Marks the correct row green when the user picked a different one. For
                        // example, answer 1 and right_answer 3 give a red row 1 and a green row 3.
                        // If the two are equal, the block above has already styled that row. The
                        // inequality compares the raw values, not the converted ints.
                        qaBean.right_answer?.let { ans ->
                            if (ans.toInt() == i && ans != qaHistoryData.answer) {
                                optionItemView.setBackgroundResource(R.drawable.xizhi_topic_bg_s_ffffff_h_6bc3a3_1_c_8_a)
                                tvLetter.text = ""
                                tvLetter.setBackgroundResource(R.drawable.xizhi_topic_bg_s_6bc3a3_c_8_l)
                                ivLetter.setImageResource(R.drawable.xizhi_topic_problems_icon_right)
                            }
                        }
                    }
                } else {
                    findViewById<LinearLayout>(R.id.layout_qa_options).visibility = View.VISIBLE
                }
                val question_hint = qaBean.question_hint
                if (!TextUtils.isEmpty(question_hint)) {
                    findViewById<QFlexibleRichTextView>(R.id.qrt_tip).visibility = View.VISIBLE
                    findViewById<QFlexibleRichTextView>(R.id.qrt_tip).setText(question_hint)
                } else {
                    findViewById<QFlexibleRichTextView>(R.id.qrt_tip).visibility = View.GONE
                }
                // Topic rows are appended after the options. setQATopicData also hides the topic
                // list when it receives null or an empty list.
                setQATopicData(qaBean.important_topics)
            }
        } else {
            findViewById<ScrollView>(R.id.sv_qa).visibility = View.GONE
        }
    }

    /**
     * Rebuilds the topic list from scratch, one row per topic. The label and colour depend on
     * is_key, and tapping the name opens that topic in KnowledgePointView. A null or empty list
     * hides the section.
     */
    fun setQATopicData(important_topics: ArrayList<CQTTopicBean>?) {
        if (null != important_topics && important_topics.size > 0) {
            val topicsView = findViewById<LinearLayout>(R.id.layout_qa_topic_list)
            topicsView.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_qa_topic_list).removeAllViews()
            for (topicBean in important_topics) {
                val topicItemView = inflater.inflate(
                    R.layout.xizhi_topic_item_summarises_knowledge_point,
                    findViewById<LinearLayout>(R.id.layout_qa_topic_list),
                    false
                )
                val itemLeftView = topicItemView.findViewById<TextView>(R.id.item_left)
                val itemRightView = topicItemView.findViewById<QFlexibleRichTextView>(R.id.item_right)
                // Key topics get the yellow label and text, and all other topics the blue one. The
                // colour strings given to QFlexibleRichTextView match the Color.parseColor values
                // used for the label.
                if (topicBean.is_key) {
                    itemLeftView.text = "重点考察"
                    itemLeftView.setBackgroundResource(R.drawable.xizhi_topic_h_ffe37d_1_c_4_a)
                    itemLeftView.setTextColor(Color.parseColor("#ffe37d"))
                    itemRightView.setTextColor("#ffe37d")
                } else {
                    itemLeftView.text = "关联知识"
                    itemLeftView.setBackgroundResource(R.drawable.xizhi_topic_bg_h_77bcff_1_c_4_a)
                    itemLeftView.setTextColor(Color.parseColor("#77bcff"))
                    itemRightView.setTextColor("#77bcff")
                }
                // The trailing arrow is added to the displayed name only. topicBean itself is
                // passed unchanged to showKnowledgePoint.
                itemRightView.setText(topicBean.name + " ▸")
                itemRightView.setNoFastClick {
                    showKnowledgePoint(topicBean)
                }
                findViewById<LinearLayout>(R.id.layout_qa_topic_list).addView(
                    topicItemView
                )
            }
            // Scrolls after the rows are added, so the scroll takes the new content height into
            // account.
            findViewById<ScrollView>(R.id.sv_qa).scrollToBottomAsync()
        } else {
            findViewById<LinearLayout>(R.id.layout_qa_topic_list).visibility = View.GONE
        }
    }

    /**
     * Builds one plain TextView row per entry. Each entry is itself an index into OPTIONS_LETTER,
     * so every value must lie within that table. For example, options [2, 0] give rows showing the
     * letters at positions 2 and 0, and tapping the first row reports position 0, not 2.
     */
    @SuppressLint("SetTextI18n")
    fun setPostOptionBean(cqtPostOptionBean: CQTPostOptionBean?) {

        if (null != cqtPostOptionBean) {
            findViewById<ScrollView>(R.id.sv_qa).visibility = View.VISIBLE
            val question = cqtPostOptionBean.question
            if (TextUtils.isEmpty(question)) {
                findViewById<QFlexibleRichTextView>(R.id.qrt_q).visibility = View.GONE
            } else {
                findViewById<QFlexibleRichTextView>(R.id.qrt_q).visibility = View.VISIBLE
                findViewById<QFlexibleRichTextView>(R.id.qrt_q).setText(question)
            }
            // This mode shows the plain question text, so the rich description view from
            // setThoughtGuideData is hidden.
            findViewById<KnowledgeDetailView>(R.id.qrt_desc).visibility = View.GONE
            val options = cqtPostOptionBean.options
            if (null != options && options.isNotEmpty()) {
                findViewById<LinearLayout>(R.id.layout_qa_options).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_qa_options).removeAllViews()
                mSelectedAnsPosition = null
                for (i in options.indices) {
                    val binding = options[i]
                    val view = inflater.inflate(
                        R.layout.xizhi_topic_qa_post_options_item,
                        findViewById<LinearLayout>(R.id.layout_qa_options),
                        false
                    )
                    (view as TextView).text =
                        "选项${XiZhiTopicConstantsUtil.OPTIONS_LETTER[binding]}"
                    findViewById<LinearLayout>(R.id.layout_qa_options).addView(view)
                    view.setOnClickListener {
                        // Taps that ClickUtil.isFastClick flags are dropped before any highlight
                        // or callback happens.
                        if (ClickUtil.isFastClick()) return@setOnClickListener
                        // Clears the highlight from every row before marking the tapped one, so at
                        // most one row is highlighted. The cast holds because removeAllViews above
                        // left only these TextView rows.
                        for (j in 0 until findViewById<LinearLayout>(R.id.layout_qa_options).childCount) {
                            val child = findViewById<LinearLayout>(R.id.layout_qa_options).getChildAt(j)
                            (child as TextView).setBackgroundResource(R.drawable.xizhi_topic_bg_s_ffffff_h_ffdca1_1_c_8_a)
                        }
                        view.setBackgroundResource(R.drawable.xizhi_topic_bg_s_ffffff_h_57cac6_1_c_8_a)
                        // These rows get no tag, so this selection exists only in
                        // mSelectedAnsPosition and the listener call.
                        mSelectedAnsPosition = i
                        mListener?.onOptionClick(i, cqtPostOptionBean.id)
                    }
                }
            } else {
                findViewById<LinearLayout>(R.id.layout_qa_options).visibility = View.GONE
            }
        } else {
            findViewById<ScrollView>(R.id.sv_qa).visibility = View.GONE
        }
    }

    /**
     * Shows the question through KnowledgeDetailView.bindData, with its image list, instead of
     * qrt_q. It fills the tip and topic list but does not touch the option rows. A null value only
     * hides sv_qa.
     */
    @SuppressLint("InflateParams")
    fun setThoughtGuideData(data: CQTThoughtGuideData?) {
        if (null != data) {
            findViewById<ScrollView>(R.id.sv_qa).visible()
            findViewById<KnowledgeDetailView>(R.id.qrt_desc).visible()
            findViewById<KnowledgeDetailView>(R.id.qrt_desc).bindData(
                data.question, null,
                data.image_list
            )
            val questionHint = data.question_hint
            // Here the whole layout_tip container is toggled. setCqQaHistoryData instead toggles
            // only qrt_tip.
            if (!TextUtils.isEmpty(questionHint)) {
                findViewById<LinearLayout>(R.id.layout_tip).visible()
                findViewById<QFlexibleRichTextView>(R.id.qrt_tip).setText(questionHint)
            }else{
                findViewById<LinearLayout>(R.id.layout_tip).gone()
            }
            val importantTopics = data.important_topics
            if (null != importantTopics && importantTopics.size > 0) {
                val topicListView = findViewById<LinearLayout>(R.id.layout_qa_topic_list)
                topicListView.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_qa_topic_list).removeAllViews()
                // Topic rows here come from createKnowledgeView, which uses a different item
                // layout than setQATopicData and does not scroll afterwards.
                for (tb in importantTopics) {
                    val view = createKnowledgeView(tb)
                    findViewById<LinearLayout>(R.id.layout_qa_topic_list).addView(view)
                }
            } else {
                findViewById<LinearLayout>(R.id.layout_qa_topic_list).visibility = View.GONE
            }
        } else {
            findViewById<ScrollView>(R.id.sv_qa).visibility = View.GONE
        }
    }

    @SuppressLint("InflateParams")
    fun setThoughtGuideTopicData(data: ThoughtGuideTopicData?) {
        // Nothing changes when data or its topic list is null. An empty list still reaches
        // setQATopicData, which hides the topic section, and sv_qa is still made visible.
        data?.important_topics?.let {
            // The copy into a new ArrayList is needed because setQATopicData takes an ArrayList.
            setQATopicData(ArrayList(it))
            findViewById<ScrollView>(R.id.sv_qa).visible()
        }
    }

    @SuppressLint("InflateParams")
    private fun createKnowledgeView(bean: CQTTopicBean): View {
        // Inflated with a null parent, so layout params from the item's root XML are not applied.
        // The LinearLayout gives the row default params when it is added.
        val view =
            inflater.inflate(R.layout.xizhi_topic_activity_topic_analysis_rv_item_konwledge_points, null)
        val qrtKnowledgePoints = view.findViewById<QFlexibleRichTextView>(R.id.qrt_knowledge_points)
        val qrtKnowledge = view.findViewById<TextView>(R.id.qrt_knowledge)
        // Applies the same yellow or blue labelling as setQATopicData, using this item layout's
        // view ids.
        setIsKey(bean.is_key, qrtKnowledge, qrtKnowledgePoints)

        val tmp = bean.name + " ▸"
        qrtKnowledgePoints.setText(tmp)

        qrtKnowledgePoints.setNoFastClick {
            showKnowledgePoint(bean)
        }
        return view
    }

    /**
     * isKey true selects the yellow label text, background and colour, and false selects the blue
     * set. The label view and the rich-text name are given matching colours.
     */
    private fun setIsKey(isKey: Boolean, qrtKnowledge: TextView, qrtKnowledgePoints: QFlexibleRichTextView) {
        if (isKey) {
            qrtKnowledge.text = "重点考察"
            qrtKnowledge.setBackgroundResource(R.drawable.xizhi_topic_h_ffe37d_1_c_4_a)
            qrtKnowledge.setTextColor(Color.parseColor("#ffe37d"))
            qrtKnowledgePoints.setTextColor("#ffe37d")
        } else {
            qrtKnowledge.text = "关联知识"
            qrtKnowledge.setBackgroundResource(R.drawable.xizhi_topic_bg_h_77bcff_1_c_4_a)
            qrtKnowledge.setTextColor(Color.parseColor("#77bcff"))
            qrtKnowledgePoints.setTextColor("#77bcff")
        }
    }

    /**
     * Shows a live question whose rows can be tapped until setQAResponseData removes their
     * listeners. A null bean only hides sv_qa.
     */
    fun setQA(bean: CQTQaBean?) {
        if (null != bean) {
            findViewById<ScrollView>(R.id.sv_qa).visibility = View.VISIBLE
            val question = bean.question
            if (TextUtils.isEmpty(question)) {
                findViewById<QFlexibleRichTextView>(R.id.qrt_q).visibility = View.GONE
            } else {
                findViewById<QFlexibleRichTextView>(R.id.qrt_q).visibility = View.VISIBLE
                findViewById<QFlexibleRichTextView>(R.id.qrt_q).setText(question)
            }
            findViewById<KnowledgeDetailView>(R.id.qrt_desc).visibility = View.GONE
            val options = bean.options
            if (null != options && options.size > 0) {
                findViewById<LinearLayout>(R.id.layout_qa_options).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_qa_options).removeAllViews()
                // A fresh question starts with nothing selected. The new rows also start with null
                // tags, which setQAResponseData reads as not chosen.
                mSelectedAnsPosition = null
                for (i in 0 until options.size) {
                    val optionBean = options[i]
                    val optionItemView = inflater.inflate(
                        R.layout.xizhi_topic_qa_options_item,
                        findViewById<LinearLayout>(R.id.layout_qa_options), false
                    )
                    val tvLetter = optionItemView.findViewById<TextView>(R.id.tv_option_letter)
                    val ivLetter = optionItemView.findViewById<ImageView>(R.id.iv_option_letter)
                    val qrtOption =
                        optionItemView.findViewById<QFlexibleRichTextView>(R.id.qrt_option)
                    qrtOption.setText(optionBean.text)
                    tvLetter.text = XiZhiTopicConstantsUtil.OPTIONS_LETTER[i]
                    findViewById<LinearLayout>(R.id.layout_qa_options).addView(
                        optionItemView, i
                    )
                    // The click handler captures the outer i for the reported position. The inner
                    // loop reuses the name i but only walks the rows.
                    optionItemView.setOnClickListener {
                        if (ClickUtil.isFastClick()) return@setOnClickListener
                        for (i in 0 until findViewById<LinearLayout>(R.id.layout_qa_options).childCount) {
                            val childrenView =
                                findViewById<LinearLayout>(R.id.layout_qa_options).getChildAt(i)
                            val name =
                                childrenView.findViewById<TextView>(R.id.tv_option_letter)
                            val icon =
                                childrenView.findViewById<ImageView>(R.id.iv_option_letter)
                            // Every row is reset to neutral with tag false, and the tapped row
                            // then becomes the single row tagged true. setQAResponseData relies on
                            // this.
                            childrenView.setTag(false)
                            childrenView.setBackgroundResource(R.drawable.xizhi_topic_bg_s_ffffff_h_ffdca1_1_c_8_a)
                            name.text = XiZhiTopicConstantsUtil.OPTIONS_LETTER[i]
                            name.setBackgroundResource(0)
                            name.setTextColor(Color.WHITE)
                            icon.setImageResource(0)
                        }
                        optionItemView.tag = true
                        optionItemView.setBackgroundResource(R.drawable.xizhi_topic_bg_s_ffffff_h_57cac6_1_c_8_a)
                        tvLetter.setBackgroundResource(R.drawable.xizhi_topic_bg_s_51cbc6_c_8_l)
                        tvLetter.setTextColor(ResourceUtils.getColor(R.color.xizhi_white))
                        ivLetter.setImageResource(0)
                        mSelectedAnsPosition = i
                        mListener?.onOptionClick(i, bean.id)
                    }
                }
                // After a new question is built, sv_qa scrolls so the question text sits at the
                // top.
                scrollToTop(findViewById<QFlexibleRichTextView>(R.id.qrt_q))
            } else {
                // With no options, the container is left visible but is neither cleared nor
                // filled.
                findViewById<LinearLayout>(R.id.layout_qa_options).visibility = View.VISIBLE
            }
        } else {
            findViewById<ScrollView>(R.id.sv_qa).visibility = View.GONE
        }
    }

    /**
     * A null hint does nothing. Otherwise the tip is shown or hidden by whether its text is empty,
     * and sv_qa scrolls to the bottom so the tip comes into view.
     */
    fun setQAHintBean(qaHintBean: CQTQaHintBean?) {
        qaHintBean?.let {
            val questionHint = it.question_hint
            if (!TextUtils.isEmpty(questionHint)) {
                findViewById<LinearLayout>(R.id.layout_tip).visibility = View.VISIBLE
                findViewById<QFlexibleRichTextView>(R.id.qrt_tip).setText(questionHint)
            } else {
                findViewById<LinearLayout>(R.id.layout_tip).visibility = View.GONE
            }
            val scrollView = findViewById<ScrollView>(R.id.sv_qa)
            scrollView.scrollToBottomAsync()
        }
    }

    fun setListener(listener: Listener) {
        mListener = listener
    }

    /**
     * Unlike hideAll, this also hides sv_qa. The FrameLayout itself stays visible.
     */
    fun hideQaView() {
        findViewById<QFlexibleRichTextView>(R.id.qrt_q).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_qa_options).visibility = View.GONE
        findViewById<KnowledgeDetailView>(R.id.qrt_desc).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_tip).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_qa_topic_list).visibility = View.GONE
        findViewById<ScrollView>(R.id.sv_qa).visibility = View.GONE
    }

    /**
     * Grades the rows built by setQA. Removing every row's click listener locks the answer. A null
     * tag means no row was ever tapped, so that row is reset to neutral. The row tagged true turns
     * green or red by isResult and plays a sound. Rows tagged false keep the neutral style the
     * click handler gave them. The correct row is not revealed here.
     */
    fun setQAResponseData(qaResponseData: CQTQaResponseData?) {
        qaResponseData?.run {
            val isResult = this.isResult            //true:正确 false:错误
            for (i in 0 until findViewById<LinearLayout>(R.id.layout_qa_options).childCount) {
                val topicView = findViewById<LinearLayout>(R.id.layout_qa_options).getChildAt(i)
                topicView.setOnClickListener(null)
                val name = topicView.findViewById<TextView>(R.id.tv_option_letter)
                val icon = topicView.findViewById<ImageView>(R.id.iv_option_letter)
                if (null == topicView.tag) {
                    topicView.setBackgroundResource(R.drawable.xizhi_topic_bg_s_ffffff_h_ffdca1_1_c_8_a)
                    name.text = XiZhiTopicConstantsUtil.OPTIONS_LETTER[i]
                    name.setBackgroundResource(0)
                    icon.setImageResource(0)
                } else {
                    val isSelected = topicView.tag as Boolean
                    if (isSelected) {
                        if (isResult) {
                            topicView.setBackgroundResource(R.drawable.xizhi_topic_bg_s_ffffff_h_6bc3a3_1_c_8_a)
                            name.text = ""
                            name.setBackgroundResource(R.drawable.xizhi_topic_bg_s_6bc3a3_c_8_l)
                            icon.setImageResource(R.drawable.xizhi_topic_problems_icon_right)
                            // A sound plays through VoiceUtil, with a different SpeakFourData
                            // argument for the correct and the wrong case.
                            VoiceUtil.getInstance().play(SpeakFourData("1"), true)
                        } else {
                            topicView.setBackgroundResource(R.drawable.xizhi_topic_bg_s_ffffff_h_ff7676_1_c_8_a)
                            name.text = ""
                            name.setBackgroundResource(R.drawable.xizhi_topic_bg_s_ff7676_c_8_l)
                            icon.setImageResource(R.drawable.xizhi_topic_problems_icon_wrong)
                            VoiceUtil.getInstance().play(SpeakFourData("2"), true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the content sections but not sv_qa or the frame, so the caller can show the scroll
     * area again right away.
     */
    private fun hideAll() {
        findViewById<QFlexibleRichTextView>(R.id.qrt_q).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_qa_options).visibility = View.GONE
        findViewById<KnowledgeDetailView>(R.id.qrt_desc).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_tip).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_qa_topic_list).visibility = View.GONE
    }

    /**
     * Hands the scroll to the ScrollView's scrollChildToTopAsync extension with the target view, a
     * zero argument and true.
     */
    private fun scrollToTop(v: View) {
        val scrollView = findViewById<ScrollView>(R.id.sv_qa)
        scrollView.scrollChildToTopAsync(v, 0L, true)
    }

    /**
     * Binds the topic before showing the panel so that it appears already filled. Hiding
     * topic_qa_view is undone by the dismiss listener set in init.
     */
    private fun showKnowledgePoint(topicBean: CQTTopicBean) {
        findViewById<KnowledgePointView>(R.id.topic_knowledge_point).bindViewsData(topicBean)
        findViewById<LinearLayout>(R.id.topic_qa_view).gone()
        findViewById<KnowledgePointView>(R.id.topic_knowledge_point).visible()
    }
}
