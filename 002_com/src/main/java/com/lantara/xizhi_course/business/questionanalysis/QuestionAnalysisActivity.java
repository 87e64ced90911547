/*
 * Shows a question's text above a vertical list of analysis steps and walks the learner through
 * them one tap at a time. onCreate builds the views, gives the intent's "hash" extra to the
 * presenter and asks it to load, after which the list and question text arrive through the
 * IAnalysisView callbacks. Each tap on the bottom compress view asks the presenter for the next
 * step animation and voice line, plays them, highlights that step's words in the question and
 * scrolls both views. Once a step reports it is the current end, the tap handler is replaced by
 * the presenter's first button, whose type decides which course request is sent.
 */
package com.lantara.xizhi_course.business.questionanalysis;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.ibooker.richtext.RichTextView;
import cc.ibooker.richtext.bean.RichBean;
import cc.ibooker.zcompressviewlib.CompressTV;
import cc.ibooker.zdialoglib.ProDialog;

import com.lantara.xizhi_course.R;
import com.lantara.xizhi_course.base.CourseBasePresenterActivity;
import com.lorvora.xizhi_media.ToastUtil;
import com.lantara.xizhi_course.common.utils.VoiceUtil;
import com.lantara.xizhi_course.common.views.MyCompressView;
import com.lantara.xizhi_course.common.views.ZSettingsPopupWindow;
import com.lantara.xizhi_course.dto.bean.CQTAnalysisFeatureBean;
import com.lantara.xizhi_course.dto.bean.CQTButtonBean;
import com.lantara.xizhi_course.dto.bean.CQTCorpusBean;
import com.lantara.xizhi_course.dto.bean.CQTHighlightBean;
import com.lantara.xizhi_course.dto.bean.CQTUtilsBean;
import com.lantara.xizhi_course.dto.data.TopicAnalysisAdapterAnimData;
import com.lantara.xizhi_course.dto.data.TopicAnalysisData;
import com.lantara.xizhi_course.dto.data.TopicCopusOperData;
import com.lantara.xizhi_course.dto.request.CourseQuestionTeach;
import com.lantara.xizhi_course.utils.TopUtilsUtil;
import com.lorvora.xizhi_media.speakdata.SpeakOneData;

import java.util.ArrayList;
import java.util.List;

public class QuestionAnalysisActivity extends CourseBasePresenterActivity<IAnalysisView, QuestionAnalysisPresenter<IAnalysisView>> implements IAnalysisView, ZSettingsPopupWindow.OnGiveUpCourseListener {
    /**
     * Created lazily by showProDialog and dismissed again in onDestroy.
     */
    private ProDialog proDialog;
    private RichTextView questionRtv;
    private LinearLayout xiaoxiDialogLayout;
    private RichTextView xiaoxiTextRtv;
    private RecyclerView topicAnalysisRv;
    private LinearLayoutManager linearLayoutManager;
    private QuestionAnalysisAdapter questionAnalysisAdapter;
    private MyCompressView nextCView;
    private TopUtilsUtil topUtilsUtil;
    /**
     * Cached text layout of questionRtv, filled on the first call to getQuestionRtvYAxisBottom and
     * reused for every later offset lookup.
     */
    private Layout questionLayout;

    @Override
    protected QuestionAnalysisPresenter<IAnalysisView> initPresenter() {
        return new QuestionAnalysisPresenter<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xizhi_topic_activity_topic_analysis);
        initView();
        String nextHash = getIntent().getStringExtra("hash");
        // The hash is stored before loadData so it is available during loading; the type 19 button
        // later reads it back into its request.
        mPresenter.setNextHash(nextHash);
        mPresenter.loadData();
    }

    private void initView() {
        nextCView = findViewById(R.id.cview_next);
        ImageView stretchIv = findViewById(R.id.iv_stretch);
        stretchIv.setVisibility(View.GONE);
        questionRtv = findViewById(R.id.rtv_question);
        questionRtv.setRichTextColor("#3B4664").setLineSpace(2).setScrollable(true);
        topicAnalysisRv = findViewById(R.id.rv_topic_analysis);
        // Kept as a field because moveToPosition needs its first and last visible positions.
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        topicAnalysisRv.setLayoutManager(linearLayoutManager);

        xiaoxiDialogLayout = findViewById(R.id.layout_xiaoxi_dialog);
        xiaoxiTextRtv = findViewById(R.id.rtv_xiaoxi_text);

        ViewGroup layoutTop = findViewById(R.id.layout_top);
        // Filled later through updateUtilsView and released through onDestroyUtils.
        topUtilsUtil = new TopUtilsUtil(this, layoutTop, this, this, true);
    }

    @Override
    protected boolean isShowBackPopupWindow() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeProDialog();
        // Releases the utilities area along with the dialog when the screen goes away.
        onDestroyUtils();
    }

    @Override
    public void showProDialog() {
        if (proDialog == null) {
            proDialog = new ProDialog(this);
        }
        // The isShowing check keeps repeated calls from showing the same dialog twice.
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
    public void showToast(String toast) {
        // Null or empty messages are dropped, so callers may pass them without checking.
        if (!TextUtils.isEmpty(toast)) {
            ToastUtil.shortToast(this, toast);
        }
    }

    @Override
    protected void backActivity() {
    }

    /**
     * Brings the item at position to the top of the list. Example with items 3 to 7 visible:
     * target 2 uses scrollToPosition; target 5 takes child 5 - 3 = 2 and scrolls by its top offset
     * so item 5 lands at the top; target 9 smooth-scrolls because its view is not attached yet.
     */
    private void moveToPosition(int position) {
        int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = linearLayoutManager.findLastVisibleItemPosition();
        //然后区分情况
        if (position <= firstItem) {
            //当要置顶的项在当前显示的第一个项的前面时
            topicAnalysisRv.scrollToPosition(position);

        } else if (position <= lastItem) {
            //当要置顶的项已经在屏幕上显示时
            int top = topicAnalysisRv.getChildAt(position - firstItem).getTop();
            topicAnalysisRv.scrollBy(0, top);
        } else {
            //当要置顶的项在当前显示的最后一项的后面时
            topicAnalysisRv.smoothScrollToPosition(position);
        }
    }

    @Override
    public void setQuestionAnalysisAdapter(ArrayList<TopicAnalysisData> data) {
        // Null or empty data leaves the current list untouched; the first non-empty list creates
        // the adapter and later lists replace its data.
        if (data != null && data.size() > 0) {
            if (questionAnalysisAdapter == null) {
                questionAnalysisAdapter = new QuestionAnalysisAdapter(this, data);
                topicAnalysisRv.setAdapter(questionAnalysisAdapter);
            } else {
                questionAnalysisAdapter.reflashData(data);
            }
        }
    }

    @Override
    public void setQuestionRtvData(ArrayList<RichBean> data) {
        if (data != null && data.size() > 0) {
            questionRtv.setRichText(data, null, false);
        }
    }

    @Override
    public void playTopicAnalysisAdapterAnim(TopicAnalysisAdapterAnimData data) {
        if (data != null) {
            int position = data.getCurrentPosition();
            if (questionAnalysisAdapter != null && position < questionAnalysisAdapter.getItemCount()) {
                questionAnalysisAdapter.updateItemAnim(position);
                // Positions 0 and 1 only animate without scrolling, so the list starts moving from
                // the third step on.
                if (position > 1) {
                    moveToPosition(position);
                }
            }
            //高亮题目
            List<TopicAnalysisData> topicAnalysisList = mPresenter.getTopicAnalysisList();
            // Bounds are checked against the presenter's list separately, because highlighting
            // happens even when the adapter is missing or shorter.
            if (topicAnalysisList != null && topicAnalysisList.size() > 0 && position >= 0 && position < topicAnalysisList.size()) {
                TopicAnalysisData analysisData = topicAnalysisList.get(position);
                setQuestionRtvHighlights(analysisData.getCqtAnalysisFeatureBean());
            }

            // The step's end flag decides whether the next tap continues the steps or becomes the
            // button.
            setNextCViewClick(data.isCurrentEnd());
        }
    }

    @Override
    public void playCorpus(TopicCopusOperData operData) {
        // When the presenter refuses playback or no data is given, only the subtitle box is hidden
        // and the tap handler is left as it was.
        if (operData != null && mPresenter.isCanPlayCorpus()) {
            final CQTCorpusBean data = operData.getData();
            if (data != null) {
                VoiceUtil.getInstance().play(new SpeakOneData(data.getVoice(), data.getVoice_url()), false);
                xiaoxiDialogLayout.setVisibility(View.VISIBLE);
                xiaoxiTextRtv.setRichText(data.getSubtitle());
            } else {
                xiaoxiDialogLayout.setVisibility(View.GONE);
            }
            setNextCViewClick(operData.isCurrentEnd());
        } else {
            xiaoxiDialogLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both playTopicAnalysisAdapterAnim and playCorpus end here, so on each tap the later call,
     * playCorpus, has the final say. Its isCurrentEnd overrides whichever handler the animation
     * call set.
     */
    private void setNextCViewClick(boolean isCurrentEnd) {
        if (isCurrentEnd) {
            setBottonsData(mPresenter.getButtons(), mPresenter.getNextAction());
        } else {
            nextCView.setOnCompressClickListener(new CompressTV.OnCompressClickListener() {
                @Override
                public void onCompressClick(View view) {
                    // The animation runs before the corpus on each tap, and the corpus call's end
                    // flag then sets the next handler.
                    playTopicAnalysisAdapterAnim(mPresenter.getPlayAdapterAnim());
                    playCorpus(mPresenter.getOperCopus());
                }
            });
        }
    }

    @Override
    public void setBottonsData(ArrayList<CQTButtonBean> data, final String nextAction) {
        if (data != null && data.size() > 0) {
            final CQTButtonBean btnData = data.get(0);
            nextCView.setVisibility(View.VISIBLE);
            nextCView.setCompressText(btnData.getText());
            nextCView.setOnCompressClickListener(new CompressTV.OnCompressClickListener() {
                @Override
                public void onCompressClick(View view) {
                    // Every tap hides the subtitle box, whatever the button type.
                    xiaoxiDialogLayout.setVisibility(View.GONE);
                    int type = btnData.getType();
                    if (type == 19) {
                        CourseQuestionTeach teach = new CourseQuestionTeach();
                        teach.setCurrent_activity(mPresenter.getCurrentActivity());
                        teach.setCurrent_action(nextAction);
                        String nextHash = mPresenter.getNextHash();
                        teach.setHash(nextHash);
                        teach.setType(type);
                        mPresenter.courseQuestionTeach(teach);
                    } else if (type == 18) {
                        mPresenter.courseTeachActivity(mPresenter.getCurrentActivity(), btnData.getId());
                    }
                }
            });
        } else {
            nextCView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGiveUpCourse() {
    }

    @Override
    public void updateUtilsView(CQTUtilsBean cqtUtilsBean) {
        if (topUtilsUtil != null) {
            topUtilsUtil.bindData(cqtUtilsBean);
        }
    }

    @Override
    public void onDestroyUtils() {
        if (topUtilsUtil != null) {
            topUtilsUtil.onUtilsDestroy();
        }
    }

    /**
     * 根据CQT题解析词汇信息，添加题目高亮
     */
    private void setQuestionRtvHighlights(CQTAnalysisFeatureBean featureBean) {
        // Range values are shifted by the length of the question source plus two before use.
        // Example: source "abc" gives prefixLength 5, so a range of [4, 8] highlights characters 9
        // to 13. With an empty source no shift is applied. Only the first two entries of a range
        // are read.
        if (featureBean != null && featureBean.getHighlights().size() > 0) {
            String prefix = mPresenter.getCQTQuestionData().getQuestion().getSource();
            int prefixLength = 0;
            if (!TextUtils.isEmpty(prefix)) {
                prefixLength = prefix.length() + 2;
            }
            for (CQTHighlightBean highlightBean : featureBean.getHighlights()) {
                ArrayList<Integer> range = highlightBean.getRange();
                if (range != null && range.size() >= 2) {
                    int startLength = 0;
                    int endLength = 0;
                    for (int i = 0; i < range.size(); i++) {
                        if (i == 0) {
                            startLength = range.get(i) + prefixLength;
                        } else if (i == 1) {
                            endLength = range.get(i) + prefixLength;
                        }
                    }
                    // Highlight type 0 takes its colour from the feature type and type 1 has its
                    // own colour. Other highlight types get no span but still scroll the question.
                    if (highlightBean.getType() == 0) {
                        if (featureBean.getType() == 0) {
                            questionRtv.setBackgroundColorSpan("#B2E5E0", startLength, endLength, 0);
                        } else {
                            questionRtv.setBackgroundColorSpan("#FFE097", startLength, endLength, 0);
                        }
                    } else if (highlightBean.getType() == 1) {
                        questionRtv.setBackgroundColorSpan("#FFDA84", startLength, endLength, 0);
                    }
                    int[] yAxis = getQuestionRtvYAxisBottom(startLength);
                    // Scrolling happens only when the highlight starts on line index 2 or later,
                    // and a non-positive bottom is clamped to 0. With several highlights, the last
                    // one processed decides the final scroll position.
                    if (yAxis.length >= 2 && yAxis[0] >= 2) {
                        if (yAxis[1] > 0) {
                            questionRtv.scrollTo(0, yAxis[1]);
                        } else {
                            questionRtv.scrollTo(0, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * 计算高亮词汇所在行及该行底部的Y轴位置
     */
    private int[] getQuestionRtvYAxisBottom(int startPosition) {
        // The layout is fetched once and reused, so later changes to questionRtv's layout object
        // are not picked up.
        if (questionLayout == null) {
            questionLayout = questionRtv.getLayout();
        }
        Rect rect = new Rect();
        int line = questionLayout.getLineForOffset(startPosition);
        questionLayout.getLineBounds(line, rect);
        // Returns the zero-based line index of the offset and the bottom y of that line in layout
        // coordinates.
        return new int[]{line, rect.bottom};
    }
}
