/*
 * Placeholder shown before any photo exists, with a single add-photo button. A tap shows the
 * upload-paused dialog when deviceLocked is set, otherwise the presentation-ongoing dialog when
 * uploadRestricted is set. Otherwise it posts ACTION_ADD_PHOTO and reports the tap. Every touch is
 * consumed, so nothing underneath reacts.
 */
package com.renvivex.eclass.client.view.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.logic.TakePhotoLogic;
import com.renvivex.eclass.client.utils.DialogUtils;
import com.renvivex.eclass.client.utils.FridayUtil;

public class StartTakingPhotoView extends RelativeLayout {
    /**
     * Checked on each tap in this order, so a locked device wins over a restriction.
     */
    private boolean deviceLocked;
    private boolean uploadRestricted;

    public StartTakingPhotoView(Context context) {
        this(context, null);
    }

    public StartTakingPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StartTakingPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(getResources().getColor(R.color.photo_not_yet_taken_bg_color));
        inflate(context, R.layout.photo_not_taken_yet_layout, this);
        // Lets child views draw into the padding area.
        setClipToPadding(false);
        ImageButton addPhotoButton = findViewById(R.id.add_photo_action_button);
        addPhotoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceLocked) {
                    DialogUtils.INSTANCE.showUploadPausedDialog(getContext());
                } else if (uploadRestricted) {
                    DialogUtils.INSTANCE.showPresentationOngoingDialog(getContext());
                } else {
                    CoreManager.getInstance().postAction(new Action(TakePhotoLogic.ACTION_ADD_PHOTO));
                    FridayUtil.reportEvent("click_photo_plus_btn");
                }
            }
        });
    }

    /**
     * Returns true so this view consumes all touches while it is shown.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }


}
