/*
 * Shows one homework question, either single-choice or fill-in-the-blank, and records the option
 * the user taps. newInstance stores the question's position, ids, homework name and question
 * count; onAttach reads them back, initView finds the views and shows the loading state, and
 * initData asks the presenter for the question. The presenter then calls convertDataToBean, which
 * must run before showQuestion because showQuestion renders the stem, the stem images and the
 * options from the stored questionBean. A tap on an option recolours the option view beans,
 * updates lastChoice and passes the chosen index to the hosting Context through
 * UserAnswerListener.
 */
package com.lantara.xizhi_homework.business.dohomework;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantara.xizhi_common.bean.ImageData;
import com.lantara.xizhi_common.utils.BlankRichTextHelperKt;
import com.lantara.xizhi_homework.R;
import com.lantara.xizhi_homework.base.XiZhiHWBaseFragment;
import com.lantara.xizhi_homework.data.bean.OptionImageListBean;
import com.lantara.xizhi_homework.data.bean.OptionsBean;
import com.lantara.xizhi_homework.data.bean.OptionsViewBean;
import com.lantara.xizhi_homework.data.bean.QuestionBean;
import com.lantara.xizhi_homework.data.dto.QuestionData;
import com.lantara.xizhi_homework.data.dto.QuestionDto;
import com.lantara.xizhi_homework.enums.QuestionTypeEnum;
import com.lantara.xizhi_homework.utils.ConstantsUtil;
import com.lantara.xizhi_homework.utils.ToastUtil;
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Acts as the click listener of the option adapter. The hosting Context must implement
 * UserAnswerListener, because onAttach casts it without checking.
 */
public class DoHomeworkFragment extends XiZhiHWBaseFragment implements IDoHomeworkFragmentView<DoHomeworkFragmentPresenter>,
        SingleOptionRVAdapter.OnOptionClickListener {
    /**
     * Bundle keys that newInstance writes and onAttach reads back. Each value has to use the same
     * key on both sides.
     */
    public static final String TOTAL_QUESTION_NUM = "TOTAL_QUESTION_NUM";
    public static final String HOMEWORK_ID = "HOMEWORK_ID";
    public static final String HOMEWORK_NAME = "HOMEWORK_NAME";
    public static final String CUR_QUESTION_ID = "CUR_QUESTION_ID";
    public static final String CUR_QUESTION_INDEX = "CUR_QUESTION_INDEX";
    private NestedScrollView nestedScrollView;
    private LinearLayout pbLoading;
    private TextView tvHomeworkName;
    private TextView tvCurrentNum;
    private TextView tvTotalNum;
    private QFlexibleRichTextView rtvQuestionStem;
    private RecyclerView rvOptions;
    private RecyclerView rvStemImages;
    /**
     * Zero-based position of the question in the homework. It is displayed as curQuestionIndex + 1
     * and sent back to the host with every answer.
     */
    private int curQuestionIndex;
    private String curQuestionId;
    private String homeworkName;
    private int totalQuestionNum;
    private String homeworkId;
    private DoHomeworkFragmentPresenter presenter;
    /**
     * Built by convertDataToBean from the presenter's response and null until then, so
     * showQuestion, showOptions and the option helpers can only run after it.
     */
    private QuestionBean questionBean;
    /**
     * Both adapters are created on first use and reused afterwards, so a later showOptions call
     * refills the same option adapter.
     */
    private StemImagesRVAdapter stemImagesRVAdapter;
    private SingleOptionRVAdapter singleOptionRVAdapter;
    /**
     * The host Context, cast in onAttach. It receives the question position and the chosen option
     * index on every option click.
     */
    private UserAnswerListener userAnswersListener;
    // 保存每次用户点击的选项列表
    private List<OptionsViewBean> optionsViewBeans;
    // 保存上一次点击的选项
    private int lastChoice = -1;
    /**
     * Fires at most once, because onQuestionFirstLoad clears it after calling it. Later loads only
     * reach onQuestionLoadListener.
     */
    private OnQuestionFirstLoadListener onQuestionFirstLoadListener;
    private OnQuestionLoadListener onQuestionLoadListener;
    /**
     * Makes the blank-stem click redraw the stem and show the options at most once per fragment
     * instance.
     */
    private boolean hasBeenClickedBlank = false;
    // 填空点击文字时的监听
    private View.OnClickListener mInnerImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On the first click the stem is drawn again with another inline drawable and a null
            // listener, and the options are then built. Blank questions wait for this click to
            // show their options, while single-choice questions show them straight away.
            if (!hasBeenClickedBlank) {
                BlankRichTextHelperKt.setupRichTextWithInnerImage(
                        rtvQuestionStem,
                        questionBean.getStem().getText(),
                        R.drawable.xizhi_hw_img_line_tiankong,
                        null
                );
                showOptions();
                hasBeenClickedBlank = true;
            }
        }
    };

    /**
     * Index of the selected option, or -1 when none is selected. It is also set from the saved
     * user answer while the option beans are built.
     */
    public int getLastChoice() {
        return lastChoice;
    }

    public void setLastChoice(int lastChoice) {
        this.lastChoice = lastChoice;
    }

    public OnQuestionFirstLoadListener getOnQuestionFirstLoadListener() {
        return onQuestionFirstLoadListener;
    }

    public void setOnQuestionFirstLoadListener(OnQuestionFirstLoadListener onQuestionFirstLoadListener) {
        this.onQuestionFirstLoadListener = onQuestionFirstLoadListener;
    }

    public OnQuestionLoadListener getOnQuestionLoadListener() {
        return onQuestionLoadListener;
    }

    public void setOnQuestionLoadListener(OnQuestionLoadListener onQuestionLoadListener) {
        this.onQuestionLoadListener = onQuestionLoadListener;
    }

    public DoHomeworkFragment() {}

    /**
     * Puts the question's position, id, homework name, homework id and total count into the
     * arguments Bundle. That Bundle is kept when Android re-creates the fragment, and onAttach
     * copies it into the fields.
     */
    public static DoHomeworkFragment newInstance(int curQuestionIndex,
                                                 String curQuestionId,
                                                 String homeworkName,
                                                 String homeworkId,
                                                 int totalQuestionNum) {
        DoHomeworkFragment fragment = new DoHomeworkFragment();
        Bundle args = new Bundle();
        args.putInt(CUR_QUESTION_INDEX, curQuestionIndex);
        args.putString(CUR_QUESTION_ID, curQuestionId);
        args.putString(HOMEWORK_NAME, homeworkName);
        args.putString(HOMEWORK_ID, homeworkId);
        args.putInt(TOTAL_QUESTION_NUM, totalQuestionNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement UserAnswerListener makes this cast throw
        // ClassCastException.
        userAnswersListener = (UserAnswerListener) context;
        Bundle args = getArguments();
        // Without arguments the fields keep their defaults: index 0, count 0 and null ids.
        // initData then passes those null ids to the presenter.
        if (args != null) {
            curQuestionIndex = args.getInt(CUR_QUESTION_INDEX);
            curQuestionId = args.getString(CUR_QUESTION_ID);
            homeworkName = args.getString(HOMEWORK_NAME);
            totalQuestionNum = args.getInt(TOTAL_QUESTION_NUM);
            homeworkId = args.getString(HOMEWORK_ID);
        }
    }

    @Override
    public View bindLayout(LayoutInflater inflater) {
        // Inflated with no parent and stored in mRootView, which initView later hands to
        // initViews.
        mRootView = inflater.inflate(R.layout.xizhi_hw_fragment_do_homework, null);
        return mRootView;
    }

    @Override
    public void initView() {
        // The views have to be found first, because showLoading uses pbLoading and
        // nestedScrollView.
        initViews(mRootView);
        showLoading();
    }

    @Override
    public void initData() {
        // Requires the presenter to be set already; the presenter's constructor calls
        // setPresenter. The result comes back through the view callbacks below, not as a return
        // value.
        presenter.getQuestionById(getActivity(), homeworkId, curQuestionId);
    }

    private void initViews(View rootView) {
        pbLoading = rootView.findViewById(R.id.ll_loading);
        nestedScrollView = rootView.findViewById(R.id.nested_scroll_view);
        nestedScrollView.scrollTo(0, 0);
        tvHomeworkName = rootView.findViewById(R.id.tv_homework_name);
        tvHomeworkName.setText(homeworkName);
        tvCurrentNum = rootView.findViewById(R.id.tv_current_num);
        // The index is zero-based, so question 0 is shown as "1" out of totalQuestionNum.
        tvCurrentNum.setText(String.valueOf(curQuestionIndex + 1));
        tvTotalNum = rootView.findViewById(R.id.tv_total_num);
        tvTotalNum.setText(String.valueOf(totalQuestionNum));
        rtvQuestionStem = rootView.findViewById(R.id.rtv_question_stem);
        rtvQuestionStem.setTextSize(16);
        rtvQuestionStem.setTextColor("#3B4664");
        rvOptions = rootView.findViewById(R.id.rv_options);
        rvStemImages = rootView.findViewById(R.id.rv_stem_images);
    }

    @Override
    public void setPresenter(DoHomeworkFragmentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        // showLoading and hideLoading swap the two areas, so only one of the loading layout and
        // the scroll view is visible at a time.
        pbLoading.setVisibility(View.VISIBLE);
        nestedScrollView.setVisibility(View.GONE);
    }

    @Override
    public void showToast(String message) {
        ToastUtil.shortToast(getActivity(), message);
    }

    @Override
    public void hideLoading() {
        pbLoading.setVisibility(View.GONE);
        nestedScrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void convertDataToBean(QuestionData questionData) {
        // Builds a new QuestionBean and replaces the field. It also rewrites the response's stem
        // object in place, so that object afterwards holds the text with the prefix. Example:
        // source "X" with stem "Y" becomes the colour tag around "（X）", followed by "Y".
        QuestionDto question = questionData.getQuestion();
        QuestionBean questionBean = new QuestionBean();
        questionBean.setQuestionHistoryId(questionData.getQuestion_history_id());
        String stem = question.getStem().getText();
        String source = questionData.getQuestion().getSource();
        String sourceStem = stem;
        // A null or empty source leaves the stem text unchanged.
        if (source != null && !source.isEmpty()) {
            sourceStem = "[color=#1FB7B6]"
                    + "（"
                    + source
                    + "）"
                    + "[/color]"
                    + stem;
        }
        question.getStem().setText(sourceStem);
        questionBean.setStem(question.getStem());
        questionBean.setQuestionType(question.getQuestion_type());
        questionBean.setOptions(question.getOptions());
        // getOptionsViewBeansFrom reads the first entry of these answers as the index of the
        // option chosen earlier.
        questionBean.setUserAnswers(questionData.getAnswer());
        this.questionBean = questionBean;
    }

    @Override
    public void updateHomeworkName(String name) {
        // Before initViews runs the field is still null, and the update is skipped.
        if (tvHomeworkName != null) {
            tvHomeworkName.setText(name);
        }
    }

    @Override
    public void showQuestion() {
        // Question types other than single-choice and blank get nothing drawn here.
        if (questionBean.getQuestionType() == QuestionTypeEnum.SINGLE_CHOICE.getType()) {
            showSingleChoiceQuestion();
        } else if (questionBean.getQuestionType() == QuestionTypeEnum.BLANK.getType()) {
            showBlankQuestion();
        }
    }

    @Override
    public void onQuestionFirstLoad() {
        if (onQuestionFirstLoadListener != null) {
            onQuestionFirstLoadListener.onQuestionFirstLoad();
        }
        // Cleared after firing because the presenter calls this after every successful load. The
        // listener therefore runs only once.
        onQuestionFirstLoadListener = null;
    }

    @Override
    public void onQuestionLoad() {
        if (onQuestionLoadListener != null) {
            onQuestionLoadListener.onQuestionLoad();
        }
    }

    // 显示选择题
    private void showSingleChoiceQuestion() {
        // If setting the rich text throws NullPointerException, the stem text is logged and a
        // fixed error text is shown in its place. The images and options below are still
        // displayed.
        try {
            rtvQuestionStem.setText(questionBean.getStem().getText());
        } catch (NullPointerException e) {
            Log.e("公式解析出错", "题干" + questionBean.getStem().getText() + "解析出错");
            rtvQuestionStem.setText("题干解析出错");
        }
        showStem();
        showOptions();
    }

    // 显示填空题
    private void showBlankQuestion() {
        // Blank questions draw the stem with an inline image that uses mInnerImageClickListener,
        // and leave the options out until that listener runs.
        BlankRichTextHelperKt.setupRichTextWithInnerImage(
                rtvQuestionStem,
                questionBean.getStem().getText(),
                R.drawable.xizhi_flexiblertext_img_pencil_tiankong,
                mInnerImageClickListener
        );
        showStem();
    }

    // 显示题干图片
    private void showStem() {
        List<ImageData> stemImages = questionBean.getStem().getImage_list();
        if (stemHasImages(stemImages)) {
            stemImagesRVAdapter = getStemImagesRVAdapter();
            // Uses two columns when there are at least two images and one column for a single
            // image. For example, three images are laid out as a row of two and a row of one.
            GridLayoutManager layoutManager = new GridLayoutManager(
                    getActivity(),
                    stemImages.size() > 1 ? 2 : 1
            );
            rvStemImages.setLayoutManager(layoutManager);
            stemImagesRVAdapter.setImages(stemImages);
            rvStemImages.setAdapter(stemImagesRVAdapter);
            // 禁止嵌套滑动，避免滑动卡顿
            rvStemImages.setNestedScrollingEnabled(false);
            stemImagesRVAdapter.notifyDataSetChanged();
            rvStemImages.setVisibility(View.VISIBLE);
        } else {
            rvStemImages.setVisibility(View.GONE);
        }
    }

    // 显示选项（图片 or 文字）
    private void showOptions() {
        // Builds every option bean again from questionBean on each call, which also sets
        // lastChoice again from the saved answer. The column count for image options comes from a
        // resource integer.
        singleOptionRVAdapter = getSingleOptionRVAdapter();
        optionsViewBeans = getOptionsViewBeansFrom(questionBean);
        singleOptionRVAdapter.setOptionsViewBeans(optionsViewBeans);

        // 根据选项内容确定RecyclerView使用的LayoutManager类型
        if (optionIsImage(questionBean)) {
            // The layout choice looks only at the first option's image list. The chosen type is
            // then set on the whole adapter, not per option.
            GridLayoutManager layoutManager = new GridLayoutManager(
                    getActivity(),
                    Objects.requireNonNull(getActivity()).getResources().getInteger(R.integer.xizhi_hw_image_option_cols)
            );
            rvOptions.setLayoutManager(layoutManager);
            singleOptionRVAdapter.setOptionType(SingleOptionRVAdapter.IMAGE_OPTION);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            rvOptions.setLayoutManager(layoutManager);
            singleOptionRVAdapter.setOptionType(SingleOptionRVAdapter.TEXT_OPTION);
        }
        rvOptions.setAdapter(singleOptionRVAdapter);
        // 禁止嵌套滑动，避免滑动卡顿
        rvOptions.setNestedScrollingEnabled(false);
        singleOptionRVAdapter.notifyDataSetChanged();
    }

    // 从QuestionBean中取出OptionViewBeans的数据
    private List<OptionsViewBean> getOptionsViewBeansFrom(QuestionBean questionBean) {
        // 用户答案
        String[] userAnswers = questionBean.getUserAnswers();
        // Creates one view bean per option, in order. Option i gets the label at entry i of
        // ConstantsUtil.ALPHA_ORDER, so the option count must not be larger than that array.
        List<OptionsViewBean> optionsViewBeans = new ArrayList<>();
        List<OptionsBean> options = questionBean.getOptions();
        for (int i = 0; i < options.size(); i++) {
            OptionsBean option = options.get(i);
            OptionsViewBean optionsViewBean = new OptionsViewBean();
            optionsViewBean.setAlphaOrder(ConstantsUtil.ALPHA_ORDER[i]);
            // An option with a non-empty image list becomes an image option that shows only its
            // first image's URL and name. Any other option becomes a text option.
            if (!option.getImageList().isEmpty()) {
                optionsViewBean.setType(SingleOptionRVAdapter.IMAGE_OPTION);
                optionsViewBean.setImgUrl(option.getImageList().get(0).getUrl());
                optionsViewBean.setImgName(option.getImageList().get(0).getName());

                // 根据用户之前是否选择过选项，设置每个选项view的背景和文字颜色
                if (userAnswers.length > 0 && Integer.parseInt(userAnswers[0]) == i) {
                    // The first stored answer is parsed as a zero-based index. For answers {"2"},
                    // option 2 is drawn as selected and lastChoice becomes 2. With no answers
                    // every option is drawn unselected and lastChoice keeps its current value.
                    lastChoice = i;
                    setOptionColor(optionsViewBean,
                            R.drawable.xizhi_hw_rectangle_10_radius_shadow15_57cac6,
                            R.color.xizhi_FFFFFF
                    );
                } else {
                    setOptionColor(optionsViewBean,
                            R.drawable.xizhi_hw_rectangle_10_radius_ffffff,
                            R.color.xizhi_3B4664
                    );
                }
            } else {
                optionsViewBean.setType(SingleOptionRVAdapter.TEXT_OPTION);

                // 根据用户之前是否选择过选项，设置每个选项view的背景和文字颜色
                if (userAnswers.length > 0 && Integer.parseInt(userAnswers[0]) == i) {
                    lastChoice = i;
                    setOptionColor(optionsViewBean,
                            R.drawable.xizhi_hw_bg_option_icon_57cac6,
                            R.color.xizhi_FFFFFF
                    );
                } else {
                    setOptionColor(optionsViewBean,
                            R.drawable.xizhi_hw_bg_option_icon_white,
                            R.color.xizhi_3B4664
                    );
                }
            }
            // The text is set for both kinds of option, so an image option still carries its text.
            optionsViewBean.setText(option.getText());
            optionsViewBeans.add(optionsViewBean);
        }
        return optionsViewBeans;
    }

    /**
     * Turns the drawable and colour resource ids into values through the activity's resources.
     * This needs the fragment to be attached; requireNonNull throws if getActivity() returns null.
     */
    private void setOptionColor(OptionsViewBean viewBean,
                                int alphaBackground,
                                int textColor) {
        viewBean.setAlphaBackground(
                Objects.requireNonNull(getActivity())
                        .getResources()
                        .getDrawable(alphaBackground)
        );
        viewBean.setTextColor(Objects.requireNonNull(getActivity()).getResources().getColor(textColor));
    }

    // 获取题干图片RecyclerView的adapter
    private StemImagesRVAdapter getStemImagesRVAdapter() {
        // Created once on first use and reused for later stems.
        if (stemImagesRVAdapter == null) {
            stemImagesRVAdapter = new StemImagesRVAdapter(getActivity());
        }
        return stemImagesRVAdapter;
    }

    // 根据选项内容判断是否是图片
    private boolean optionIsImage(QuestionBean questionBean) {
        // Only the first option is checked, and a null image list counts as a text option.
        List<OptionImageListBean> optionImageListBeans = questionBean.getOptions().get(0).getImageList();
        return optionImageListBeans != null && !optionImageListBeans.isEmpty();
    }

    // 判断题干是否有图片
    private boolean stemHasImages(List<ImageData> stemImages) {
        return stemImages != null && !stemImages.isEmpty();
    }

    // 获取选项RecyclerView的adapter
    private SingleOptionRVAdapter getSingleOptionRVAdapter() {
        // Created once with this fragment as its click listener; later calls return the same
        // instance.
        if (singleOptionRVAdapter == null) {
            singleOptionRVAdapter = new SingleOptionRVAdapter(getActivity(), this);
            Log.d("[viewholder优化]", "新建adapter");
            return singleOptionRVAdapter;
        }

        Log.d("做题页面", "复用单选选项的adapter");
        return singleOptionRVAdapter;
    }

    // 当用户点击某个选项时，更新其背景和文字颜色
    private void updateOptionViewBean(boolean selected, boolean isImageOption, int index) {
        // Uses the same background and text-colour pairs as getOptionsViewBeansFrom, so an option
        // looks the same whether it was selected on load or by a click. Only the bean at index is
        // changed.
        if (isImageOption) {
            if (selected) {
                setOptionColor(
                        optionsViewBeans.get(index),
                        R.drawable.xizhi_hw_rectangle_10_radius_shadow15_57cac6,
                        R.color.xizhi_FFFFFF
                );
            } else {
                setOptionColor(
                        optionsViewBeans.get(index),
                        R.drawable.xizhi_hw_rectangle_10_radius_ffffff,
                        R.color.xizhi_3B4664
                );
            }
        } else {
            if (selected) {
                setOptionColor(
                        optionsViewBeans.get(index),
                        R.drawable.xizhi_hw_bg_option_icon_57cac6,
                        R.color.xizhi_FFFFFF
                );
            } else {
                setOptionColor(
                        optionsViewBeans.get(index),
                        R.drawable.xizhi_hw_bg_option_icon_white,
                        R.color.xizhi_3B4664
                );
            }
        }
    }

    // 选项item点击事件的回调
    @Override
    public void onOptionItemClick(int index) {
        // The option kind is read from the first bean, which matches how showOptions chose the
        // layout.
        boolean isImageOption = optionsViewBeans.get(0).getType() == SingleOptionRVAdapter.IMAGE_OPTION;
        // -1 means nothing has been selected yet, so there is no earlier option to reset.
        if (lastChoice != -1) {
            // 当新选中的选项和上一次选中的选项不同时，改变选项颜色
            if (lastChoice != index) {
                // 给新选中的选项设置背景颜色、文字颜色
                updateOptionViewBean(true, isImageOption, index);
                // 取消旧选项的背景颜色和文字颜色设置
                updateOptionViewBean(false, isImageOption, lastChoice);
            }
        } else {
            // 只给新选中的选项设置背景颜色、文字颜色
            updateOptionViewBean(true, isImageOption, index);
        }
        // Stored even when the same option is tapped again. In that case no colour changes, but
        // the index is still passed to the listener below.
        lastChoice = index;
        // The same list is given back to the adapter and fully refreshed, which redraws both the
        // new and the old option.
        singleOptionRVAdapter.setOptionsViewBeans(optionsViewBeans);
        singleOptionRVAdapter.notifyDataSetChanged();
        // 把用户选择的选项交给监听者并提交到服务器
        userAnswersListener.setUserAnswersAndSubmitToServer(curQuestionIndex, index);
    }

    /**
     * Implemented by the host Context. position is the question's index in the homework and index
     * is the zero-based option that was tapped.
     */
    public interface UserAnswerListener {
        void setUserAnswersAndSubmitToServer(int position, int index);
    }

    /**
     * Called at most once per fragment; see onQuestionFirstLoad.
     */
    public interface OnQuestionFirstLoadListener {
        void onQuestionFirstLoad();
    }

    /**
     * Called after every successful question load.
     */
    public interface OnQuestionLoadListener {
        void onQuestionLoad();
    }
}
