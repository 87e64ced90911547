/*
 * Base view holder for every row of the book list. It looks up the icon, name, count and selection
 * views once, then on each bind paints the name and count with the colours stored on the node and
 * sends row clicks to the adapter's onItemSelected. Row-specific parts, the top divider and the
 * left icon's behaviour, are left to topLine and icon1, which subclasses implement.
 */
package com.lorvora.xizhi_wrongquestion.business.booklist;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvora.xizhi_wrongquestion.R;
import com.lorvora.xizhi_wrongquestion.common.dto.data.WQBookNodeData;
import com.lorvora.xizhi_wrongquestion.common.listenters.NoFastClickListener;
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView;

public abstract class WrongQuestionBookListBaseViewHolder extends RecyclerView.ViewHolder {

    /** icon1 */
    ImageView itemLeftIcon1;
    /** 名称 */
    private QFlexibleRichTextView itemName;
    /** 题目数量 */
    private TextView pageNumberTv;
    /** 选中背景 */
    private View selectLayout;

    WrongQuestionBookListBaseViewHolder(View convertView) {
        super(convertView);
        itemLeftIcon1 = convertView.findViewById(R.id.item_left_icon_1);
        itemName = convertView.findViewById(R.id.item_name);
        pageNumberTv = convertView.findViewById(R.id.page_number_tv);
        selectLayout = convertView.findViewById(R.id.select_layout);
    }

    /**
     * pageNumber is the count worked out by the adapter. Colours are read with getColor, so the
     * node's colour ids must be valid colour resources or Resources throws NotFoundException.
     */
    void onBindData(final WQBookNodeData bookNodeData, int pageNumber, int position, IWrongQuestionBookListListener listener){
        final Resources resources = itemName.getResources();
        final String id = bookNodeData.getId();
        final String type = bookNodeData.getType();
        int icon1ResId = bookNodeData.getIconResId();
        int nameTextColorResId = bookNodeData.getNameColResId();
        int numberTextColorResId = bookNodeData.getTotalNumColResId();
        int icon2DrawableResId = bookNodeData.getIconDrawableResId();
        int topLineVisibility = bookNodeData.getTopLineVisibility();

        itemName.setText(bookNodeData.getName());
        itemName.setTextColor(resources.getColor(nameTextColorResId));
        pageNumberTv.setText(String.valueOf(pageNumber));
        pageNumberTv.setTextColor(resources.getColor(numberTextColorResId));


        // id, position and type are fixed at bind time, so a click reports the row as it was last
        // bound.
        selectLayout.setOnClickListener(new NoFastClickListener(){

            @Override
            public void onNoFastClick(View v) {
                // The view is disabled only for the synchronous onItemSelected call and enabled
                // again right after it.
                v.setEnabled(false);
                listener.onItemSelected(bookNodeData, id, position, type);
                v.setEnabled(true);
            }
        });

        topLine(topLineVisibility);
        icon1(id, type, position, icon1ResId, icon2DrawableResId, listener);


    }

    /**
     * Subclasses apply the node's top line visibility here or ignore it.
     */
    public abstract void topLine(int visibility);

    /**
     * Subclasses set the left icon and its click handling; icon2DrawableResId is passed along for
     * their use.
     */
    public abstract void icon1(String id, String type, int position, int icon1ResId, int icon2DrawableResId, IWrongQuestionBookListListener listener);
}
