/*
 * Turns one question bean into a one-row list that shows the question stem and its options.
 * setCourseQuestionBean stores the question and its optional option and stem state, then calls
 * dispatchData. dispatchData gathers the stem and option images into one list and gives each
 * option a display status. RecyclerView then creates and binds the single holder. Holder creation
 * caches the stem layout and the options flow layout in fields; binding, the blank-click handler,
 * height matching and the update methods all work on those cached views, so they only act once a
 * holder exists. Option binding is posted to the flow layout, and the finish-inflate listener
 * fires at the end of that posted step.
 */
package com.lorvora.xizhi_problems.adapters;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lantara.xizhi_common.bean.ImageData;
import com.lantara.xizhi_common.utils.BlankRichTextHelperKt;
import com.lantara.xizhi_ui_lib.NoInterceptLinearLayout;
import com.lorvora.xizhi_problems.R;
import com.lorvora.xizhi_problems.beans.ProblemsLibCQTQuestionBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibCQTQuestionOptionsBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibCQTQuestionStemBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibOptionsInfoBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibOptionsItemBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibStemInfoBean;
import com.lorvora.xizhi_problems.interfaces.IProblemsRecyclerViewAdapter;
import com.lorvora.xizhi_problems.listeners.OnItemClickListener;
import com.lorvora.xizhi_problems.utils.ProblemsLibConstantsUtil;
import com.lorvora.xizhi_problems.viewholders.ProblemsImgOptionRecyclerViewHolder;
import com.lorvora.xizhi_problems.viewholders.ProblemsOptionRecyclerViewHolder;
import com.lorvora.xizhi_problems.viewholders.ProblemsRecyclerViewHolder;
import com.lorvora.xizhi_problems.viewholders.ProblemsSafeViewHolder;
import com.lorvora.xizhi_problems.views.ProblemsLibAutoFlowLayout;
import com.lorvora.xizhiflexiblerichtextlib.bean.ColoredSection;
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView;

import java.util.ArrayList;
import java.util.List;

public class ProblemsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IProblemsRecyclerViewAdapter {

    /**
     * Option layout kinds chosen from the first option: 0 for text options, 1 when the first
     * option carries images. BLANKS has the same value 1 but is compared with the question type,
     * not with optionItemType.
     */
    public static final int MULTIPLE_CHOICES = 0;
    public static final int MULTIPLE_CHOICES_IMG = 1;
    public static final int BLANKS = 1;

    /**
     * Returned by getItemViewType for every position, so onCreateViewHolder always inflates the
     * problems layout.
     */
    private final int ITEM_TYPE_0 = 0;
    private final int STEM_NO_IMG = 0;
    public static final int STEM_IMG = 1;

    /**
     * Notified once the posted option binding has run; resetProblem clears it.
     */
    private OnProblemsFinishInflateListener onProblemsFinishInflateListener;

    private LayoutInflater inflater;
    private OnImageClickListener onImageClickListener;
    private OnItemClickListener onItemClickListener;
    private int optionItemType = 0;
    //题干是否带图片
    private int stemImgType;

    /**
     * Both layouts come from the most recently created holder. They stay null until
     * onCreateViewHolder has run, and the update methods and click handler read them directly.
     */
    private ProblemsLibAutoFlowLayout optionsFlowLayout;
    private LinearLayout stemLinearLayout;
    private ProblemsLibOptionsInfoBean problemsLibOptionsInfoBean;
    private ProblemsLibStemInfoBean problemsLibStemInfoBean;

    /**
     * Holds the stem images first, then one image per option when the options are image-based. For
     * example, 2 stem images and 4 image options give 6 entries, with the option images at indices
     * 2 to 5.
     */
    private ArrayList<ImageData> drawablesArrList = new ArrayList<>();

    /**
     * One entry per option, holding its display status; dispatchData clears and refills it in
     * place.
     */
    private List<ProblemsLibOptionsItemBean> optionsData;
    private ProblemsLibCQTQuestionBean questionBean;


    /**
     * Screen constants are written to static fields before the inflater is set up, so layout code
     * can read them later.
     */
    public ProblemsRecyclerViewAdapter(Context context) {
        initConstants(context);
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns null only for a null layout. Otherwise it casts child 0, so a first child that is
     * not a QFlexibleRichTextView would throw ClassCastException.
     */
    private QFlexibleRichTextView getStemView(LinearLayout stemLinearLayout) {
        if (stemLinearLayout == null) return null;
        //第0个一定是文字，后边跟着的是图片
        return (QFlexibleRichTextView) stemLinearLayout.getChildAt(0);
    }

    @Override
    public void setCourseQuestionBean(ProblemsLibCQTQuestionBean questionBean, ProblemsLibOptionsInfoBean courseQuestionOptionsInfoBean, ProblemsLibStemInfoBean problemsLibStemInfoBean) {
        this.questionBean = questionBean;
        this.problemsLibOptionsInfoBean = courseQuestionOptionsInfoBean;
        this.problemsLibStemInfoBean = problemsLibStemInfoBean;
        // A missing option state is replaced by a default built from (-1, false, false), and a
        // missing stem state by one built from false. dispatchData and the click handlers can
        // therefore read both beans without null checks.
        if (this.problemsLibOptionsInfoBean == null) {
            this.problemsLibOptionsInfoBean = new ProblemsLibOptionsInfoBean(-1, false, false);
        }
        if (this.problemsLibStemInfoBean == null) {
            this.problemsLibStemInfoBean = new ProblemsLibStemInfoBean(false);
        }
        // Both types start at 0, so a question without images does not keep the image layout of
        // the previous question.
        this.stemImgType = 0;
        this.optionItemType = 0;
        dispatchData();
    }

    /**
     * Rebuilds drawablesArrList and optionsData from questionBean. A null question leaves both
     * lists untouched, while null options leave them cleared. Stem images are added before option
     * images, which gives the order described on drawablesArrList.
     */
    private void dispatchData() {
        if (questionBean == null) return;
        if (optionsData == null) optionsData = new ArrayList<>();
        drawablesArrList.clear();
        optionsData.clear();
        List<ProblemsLibCQTQuestionOptionsBean> options = questionBean.getOptions();
        if (options == null) return;
        ProblemsLibCQTQuestionStemBean stem = questionBean.getStem();
        List<ImageData> image_list;
        if (stem != null) {
            image_list = stem.getImage_list();
            if (image_list != null) {
                // The stem type changes only when the stem has a non-null image list; otherwise it
                // stays at the 0 set in setCourseQuestionBean.
                this.stemImgType = (image_list.size() > 0) ? STEM_IMG : STEM_NO_IMG;
                //题干图片
                if (this.stemImgType == STEM_IMG) {
                    drawablesArrList.addAll(image_list);
                }
            }
        }
        // Only the first option decides the option layout. If its image list is non-empty, every
        // option is treated as an image option.
        if (options.size() > 0) {
            ProblemsLibCQTQuestionOptionsBean problemsLibCQTQuestionOptionsBean = options.get(0);
            if (problemsLibCQTQuestionOptionsBean != null) {
                image_list = problemsLibCQTQuestionOptionsBean.getImage_list();
                if (image_list != null) {
                    this.optionItemType = (image_list.size() > 0) ? MULTIPLE_CHOICES_IMG : MULTIPLE_CHOICES;
                }
            }
        }
        int size = options.size();
        //从数据源中取出图片资源
        if (this.optionItemType == MULTIPLE_CHOICES_IMG) {
            for (int i = 0; i < size; i++) {
                ImageData imageData = (options.get(i)).getImage_list().get(0);
                drawablesArrList.add(imageData);
            }
        }
        for (int i = 0; i < size; i++) {
            ProblemsLibOptionsItemBean problemsLibOptionsItemBean = new ProblemsLibOptionsItemBean(0, options.get(i));
            // When the right answer may be shown, the right option is set to 3 and each chosen
            // option to 2, and a chosen right option is set back to 3. Other options keep the
            // status given to the constructor. Example with right index 2 and answers "1","2":
            // option 1 becomes 2; option 2 goes to 3, then 2, then back to 3; options 0 and 3 stay
            // 0.
            if (problemsLibOptionsInfoBean.getLink() == 1 || problemsLibOptionsInfoBean.isAllowRightOptionShown()) {
                final int rightIndex = problemsLibOptionsInfoBean.getResultIndex();
                if (rightIndex == i) {
                    problemsLibOptionsItemBean.setStatus(3);
                }
                List<String> select_item = problemsLibOptionsInfoBean.getAnswerIndicesList();
                if (select_item != null) {
                    int select_item_size = select_item.size();
                    for (int j = 0; j < select_item_size; j++) {
                        // Answer indices are strings parsed on each comparison, so a non-numeric
                        // entry throws NumberFormatException.
                        if (Integer.valueOf(select_item.get(j)) == i) {
                            problemsLibOptionsItemBean.setStatus(2);
                        }
                        if (Integer.valueOf(select_item.get(j)) == rightIndex && rightIndex == i) {
                            problemsLibOptionsItemBean.setStatus(3);
                        }
                    }
                }
            } else if (problemsLibOptionsInfoBean.isSelected() && i == problemsLibOptionsInfoBean.getIndex()) {
                problemsLibOptionsItemBean.setStatus(problemsLibOptionsInfoBean.getStatus());
            } else {
                problemsLibOptionsItemBean.setStatus(0);
            }
            optionsData.add(problemsLibOptionsItemBean);
        }
    }

    public int getOptionItemType() {
        return optionItemType;
    }

    public ProblemsLibOptionsInfoBean getProblemsLibOptionsInfoBean() {
        return problemsLibOptionsInfoBean;
    }

    public ProblemsLibStemInfoBean getProblemsLibStemInfoBean() {
        return problemsLibStemInfoBean;
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.xizhi_problemslib_layout_problems, parent, false);
            viewHolder = createViewHolderByOptionItemType(view);
        } else {
            View view = inflater.inflate(R.layout.xizhi_problemslib_layout_safe, parent, false);
            viewHolder = new ProblemsSafeViewHolder(view);
        }
        return viewHolder;
    }

    @NonNull
    private ProblemsRecyclerViewHolder createViewHolderByOptionItemType(View view) {
        ProblemsRecyclerViewHolder viewHolder;
        switch (optionItemType) {
            case MULTIPLE_CHOICES:
                viewHolder = new ProblemsOptionRecyclerViewHolder(view);
                break;
            case MULTIPLE_CHOICES_IMG:
                viewHolder = new ProblemsImgOptionRecyclerViewHolder(view);
                break;
            default:
                viewHolder = new ProblemsOptionRecyclerViewHolder(view);
                break;
        }
        // These two fields are overwritten on each holder creation, so later updates always target
        // the newest holder's views.
        stemLinearLayout = viewHolder.getStemLinearLayout();
        optionsFlowLayout = viewHolder.getOptionsFlowLayout();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != 0) {
            final ProblemsSafeViewHolder safeViewHolder = (ProblemsSafeViewHolder) holder;
            safeViewHolder.onBind();
            return;
        }
        // The lists are recreated only when null; their contents come from dispatchData.
        if (drawablesArrList == null) {
            drawablesArrList = new ArrayList<>();
        }
        if (optionsData == null) {
            optionsData = new ArrayList<>();
        }
        onBindView(position, (ProblemsRecyclerViewHolder) holder);
    }

    @Override
    public int getItemCount() {
        // The whole question is one item: one row once a question is set, none before.
        return questionBean != null ? 1 : 0;
    }

    /**
     * The stem is bound at once with the shared image list and stem type. Option binding is posted
     * below because it needs the flow layout's measured width.
     */
    private void onBindView(final int position, final ProblemsRecyclerViewHolder viewHolder) {
        if (getItemViewType(position) != 0) return;
        viewHolder.onBindStem(onImageClickListener, mOnFlexibleInnerImageViewClickListener, questionBean, drawablesArrList, stemImgType, problemsLibStemInfoBean);
        //丢到消息队列的末尾执行，确保 FlowLayout 的宽度被赋上值
        optionsFlowLayout.post(new Runnable() {
            @Override
            public void run() {
                // The holder gets the flow layout's measured width before its options are bound.
                viewHolder.setContainerWidth(optionsFlowLayout.getMeasuredWidth());
                switch (optionItemType) {
                    case MULTIPLE_CHOICES:
                        viewHolder.onBindOptions(onItemClickListener, optionsData, problemsLibOptionsInfoBean, position);
                        // Only text options get equal heights; image options skip
                        // adjustOptionsView.
                        adjustOptionsView();
                        break;
                    case MULTIPLE_CHOICES_IMG:
                        viewHolder.onBindOptionsImg(onItemClickListener, onImageClickListener, optionsData, drawablesArrList, problemsLibOptionsInfoBean, position);
                        break;
                    default:
                        break;
                }
                // Runs after every branch, including an unknown option type, so the listener is
                // notified once per posted bind.
                onFinishInflateProblems();
            }
        });
    }

    /**
     * Registers a one-shot relayout callback and then requests a layout pass so that the callback
     * runs after the option views are measured. The callback removes itself, so later layout
     * passes do not repeat the height matching or hide the options again.
     */
    private void adjustOptionsView() {
        optionsFlowLayout.setReLayoutListener(new ProblemsLibAutoFlowLayout.ReLayoutListener() {
            @Override
            public void onRelayoutListener() {
                setHeights(optionsFlowLayout);
                optionsFlowLayout.removeRelayoutListener();
                // Options of a blank-type question whose link value is not 1 stay hidden until the
                // stem's inner image is clicked. INVISIBLE keeps their space reserved, so
                // revealing them does not shift the layout.
                if (problemsLibOptionsInfoBean.getLink() != 1 && questionBean.getQuestion_type() == BLANKS && !problemsLibStemInfoBean.isBlankSelected()) {
                    optionsFlowLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        optionsFlowLayout.requestLayout();
    }

    private void onFinishInflateProblems() {
        if (onProblemsFinishInflateListener != null) {
            onProblemsFinishInflateListener.onProblemsFinishInflate();
        }
    }

    /**
     * Makes a blank question's options visible and records the selection in the stem state, so the
     * relayout check in adjustOptionsView no longer hides them.
     */
    private View.OnClickListener mOnFlexibleInnerImageViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (questionBean.getQuestion_type() == BLANKS) {
                optionsFlowLayout.setVisibility(View.VISIBLE);
            }
            problemsLibStemInfoBean.setBlankSelected(true);
        }
    };

    /**
     * Gives every option the tallest measured height. The first pass walks the children in pairs
     * but visits all of them, so it finds the maximum over the whole layout. With an odd count,
     * the extra index lies past the end and getChildAt returns null, which the null checks skip.
     * With heights 40, 60 and 50, every child gets minimum height 60.
     */
    private void setHeights(ProblemsLibAutoFlowLayout optionsFlowLayout) {
        int count = optionsFlowLayout.getChildCount();
        int heights = 0;
        int size = count;
        for (int i = 0; i < size; i += 2) {
            for (int j = i; j < i + 2; j++) {
                final View childAt = optionsFlowLayout.getChildAt(j);
                if (childAt != null && childAt.getMeasuredHeight() > heights) {
                    heights = childAt.getMeasuredHeight();
                }
            }
        }
        size = count;
        for (int i = 0; i < size; i += 2) {
            // Nothing is resized when no child has been measured, because heights stays 0.
            if (heights > 0) {
                for (int j = i; j < i + 2; j++) {
                    final View v = optionsFlowLayout.getChildAt(j);
                    if (v != null) {
                        if (v.getHeight() != heights) {
                            v.setMinimumHeight(heights);
                        }
                        if (v instanceof NoInterceptLinearLayout) {
                            final NoInterceptLinearLayout t = (NoInterceptLinearLayout) v;
                            final int rowChildCount = t.getChildCount();
                            for (int k = 0; k < rowChildCount; k++) {
                                final View view = t.getChildAt(k);
                                // Frame children inside a row are set to the exact height, and
                                // their contents are stretched to fill it. This makes the inner
                                // option areas match across options, not just the outer rows.
                                if (view instanceof FrameLayout) {
                                    final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                                    layoutParams.height = heights;
                                    view.setLayoutParams(layoutParams);
                                    final int frameChildCount = ((FrameLayout) view).getChildCount();
                                    for (int l = 0; l < frameChildCount; l++) {
                                        final View inner = ((FrameLayout) view).getChildAt(l);
                                        final ViewGroup.LayoutParams lp = inner.getLayoutParams();
                                        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                        inner.setLayoutParams(lp);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void updateProblemStem(List<ColoredSection> colorSection) {
        QFlexibleRichTextView stemRichTextView = getStemView(stemLinearLayout);
        if (stemRichTextView == null) {
            return;
        }
        // Requires a question with a non-null stem. For question type 1, the replacement text is
        // built from the stem text and the blank-line drawable; for any other type, the question's
        // source is used instead.
        String source = questionBean.getSource();
        String stemText = questionBean.getStem().getText();
        String replacedStemText = questionBean.getQuestion_type() == 1 ? BlankRichTextHelperKt.getReplacedText(stemLinearLayout.getContext(), stemText, R.drawable.xizhi_problemslib_img_line_tiankong, 0) : source;
        stemRichTextView.setText(stemText, colorSection, replacedStemText, "#FF2ABDB2");
    }

    @Override
    public void updateProblemOptions(int[] rightOptionsIndex, List<List<ColoredSection>> colorSections) {
        // Null or empty index arrays do nothing. Each index addresses both a flow layout child and
        // colorSections, so colorSections must hold an entry for every index passed. Indices
        // without a child view are skipped, and an empty section list leaves that option's text
        // unchanged.
        if (rightOptionsIndex == null || rightOptionsIndex.length == 0) {
            return;
        }
        for (int index : rightOptionsIndex) {
            View view = optionsFlowLayout.getChildAt(index);
            if (view == null) continue;
            if (optionItemType == MULTIPLE_CHOICES) {
                final QFlexibleRichTextView itemZConstraintLayout = view.findViewById(R.id.option_zFlexibleRichTextView);
                String text = questionBean.getOptions().get(index).getText();
                List<ColoredSection> colorSection = colorSections.get(index);
                if (colorSection != null && colorSection.size() > 0) {
                    itemZConstraintLayout.setText(colorSection, text);
                }
            } else if (optionItemType == MULTIPLE_CHOICES_IMG) {
                ImageView itemImageView = view.findViewById(R.id.option_img);
                itemImageView.setBackgroundResource(R.color.xizhi_problemslib_problem_option_background_color);
            }
        }
    }

    @Override
    public void updateProblemOption(int index, List<ColoredSection> colorSection) {
        // Works like one step of updateProblemOptions, but passes colorSection to setText without
        // checking whether it is null or empty.
        View view = optionsFlowLayout.getChildAt(index);
        if (view == null) return;
        if (optionItemType == MULTIPLE_CHOICES) {
            final QFlexibleRichTextView itemZConstraintLayout = view.findViewById(R.id.option_zFlexibleRichTextView);
            String text = questionBean.getOptions().get(index).getText();
            itemZConstraintLayout.setText(colorSection, text);
        } else if (optionItemType == MULTIPLE_CHOICES_IMG) {
            ImageView itemImageView = (ImageView) view.findViewById(R.id.option_img);
            itemImageView.setBackgroundResource(R.color.xizhi_problemslib_problem_option_background_color);
        }
    }

    @Override
    public void resetProblem() {
        // The listener is cleared before the rebind, so the posted bind does not notify it; a new
        // listener must be set after this call.
        removeOnProblemsFinishInflateListener();
        notifyDataSetChanged();
    }

    @Override
    public void setOnProblemsFinishInflateListener(OnProblemsFinishInflateListener onProblemsFinishInflateListener) {
        this.onProblemsFinishInflateListener = onProblemsFinishInflateListener;
    }

    @Override
    public void removeOnProblemsFinishInflateListener() {
        if (onProblemsFinishInflateListener != null) {
            onProblemsFinishInflateListener = null;
        }
    }

    /**
     * Stores the screen size in static fields of ProblemsLibConstantsUtil. The available size
     * comes from getSize. The real-size fields first copy the available size and are then
     * overwritten by getRealSize.
     */
    private void initConstants(Context context) {
        if (context == null) return;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        ProblemsLibConstantsUtil.screen_available_width = outPoint.x;
        ProblemsLibConstantsUtil.screen_available_height = outPoint.y;
        ProblemsLibConstantsUtil.screen_real_width = ProblemsLibConstantsUtil.screen_available_width;
        ProblemsLibConstantsUtil.screen_real_height = ProblemsLibConstantsUtil.screen_available_height;
        // Scale factors divide the available size by 667 and 375. For example, a 1334 by 750
        // available area gives 2.0 for both.
        ProblemsLibConstantsUtil.scaleHorizontal = ProblemsLibConstantsUtil.screen_available_width / 667.0F;
        ProblemsLibConstantsUtil.scaleVertical = ProblemsLibConstantsUtil.screen_available_height / 375.0F;
        display.getRealSize(outPoint);
        ProblemsLibConstantsUtil.screen_real_width = outPoint.x;
        ProblemsLibConstantsUtil.screen_real_height = outPoint.y;
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_TYPE_0;
    }

    public interface OnImageClickListener {
        void onImageClickListener(List<ImageData> drawables, int position);
    }

    /**
     * Notified at the end of the posted option binding, after the options have been bound.
     */
    public interface OnProblemsFinishInflateListener {
        void onProblemsFinishInflate();
    }

}
