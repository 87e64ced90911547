/*
 * An AudioProgressBar with its own background drawable and a background strip height of 5.33 dp
 * converted to pixels.
 */
package com.renvivex.eclass.studentzone.ui.widget.resource.video;

import android.content.Context;
import android.util.AttributeSet;

import com.renvivex.eclass.studentzone.R;
import com.renvivex.eclass.studentzone.common.utils.DensityUtils;

public class PaperAudioProgressBar extends AudioProgressBar {

    public PaperAudioProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        // Must run first: it inflates the layout and sets mBgImageView, which both setters below
        // use.
        super.initView();
        super.setProgressDefaultBg(R.drawable.record_play_bar_ee_bg);
        super.setBgHeight(DensityUtils.INSTANCE
                .dip2px(getContext(), 5.33f));
    }
}
