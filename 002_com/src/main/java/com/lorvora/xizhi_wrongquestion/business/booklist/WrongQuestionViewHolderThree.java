package com.lorvora.xizhi_wrongquestion.business.booklist;

import android.view.View;

/**
 * 节: a section has no children, so its icon is the dot that shows whether it is selected.
 */
public class WrongQuestionViewHolderThree extends WrongQuestionBookListBaseViewHolder {

    WrongQuestionViewHolderThree(View convertView) {
        super(convertView);
    }

    @Override
    public void icon1(String id, String type, int position, int icon1ResId, int icon2DrawableResId, IWrongQuestionBookListListener listener) {
        itemLeftIcon1.setImageResource(icon2DrawableResId);
    }

    @Override
    public void topLine(int visibility) {
    }
}
