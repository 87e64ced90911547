package com.renvivex.eclass.client.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvivex.eclass.client.R;

/**
 * The mutual score's choice under the score button (absent, written from its caller
 * StudentMutualScoreView): one face a score from 1 to 3; a tap hands the score on and closes.
 */
public class StudentMutualScorePopupWindow extends PopupWindow {

    public interface OnItemSelectedListener {
        void onItemSelected(int score);
    }

    private static final int[] FACES = {R.drawable.ic_face_1, R.drawable.ic_face_2, R.drawable.ic_face_3};
    private static final int[] TEXTS = {R.string.mutual_score_1, R.string.mutual_score_2, R.string.mutual_score_3};
    private OnItemSelectedListener listener;

    public StudentMutualScorePopupWindow(Context context) {
        super(context);
        LinearLayout items = new LinearLayout(context);
        items.setBackgroundColor(Color.WHITE);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < FACES.length; i++) {
            TextView item = new TextView(context);
            item.setId(View.generateViewId());
            item.setText(TEXTS[i]);
            item.setGravity(Gravity.CENTER);
            item.setCompoundDrawablesWithIntrinsicBounds(0, FACES[i], 0, 0);
            item.setPadding(padding, padding, padding, padding);
            final int score = i + 1;
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemSelected(score);
                }
                dismiss();
            });
            items.addView(item);
        }
        setContentView(items);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Shown under the anchor, centred on it. */
    public void showCenteredBelow(View anchor, int yOffset) {
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        showAsDropDown(anchor, (anchor.getWidth() - content.getMeasuredWidth()) / 2, yOffset);
    }
}
