/*
 * Adapter that turns each FeedbackData into a TextView tag, inflated from the tag item layout and
 * labelled with the item's content, for the flow layout on the feedback screen. When a tag is
 * selected its text turns to the xizhi_FFFFFF colour, and when it is deselected the text turns to
 * the xizhi_666666 colour. Both hooks call the parent hooks first, and both cast the view to the
 * TextView that getView created.
 */
package com.lantara.xizhi_homework.business.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lantara.xizhi_homework.R;
import com.lantara.xizhi_homework.data.dto.FeedbackData;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

class FeedbackTagsTFLAdapter extends TagAdapter<FeedbackData> {

    private Context context ;

    public FeedbackTagsTFLAdapter(Context context, List<FeedbackData> datas) {
        super(datas);

        this.context = context ;
    }

    @Override
    public View getView(FlowLayout parent, int position, FeedbackData o) {
        // The parent is passed with attachToRoot false, so the layout params are resolved against
        // the flow layout while attaching is left to the caller.
        TextView timesButton = (TextView) LayoutInflater.from(context).inflate(R.layout.xizhi_hw_item_tag, parent, false);
        timesButton.setText(o.getContent());
        return timesButton;
    }

    @Override
    public void onSelected(int position, View view) {
        // The parent hook runs first; only the text colour is changed here.
        super.onSelected(position, view);
        ((TextView)view).setTextColor(context.getResources().getColor(R.color.xizhi_FFFFFF));
    }

    @Override
    public void unSelected(int position, View view) {
        super.unSelected(position, view);
        ((TextView)view).setTextColor(context.getResources().getColor(R.color.xizhi_666666));
    }
}
