// Replacement for Android-PickerView's OptionsPickerView (Android-PickerView 4.x, not served): a
// dialog with a title, two linked wheels (the platform's NumberPicker; the second lists the
// options of the first's choice) and a confirm button that hands the chosen indexes to the listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.List;

public class OptionsPickerView<T> {

    private final OptionsPickerBuilder mBuilder;
    private final Dialog mDialog;
    private final NumberPicker mWheel1;
    private final NumberPicker mWheel2;
    private List<T> mOptions1;
    private List<List<T>> mOptions2;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        mBuilder = builder;
        mDialog = new Dialog(builder.context);
        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);
        LinearLayout bar = new LinearLayout(builder.context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(builder.context);
        title.setText(builder.titleText);
        title.setTextColor(builder.titleColor);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button submit = new Button(builder.context);
        submit.setText("确定");
        submit.setTextColor(builder.submitColor);
        submit.setOnClickListener(this::submit);
        bar.addView(submit);
        root.addView(bar);
        LinearLayout wheels = new LinearLayout(builder.context);
        mWheel1 = new NumberPicker(builder.context);
        mWheel2 = new NumberPicker(builder.context);
        wheels.addView(mWheel1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(mWheel2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(wheels);
        mWheel1.setOnValueChangedListener((picker, oldVal, newVal) -> fillWheel2(newVal, 0));
        mDialog.setContentView(root);
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(builder.outSideColor));
        }
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        mOptions1 = options1;
        mOptions2 = options2;
        int first = Math.max(0, Math.min(mBuilder.option1, options1.size() - 1));
        fill(mWheel1, options1, first);
        fillWheel2(first, mBuilder.option2);
    }

    private void fillWheel2(int option1, int selected) {
        List<T> options = mOptions2 != null && option1 < mOptions2.size() ? mOptions2.get(option1) : null;
        fill(mWheel2, options, selected);
    }

    private void fill(NumberPicker wheel, List<T> options, int selected) {
        int count = options == null ? 0 : options.size();
        String[] labels = new String[Math.max(1, count)];
        labels[0] = "";
        for (int i = 0; i < count; i++) {
            labels[i] = String.valueOf(options.get(i));
        }
        // The labels are swapped while the range allows both the old and the new length.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(Math.max(0, Math.min(selected, labels.length - 1)));
    }

    private void submit(View v) {
        mDialog.dismiss();
        if (mBuilder.listener != null) {
            mBuilder.listener.onOptionsSelect(mWheel1.getValue(), mWheel2.getValue(), 0, v);
        }
    }

    public void show() {
        mDialog.show();
    }
}
