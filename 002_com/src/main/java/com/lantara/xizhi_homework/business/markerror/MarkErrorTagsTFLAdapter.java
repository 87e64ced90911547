/*
 * Renders each MarkErrorData as a tag TextView showing its content, and preselects the tags whose
 * ids appear in the array given at construction. Selection state only changes the text color,
 * xizhi_FFFFFF when selected and xizhi_666666 otherwise.
 */
package com.lantara.xizhi_homework.business.markerror;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lantara.xizhi_homework.R;
import com.lantara.xizhi_homework.data.dto.MarkErrorData;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.Arrays;
import java.util.List;

public class MarkErrorTagsTFLAdapter extends TagAdapter<MarkErrorData> {
    private Context context;
    private List<String> submitIds;

    public MarkErrorTagsTFLAdapter(Context context, List<MarkErrorData> datas, String[] submitIds) {
        super(datas);
        this.context = context;
        // The id list is fixed at construction, so later selection changes need a new adapter,
        // which is what showContent builds.
        this.submitIds = Arrays.asList(submitIds);
    }

    @Override
    public View getView(FlowLayout parent, int position, MarkErrorData data) {
        // Inflated with attachToRoot false because the layout adds the returned view itself.
        TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.xizhi_hw_item_tag, parent, false);
        tv.setText(data.getContent());
        return tv;
    }

    @Override
    public boolean setSelected(int position, MarkErrorData markErrorData) {
        return submitIds.contains(markErrorData.getId());
    }

    @Override
    public void onSelected(int position, View view) {
        super.onSelected(position, view);
        TextView tv = (TextView) view;
        tv.setTextColor(context.getResources().getColor(R.color.xizhi_FFFFFF));
    }

    @Override
    public void unSelected(int position, View view) {
        super.unSelected(position, view);
        TextView tv = (TextView) view;
        tv.setTextColor(context.getResources().getColor(R.color.xizhi_666666));
    }
}
