package com.renvivex.eclass.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.eclass.client.R;

/**
 * The lock screen the teacher puts over the tablet: a (blurred) background, the tips, the
 * student's name and the course.
 */
public class LockView extends FrameLayout {

    private final ImageView background;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView nameView;
    private final TextView courseView;

    public LockView(Context context) {
        super(context);
        setClickable(true);
        setBackgroundColor(Color.rgb(0x22, 0x33, 0x44));
        background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView = addText(texts, 32, context.getString(R.string.lock_screen_tips_title));
        contentView = addText(texts, 20, context.getString(R.string.lock_screen_tips_content));
        nameView = addText(texts, 18, "");
        courseView = addText(texts, 18, "");
        addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private static TextView addText(LinearLayout parent, int sizeSp, String text) {
        TextView view = new TextView(parent.getContext());
        view.setTextColor(Color.WHITE);
        view.setTextSize(sizeSp);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        parent.addView(view);
        return view;
    }

    public void setupBackground(Bitmap bitmap) {
        background.setImageBitmap(bitmap);
    }

    public void setBackgroundRes(int resId) {
        background.setImageResource(resId);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setCourseName(String courseName) {
        courseView.setText(courseName);
    }

    public void setTips(String title, String content) {
        titleView.setText(title);
        contentView.setText(content);
    }
}
