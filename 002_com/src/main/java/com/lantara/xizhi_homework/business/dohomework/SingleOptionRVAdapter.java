/*
 * Binds a list of OptionsViewBean entries into a RecyclerView as either image options or text
 * options, with one mode for the whole list set by setOptionType. onCreateViewHolder picks the
 * layout and holder class from curOptionType, and onBindViewHolder casts the holder using the same
 * field. The type must therefore be set before holders are created and left as it is while they
 * are bound. Clicks on a row reach the OnOptionClickListener given to the holders, and showBigImg
 * opens a preview dialog over every option's image.
 */
package com.lantara.xizhi_homework.business.dohomework;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.lantara.xizhi_common.bean.ImageData;
import com.lantara.xizhi_common.views.ImagePreviewDialog;
import com.lantara.xizhi_homework.R;
import com.lantara.xizhi_homework.data.bean.OptionsViewBean;

import java.util.ArrayList;
import java.util.List;

class SingleOptionRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public static final int IMAGE_OPTION = 1;
    public static final int TEXT_OPTION = 2;
    /**
     * Defaults to TEXT_OPTION; any value other than IMAGE_OPTION also selects the text layout and
     * holder.
     */
    private int curOptionType = TEXT_OPTION;

    private Context context;
    private List<OptionsViewBean> optionsViewBeans;
    private OnOptionClickListener onOptionClickListener;
    /**
     * Created on the first showBigImg call and reused on later calls with a freshly built image
     * list.
     */
    private ImagePreviewDialog wheelDialog;

    public interface OnOptionClickListener {
        void onOptionItemClick(int pos);
    }

    public SingleOptionRVAdapter(Context context, OnOptionClickListener onOptionClickListener) {
        this.context = context;
        this.onOptionClickListener = onOptionClickListener;
    }

    /**
     * Rebuilds the ImageData list from all options on every call, so position indexes the options
     * in adapter order; for example, position 2 opens the preview on the third option's image.
     */
    public void showBigImg(int position) {
        ArrayList<ImageData> imageDatas = new ArrayList<>();
        for (OptionsViewBean bean : optionsViewBeans) {
            imageDatas.add(new ImageData(bean.getImgName(), bean.getImgUrl()));
        }
        if (wheelDialog == null) {
            wheelDialog = new ImagePreviewDialog(context, imageDatas, position, 0);
        } else {
            wheelDialog.setImages(imageDatas, position);
        }
        wheelDialog.show();
    }

    public void setOptionType(int curOptionType) {
        this.curOptionType = curOptionType;
    }

    /**
     * Keeps the given list itself and triggers no notify call. It must be set before the
     * RecyclerView calls getItemCount or binds a row, since both read it without a null check.
     */
    public void setOptionsViewBeans(List<OptionsViewBean> optionsViewBeans) {
        this.optionsViewBeans = optionsViewBeans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Log.d("[viewholder]优化", "onCreateViewHolder");

        if (curOptionType == IMAGE_OPTION) {
            View imageView = LayoutInflater.from(context).inflate(R.layout.xizhi_hw_item_single_option_image, parent, false);
            return new SingleOptionImageViewHolder(imageView, onOptionClickListener, this);
        } else {
            View textView = LayoutInflater.from(context).inflate(R.layout.xizhi_hw_item_single_options_text, parent, false);
            return new SingleOptionTextViewHolder(textView, onOptionClickListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        OptionsViewBean bean = optionsViewBeans.get(position);

        if (curOptionType == IMAGE_OPTION) {
            // 设置成图片选项数据
            SingleOptionImageViewHolder imgHolder = (SingleOptionImageViewHolder) holder;
            Glide.with(context).load(bean.getImgUrl()).dontAnimate().into(imgHolder.imgOption);
            // View.setBackground needs API 16 (JELLY_BEAN); on older devices the letter,
            // background and text color keep whatever the layout gives them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                imgHolder.tvOption.setText(bean.getAlphaOrder()); // 1.按照位置设置A-Z(选项字母)
                imgHolder.llOption.setBackground(bean.getAlphaBackground());
                imgHolder.tvOption.setTextColor(bean.getTextColor());
            }

        } else {
            // 设置成文字选项数据
            SingleOptionTextViewHolder textHolder = (SingleOptionTextViewHolder) holder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                textHolder.tvOptionIcon.setBackground(bean.getAlphaBackground());
                textHolder.tvOptionIcon.setTextColor(bean.getTextColor());
                textHolder.tvOptionIcon.setText(bean.getAlphaOrder());
            }
            // 公式解析失败时显示错误提示
            try {
                textHolder.tvOption.setText(bean.getText());
            } catch (NullPointerException e) {
                Log.e("公式解析出错", "选项" + bean.getText() + "解析出错");
                textHolder.tvOption.setText("选项解析出错");
            }
        }

    }

    @Override
    public int getItemCount() {
        return optionsViewBeans.size();
    }

}
