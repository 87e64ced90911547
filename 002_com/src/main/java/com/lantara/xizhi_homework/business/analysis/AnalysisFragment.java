/*
 * Shows the analysis page for one answered homework question: the header with its number, the
 * stem, the options marked against the right answer, the question pattern, a list of analysis rows
 * and a subtitle about teaching. Data is requested through presenter.getAnalysis.
 * convertDataToBeanAndViewBean turns AnalysisData into an AnalysisActivityViewBean kept in a
 * field, and showContent renders from that field, so conversion must come first. showLoading and
 * hideLoading switch between an inline progress area and a modal dialog. Method and topic taps
 * record their kind in flag before asking the presenter for details, and the resulting popup's
 * buttons open a video by position. The presenter must be set before the fragment attaches,
 * because argument parsing writes into it.
 */
package com.lantara.xizhi_homework.business.analysis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lantara.xizhi_common.bean.ImageData;
import com.lantara.xizhi_common.views.ImagePreviewDialog;
import com.lantara.xizhi_homework.R;
import com.lantara.xizhi_homework.base.XiZhiHWBaseFragment;
import com.lantara.xizhi_homework.business.dohomework.StemImagesRVAdapter;
import com.lantara.xizhi_homework.business.feedback.FeedbackActivity;
import com.lantara.xizhi_homework.business.markerror.MarkErrorActivity;
import com.lantara.xizhi_homework.business.vedioplay.VedioPlayerActivity;
import com.lantara.xizhi_homework.data.bean.AnalysisViewBean;
import com.lantara.xizhi_homework.data.bean.MyVideo;
import com.lantara.xizhi_homework.data.bean.OptionImageListBean;
import com.lantara.xizhi_homework.data.bean.OptionsBean;
import com.lantara.xizhi_homework.data.bean.OptionsViewBean;
import com.lantara.xizhi_homework.data.bean.QuestionBean;
import com.lantara.xizhi_homework.data.bean.TitleContentButtonsBean;
import com.lantara.xizhi_homework.data.bean.TopicBean;
import com.lantara.xizhi_homework.data.dto.AnalysisActivityViewBean;
import com.lantara.xizhi_homework.data.dto.AnalysisData;
import com.lantara.xizhi_homework.data.dto.AnalysisDto;
import com.lantara.xizhi_homework.data.dto.MethodDto;
import com.lantara.xizhi_homework.data.dto.TopicDto;
import com.lantara.xizhi_homework.utils.ToastUtil;
import com.lantara.xizhi_homework.xizhiview.XiZhiHWDragFloatingBtn;
import com.lantara.xizhi_homework.xizhiview.XiZhiHWMyLoadingDialog;
import com.lantara.xizhi_homework.xizhiview.XiZhiHWTitleContentButtonsPopupWindow;
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Plays the view role for AnalysisFragmentPresenter, receives row clicks from AnalysisRVAdapter,
 * and handles button clicks from the title/content popup, so it is passed as the listener to both.
 */
public class AnalysisFragment extends XiZhiHWBaseFragment implements AnalysisRVAdapter.OnAnalysisItemClickListener, IAnalysisFragmentView<AnalysisFragmentPresenter>, XiZhiHWTitleContentButtonsPopupWindow.OnButtonClickListener {

    /**
     * Argument bundle keys shared by newInstance, which writes them, and initArguments, which
     * reads them back.
     */
    public static final String CUR_ANALYSIS_INDEX = "CUR_ANALYSIS_INDEX";
    public static final String HOMEWORK_NAME = "HOMEWORK_NAME";
    public static final String HOMEWORK_ID = "HOMEWORK_ID";
    public static final String TOTAL_NUM = "TOTAL_NUM";
    public static final String QUESTION_HISTORY_ID = "QUESTION_HISTORY_ID";
    public static final String IS_RIGHT = "IS_RIGHT";
    /**
     * Values stored in flag; onPopupWindowButtonClick compares flag against them to choose between
     * the topic's and the method's video list.
     */
    private static final int TOPIC = 1;
    private static final int METHOD = 2;
    /**
     * Places accepted by showLoading: DEFAULT_LOADING swaps the scroll view for the inline
     * progress area, and DIALOG_LOADING shows the modal dialog over the content.
     */
    public static final int DEFAULT_LOADING = -1;
    public static final int DIALOG_LOADING = 1;

    /**
     * Injected through setPresenter; it must be non-null before onAttach, since initArguments
     * writes the question history id into it.
     */
    protected AnalysisFragmentPresenter presenter;

    /**
     * Zero-based position of this question in the homework; showHomeworkInfo displays it plus one.
     */
    private int curAnalysisIndex;

    private String homeworkName;

    private int totalNum;

    private int isRight; // 该小题是否答对

    /**
     * Set from the loaded data in convertDataToBeanAndViewBean and sent to the feedback screen; it
     * stays null until data has been converted.
     */
    private String questionId;
    /**
     * Read from the arguments; it is used for every analysis request and is forwarded to the
     * mark-error screen.
     */
    protected String questionHistoryId;

    /**
     * The three adapters are created lazily by their getters and then reused, so reloading the
     * content refills the same instances.
     */
    private StemImagesRVAdapter stemImagesRVAdapter;
    private OptionRVAdapter optionRVAdapter;
    private AnalysisRVAdapter analysisRVAdapter;

    /**
     * The list handed to the analysis adapter, in the same order, so the row positions reported by
     * the click callbacks index straight into it.
     */
    private List<AnalysisDto> analysisList;

    /**
     * The last method or topic shown in a popup; onPopupWindowButtonClick reads the video URL from
     * whichever one flag points to.
     */
    private MethodDto methodInPopupwindow;
    private TopicBean topicInPopupwindow;

    /**
     * Produced by convertDataToBeanAndViewBean; showContent and the only-show-analysis button both
     * read it, so they depend on conversion having run.
     */
    private AnalysisActivityViewBean analysisActivityViewBean;
    private OnAnalysisContentShowListener onAnalysisContentShowListener;

    //记录弹窗来自哪类条目，从而决定跳转到哪个视频
    //1代表topic，2代表method
    private int flag = 0;
    /**
     * Videos of the item last shown in a popup; its size sets how many button names are filled.
     */
    List<MyVideo> myVideos;
    /**
     * Explanation images of the question, assigned in showContent and opened from index 0 by the
     * floating button.
     */
    private List<ImageData> stepImgs;
    /**
     * Created on the first preview and then reused with new images.
     */
    private ImagePreviewDialog wheelDialog;

    //UI
    private TextView tvCurNum;
    private TextView tvTotalNum;

    private QFlexibleRichTextView rtvQuestionStem;
    private RecyclerView rvStemImages;
    private RecyclerView rvOptions;
    private LinearLayout llQuestionPattern;
    private QFlexibleRichTextView rtvQuestionPattern;

    /**
     * Container for the analysis rows; it is hidden when teaching is recommended and shown in the
     * other cases or when the user picks only the analysis.
     */
    private CoordinatorLayout analysisPart;

    private RecyclerView rvAnalysis;
    private LinearLayout llProgress;
    private XiZhiHWMyLoadingDialog xiZhiHWMyLoadingDialog;
    private NestedScrollView nestedScrollView;
    /**
     * Subtitle dialog; showContent makes it visible itself only when no
     * OnAnalysisContentShowListener is set, otherwise the host decides through showXiaoXiDialog.
     */
    private RelativeLayout rvXiaoxiDialog;
    private TextView tvXiaoXiSubtitle;

    public void setOnAnalysisContentShowListener(OnAnalysisContentShowListener onAnalysisContentShowListener) {
        this.onAnalysisContentShowListener = onAnalysisContentShowListener;
    }

    /**
     * Callback fired at the end of showContent with whether the question supports teaching,
     * letting the host control the subtitle dialog.
     */
    public interface OnAnalysisContentShowListener {
        void onAnalysisContentShow(boolean supportTeach);
    }

    /**
     * Puts every value into the argument bundle so it survives fragment recreation; onAttach reads
     * the values back.
     */
    public static AnalysisFragment newInstance(int curAnalysisIndex, String homeworkName,
                                               String homeworkId, int totalNum, String questionHistoryId, int isRight) {
        AnalysisFragment analysisFragment = new AnalysisFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(CUR_ANALYSIS_INDEX, curAnalysisIndex);
        arguments.putString(HOMEWORK_NAME, homeworkName);
        arguments.putString(HOMEWORK_ID, homeworkId);
        arguments.putInt(TOTAL_NUM, totalNum);
        arguments.putString(QUESTION_HISTORY_ID, questionHistoryId);
        arguments.putInt(IS_RIGHT, isRight);
        analysisFragment.setArguments(arguments);
        return analysisFragment;
    }

    /**
     * Arguments are parsed on attach, which the fragment lifecycle runs before the view is
     * created, so initViews can already show the homework name and number.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            initArguments(getArguments());
        }
    }

    /**
     * Missing keys give Bundle defaults, 0 for ints and null for strings. The write to
     * presenter.mQuestionHistoryId throws NullPointerException if setPresenter has not run yet.
     */
    protected void initArguments(Bundle arguments) {
        curAnalysisIndex = arguments.getInt(CUR_ANALYSIS_INDEX);
        homeworkName = arguments.getString(HOMEWORK_NAME);
        totalNum = arguments.getInt(TOTAL_NUM);
        questionHistoryId = arguments.getString(QUESTION_HISTORY_ID);
        presenter.mQuestionHistoryId = questionHistoryId;
        isRight = arguments.getInt(IS_RIGHT);
    }

    /**
     * Reloads only when the fragment reports itself visible to the user, so fragments that are
     * resumed while hidden do not fetch.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.getUserVisibleHint()) {
            //页面可见时重新加载解析数据
            resumeAnalysisFragment();
        }
    }

    /**
     * Protected so subclasses can change what a resume reloads; here it repeats the same request
     * as initData.
     */
    protected void resumeAnalysisFragment() {
        presenter.getAnalysis(getActivity(), questionHistoryId);
    }

    @Override
    public View bindLayout(LayoutInflater inflater) {
        // Inflated without a parent; the root is kept in mRootView for initView.
        mRootView = inflater.inflate(R.layout.xizhi_hw_fragment_analysis, null);
        return mRootView;
    }

    @Override
    public void initView() {
        initViews(mRootView);
        // Starts in the inline loading state, so the scroll view stays hidden until hideLoading
        // runs.
        showLoading(DEFAULT_LOADING);
    }

    @Override
    protected void initData() {
        presenter.getAnalysis(getActivity(), questionHistoryId);
    }

    /**
     * Binds every view and click handler and fills the static header from the arguments; the
     * question content is filled in later by showContent.
     */
    private void initViews(View rootView) {
        nestedScrollView = rootView.findViewById(R.id.nested_scroll_view);
        // Starts the page at the top.
        nestedScrollView.scrollTo(0, 0);
        TextView tvHomeworkName = rootView.findViewById(R.id.tv_homework_name);
        tvHomeworkName.setText(homeworkName);
        tvCurNum = rootView.findViewById(R.id.tv_current_num);
        tvTotalNum = rootView.findViewById(R.id.tv_total_num);
        //设置题号
        showHomeworkInfo();

        //设置题干、设置小题图片
        rtvQuestionStem = rootView.findViewById(R.id.rtv_question_stem);
        rtvQuestionStem.setTextSize(16f);
        rtvQuestionStem.setTextColor("#3B4664");
        rvStemImages = rootView.findViewById(R.id.rv_stem_images);

        //选项
        rvOptions = rootView.findViewById(R.id.rv_options);

        //题型
        llQuestionPattern = rootView.findViewById(R.id.ll_question_pattern);
        rtvQuestionPattern = rootView.findViewById(R.id.rtv_question_pattern);

        //小希解析和反馈
        //获取view
        analysisPart = rootView.findViewById(R.id.analysis_part);
        rvAnalysis = rootView.findViewById(R.id.rv_analysis);
        TextView tvFeedback = rootView.findViewById(R.id.tv_feed_back);
        tvFeedback.setOnClickListener(v -> toFeedback());
        llProgress = rootView.findViewById(R.id.ll_progress);
        // requireNonNull throws if the fragment has no activity here; the dialog is built once and
        // then shown or dismissed by showLoading and hideLoading.
        xiZhiHWMyLoadingDialog = new XiZhiHWMyLoadingDialog(Objects.requireNonNull(getActivity()), "");

        dfbtnShowStepImgs = rootView.findViewById(R.id.dfbtn_show_step_imgs);
        // Opens the explanation images from the first one; stepImgs is assigned only in
        // showContent.
        dfbtnShowStepImgs.setOnClickListener(v -> showBigImg(stepImgs, 0));

        rvXiaoxiDialog = rootView.findViewById(R.id.rv_xiaoxi_dialog);

        tvXiaoXiSubtitle = rootView.findViewById(R.id.tv_xiaoxi_subtitle);

        llOperationsBtns = rootView.findViewById(R.id.ll_operation_btns);
        Button btnOnlyShowAnalysis = rootView.findViewById(R.id.btn_only_show_analysis);
        btnOnlyShowAnalysis.setOnClickListener(v -> OnOnlyShowAnalysisBtnClick());
        Button btnToTeach = rootView.findViewById(R.id.btn_to_teach);
        btnToTeach.setOnClickListener(v -> OnToTeachBtnClick());
    }

    /**
     * The null check lets a host call this before the view is built; the call is then ignored.
     */
    public void setAnalysisVisibility(int visibility) {
        if (analysisPart != null) {
            analysisPart.setVisibility(visibility);
        }
    }

    @Override
    public void setPresenter(AnalysisFragmentPresenter presenter) {

        this.presenter = presenter;
    }

    @Override
    public void showToast(String str) {
        ToastUtil.shortToast(getActivity(), str);
    }

    /**
     * Resets both loading forms, so it works whichever place showLoading used.
     */
    @Override
    public void hideLoading() {
        llProgress.setVisibility(View.GONE);
        nestedScrollView.setVisibility(View.VISIBLE);
        if (xiZhiHWMyLoadingDialog.isShowing()) {
            xiZhiHWMyLoadingDialog.dismiss();
        }
    }

    @Override
    public void showLoading(int place) {
        // Any place other than the two constants is ignored.
        if (place == DEFAULT_LOADING) {
            llProgress.setVisibility(View.VISIBLE);
            nestedScrollView.setVisibility(View.GONE);
        } else if (place == DIALOG_LOADING) {
            // Skips show when the dialog is already up, so repeated requests do not stack.
            if (!xiZhiHWMyLoadingDialog.isShowing()) {
                xiZhiHWMyLoadingDialog.show();
            }
        }
    }

    private XiZhiHWDragFloatingBtn dfbtnShowStepImgs;

    /**
     * Renders the stored bean part by part; a missing stem, missing options or an empty analysis
     * list shows a toast and skips only that part, and an empty pattern hides its row.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void showContent() {
        QuestionBean questionBean = analysisActivityViewBean.getQuestionBean();
        if (questionBean.getStem() == null || questionBean.getStem().getText() == null) {
            showToast("没找到题干");
        } else {
            showStem(questionBean);
        }
        // Options must be non-empty before showOption, because optionIsImage reads the first
        // option.
        if (questionBean.getOptions().size() <= 0) {
            showToast("没找到选项");
        } else {
            showOption(questionBean);
        }
        // An empty pattern also results when the data had no pattern, since conversion maps null
        // to an empty string.
        if (analysisActivityViewBean.getQuestionPattern().isEmpty()) {
            llQuestionPattern.setVisibility(View.GONE);
        } else {
            rtvQuestionPattern.setTextSize(16f);
            rtvQuestionPattern.setTextColor("#333333");
            rtvQuestionPattern.setBold(true);
            rtvQuestionPattern.setText(analysisActivityViewBean.getQuestionPattern());
        }
        if (analysisActivityViewBean.getAnalysisList().isEmpty()) {
            showToast("没找到解析");
        } else {
            showAnalysis(analysisActivityViewBean.getAnalysisList());
            // The floating button's visibility is updated only when there are analysis rows; with
            // an empty list it keeps its earlier state.
            stepImgs = analysisActivityViewBean.getStepImgs();
            if (stepImgs.isEmpty()) {
                dfbtnShowStepImgs.setVisibility(View.GONE);
            } else {
                dfbtnShowStepImgs.setVisibility(View.VISIBLE);
            }
        }

        // Three cases: teaching recommended hides the analysis and shows the buttons with the
        // listen subtitle; teaching supported but not recommended shows both with the look
        // subtitle; no teaching shows the analysis, hides the buttons and uses the not-explain
        // subtitle.
        boolean is_support_teach = questionBean.getSupportTeach();
        if (is_support_teach) {
            llOperationsBtns.setVisibility(View.VISIBLE);
            if (questionBean.getRecommendTeach()) {
                //推荐听讲
                hideAnalysisPart();
                tvXiaoXiSubtitle.setText(questionBean.getCorpus().getExplain_to_listen());
            } else {
                //推荐观看
                showAnalysisPart();
                tvXiaoXiSubtitle.setText(questionBean.getCorpus().getExplain_to_look());
            }
        } else {
            //不支持讲解
            showAnalysisPart();
            llOperationsBtns.setVisibility(View.GONE);
            tvXiaoXiSubtitle.setText(questionBean.getCorpus().getNot_explain());
        }
        if (onAnalysisContentShowListener != null) {
            onAnalysisContentShowListener.onAnalysisContentShow(is_support_teach);
        } else {
            rvXiaoxiDialog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lets the host show or hide the subtitle dialog once it has been told whether teaching is
     * supported.
     */
    public void showXiaoXiDialog(int visibility) {
        rvXiaoxiDialog.setVisibility(visibility);
    }

    @Override
    public void showMethodPopupWindow(MethodDto method) {
        methodInPopupwindow = method;
        TitleContentButtonsBean bean = new TitleContentButtonsBean();
        bean.setTitle(method.getName());
        bean.setContent(method.getExplanation());
        myVideos = method.getVideo();
        String[] names = new String[myVideos.size()];
        int[] backgrounds = new int[]{R.drawable.xizhi_hw_rectangle_8_radius_57cac6, R.drawable.xizhi_hw_rectangle_8_radius_2c92e4};
        int[] icons = new int[]{R.drawable.xizhi_hw_icon_book, R.drawable.xizhi_hw_icon_bulb};
        for (int i = 0; i < myVideos.size(); i++) {
            names[i] = myVideos.get(i).getName();
        }
        bean.setButtonsBackground(backgrounds);
        bean.setButtonsIcon(icons);
        bean.setButtonsName(names);

        XiZhiHWTitleContentButtonsPopupWindow xiZhiHWTitleContentButtonsPopupWindow = new XiZhiHWTitleContentButtonsPopupWindow(getActivity(), bean, this);
        xiZhiHWTitleContentButtonsPopupWindow.showBottom();
    }

    @Override
    public void showTopicPopupWindow(TopicBean topic) {
        topicInPopupwindow = topic;
        TitleContentButtonsBean bean = new TitleContentButtonsBean();
        bean.setTitle(topic.getName());
        bean.setContent(topic.getExplanation());
        myVideos = topic.getVideo();
        String[] names = new String[myVideos.size()];
        int[] backgrounds = new int[]{R.drawable.xizhi_hw_rectangle_8_radius_57cac6, R.drawable.xizhi_hw_rectangle_8_radius_2c92e4};
        int[] icons = new int[]{R.drawable.xizhi_hw_icon_book, R.drawable.xizhi_hw_icon_bulb};
        String[] labels = new String[]{"概念讲解", "应用实例"};
        for (int i = 0; i < myVideos.size(); i++) {
            names[i] = labels[i];
        }
        bean.setButtonsBackground(backgrounds);
        bean.setButtonsIcon(icons);
        bean.setButtonsName(names);

        XiZhiHWTitleContentButtonsPopupWindow xiZhiHWTitleContentButtonsPopupWindow = new XiZhiHWTitleContentButtonsPopupWindow(getActivity(), bean, this);
        xiZhiHWTitleContentButtonsPopupWindow.showBottom();
    }

    @Override
    public void convertDataToBeanAndViewBean(AnalysisData data) {
        AnalysisActivityViewBean analysisActivityViewBean = new AnalysisActivityViewBean();

        // A null pattern becomes an empty string, which showContent takes as no pattern and hides
        // the row.
        analysisActivityViewBean.setQuestionPattern((data.getPattern() == null) ? "" : data.getPattern().getName());

        QuestionBean questionBean = new QuestionBean();
        questionBean.setUserAnswers(data.getAnswer());
        questionBean.setRightAnswers(data.getResult());
        String name = data.getQuestion().getSource();
        String text = data.getQuestion().getStem().getText();
        // A non-empty source is put in front of the stem in colored markup: source S and text T
        // become "[color=#1FB7B6]（S）[/color]T". This writes into the stem object of data itself.
        if (name != null && !name.isEmpty()) {
            data.getQuestion().getStem().setText("[color=#1FB7B6]（" + name + "）[/color]" + text);
            questionBean.setStem(data.getQuestion().getStem());
        } else {
            questionBean.setStem(data.getQuestion().getStem());
        }
        questionBean.setOptions(data.getQuestion().getOptions());
        analysisActivityViewBean.setQuestionBean(questionBean);

        analysisActivityViewBean.setAnalysisList(data.getAnalysis());

        analysisActivityViewBean.setStepImgs(data.getQuestion().getExplanation_images());

        this.analysisActivityViewBean = analysisActivityViewBean;
        questionId = data.getQuestion().getId();

        // teachable equal to 1 means teaching is supported; recommend equal to 0 means teaching is
        // recommended, which makes showContent hide the analysis.
        questionBean.setSupportTeach(data.getTeachable() == 1);
        questionBean.setRecommendTeach(data.getRecommend() == 0);
        questionBean.setCorpus(data.getCorpus());
    }

    @Override
    public void toAICourse(String courseSessionId) {
        Bundle bundle = new Bundle();
        bundle.putString("activity", "course_error_show_answer");
        bundle.putString("course_type", "question");
        ARouter.getInstance().build("/xizhitopiclib/RouterActivity").withBundle("bundle", bundle).navigation();
    }

    /**********************************************************view assistants************************************************************/
    private void hideAnalysisPart() {
        analysisPart.setVisibility(View.GONE);
    }

    private void showAnalysisPart() {
        analysisPart.setVisibility(View.VISIBLE);
    }

    /**
     * Converts each AnalysisDto in list order, keeping adapter positions aligned with analysisList
     * for the click callbacks, then rebinds the adapter and refreshes it.
     */
    private void showAnalysis(List<AnalysisDto> analysisList) {
        this.analysisList = analysisList;
        analysisRVAdapter = getAnalysisRVAdapter();
        List<AnalysisViewBean> viewBeans = new ArrayList<>();
        AnalysisViewBean analysisViewBean;
        for (int i = 0; i < analysisList.size(); i++) {
            analysisViewBean = getAnalysisViewBeanFrom(analysisList.get(i));
            viewBeans.add(analysisViewBean);
        }
        analysisRVAdapter.setAnalysisViewBeans(viewBeans);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        rvAnalysis.setLayoutManager(linearLayoutManager);
        rvAnalysis.setAdapter(analysisRVAdapter);
        rvAnalysis.setNestedScrollingEnabled(false);
        analysisRVAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the display state of one row from its level and type. The left padding grows with
     * level: with a padding dimension of 12 px, level 0 gets 0 and level 2 gets 24, while top,
     * right and bottom are always 12. The level also indexes LEVEL_FONT_SIZE_MAP, so it must lie
     * within that array. Rows of any type other than IDEA or STEP get only the padding.
     */
    private AnalysisViewBean getAnalysisViewBeanFrom(AnalysisDto analysis) {
        AnalysisViewBean analysisViewBean = new AnalysisViewBean();
        int[] blockPaddingLeftTopRightBottom = new int[4];
        blockPaddingLeftTopRightBottom[0] = analysis.getLevel() * (int) getResources().getDimension(R.dimen.xizhi_hw_padding_in_analysis);
        blockPaddingLeftTopRightBottom[1] = (int) getResources().getDimension(R.dimen.xizhi_hw_padding_in_analysis);
        blockPaddingLeftTopRightBottom[2] = (int) getResources().getDimension(R.dimen.xizhi_hw_padding_in_analysis);
        blockPaddingLeftTopRightBottom[3] = (int) getResources().getDimension(R.dimen.xizhi_hw_padding_in_analysis);
        analysisViewBean.setBlockPaddingLeftTopRightBottom(blockPaddingLeftTopRightBottom);

        if (analysis.getType() == AnalysisRVAdapter.IDEA) {
            analysisViewBean.setIdeaBlockVisibility(View.VISIBLE);
            analysisViewBean.setStepBlockVisibility(View.GONE);
            analysisViewBean.setIdeaTextSize(AnalysisRVAdapter.LEVEL_FONT_SIZE_MAP[analysis.getLevel()]);
            analysisViewBean.setIdeaTextColor("#333333");
            analysisViewBean.setIdeaText(analysis.getSimple_description());
            if (analysis.getMethod() == null) {
                analysisViewBean.setMethodVisibility(View.GONE);
            } else {
                analysisViewBean.setMethodVisibility(View.VISIBLE);
                // Method text is one size unit smaller than the idea text at the same level.
                analysisViewBean.setMethodTextSize(AnalysisRVAdapter.LEVEL_FONT_SIZE_MAP[analysis.getLevel()] - 1f);
                analysisViewBean.setMethodTextColor("#6BC3A3");
                analysisViewBean.setMethodText(analysis.getMethod().getName());
            }
        } else if (analysis.getType() == AnalysisRVAdapter.STEP) {
            analysisViewBean.setIdeaBlockVisibility(View.GONE);
            analysisViewBean.setStepBlockVisibility(View.VISIBLE);

            analysisViewBean.setStepNameTextSize(AnalysisRVAdapter.LEVEL_FONT_SIZE_MAP[analysis.getLevel()]);
            analysisViewBean.setStepNameTextColor("#333333");
            analysisViewBean.setStepNameText(analysis.getSimple_description());

            // A step that already has a note shows the edit label with its icon; otherwise it
            // offers the mark-error label and hides the icon.
            if (analysis.getWith_note()) {
                analysisViewBean.setMarkErrorIconVisibility(View.VISIBLE);
                analysisViewBean.setMarkErrorText(getResources().getString(R.string.edit));
            } else {
                analysisViewBean.setMarkErrorIconVisibility(View.GONE);
                analysisViewBean.setMarkErrorText(getResources().getString(R.string.mark_error));
            }

            analysisViewBean.setStepDescTextSize(AnalysisRVAdapter.LEVEL_FONT_SIZE_MAP[analysis.getLevel()]);
            analysisViewBean.setStepDescTextColor("#333333");
            analysisViewBean.setStepDescText(analysis.getText());

            // Images are rebuilt as new ImageData objects from name and URL; a null or empty list
            // hides the image area.
            List<ImageData> imageList = analysis.getImage_list();
            if (imageList != null && imageList.size() > 0) {
                analysisViewBean.setStepImageVisibility(View.VISIBLE);
                List<ImageData> images = new ArrayList<>();
                for (ImageData imageData : imageList) {
                    images.add(new ImageData(imageData.getName(), imageData.getUrl()));
                }
                analysisViewBean.setImagePickerImage(images);
            } else {
                analysisViewBean.setStepImageVisibility(View.GONE);
            }

            // A topic without a name is treated as absent. Important topics use a second set of
            // text color, icon background, icon text color and arrow icon.
            if (analysis.getTopic() == null || analysis.getTopic().getName() == null) {
                analysisViewBean.setTopicVisibility(View.GONE);
            } else {
                TopicDto topic = analysis.getTopic();
                analysisViewBean.setTopicVisibility(View.VISIBLE);
                analysisViewBean.setTopicTextSize(AnalysisRVAdapter.LEVEL_FONT_SIZE_MAP[analysis.getLevel()]);
                if (!topic.getIs_important()) {
                    analysisViewBean.setTopicTextColor("#2782D7");
                    analysisViewBean.setTopicText(topic.getName());
                    analysisViewBean.setTopicLeftIconBg(getResources().getDrawable(R.drawable.xizhi_hw_rectangle_4_radius_with_stroke_2782d7));
                    analysisViewBean.setTopicLeftIconTextColor(getResources().getColor(R.color.xizhi_2782D7));
                    analysisViewBean.setTopicRightIconImageResource(R.drawable.xizhi_hw_icon_tri_topic);
                } else {
                    analysisViewBean.setTopicTextColor("#FBC169");
                    analysisViewBean.setTopicText(topic.getName());
                    analysisViewBean.setTopicLeftIconBg(getResources().getDrawable(R.drawable.xizhi_hw_rectangle_4_radius_with_stroke_fbc169));
                    analysisViewBean.setTopicLeftIconTextColor(getResources().getColor(R.color.xizhi_FBC169));
                    analysisViewBean.setTopicRightIconImageResource(R.drawable.xizhi_hw_icon_tri_topic_important);
                }
            }
        }
        return analysisViewBean;
    }

    private void showHomeworkInfo() {
        //设置题号
        tvCurNum.setText(String.valueOf(curAnalysisIndex + 1));
        // isRight equal to 1 gets one color, and any other value, including the default 0, gets
        // the other.
        tvCurNum.setTextColor(isRight == 1 ? getResources().getColor(R.color.xizhi_6BC3A3) : getResources().getColor(R.color.xizhi_FF8797));
        tvTotalNum.setText(String.valueOf(totalNum));
    }

    /**
     * Builds one view bean per option in four states from the user's choice and the right answer:
     * chosen and right (right style, tick), chosen and wrong (wrong style, cross), not chosen but
     * right (right style, letter icon, white text), neither (plain). For example, with user answer
     * {"1"} and right answer {"2"}, option 1 gets the cross, option 2 the right style with its
     * letter icon, and the others stay plain.
     */
    private void showOption(QuestionBean questionBean) {
        List<OptionsViewBean> optionsViewBeans = new ArrayList<>();
        OptionsViewBean optionsViewBean;
        List<OptionsBean> options = questionBean.getOptions();
        String[] userAnswers = questionBean.getUserAnswers();
        String[] rightAnswers = questionBean.getRightAnswers();
        // The image-or-text decision comes from the first option alone and is applied to every
        // option.
        boolean isImage = optionIsImage(questionBean);
        for (int i = 0; i < options.size(); i++) {
            optionsViewBean = new OptionsViewBean();
            if (isImage) {
                // Image options use only the first image of each option's list.
                String url = options.get(i).getImageList().get(0).getUrl();
                optionsViewBean.setImgUrl(url);
                String name = options.get(i).getImageList().get(0).getName();
                optionsViewBean.setImgName(name);

            }
            String optionText = options.get(i).getText();
            // Null option text is replaced with a fallback message rather than left empty.
            if (optionText == null) {
                optionText = "选项解析出错";
            }
            optionsViewBean.setText(optionText);
            if (userSelected(userAnswers, i)) {
                if (userSelectedRight(rightAnswers, i)) {
                    //用户选中
                    @SuppressLint("UseCompatLoadingForDrawables")
                    Drawable background = isImage ? getResources().getDrawable(R.drawable.xizhi_hw_rectangle_10_radius_shadow15_57cac6) :
                            getResources().getDrawable(R.drawable.xizhi_hw_option_8_radius_with_stroke_6bc3a3);
                    optionsViewBean.setOptionBackground(background);
                    optionsViewBean.setRightOrWrongVisibility(View.VISIBLE);
                    optionsViewBean.setOptionIconVisibility(View.GONE);
                    optionsViewBean.setAlphaBackground(getResources().getDrawable(R.drawable.xizhi_hw_bg_option_icon_6bc3a3));
                    optionsViewBean.setRightOrWrongImageResource(R.drawable.xizhi_hw_problems_icon_right);
                } else {
                    optionsViewBean.setOptionBackground(getResources().getDrawable(
                            isImage ? R.drawable.xizhi_hw_rectangle_10_radius_shadow15_ff7676 : R.drawable.xizhi_hw_option_8_radius_with_stroke_ff7676));
                    optionsViewBean.setOptionIconVisibility(View.GONE);
                    optionsViewBean.setRightOrWrongVisibility(View.VISIBLE);
                    optionsViewBean.setAlphaBackground(getResources().getDrawable(R.drawable.xizhi_hw_bg_option_icon_ff7676));
                    optionsViewBean.setRightOrWrongImageResource(R.drawable.xizhi_hw_problems_icon_wrong);
                }
            } else {
                if (userSelectedRight(rightAnswers, i)) {
                    @SuppressLint("UseCompatLoadingForDrawables")
                    Drawable background = isImage ? getResources().getDrawable(R.drawable.xizhi_hw_rectangle_10_radius_shadow15_57cac6) :
                            getResources().getDrawable(R.drawable.xizhi_hw_option_8_radius_with_stroke_6bc3a3);
                    optionsViewBean.setOptionBackground(background);
                    optionsViewBean.setRightOrWrongVisibility(View.GONE);
                    optionsViewBean.setOptionIconVisibility(View.VISIBLE);
                    optionsViewBean.setAlphaBackground(getResources().getDrawable(R.drawable.xizhi_hw_bg_option_icon_6bc3a3));
                    optionsViewBean.setTextColor(getResources().getColor(R.color.xizhi_FFFFFF));
                } else {
                    optionsViewBean.setOptionBackground(getResources().getDrawable(isImage ? R.drawable.xizhi_hw_rectangle_10_radius_ffffff : R.drawable.xizhi_hw_bg_options_normal));
                    optionsViewBean.setAlphaBackground(getResources().getDrawable(R.drawable.xizhi_hw_bg_option_icon_white));
                    optionsViewBean.setOptionIconVisibility(View.VISIBLE);
                    optionsViewBean.setRightOrWrongVisibility(View.GONE);
                    optionsViewBean.setTextColor(getResources().getColor(R.color.xizhi_333333));
                }
            }
            optionsViewBeans.add(optionsViewBean);
        }
        // Image options are laid out two per row in a grid, text options one per row.
        optionRVAdapter = getOptionRVAdapter();
        optionRVAdapter.setOptionsViewBeans(optionsViewBeans);

        if (optionIsImage(questionBean)) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            rvOptions.setLayoutManager(gridLayoutManager);
            optionRVAdapter.setOptionType(OptionRVAdapter.IMAGE_OPTION);
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            rvOptions.setLayoutManager(linearLayoutManager);
            optionRVAdapter.setOptionType(OptionRVAdapter.TEXT_OPTION);
        }

        rvOptions.setAdapter(optionRVAdapter);
        rvOptions.setNestedScrollingEnabled(false);
        optionRVAdapter.notifyDataSetChanged();
    }

    /**
     * Despite the name, this reports whether index is the correct option, whatever the user chose:
     * only rightAnswers[0] is read, parsed as a zero-based index, so {"2"} matches index 2. A
     * non-numeric entry throws NumberFormatException.
     */
    private boolean userSelectedRight(String[] rightAnswers, int index) {
        int rightIndex = Integer.parseInt(rightAnswers[0]);
        return rightIndex == index;
    }

    /**
     * True only when the first user answer is present, non-empty and parses to index; a null
     * array, an empty array or "" mean no choice. Entries after the first are not read.
     */
    private boolean userSelected(String[] userAnswers, int index) {
        return userAnswers != null && userAnswers.length > 0 && !userAnswers[0].equals("") && Integer.parseInt(userAnswers[0]) == index;
    }

    /**
     * If setting the rich text throws NullPointerException, a fallback message is shown instead.
     * Stem images use two columns when there is more than one image, otherwise one.
     */
    private void showStem(QuestionBean questionBean) {
        //设置题干
        try {
            rtvQuestionStem.setText(questionBean.getStem().getText());
        } catch (NullPointerException e) {
            rtvQuestionStem.setText("题干解析出错");
            Log.e("公式解析出错", "题干" + questionBean.getStem().getText() + "解析出错");
        }
        List<ImageData> stemImages = questionBean.getStem().getImage_list();
        if (stemHasImages(stemImages)) {
            stemImagesRVAdapter = getStemImagesRVAdapter();
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), stemImages.size() > 1 ? 2 : 1);
            rvStemImages.setLayoutManager(gridLayoutManager);
            stemImagesRVAdapter.setImages(stemImages);
            rvStemImages.setAdapter(stemImagesRVAdapter);
            rvStemImages.setNestedScrollingEnabled(false);
            stemImagesRVAdapter.notifyDataSetChanged();
            rvStemImages.setVisibility(View.VISIBLE);
        } else {
            rvStemImages.setVisibility(View.GONE);
        }
    }

    /**
     * Lazy getters: each adapter is built on first use with the activity and reused afterwards.
     */
    private OptionRVAdapter getOptionRVAdapter() {
        if (optionRVAdapter == null) {
            optionRVAdapter = new OptionRVAdapter(getActivity());
        }
        return optionRVAdapter;
    }

    private StemImagesRVAdapter getStemImagesRVAdapter() {
        if (stemImagesRVAdapter == null) {
            stemImagesRVAdapter = new StemImagesRVAdapter(getActivity());
        }
        return stemImagesRVAdapter;
    }

    private AnalysisRVAdapter getAnalysisRVAdapter() {
        if (analysisRVAdapter == null) {
            analysisRVAdapter = new AnalysisRVAdapter(getActivity(), this);
        }
        return analysisRVAdapter;
    }

    /**
     * Sends questionId to the feedback screen; it is null if no data has been converted yet.
     */
    private void toFeedback() {
        Intent intent = new Intent(getActivity(), FeedbackActivity.class);
        intent.putExtra("QUESTION_ID", questionId);
        startActivity(intent);
    }

    private boolean stemHasImages(List<ImageData> stemImages) {
        return stemImages != null && !stemImages.isEmpty();
    }

    /**
     * Checks only the first option, so it needs a non-empty option list; showContent ensures this
     * before calling showOption.
     */
    private boolean optionIsImage(QuestionBean questionBean) {
        List<OptionImageListBean> test = questionBean.getOptions().get(0).getImageList();
        return test != null && !test.isEmpty();
    }

    /**
     * Records METHOD before asking the presenter for details, so a later popup button plays method
     * videos; pos indexes analysisList.
     */
    @Override
    public void onMethodClick(int pos) {
        flag = METHOD;
        MethodDto method = analysisList.get(pos).getMethod();
        presenter.getMethod(getActivity(), method.getId());
    }

    @Override
    public void onMarkErrorClick(int pos) {
        Intent intent = new Intent(getActivity(), MarkErrorActivity.class);
        intent.putExtra("ERROR_ID", analysisList.get(pos).getNote().getTags());
        intent.putExtra("QUESTION_HISTORY_ID", questionHistoryId);
        intent.putExtra("STEP_ID", analysisList.get(pos).getId());
        intent.putExtra("CUSTOM_ERROR", analysisList.get(pos).getNote().getText());
        startActivity(intent);
    }

    @Override
    public void onTopicClick(int pos) {
        flag = TOPIC;
        TopicDto topic = analysisList.get(pos).getTopic();
        presenter.getTopic(getActivity(), topic.getId());
    }

    @Override
    public void onPopupWindowButtonClick(int pos) {
        Intent intent = new Intent(getActivity(), VedioPlayerActivity.class);
        if (flag == METHOD) {
            intent.setData(Uri.parse(methodInPopupwindow.getVideo().get(pos).getUrl()));
        } else if (flag == TOPIC) {
            intent.setData(Uri.parse(topicInPopupwindow.getVideo().get(pos).getUrl()));
        }
        startActivity(intent);
    }

    /**
     * An empty list does nothing; the dialog is created on first use and later reused through
     * setImages.
     */
    public void showBigImg(List<ImageData> urls, int index) {
        if (urls.isEmpty()) return;
        if (wheelDialog == null) {
            wheelDialog = new ImagePreviewDialog(requireContext(), urls, index, 0);
        } else {
            wheelDialog.setImages(urls, index);
        }
        wheelDialog.show();
    }

    private LinearLayout llOperationsBtns;

    /**
     * Shows the analysis, hides the choice buttons and switches the subtitle to the listen-to-look
     * text; if reading the corpus throws, the fallback subtitle set just before is kept.
     */
    private void OnOnlyShowAnalysisBtnClick() {
        showAnalysisPart();
        llOperationsBtns.setVisibility(View.GONE);
        String explain4Listen = "字幕加载出错啦";
        try {
            explain4Listen = analysisActivityViewBean.getQuestionBean().getCorpus().getListen_to_look();
        } catch (RuntimeException e) {
            Log.e("随堂练解析字幕加载错误", e.getMessage());
        }
        tvXiaoXiSubtitle.setText(explain4Listen);
    }

    /**
     * Public so a host can trigger the same course creation as the teach button.
     */
    public void OnToTeachBtnClick() {
        presenter.questionCourseCreate(getActivity());
    }
}
