/*
 * Holds the views of one text-style answer option. The rich text view shows the option content,
 * and the small letter badge starts in a dark gray. That badge color is only a default, because
 * OptionRVAdapter sets the badge text color again from the bean each time it binds.
 */
package com.lantara.xizhi_homework.business.analysis;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantara.xizhi_homework.R;
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView;

class OptionTextViewHolder extends RecyclerView.ViewHolder {

    LinearLayout llOption;
    TextView tvOptionIcon;
    QFlexibleRichTextView tvOption;
    LinearLayout llRightOrWrong;
    ImageView imgRightOrWrong;

    /**
     * The same color as the "#333333" string passed to the rich text view, written as opaque ARGB.
     */
    private static final int BLACK_333333 = 0xFF333333;
    public OptionTextViewHolder(View v) {
        super(v);
        llOption = v.findViewById(R.id.ll_option);
        tvOptionIcon = v.findViewById(R.id.tv_option_icon);
        imgRightOrWrong = v.findViewById(R.id.img_right_or_wrong_icon);
        llRightOrWrong = v.findViewById(R.id.ll_right_or_wrong);

        tvOptionIcon.setTextColor(BLACK_333333);

        tvOption = v.findViewById(R.id.tv_option);
        // Size and color are set once here and are not changed by the adapter's binding.
        tvOption.setTextSize(14);
        tvOption.setTextColor("#333333");


    }
}
