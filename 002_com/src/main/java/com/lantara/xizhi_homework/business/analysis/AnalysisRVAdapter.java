/*
 * Binds a list of AnalysisViewBean items into RecyclerView rows that all share one layout. Each
 * bean carries ready-made presentation values, such as padding, visibility, text size, color and
 * text for the idea, method, step and topic sections, plus images and icons. Binding copies these
 * values onto the AnalysisViewHolder views without deciding anything itself. Taps on the method,
 * topic and mark-error areas are reported to OnAnalysisItemClickListener with the row's adapter
 * position.
 */
package com.lantara.xizhi_homework.business.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lantara.xizhi_common.bean.ImageData;
import com.lantara.xizhi_homework.R;
import com.lantara.xizhi_homework.data.bean.AnalysisViewBean;

import java.util.List;

/**
 * function: 解析viewbean的适配器
 */

public class AnalysisRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must be set through setAnalysisViewBeans before the RecyclerView asks for items, because
     * getItemCount calls size() on it directly.
     */
    private List<AnalysisViewBean> analysisViewBeans;
    private Context context;
    /**
     * Handed to every holder at creation, so each holder wires its clicks once rather than on
     * every bind.
     */
    private OnAnalysisItemClickListener onAnalysisItemClickListener;

    /**
     * Each position passed to these callbacks is the holder's adapter position, read at tap time,
     * and indexes analysisViewBeans.
     */
    public interface OnAnalysisItemClickListener {
        // 方法媒体框的点击回调
        void onMethodClick(int position);
        // 知识点媒体框的点击回调
        void onTopicClick(int position);
        // 做错了的标记
        void onMarkErrorClick(int position);
    }

    // 字体大小分为1到3级别
    public static final float[] LEVEL_FONT_SIZE_MAP = {0, 16, 15, 14};

    public static final int IDEA = 0;
    public static final int STEP = 1;

    public AnalysisRVAdapter(Context context, OnAnalysisItemClickListener onAnalysisItemClickListener) {
        this.context = context;
        this.onAnalysisItemClickListener = onAnalysisItemClickListener;
    }

    /**
     * Only swaps the list reference and does not notify the RecyclerView; callers must refresh the
     * adapter themselves after a later change.
     */
    public void setAnalysisViewBeans(List<AnalysisViewBean> analysisViewBeans) {
        this.analysisViewBeans = analysisViewBeans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, because the RecyclerView
        // attaches rows itself.
        View view = LayoutInflater.from(context).inflate(R.layout.xizhi_hw_item_analysis, parent, false);
        // viewType is ignored, so every row is an AnalysisViewHolder, which is what the cast in
        // onBindViewHolder relies on.
        return new AnalysisViewHolder(view, onAnalysisItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AnalysisViewHolder analysisViewHolder = (AnalysisViewHolder) holder;
        // Each section's visibility, size, color and text is set on every bind, so a recycled row
        // keeps nothing from its previous item. The padding array is read as left, top, right,
        // bottom and needs four entries.
        AnalysisViewBean analysisViewBean = analysisViewBeans.get(position);
        // 整体的边距
        analysisViewHolder.llAllCell.setPadding(analysisViewBean.getBlockPaddingLeftTopRightBottom()[0]
                , analysisViewBean.getBlockPaddingLeftTopRightBottom()[1]
                , analysisViewBean.getBlockPaddingLeftTopRightBottom()[2]
                , analysisViewBean.getBlockPaddingLeftTopRightBottom()[3]);

        // 解题思路
        analysisViewHolder.llIdeaBlock.setVisibility(analysisViewBean.getIdeaBlockVisibility());
        analysisViewHolder.rtvIdea.setTextSize(analysisViewBean.getIdeaTextSize());
        analysisViewHolder.rtvIdea.setTextColor(analysisViewBean.getIdeaTextColor());
        // 设置思路
        analysisViewHolder.rtvIdea.setText(analysisViewBean.getIdeaText());

        // 方法
        analysisViewHolder.interceptionLLMethod.setVisibility(analysisViewBean.getMethodVisibility());
        analysisViewHolder.rtvMethod.setTextSize(analysisViewBean.getMethodTextSize());
        analysisViewHolder.rtvMethod.setTextColor(analysisViewBean.getMethodTextColor());
        // 设置方法大标题
        analysisViewHolder.rtvMethod.setText(analysisViewBean.getMethodText());

        // 解题步骤
        analysisViewHolder.llStepBlock.setVisibility(analysisViewBean.getStepBlockVisibility());
        // 解题步骤大标题
        analysisViewHolder.rtvStepName.setTextSize(analysisViewBean.getStepNameTextSize());
        analysisViewHolder.rtvStepName.setTextColor(analysisViewBean.getStepNameTextColor());
        analysisViewHolder.rtvStepName.setText(analysisViewBean.getStepNameText());
        // 做错了的标记
        analysisViewHolder.imgMarkErrorIcon.setVisibility(analysisViewBean.getMarkErrorIconVisibility());
        analysisViewHolder.tvMarkError.setText(analysisViewBean.getMarkErrorText());
        // 解题步骤详细内容
        analysisViewHolder.rtvStepDesc.setTextSize(analysisViewBean.getStepDescTextSize());
        analysisViewHolder.rtvStepDesc.setTextColor(analysisViewBean.getStepDescTextColor());
        analysisViewHolder.rtvStepDesc.setText(analysisViewBean.getStepDescText());

        // 显示图片
        List<ImageData> images = analysisViewBean.getImagePickerImage();
        // A null or empty list hides the picker with GONE so it takes no space; one or more images
        // make it visible.
        boolean visible = (images != null && images.size() > 0);
        analysisViewHolder.imgPicker.setVisibility(visible ?  View.VISIBLE : View.GONE );
        if(visible) {
            // Each bind restarts the picker at the first image, index 0.
            analysisViewHolder.imgPicker.setImgsAndCurIndex(analysisViewBean.getImagePickerImage(), 0);
        }

        // 相关知识点
        analysisViewHolder.interceptionLLTopic.setVisibility(analysisViewBean.getTopicVisibility());
        analysisViewHolder.rtvTopic.setTextSize(analysisViewBean.getTopicTextSize());
        analysisViewHolder.rtvTopic.setTextColor(analysisViewBean.getTopicTextColor());
        // 知识点的大标题
        analysisViewHolder.rtvTopic.setText(analysisViewBean.getTopicText());
        // 相关知识点左边的图标
        analysisViewHolder.tvTopic.setBackground(analysisViewBean.getTopicLeftIconBg());
        // The topic badge takes its background and text color from the bean, and the arrow takes a
        // drawable resource id.
        analysisViewHolder.tvTopic.setTextColor(analysisViewBean.getTopicLeftIconTextColor());
        // 相关知识点右边箭头的图标
        analysisViewHolder.imgTopic.setImageResource(analysisViewBean.getTopicRightIconImageResource());
    }

    @Override
    public int getItemCount() {
        // Counts beans directly, so a null list set through setAnalysisViewBeans fails here.
        return analysisViewBeans.size();
    }

}
