/*
 * RecyclerView adapter that renders answer options, either as images or as rich text. One
 * adapter-wide field picks the layout for every item, and the viewType argument is ignored. Each
 * bind reads the styling of its row from an OptionsViewBean: backgrounds, colors, visibilities and
 * the right-or-wrong icon. The bean list must be set before the RecyclerView queries the adapter,
 * because getItemCount reads its size directly. Taps on image options open a single reused preview
 * dialog that holds the images of all options.
 */
package com.lantara.xizhi_homework.business.analysis;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.lantara.xizhi_common.bean.ImageData;
import com.lantara.xizhi_common.views.ImagePreviewDialog;
import com.lantara.xizhi_homework.R;
import com.lantara.xizhi_homework.data.bean.OptionsViewBean;
import com.lantara.xizhi_homework.utils.ConstantsUtil;

import java.util.ArrayList;
import java.util.List;

class OptionRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    public static final int IMAGE_OPTION = 1;
    public static final int TEXT_OPTION = 2;
    /**
     * Text layout is the default until setOptionType is called.
     */
    private int curOptionType = TEXT_OPTION;

    private List<OptionsViewBean> optionsViewBeans;

    public OptionRVAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // onBindViewHolder casts holders using this same field, so the type should only change
        // before any holders are created.
        if (curOptionType == IMAGE_OPTION) {
            viewHolder = new OptionImageViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.xizhi_hw_item_single_option_image, parent, false), this);
        } else {
            viewHolder = new OptionTextViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.xizhi_hw_item_single_options_text, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (curOptionType == IMAGE_OPTION) {
            setOptionImageViewHolder((OptionImageViewHolder) holder, position);
        } else {
            setOptionTextViewHolder((OptionTextViewHolder) holder, position);
        }
    }

    private void setOptionTextViewHolder(OptionTextViewHolder holder, int position) {
        // The position indexes ConstantsUtil.ALPHA_ORDER, so there must be no more options than
        // that array has entries; position 0 gets ALPHA_ORDER[0].
        holder.tvOptionIcon.setText(ConstantsUtil.ALPHA_ORDER[position]);
        holder.llOption.setBackground(optionsViewBeans.get(position).getOptionBackground());
        holder.tvOptionIcon.setBackground(optionsViewBeans.get(position).getAlphaBackground());
        holder.tvOptionIcon.setTextColor(optionsViewBeans.get(position).getTextColor());
        holder.tvOptionIcon.setVisibility(optionsViewBeans.get(position).getOptionIconVisibility());        
        holder.llRightOrWrong.setVisibility(optionsViewBeans.get(position).getRightOrWrongVisibility());
        // The right-or-wrong container reuses the letter badge's background.
        holder.llRightOrWrong.setBackground(optionsViewBeans.get(position).getAlphaBackground());
        holder.imgRightOrWrong.setImageResource(optionsViewBeans.get(position).getRightOrWrongImageResource());

        holder.tvOption.setText(optionsViewBeans.get(position).getText());
    }

    private void setOptionImageViewHolder(OptionImageViewHolder holder, int position) {
        // dontAnimate turns off Glide's transition, so the image appears without a fade when it
        // loads.
        Glide.with(context).load(optionsViewBeans.get(position).getImgUrl())
                .dontAnimate().into(holder.imgOption);
        holder.tvOption.setText(ConstantsUtil.ALPHA_ORDER[position]);
        holder.llOption.setBackground(optionsViewBeans.get(position).getOptionBackground());
        holder.tvOption.setVisibility(optionsViewBeans.get(position).getOptionIconVisibility());
        holder.imgRightOrWrong.setVisibility(optionsViewBeans.get(position).getRightOrWrongVisibility());
        holder.imgRightOrWrong.setImageResource(optionsViewBeans.get(position).getRightOrWrongImageResource());
        holder.tvOption.setTextColor(optionsViewBeans.get(position).getTextColor());
    }

    @Override
    public int getItemCount() {
        return optionsViewBeans.size();
    }

    public void setOptionsViewBeans(List<OptionsViewBean> optionsViewBeans) {
        // Only the reference is stored and nothing is notified here, so the caller must trigger a
        // refresh after changing the list.
        this.optionsViewBeans = optionsViewBeans;
    }


    public void setOptionType(int curOptionType) {
        this.curOptionType = curOptionType;
    }

    /**
     * Created on the first tap and reused on every later one.
     */
    private ImagePreviewDialog wheelDialog;
    public void showBigImg(int position){
        ArrayList<ImageData> imgList = new ArrayList<>();
        // The preview list follows option order, so the tapped position points at the same
        // option's image.
        for(OptionsViewBean optionsViewBean : optionsViewBeans){
            imgList.add(new ImageData(optionsViewBean.getImgName(),optionsViewBean.getImgUrl()));
        }
        if(wheelDialog==null){
            wheelDialog = new ImagePreviewDialog(context,imgList,
                    position, 0);
        }else{
            // Reuse swaps in the current images and start position instead of building a new
            // dialog.
            wheelDialog.setImages(imgList,position);
        }
        wheelDialog.show();
    }
}
