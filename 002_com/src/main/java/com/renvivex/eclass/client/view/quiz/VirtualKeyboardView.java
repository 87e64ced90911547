package com.renvivex.eclass.client.view.quiz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The number pad of the experiment answer: 1-9, ".", 0 and delete, three a row. Each key is a map
 * whose "name" is the text it types.
 */
public class VirtualKeyboardView extends LinearLayout {

    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0", "\u232b"};
    private final ArrayList<Map<String, String>> valueList = new ArrayList<>();
    private final GridView gridView;

    public VirtualKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (String key : KEYS) {
            Map<String, String> item = new HashMap<>();
            item.put("name", key);
            valueList.add(item);
        }
        gridView = new GridView(context);
        gridView.setNumColumns(3);
        gridView.setAdapter(new SimpleAdapter(context, valueList, android.R.layout.simple_list_item_1,
                new String[]{"name"}, new int[]{android.R.id.text1}));
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ArrayList<Map<String, String>> getValueList() {
        return valueList;
    }

    public GridView getGridView() {
        return gridView;
    }
}
