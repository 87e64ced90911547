/*
 * Holder for book rows: it shows the top divider as the node asks and makes the left icon expand
 * or collapse the book's chapters through the adapter's onIconClick.
 */
package com.lorvora.xizhi_wrongquestion.business.booklist;

import android.view.View;

import com.lorvora.xizhi_wrongquestion.R;
import com.lorvora.xizhi_wrongquestion.common.listenters.NoFastClickListener;

/**
 * 教材
 */
public class WrongQuestionViewHolderOne extends WrongQuestionBookListBaseViewHolder {

    /** 顶部分割线 */
    private View divider_view;

    WrongQuestionViewHolderOne(View convertView) {
        super(convertView);
        divider_view = convertView.findViewById(R.id.divider_view);
    }

    @Override
    public void topLine(int visibility) {
        // The value is passed straight through, so the node's top line visibility must be
        // View.VISIBLE, INVISIBLE or GONE.
        divider_view.setVisibility(visibility);

    }

    @Override
    public void icon1(String id, String type, int position, int icon1ResId, int icon2DrawableResId, IWrongQuestionBookListListener listener) {
        // icon2DrawableResId is not used for book rows.
        itemLeftIcon1.setImageResource(icon1ResId);
        itemLeftIcon1.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                listener.onIconClick(id, position, type);
            }
        });

    }
}
