/*
 * Centred, vertical dialog content made of an icon and a label. The layout is inflated once in the
 * constructor, and setIconAndText fills both views from resource ids.
 */
package com.renvivex.eclass.client.view.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.eclass.client.R;

public class UploadFailedDialogContentView extends LinearLayout {
    public UploadFailedDialogContentView(Context context) {
        this(context, null);
    }

    public UploadFailedDialogContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadFailedDialogContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    /**
     * Orientation and gravity apply to this LinearLayout, so the inflated icon and text are
     * stacked and centred.
     */
    private void initLayout() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.dialog_icon_with_text_layout, this);
        setGravity(Gravity.CENTER);
    }

    /**
     * Takes resource ids, not strings or drawables. Each call looks up both views again and
     * replaces the icon and text set before.
     */
    public void setIconAndText(int iconRes, int textRes) {
        ImageView icon = (ImageView) findViewById(R.id.dialog_icon);
        icon.setImageResource(iconRes);
        TextView label = (TextView) findViewById(R.id.dialog_icon_text_view);
        label.setText(textRes);
    }
}
