package com.lorvora.xizhi_problems.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantara.xizhi_common.bean.ImageData;
import com.lorvora.xizhi_problems.R;
import com.lorvora.xizhi_problems.adapters.ProblemsRecyclerViewAdapter;
import com.lorvora.xizhi_problems.beans.ProblemsLibCQTQuestionBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibOptionsInfoBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibOptionsItemBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibStemInfoBean;
import com.lorvora.xizhi_problems.listeners.OnItemClickListener;
import com.lorvora.xizhi_problems.views.ProblemsLibAutoFlowLayout;
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView;

import java.util.List;

/**
 * The question row: the stem (its text first, then its images) above the options, which the
 * subclasses lay out as texts or images. Selecting an option marks its letter and remembers it in
 * the options' info bean; the one selected before goes back to normal.
 */
public abstract class ProblemsRecyclerViewHolder extends RecyclerView.ViewHolder {
    protected final LinearLayout stemLinearLayout;
    protected final ProblemsLibAutoFlowLayout optionsFlowLayout;
    protected int containerWidth;

    public ProblemsRecyclerViewHolder(View itemView) {
        super(itemView);
        stemLinearLayout = itemView.findViewById(R.id.ll_container);
        optionsFlowLayout = itemView.findViewById(R.id.layout_problems_pattern_choose);
    }

    public LinearLayout getStemLinearLayout() {
        return stemLinearLayout;
    }

    public ProblemsLibAutoFlowLayout getOptionsFlowLayout() {
        return optionsFlowLayout;
    }

    public void setContainerWidth(int containerWidth) {
        this.containerWidth = containerWidth;
    }

    /**
     * The stem's text, then its images (the first images of drawables); a tap on an image opens
     * the preview at it, a tap on the text (a blank to fill) tells innerImageClickListener.
     */
    public void onBindStem(final ProblemsRecyclerViewAdapter.OnImageClickListener onImageClickListener,
                           View.OnClickListener innerImageClickListener,
                           ProblemsLibCQTQuestionBean questionBean,
                           final List<ImageData> drawables,
                           int stemImgType,
                           ProblemsLibStemInfoBean stemInfoBean) {
        stemLinearLayout.removeAllViews();
        QFlexibleRichTextView stem = new QFlexibleRichTextView(itemView.getContext());
        stem.setText(questionBean.getStem() == null ? "" : questionBean.getStem().getText());
        stem.setOnClickListener(innerImageClickListener);
        stemLinearLayout.addView(stem);
        if (stemImgType != ProblemsRecyclerViewAdapter.STEM_IMG || questionBean.getStem() == null
                || questionBean.getStem().getImage_list() == null) {
            return;
        }
        int count = questionBean.getStem().getImage_list().size();
        for (int i = 0; i < count; i++) {
            final int position = i;
            ImageView image = new ImageView(itemView.getContext());
            image.setAdjustViewBounds(true);
            stemLinearLayout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            Glide.with(itemView.getContext()).load(drawables.get(i).getUrl()).into(image);
            image.setOnClickListener(v -> {
                if (onImageClickListener != null) {
                    onImageClickListener.onImageClickListener(drawables, position);
                }
            });
        }
    }

    public void onBindOptions(OnItemClickListener onItemClickListener,
                              List<ProblemsLibOptionsItemBean> optionsBeanList,
                              ProblemsLibOptionsInfoBean problemsLibOptionsInfoBean,
                              int position) {
    }

    public void onBindOptionsImg(OnItemClickListener onItemClickListener,
                                 ProblemsRecyclerViewAdapter.OnImageClickListener onImageClickListener,
                                 List<ProblemsLibOptionsItemBean> optionBeanList,
                                 List<ImageData> drawablesArrList,
                                 ProblemsLibOptionsInfoBean problemsLibOptionsInfoBean,
                                 int position) {
    }

    /** The space above the options. */
    protected void resetStandardTopMarginLayout(int topMargin) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) optionsFlowLayout.getLayoutParams();
        lp.topMargin = topMargin;
        optionsFlowLayout.setLayoutParams(lp);
    }

    /** The option selected before goes back to its normal look (its letter shows again). */
    protected void recoverOptionSelected(View pastView, ProblemsLibOptionsInfoBean infoBean) {
        if (pastView == null) {
            return;
        }
        TextView letter = pastView.findViewById(R.id.option_letter);
        letter.setBackgroundResource(0);
        letter.setText(com.lorvora.xizhi_problems.utils.ProblemsLibConstantsUtil.optionsCst[infoBean.getIndex() % 26]);
        infoBean.setSelected(false);
    }

    /** Marks the option at index as the selected one. */
    protected void changeSelectedOptionColor(int index, int letterBackground, ProblemsLibOptionsInfoBean infoBean, TextView optionLetter) {
        optionLetter.setBackgroundResource(letterBackground);
        infoBean.setIndex(index);
        infoBean.setSelected(true);
    }
}
