/*
 * AudioProgressBar variant that keeps the parent's setup and then replaces the default progress
 * background and the bar height with its own.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.resource.video;

import android.content.Context;
import android.util.AttributeSet;

import com.renvivex.eclass.studentzone.common.utils.DensityUtils;
import com.renvivex.eclass.studentzone.exercise.R;
import com.renvivex.eclass.studentzone.widget.resource.video.AudioProgressBar;

public class PaperAudioProgressBar extends AudioProgressBar {


    public PaperAudioProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        super.initView();
        // Both calls run after super.initView(), so they replace the parent's values rather than
        // being replaced by them; the 5.33 height goes through DensityUtils.dp2px with the view's
        // context.
        super.setProgressDefaultBg(R.drawable.record_play_bar_ee_bg);
        super.setBgHeight(DensityUtils.INSTANCE.dp2px(getContext(), 5.33f));
    }
}
