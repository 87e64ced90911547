/*
 * Builds the image-option grid for one question. Each bind clears the flow layout and inflates one
 * tile per option. It loads the option's first image with Glide, sets the letter, paints the
 * answer status and sizes the tile into rows of four. A tap on the image goes through the shared
 * throttle and then reports the image list and the tile index. A tap on the letter moves the
 * selection kept in the shared option info bean: the superclass helpers restore the previous tile
 * and recolor the new letter, and then the item listener is told.
 */
package com.lorvora.xizhi_problems.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantara.xizhi_common.bean.ImageData;
import com.lorvora.xizhi_problems.R;
import com.lorvora.xizhi_problems.adapters.ProblemsRecyclerViewAdapter;
import com.lorvora.xizhi_problems.beans.ProblemsLibOptionsInfoBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibOptionsItemBean;
import com.lorvora.xizhi_problems.listeners.NoFastClickListener;
import com.lorvora.xizhi_problems.listeners.OnItemClickListener;
import com.lorvora.xizhi_problems.utils.ProblemsLibConstantsUtil;

import java.util.List;

public class ProblemsImgOptionRecyclerViewHolder extends ProblemsRecyclerViewHolder {

    public ProblemsImgOptionRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBindOptions(OnItemClickListener onItemClickListener,
                              List<ProblemsLibOptionsItemBean> optionsBeanList,
                              ProblemsLibOptionsInfoBean problemsLibOptionsInfoBean,
                              int position) {
    }

    @Override
    public void onBindOptionsImg(OnItemClickListener onItemClickListener,
                                 ProblemsRecyclerViewAdapter.OnImageClickListener onImageClickListener,
                                 List<ProblemsLibOptionsItemBean> optionBeanList,
                                 List<ImageData> drawablesArrList,
                                 ProblemsLibOptionsInfoBean problemsLibOptionsInfoBean,
                                 int position) {
        // A null list returns before removeAllViews, so the tiles from the previous bind stay in
        // place.
        if (null == optionBeanList) return;
        //清空选项
        optionsFlowLayout.removeAllViews();
        //缩放系数
        float scale = ProblemsLibConstantsUtil.scaleHorizontal;
        //选项图像集合数量
        int dataCount = optionBeanList.size();
        // Each size is a design value times the shared horizontal scale, truncated to int. At
        // scale 1.5 a tile is 195 by 204 px and the outer gap is 30 px.
        final int IMG_WIDTH = (int) (130 * scale);
        final int IMG_HEIGHT = (int) (136 * scale);
        final int IMG_HORIZONTAL = (int) (20 * scale);
        final int IMG_THREE_HORIZONTAL = (int) (102 * scale);
        // Four tiles and two outer gaps are taken from containerWidth, and the rest is split into
        // the three inner gaps. For example, containerWidth 600 at scale 1 gives (600 - 520 - 40)
        // / 3 = 13 px.
        final int IMG_RIGHT_MARGIN = (containerWidth - IMG_WIDTH * 4 - IMG_HORIZONTAL * 2) / 3;
        final int IMG_TOP_MARGIN = (int) (17 * scale);
        final int IMG_BOTTOM_MARGIN = (int) (81 * scale);
        final Context context = itemView.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        // 重置标准顶部边距
        resetStandardTopMarginLayout((int) (16 * scale));
        // Tiles are added in option order, so child i of optionsFlowLayout is option i, and the
        // letter handler depends on this when it calls getChildAt. The first row (i < 4) gets no
        // top margin, and each of the last four tiles gets the large bottom margin, so with six
        // options tiles 2 to 5 receive it.
        for (int i = 0; i < dataCount; i++) {
            //选项布局实例化
            final View convertView = inflater.inflate(R.layout.xizhi_problemslib_layout_option_image, optionsFlowLayout, false);
            //问题索引下标由上到下根据26循环，超过26与1相同
            final TextView optionLetter = convertView.findViewById(R.id.option_letter);
            final ImageView letterImageView = convertView.findViewById(R.id.option_letter_image);
            final ImageView img = convertView.findViewById(R.id.option_img);
            //赋值选项
            final String url = optionBeanList.get(i).getProblemsLibCQTQuestionOptionsBean().getImage_list().get(0).getUrl();
            optionLetter.setText(ProblemsLibConstantsUtil.optionsCst[i % 26]);
            Glide.with(context).load(url).into(img);

            // A final copy of i is needed because the listener runs after the loop has moved on.
            final int optionIndex = i;
            //图片点击监听
            img.setOnClickListener(new NoFastClickListener() {
                @Override
                public void onNoFastClick(View v) {
                    // With no image listener set, the tap does nothing.
                    if (null == onImageClickListener) return;
                    onImageClickListener.onImageClickListener(drawablesArrList, optionIndex);
                }
            });
            //选择某选项内部点击监听
            final int index = i;
            // Status painting is skipped when the option item is null, and the tile keeps its
            // inflated look.
            if (optionBeanList.size() > 0 && null != optionBeanList.get(i)) {
                //设置选项背景色状态
                showImgOptionStatus(optionBeanList.get(i).getStatus(), optionLetter, letterImageView);
            }
            optionLetter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is acted on unless the bean is both selected and submitted. A tap on
                    // the index already stored is ignored, and a stored -1 has no earlier tile to
                    // restore.
                    int pastTag = problemsLibOptionsInfoBean.getIndex();
                    //确保没有在作答完毕状态
                    if (!problemsLibOptionsInfoBean.isSelected() || !problemsLibOptionsInfoBean.isSubmitted()) {
                        //确保不是重复点击选项
                        if (index != pastTag) {
                            //前一项处于被选状态时
                            if (-1 != pastTag && problemsLibOptionsInfoBean.isSelected()) {
                                //将其变回未选择状态
                                View pastView = optionsFlowLayout.getChildAt(pastTag);
                                // The earlier tile is reset before the new letter is marked.
                                recoverOptionSelected(pastView, problemsLibOptionsInfoBean);
                            }
                            // The superclass helper gets the index and the bean, and paints this
                            // letter with the green image-option background.
                            changeSelectedOptionColor(index, R.drawable.xizhi_problemslib_bg_img_options_green, problemsLibOptionsInfoBean, optionLetter);
                            //作出指定反馈
                            if (null == onItemClickListener) return;
                            // The listener gets the option index, the whole tile and the adapter
                            // position, and it is reached only when the selection changed.
                            onItemClickListener.onItemClick(index, convertView, position);
                        }
                    }
                }
            });
            //从选项布局中获取布局参数
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) convertView.getLayoutParams();
            //填入参数
            lp.width = IMG_WIDTH;
            lp.height = IMG_HEIGHT;
            // Columns follow i % 4. A row's first tile gets the outer left gap and an inner right
            // gap, the middle tiles get only an inner right gap, and the last tile gets the outer
            // right gap. With exactly three options the outer gaps widen to IMG_THREE_HORIZONTAL,
            // and tile 2 takes the earlier branch that puts that width on its right.
            if (0 == i) {
                lp.leftMargin = 3 == dataCount ? IMG_THREE_HORIZONTAL : IMG_HORIZONTAL;
                lp.rightMargin = IMG_RIGHT_MARGIN;
            } else if (0 == i % 4) {
                lp.leftMargin = 3 == dataCount ? IMG_THREE_HORIZONTAL : IMG_HORIZONTAL;
                lp.rightMargin = IMG_RIGHT_MARGIN;
            } else if (2 == i && 3 == dataCount) {
                lp.rightMargin = IMG_THREE_HORIZONTAL;
            } else if (3 == i % 4) {
                lp.rightMargin = 3 == dataCount ? IMG_THREE_HORIZONTAL : IMG_HORIZONTAL;
            } else {
                lp.rightMargin = IMG_RIGHT_MARGIN;
            }
            //上边距
            lp.topMargin = i < 4 ? 0 : IMG_TOP_MARGIN;
            //底边距
            lp.bottomMargin = i < dataCount - 4 ? 0 : IMG_BOTTOM_MARGIN;
            //加入选项布局
            optionsFlowLayout.addView(convertView, lp);
        }

    }

    /**
     * 显示选项状态
     *
     * @param optionStatus 状态
     * @param optionLetter 选项字母
     */
    private void showImgOptionStatus(int optionStatus, TextView optionLetter, ImageView letterImageView) {
        // A status outside 0 to 4 leaves the tile as inflated. Cases 2 and 3 blank the letter text
        // and show the wrong or right icon. Tiles are inflated fresh on each bind, so a blanked
        // letter does not carry over to the next bind.
        switch (optionStatus) {
            case 0:
                optionLetter.setBackgroundResource(0);
                if (null != letterImageView) {
                    letterImageView.setImageResource(0);
                }
                break;
            case 1:
                optionLetter.setBackgroundResource(R.drawable.xizhi_problemslib_bg_img_options_green);
                if (null != letterImageView) {
                    letterImageView.setImageResource(0);
                }
                break;
            case 2:
                optionLetter.setText("");
                optionLetter.setBackgroundResource(R.drawable.xizhi_problemslib_bg_img_options_letter_img_wrong);
                if (null != letterImageView) {
                    letterImageView.setImageResource(R.drawable.xizhi_problemslib_icon_problems_wrong);
                }
                break;
            case 3:
                optionLetter.setText("");
                optionLetter.setBackgroundResource(R.drawable.xizhi_problemslib_bg_img_options_green);
                if (null != letterImageView) {
                    letterImageView.setImageResource(R.drawable.xizhi_problemslib_icon_problems_right);
                }
                break;
            case 4:
                optionLetter.setTextColor(optionLetter.getResources().getColor(R.color.xizhi_problemslib_white));
                optionLetter.setBackgroundResource(R.drawable.xizhi_problemslib_bg_img_options_green);
                if (null != letterImageView) {
                    letterImageView.setImageResource(0);
                }
                break;
        }
    }

}
