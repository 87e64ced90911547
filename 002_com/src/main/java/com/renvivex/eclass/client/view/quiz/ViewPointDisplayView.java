/*
 * Lays out non-empty view points as rounded gray labels that wrap into rows. Each row is a
 * horizontal LinearLayout added to this vertical one. An item's width is estimated from its text,
 * measured at 16sp, plus its horizontal padding, and compared with this view's width. currentLine
 * and currentLineWidth carry over between calls, so a later call goes on with the last row.
 */
package com.renvivex.eclass.client.view.quiz;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.commons.utils.DensityUtils;
import com.renvivex.eclass.client.R;

import java.util.List;

public class ViewPointDisplayView extends LinearLayout {

    private TextView measureView;
    private LinearLayout currentLine;
    private int currentLineWidth;
    private int itemSpacing;

    public ViewPointDisplayView(Context context) {
        this(context, null, 0);
    }

    public ViewPointDisplayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPointDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        itemSpacing = DensityUtils.dip2px(getContext(), 21.33f);
        measureView = new TextView(getContext());
        measureView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    public void showViewPoints(List<String> points) {
        // Layout is deferred to a later main-thread message so that getWidth has a value to
        // compare against.
        post(() -> layoutItems(points));
    }

    // Places the items in horizontal rows, starting a new row when the width is exceeded
    private void layoutItems(List<String> points) {
        for (int i = 0, size = points.size(); i < size; i++) {
            String point = points.get(i);
            if (point.isEmpty()) {
                continue;
            }
            int itemWidth = measureItemWidth(point);
            // A new row starts for the first item, or when the gap plus the item would exceed the
            // width. For example, width 600, row 400, item 200 and gap 21 give 621 > 600, so a new
            // row starts. An item wider than the view still gets a row of its own.
            if (currentLineWidth == 0 || currentLineWidth + itemWidth + itemSpacing > getWidth()) {
                newLine();
                currentLine.addView(createItemView(point));
                currentLineWidth = itemWidth;
            } else {
                View itemView = createItemView(point);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                // Only items after the first in a row get the left gap, so spacing falls between
                // items.
                params.leftMargin = itemSpacing;
                currentLine.addView(itemView);
                currentLineWidth += itemWidth + itemSpacing;
            }
        }
    }

    private TextView createItemView(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setBackgroundResource(R.drawable.bg_round_rect_gray);
        view.setTextColor(getResources().getColor(R.color.normal_text_color));
        int padding = DensityUtils.dip2px(getContext(), 10.67f);
        // Horizontal padding is twice the vertical one, about 21.33dp per side, which
        // measureItemWidth adds to the text width.
        view.setPadding(padding * 2, padding, padding * 2, padding);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = itemSpacing;
        view.setLayoutParams(params);
        return view;
    }

    private void newLine() {
        currentLine = new LinearLayout(getContext());
        currentLine.setOrientation(HORIZONTAL);
        // Each row wraps its content and is appended below the earlier rows.
        currentLine.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(currentLine);
    }

    private int measureItemWidth(String text) {
        // Adds 21.33dp twice to match the left and right padding set in createItemView.
        return (int) (measureView.getPaint().measureText(text) + DensityUtils.dip2px(getContext(), 21.33f) * 2);
    }
}
