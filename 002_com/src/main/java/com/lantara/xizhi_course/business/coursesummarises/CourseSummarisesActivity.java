/*
 * Shows a course summary screen, driven by a presenter through the ICourseSummarisesView
 * callbacks. onCreate reads the status, course id and hash from the launching intent. For a
 * finished course it asks the presenter for the report at index 0; otherwise it asks for the next
 * display step. The presenter then calls back here to draw the score animation, the
 * answered-question history, either a pattern summary or a single-topic summary, the bottom
 * buttons and the narrated subtitle. Button clicks go back to the presenter or finish the screen;
 * history items open QuestionReviewActivity using the presenter's stored result.
 */
package com.lantara.xizhi_course.business.coursesummarises;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ibooker.richtext.DensityUtil;
import cc.ibooker.richtext.RichTextView;
import cc.ibooker.zcompressviewlib.CompressView;
import cc.ibooker.zdialoglib.ProDialog;

import com.lantara.xizhi_course.R;
import com.lantara.xizhi_course.base.CourseBasePresenterActivity;
import com.lantara.xizhi_course.business.questionreview.IKnowledgePointPopupWindow;
import com.lantara.xizhi_course.business.questionreview.QuestionReviewActivity;
import com.lantara.xizhi_course.business.questionreview.view.KnowledgeDetailView;
import com.lorvora.xizhi_media.ToastUtil;
import com.lantara.xizhi_course.common.utils.VoiceUtil;
import com.lantara.xizhi_course.common.views.ProblemsHistoryView;
import com.lantara.xizhi_course.common.views.ProblemsHistoryView3;
import com.lantara.xizhi_course.dto.ResultBean;
import com.lantara.xizhi_course.dto.bean.CQTButtonBean;
import com.lantara.xizhi_course.dto.bean.CQTCorpusBean;
import com.lantara.xizhi_course.dto.bean.CQTPatternBean;
import com.lantara.xizhi_course.dto.bean.CQTPatternThoughtBean;
import com.lantara.xizhi_course.dto.bean.CQTTopicBean;
import com.lantara.xizhi_course.dto.bean.QuestionHistoriesBean;
import com.lantara.xizhi_course.dto.bean.SolutionBean;
import com.lantara.xizhi_course.dto.bean.TopicSummaryPatternBean;
import com.lantara.xizhi_course.dto.data.CircleBean;
import com.lantara.xizhi_course.dto.data.CourseQuestionTeachData;
import com.lantara.xizhi_course.dto.data.courselist.HomeworkCourse;
import com.lantara.xizhi_course.listeners.NoFastClickListener;
import com.lantara.xizhi_course.view.popupwindows.KnowledgePointPopupWindow;
import com.lorvora.xizhi_media.speakdata.SpeakOneData;
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @Description:课程总结
 */

public class CourseSummarisesActivity extends CourseBasePresenterActivity<ICourseSummarisesView, 
                TopicSummarisesPresenter<ICourseSummarisesView>> implements ICourseSummarisesView, IKnowledgePointPopupWindow, ProblemsHistoryView.OnSelectedChangedListener {
    private View layoutKnowledgePoints, layoutIdeas, layoutImportant;//知识点、解题思路、重要考点
    private KnowledgeDetailView knowledge_detail_view_summaries;//重要考点

    private LinearLayout xiaoxiDialogLayout;
    private RichTextView xiaoxiTextRtv;
    private ProDialog proDialog;

    /**
     * Bottom action slots: showButtons hides both, then reconfigures and shows only the slots that
     * incoming button ids map to.
     */
    private CompressView leftCompressLayout, rightCompressLayout;

    private String courseId;
    private KnowledgePointPopupWindow knowledgePointPopupWindow;

    /**
     * Compared against HomeworkCourse.STATUS_FINISHED in loadData and STATUS_ON_GOING in
     * isShowBackPopupWindow; stays 0 when the intent has no extras or no "status" key.
     */
    private int status;

    private QFlexibleRichTextView summary_topic_title;

    /**
     * initIntent must run before loadData, because loadData branches on the status it sets.
     * initViews must also run before any presenter callback can touch the view fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xizhi_topic_activity_course_summarises);
        initIntent();
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog if one was created, so it is not left open after the
        // activity is gone.
        closeProDialog();
    }

    private void initIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The hash is read straight from the intent, so it reaches the presenter even when the
        // extras bundle is null.
        mPresenter.setHash(intent.getStringExtra("hash"));
        if (bundle != null) {
            status = bundle.getInt("status");
            courseId = bundle.getString("courseId");
        }
    }

    private void initViews() {
        layoutKnowledgePoints = findViewById(R.id.layout_knowledge_points);
        leftCompressLayout = findViewById(R.id.left_compressLayout);
        rightCompressLayout = findViewById(R.id.right_compressLayout);
        xiaoxiTextRtv = findViewById(R.id.rtv_xiaoxi_text);
        xiaoxiDialogLayout = findViewById(R.id.pop_text_summarizes);

        layoutIdeas = findViewById(R.id.layout_ideas);
        layoutImportant = findViewById(R.id.layout_important);
        summary_topic_title = findViewById(R.id.summary_topic_title);
        summary_topic_title.setTextColor("#ffe37d");
        knowledge_detail_view_summaries = findViewById(R.id.knowledge_detail_view_summaries);
    }

    /**
     * Finished courses request the report at index 0; any other status, including the default 0,
     * lets the presenter decide what to display.
     */
    private void loadData() {
        if (status == HomeworkCourse.STATUS_FINISHED) {
            mPresenter.homeworkCourseHistoryIdReport(courseId, 0);
        } else {
            mPresenter.displayViews();
        }
    }

    @Override
    protected void backActivity() {
        finish();
    }

    @Override
    protected TopicSummarisesPresenter<ICourseSummarisesView> initPresenter() {
        return new TopicSummarisesPresenter<>();
    }

    @Override
    protected boolean isShowBackPopupWindow() {
        // Only an ongoing course gets the back-confirmation popup; finished or unset statuses
        // leave directly.
        return status == HomeworkCourse.STATUS_ON_GOING;
    }

    /**
     * Listener instances shared by several button ids in showButtons, so one slot can be rebound
     * without creating a new listener each time.
     */
    private NoFastClickListener displayViews = new NoFastClickListener() {
        @Override
        public void onNoFastClick(View v) {
            if (mPresenter != null) {
                mPresenter.displayViews();
            }
        }
    };

    private NoFastClickListener courseSuspend = new NoFastClickListener() {
        @Override
        public void onNoFastClick(View v) {
            if (mPresenter != null) {
               mPresenter.courseSuspend(0, 53);
            }
        }
    };

    private NoFastClickListener finishActivity = new NoFastClickListener() {
        @Override
        public void onNoFastClick(View v) {
            finish();
        }
    };

    /**
     * 分数动画
     *
     * @param score
     */
    @Override
    public void showScoreAnimation(String score) {
        // The image drops from one offset above to 1.5 offsets below, rebounds to 10 px short,
        // then settles at the offset. With 43 dp = 86 px, the keyframes are -86, 129, 76, 86. An
        // unrecognised score keeps whatever image was set before but still animates; an empty or
        // null score skips the animation.
        int translationHeight = 0;
        ImageView iv_score_real = findViewById(R.id.iv_score_real);
        translationHeight = DensityUtil.dp2px(this, 43);
        if (!TextUtils.isEmpty(score)) {
            switch (score) {
                case "B":
                    iv_score_real.setImageResource(R.drawable.xizhi_topic_img_score_b);
                    break;
                case "S":
                    iv_score_real.setImageResource(R.drawable.xizhi_topic_img_score_s);
                    break;
                case "A":
                    iv_score_real.setImageResource(R.drawable.xizhi_topic_img_score_a);
                    break;
                default:
                    break;
            }

            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(iv_score_real, "translationY", -translationHeight, 1.5f * translationHeight, translationHeight - 10, translationHeight);
            objectAnimator.setRepeatMode(ValueAnimator.RESTART);
            objectAnimator.setDuration(800);
            objectAnimator.setInterpolator(new AccelerateInterpolator());
            objectAnimator.start();
        }
    }

    @Override
    public void showSummaryQuestionHistories(ArrayList<QuestionHistoriesBean> list) {
        ProblemsHistoryView3 problems_history_pattern = findViewById(R.id.problems_history_pattern);
        problems_history_pattern.setVisibility(View.VISIBLE);
        List<CircleBean> circleBeanList = new ArrayList<>();
        List<Float> difficultyList = new ArrayList<>();
        // Builds length + 1 circles. Index 0 is an empty placeholder with difficulty 0, and circle
        // i copies list[i - 1]; e.g. three histories give circles 0..3.
        int length = list.size();
        List<String> strCirclesList = new ArrayList<>();
        CircleBean circleBean;
        for (int i = 0; i <= length; i++) {
            circleBean = new CircleBean();
            circleBean.setIndexI(i);
            circleBean.setIndex(i);
            if (i == 0) {
                circleBean.setText("");
                circleBean.setTag("");
                circleBean.setDifficultyValue(0);
            } else {
                QuestionHistoriesBean questionHistoriesBean = list.get(i - 1);
                circleBean.setQuestion_history_id(questionHistoriesBean.getQuestion_history_id());
                circleBean.setText(questionHistoriesBean.getLabel());
                circleBean.setTag(questionHistoriesBean.getTag());
                circleBean.setDifficultyValue(questionHistoriesBean.getDifficulty());
                // A history counts as answered correctly only when its result equals 1.
                circleBean.setAnswerRight(questionHistoriesBean.getResult() == 1);
            }
            difficultyList.add((float) circleBean.getDifficultyValue());
            if (i == 0) {
                strCirclesList.add(i, "");
            } else {
                strCirclesList.add(i, circleBean.getText());
            }
            circleBeanList.add(i, circleBean);
        }

        List<CircleBean> clone = new ArrayList<>(circleBeanList);
        //clone它，是一个新的列表，做排序
        Collections.sort(clone, new Comparator<CircleBean>() {
            @Override
            public int compare(CircleBean o1, CircleBean o2) {
                return o1.getDifficultyValue() - o2.getDifficultyValue() > 0 ? 1 : -1;
            }
        });
        //保存每个圆圈的序号
        int[] indexes = new int[length + 1];
        int index = 0;
        //默认第一个圆圈序号为0
        for (int i = 0; i < indexes.length; i++) {
            if (i > 0 && clone.get(i).getDifficultyValue() != clone.get(i - 1).getDifficultyValue())
                index++;
            clone.get(i).setIndex(index);

        }
        for (int i = 0; i < indexes.length; i++) {
            int ii = circleBeanList.get(i).getIndexI();
            for (int j = 0; j < indexes.length; j++) {
                if (clone.get(j).getIndexI() == ii) {
                    indexes[i] = clone.get(j).getIndex();
                    break;
                }
            }
        }
        //序号反转，难度越高序号越小
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = index - indexes[i] + 1;
        }

        problems_history_pattern.setResult(list);
        // position is the clicked history's zero-based place in the list; the +1 below skips the
        // placeholder circle, and questionTotalNum equals list.size().
        problems_history_pattern.setOnItemClickListener(position -> {
            // Reads the presenter's latest result, so it depends on the presenter already holding
            // CourseQuestionTeachData when the item is clicked.
            CourseQuestionTeachData result = (CourseQuestionTeachData) (mPresenter.getTopicSummarisesResultBean().getData());
            Intent intent = new Intent(CourseSummarisesActivity.this, QuestionReviewActivity.class);
            // When summary_question_histories is null, the review screen is still started, but
            // without any extras.
            if (result.summary_question_histories != null) {
                intent.putExtra("index", position);
                intent.putExtra("homeworkCourseHistoryId", result.summary_question_histories.getHomework_course_history_id());
                intent.putExtra("questionHistoryId", circleBeanList.get(position + 1).getQuestion_history_id());
                intent.putExtra("courseIndex", result.summary_question_histories.getCourse_index());
                intent.putExtra("questionTotalNum", circleBeanList.size() - 1);
            }
            startActivity(intent);
        });
    }

    /**
     * 默会提升概括
     *
     * @param topicSummaryPatternBean
     */
    @Override
    public void showSummaryPattern(TopicSummaryPatternBean topicSummaryPatternBean) {
        // Each section is hidden first and shown again only when its list is non-null and
        // non-empty, so a pattern without solutions or topics leaves that section hidden.
        layoutImportant.setVisibility(View.GONE);//隐藏重要考点
        LayoutInflater inflater = LayoutInflater.from(this);

        QFlexibleRichTextView name_q_flexible_text = findViewById(R.id.name_q_flexible_text);

        layoutIdeas.setVisibility(View.GONE);//隐藏解题思路
        //解题思路
        LinearLayout container_thoughts = (LinearLayout) findViewById(R.id.container_thoughts);
        // Containers are cleared first so that a repeated call replaces the rows instead of
        // appending duplicates.
        container_thoughts.removeAllViews();
        // A single builder is reused across solutions and emptied after each one. It is only
        // written when a solution has thoughts, so a null thoughts list leaves it empty for the
        // next solution.
        StringBuilder sb = new StringBuilder();
        CQTPatternBean patternBean = topicSummaryPatternBean.getPattern();
        name_q_flexible_text.setText(patternBean.getName());
        ArrayList<SolutionBean> solutionBeans = patternBean.getSolutions();
        if (solutionBeans != null) {
            int solutionBeansSize = solutionBeans.size();
            if (solutionBeansSize > 0) {
                layoutIdeas.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < solutionBeansSize; i++) {
                SolutionBean solutionBean = solutionBeans.get(i);
                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.xizhi_topic_item_summarises_idea, null, false);

                TextView item_left = (TextView) layout.findViewById(R.id.item_left);
                QFlexibleRichTextView item_right = layout.findViewById(R.id.item_right);
                // Each row label is filled from a format string with the one-based solution
                // number.
                item_left.setText(String.format(getString(R.string.xizhi_topic_thought), i + 1));
                ArrayList<CQTPatternThoughtBean> CQTPatternThoughtBeans = solutionBean.getThoughts();
                if (CQTPatternThoughtBeans != null) {
                    int size = CQTPatternThoughtBeans.size();
                    for (int j = 0; j < size; j++) {
                        CQTPatternThoughtBean body = CQTPatternThoughtBeans.get(j);

                        // Thoughts are numbered from 1 and separated by a blank line, and the last
                        // one ends with a single newline; e.g. thoughts "a" and "b" give
                        // "1.a\n\n2.b\n".
                        if (j != size - 1) {
                            sb.append(j + 1).append(".").append(body.getDescription()).append("\n\n");
                        } else {
                            sb.append(j + 1).append(".").append(body.getDescription()).append("\n");
                        }
                    }
                    item_right.setText(sb);
                    sb.delete(0, sb.length());
                }
                container_thoughts.addView(layout);
            }
        }

        layoutKnowledgePoints.setVisibility(View.GONE);//隐藏知识点
        //知识点
        LinearLayout container_knowledge_point = (LinearLayout) findViewById(R.id.container_knowledge_point);
        container_knowledge_point.removeAllViews();

        ArrayList<CQTTopicBean> topicBeans = patternBean.getTopic_list();
        if (topicBeans != null) {
            int topicBeansSize = topicBeans.size();
            if (topicBeansSize > 0) {
                layoutKnowledgePoints.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < topicBeansSize; i++) {
                // Each row's click captures its own topic bean and opens it in the shared
                // knowledge-point popup.
                CQTTopicBean finalCqtTopicBean = topicBeans.get(i);
                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.xizhi_topic_item_summarises_knowledge_point, null, false);
                QFlexibleRichTextView item_right = layout.findViewById(R.id.item_right);
                item_right.setText(finalCqtTopicBean.getName());
                layout.setOnClickListener(new NoFastClickListener() {
                    @Override
                    public void onNoFastClick(View v) {
                        showKnowledgePointDialog(finalCqtTopicBean);
                    }
                });
                container_knowledge_point.addView(layout);
            }
        }
    }

    /**
     * 学习当前课程概括
     *
     * @param bean
     */
    @Override
    public void showSummaryTopic(CQTTopicBean bean) {
        // The topic view shows only the important-points section and hides the ideas and
        // knowledge-point sections that showSummaryPattern may have shown.
        layoutIdeas.setVisibility(View.GONE);
        layoutKnowledgePoints.setVisibility(View.GONE);
        layoutImportant.setVisibility(View.VISIBLE);
        QFlexibleRichTextView name_q_flexible_text = findViewById(R.id.name_q_flexible_text);
        name_q_flexible_text.setText(bean.getName());
        // The same topic name fills both the header text and the highlighted title, which
        // initViews coloured.
        summary_topic_title.setText(bean.getName());
        knowledge_detail_view_summaries.bindData(bean);
    }

    @Override
    public void showProDialog() {
        // The dialog is created lazily and reused; show is skipped while it is already visible so
        // repeated calls do not stack.
        if (proDialog == null) {
            proDialog = new ProDialog(this);
        }

        if (!proDialog.isShowing()) {
            proDialog.show();
        }
    }

    @Override
    public void closeProDialog() {
        if (proDialog != null) {
            proDialog.dismiss();
        }
    }

    @Override
    public void showToast(String message) {
        if (!TextUtils.isEmpty(message))
            ToastUtil.shortToast(this, message);
    }

    @Override
    public void showButtons(ArrayList<CQTButtonBean> buttonBeanArrayList) {
        // Both slots start hidden and only the slots matched by a button id are shown again. If
        // two buttons map to the same slot, the later one's listener, text and style win.
        leftCompressLayout.setVisibility(View.GONE);
        rightCompressLayout.setVisibility(View.GONE);
        for (CQTButtonBean buttonBean : buttonBeanArrayList) {
            int id = buttonBean.getId();
            String text = buttonBean.getText();
            switch (id) {
                // Ids 54 and 55 use the left slot to move to the presenter's next display step; 35
                // and 51 do the same from the right slot.
                case 54:
                case 55:
                    leftCompressLayout.setOnClickListener(displayViews);
                    updateCompressView(leftCompressLayout, text, buttonBean);
                    break;
                case 35:
                case 51:
                    rightCompressLayout.setOnClickListener(displayViews);
                    updateCompressView(rightCompressLayout, text, buttonBean);
                    break;
                // Ids 53 and 62 both call courseSuspend with 0 and their own id, so the presenter
                // can tell which button was pressed.
                case 53:
                    rightCompressLayout.setOnClickListener(courseSuspend);
                    updateCompressView(rightCompressLayout, text, buttonBean);
                    break;
                case 62:
                    rightCompressLayout.setOnClickListener(v -> {
                        if (mPresenter != null) {
                            mPresenter.courseSuspend(0, 62);
                        }
                    });
                    updateCompressView(rightCompressLayout, text, buttonBean);
                    break;
                case 59:
                    rightCompressLayout.setOnClickListener(finishActivity);
                    updateCompressView(rightCompressLayout, text, buttonBean);
                    break;
                // Ids 56 and 57 reload the report for the same homework-course history at the
                // presenter's current index minus or plus one.
                case 56:
                    leftCompressLayout.setOnClickListener(new NoFastClickListener() {
                        @Override
                        public void onNoFastClick(View v) {
                            ResultBean topicSummarisesResultBean = mPresenter.getTopicSummarisesResultBean();
                            if (mPresenter != null) {
                                mPresenter.homeworkCourseHistoryIdReport(topicSummarisesResultBean.getHomework_course_history_id(), topicSummarisesResultBean.getIndex() - 1);
                            }
                        }
                    });
                    updateCompressView(leftCompressLayout, text, buttonBean);
                    break;
                case 57:
                    leftCompressLayout.setOnClickListener(new NoFastClickListener() {
                        @Override
                        public void onNoFastClick(View v) {
                            ResultBean topicSummarisesResultBean = mPresenter.getTopicSummarisesResultBean();
                            if (mPresenter != null) {
                                mPresenter.homeworkCourseHistoryIdReport(topicSummarisesResultBean.getHomework_course_history_id(), topicSummarisesResultBean.getIndex() + 1);
                            }
                        }
                    });
                    updateCompressView(leftCompressLayout, text, buttonBean);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Style 1 and style 2 each set a normal and a pressed background. Any other style leaves the
     * backgrounds from earlier calls, while the text and visibility are still updated.
     */
    private void updateCompressView(CompressView view, String text, CQTButtonBean buttonBean) {
        int style = buttonBean.getStyle();
        if (style == 1) {
            view.setDefaultBg(R.drawable.xizhi_topic_bg_s_54adaa_h_666666_2_c_6_a);
            view.setCompressBg(R.drawable.xizhi_topic_bg_s_57cac6_h_666666_2_c_6_a);
        } else if (style == 2) {
            view.setDefaultBg(R.drawable.xizhi_topic_bg_s_9893b7_h_666666_2_c_6_a);
            view.setCompressBg(R.drawable.xizhi_topic_bg_s_b3aece_h_666666_2_c_6_a);
        }
        view.setCompressText(text);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onChanged(int index) {

    }

    /**
     * Only the first corpus entry is used, so the list must not be empty or get(0) throws. The
     * subtitle is shown and scrolled back to the top before its voice is played.
     */
    @Override
    public void loadCorpus(ArrayList<CQTCorpusBean> corpusBeanList) {
        CQTCorpusBean corpusBean = corpusBeanList.get(0);
        xiaoxiDialogLayout.setVisibility(View.VISIBLE);
        xiaoxiTextRtv.setText((CharSequence) corpusBean.getSubtitle());
        xiaoxiTextRtv.setScrollY(0);
        VoiceUtil.getInstance().play(new SpeakOneData(corpusBean.getVoice(), corpusBean.getVoice_url()), false);
    }

    @Override
    public void showKnowledgePointDialog(CQTTopicBean cqtTopicBean) {
        // The popup is created on first use and reused for every later knowledge point.
        if (knowledgePointPopupWindow == null) {
            knowledgePointPopupWindow = new KnowledgePointPopupWindow(this);
        }
        knowledgePointPopupWindow.showKnowledgePointDialog(cqtTopicBean);
    }


}
