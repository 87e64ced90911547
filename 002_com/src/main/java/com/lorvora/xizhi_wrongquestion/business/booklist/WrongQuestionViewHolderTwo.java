/*
 * Holder for chapter rows: as with book rows, the left icon toggles the chapter's sections through
 * onIconClick, but no divider view is looked up.
 */
package com.lorvora.xizhi_wrongquestion.business.booklist;

import android.view.View;

import com.lorvora.xizhi_wrongquestion.common.listenters.NoFastClickListener;

/**
 * 章
 */
public class WrongQuestionViewHolderTwo extends WrongQuestionBookListBaseViewHolder {

    WrongQuestionViewHolderTwo(View convertView) {
        super(convertView);
    }

    @Override
    public void icon1(final String id, final String type, final int position, final int icon1ResId, int icon2DrawableResId, final IWrongQuestionBookListListener listener) {
        // icon2DrawableResId is not used for chapter rows.
        itemLeftIcon1.setImageResource(icon1ResId);
        itemLeftIcon1.setOnClickListener(new NoFastClickListener() {

            @Override
            public void onNoFastClick(View v) {
                listener.onIconClick(id, position, type);
            }
        });


    }

    /**
     * Chapter rows have no top divider, so the node's top line visibility is ignored.
     */
    @Override
    public void topLine(int visibility) {
    }
}
