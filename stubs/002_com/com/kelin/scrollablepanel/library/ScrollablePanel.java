// Small replacement of the ScrollablePanel library's table view (not served by Maven Central): it
// lays the adapter's cells out row by row, each row a horizontal line of the cells' views, and
// scrolls both ways.
package com.kelin.scrollablepanel.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class ScrollablePanel extends FrameLayout {

    private final LinearLayout rows;
    private PanelAdapter adapter;

    public ScrollablePanel(Context context) {
        this(context, null);
    }

    public ScrollablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        HorizontalScrollView horizontal = new HorizontalScrollView(context);
        horizontal.addView(rows);
        ScrollView vertical = new ScrollView(context);
        vertical.addView(horizontal);
        addView(vertical);
    }

    public void setPanelAdapter(PanelAdapter adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        rows.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int row = 0; row < adapter.getRowCount(); row++) {
            LinearLayout line = new LinearLayout(getContext());
            for (int column = 0; column < adapter.getColumnCount(); column++) {
                RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(line, adapter.getItemViewType(row, column));
                adapter.onBindViewHolder(holder, row, column);
                line.addView(holder.itemView);
            }
            rows.addView(line);
        }
    }
}
