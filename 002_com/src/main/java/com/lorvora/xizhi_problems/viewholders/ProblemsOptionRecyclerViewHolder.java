/*
 * Builds the two-column text-option list for one question. Each bind clears the flow layout and
 * inflates one item per option with its rich text and letter, paints its answer status and sets
 * its margins. A tap on an item passes the shared fast-click throttle and then moves the selection
 * in the shared option info bean. The previous child is restored, the new letter turns green, the
 * bean status becomes 1, and the item listener is told. Children are added in option order, and
 * the lookup of the previous selection depends on this.
 */
package com.lorvora.xizhi_problems.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvora.xizhi_problems.R;
import com.lorvora.xizhi_problems.beans.ProblemsLibOptionsInfoBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibOptionsItemBean;
import com.lorvora.xizhi_problems.listeners.NoFastClickListener;
import com.lorvora.xizhi_problems.listeners.OnItemClickListener;
import com.lorvora.xizhi_problems.utils.ProblemsLibConstantsUtil;
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView;

import java.util.List;

public class ProblemsOptionRecyclerViewHolder extends ProblemsRecyclerViewHolder {

    public ProblemsOptionRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBindOptions(OnItemClickListener onItemClickListener,
                              List<ProblemsLibOptionsItemBean> optionsBeanList,
                              ProblemsLibOptionsInfoBean problemsLibOptionsInfoBean,
                              int position) {
        // A null list returns before removeAllViews, so the previous items remain.
        if (null == optionsBeanList) return;
        //清空选项
        optionsFlowLayout.removeAllViews();
        //缩放系数
        float scale = ProblemsLibConstantsUtil.scaleHorizontal;
        //选项数量
        int dataCount = optionsBeanList.size();

        // At scale 1.5 an item is 435 px wide, with 30 px side padding and outer gap and 18 px
        // vertical padding.
        final int ITEM_WIDTH = (int) (290 * scale);
        final int ITEM_HORIZONTAL = (int) (20 * scale);
        final int ITEM_VERTICAL = (int) (12 * scale);
        // All width left after two items and two outer gaps becomes the one gap between the
        // columns. For example, containerWidth 700 at scale 1 gives 700 - 580 - 40 = 80 px.
        final int ITEM_RIGHT_MARGIN = (containerWidth - ITEM_WIDTH * 2 - ITEM_HORIZONTAL * 2) / 1;
        final int ITEM_TOP_MARGIN = (int) (17 * scale);
        final int ITEM_BOTTOM_MARGIN = (int) (81 * scale);
        final LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
        // 重置标准顶部边距
        resetStandardTopMarginLayout((int) (16 * scale));
        // Items 0 and 1 form the first row and get no top margin. Each of the last two items gets
        // the large bottom margin, so with five options items 3 and 4 receive it.
        for (int i = 0; i < dataCount; i++) {
            //选项布局
            final View convertView = inflater.inflate(R.layout.xizhi_problemslib_layout_option, optionsFlowLayout, false);
            //问题索引，下标由上到下根据26循环，超过26与1相同
            final TextView optionLetter = convertView.findViewById(R.id.option_letter);
            final ImageView letterImageView = convertView.findViewById(R.id.option_letter_image);
            final QFlexibleRichTextView option = convertView.findViewById(R.id.option_zFlexibleRichTextView);
            //赋值选项
            option.setPadding(ITEM_HORIZONTAL, ITEM_VERTICAL, ITEM_HORIZONTAL, ITEM_VERTICAL);
            option.setText(optionsBeanList.get(i).getProblemsLibCQTQuestionOptionsBean().getText());
            optionLetter.setText(ProblemsLibConstantsUtil.optionsCst[i % 26]);
            // A null option item skips status painting.
            if (optionsBeanList.size() > 0 && null != optionsBeanList.get(i)) {
                //设置选项背景色状态
                showOptionStatus(optionsBeanList.get(i).getStatus(), optionLetter, letterImageView, convertView);
            }
            // The tag holds the option index, and the click handler reports it, so it always
            // equals index.
            convertView.setTag(i);
            final int index = i;
            //选择某选项内部点击监听
            convertView.setOnClickListener(new NoFastClickListener() {
                @Override
                public void onNoFastClick(View v) {
                    // A tap is ignored when there is no info bean.
                    if (null == problemsLibOptionsInfoBean) {
                        return;
                    }
                    // The tap counts unless the bean is both selected and submitted. A tap on the
                    // stored index is ignored, and -1 has no earlier child to restore.
                    int pastTag = problemsLibOptionsInfoBean.getIndex();
                    //确保没有在作答完毕状态
                    if (!problemsLibOptionsInfoBean.isSelected() || !problemsLibOptionsInfoBean.isSubmitted()) {
                        //确保不是重复点击选项
                        if (index != pastTag) {
                            //前一项处于被选状态时
                            if (-1 != pastTag && problemsLibOptionsInfoBean.isSelected()) {
                                //将其变回未选择状态
                                View pastView = optionsFlowLayout.getChildAt(pastTag);
                                // The earlier item is found by child position, which matches its
                                // option index because items were added in order.
                                recoverOptionSelected(pastView, problemsLibOptionsInfoBean);
                            }
                            // After the superclass helper marks this letter green, the bean's
                            // status is set to 1, the same value showOptionStatus paints with a
                            // green letter.
                            changeSelectedOptionColor(index, R.drawable.xizhi_problemslib_bg_options_green, problemsLibOptionsInfoBean, optionLetter);
                            // 选中
                            problemsLibOptionsInfoBean.setStatus(1);
                            //作出指定反馈
                            if (null == onItemClickListener) return;
                            // With no listener the selection still changes; only the report is
                            // skipped.
                            onItemClickListener.onItemClick(
                                    (Integer) v.getTag(),
                                    v,
                                    position);
                        }
                    }
                }
            });
            //从选项布局中获取布局参数
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) convertView.getLayoutParams();
            //填入参数
            lp.width = ITEM_WIDTH;
            //一排两个，整体均分
            if (0 == i % 2) {
                // Even indexes form the left column and odd indexes the right one. At scale 1, 20
                // + 290 + 80 + 290 + 20 fills a 700 px container exactly.
                lp.leftMargin = ITEM_HORIZONTAL;
                lp.rightMargin = ITEM_RIGHT_MARGIN;
            } else {
                lp.rightMargin = ITEM_HORIZONTAL;
            }
            //上边距
            lp.topMargin = i < 2 ? 0 : ITEM_TOP_MARGIN;
            //底边距
            lp.bottomMargin = i < dataCount - 2 ? 0 : ITEM_BOTTOM_MARGIN;
            optionsFlowLayout.addView(convertView, lp);
        }
    }

    /**
     * 显示选项状态
     *
     * @param optionStatus 状态
     * @param optionLetter 选项字母
     * @param convertView  整个选项item
     */
    private void showOptionStatus(int optionStatus, TextView optionLetter, ImageView letterImageView, View convertView) {
        // An unknown status leaves the item as inflated. letterImageView is used without a null
        // check, so the layout must contain option_letter_image. Cases 2 and 3 blank the letter
        // and pair the wrong or right icon with the matching item background. Case 4 keeps the
        // letter, turns it white and uses the right background.
        switch (optionStatus) {
            case 0:
                optionLetter.setBackgroundResource(0);
                convertView.setBackgroundResource(R.drawable.xizhi_problemslib_bg_options_normal);
                letterImageView.setImageResource(0);
                break;
            case 1:
                optionLetter.setBackgroundResource(R.drawable.xizhi_problemslib_bg_options_green);
                convertView.setBackgroundResource(R.drawable.xizhi_problemslib_bg_options_normal);
                letterImageView.setImageResource(0);
                break;
            case 2:
                optionLetter.setText("");
                optionLetter.setBackgroundResource(R.drawable.xizhi_problemslib_bg_options_letter_img_wrong);
                convertView.setBackgroundResource(R.drawable.xizhi_problemslib_bg_options_wrong_make_problems);
                letterImageView.setImageResource(R.drawable.xizhi_problemslib_icon_problems_wrong);
                break;
            case 3:
                optionLetter.setText("");
                optionLetter.setBackgroundResource(R.drawable.xizhi_problemslib_bg_options_green);
                convertView.setBackgroundResource(R.drawable.xizhi_problemslib_bg_options_right);
                letterImageView.setImageResource(R.drawable.xizhi_problemslib_icon_problems_right);
                break;
            case 4:
                optionLetter.setTextColor(optionLetter.getResources().getColor(R.color.xizhi_problemslib_white));
                optionLetter.setBackgroundResource(R.drawable.xizhi_problemslib_bg_options_green);
                convertView.setBackgroundResource(R.drawable.xizhi_problemslib_bg_options_right);
                letterImageView.setImageResource(0);
                break;
        }
    }
}
