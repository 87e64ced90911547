/*
 * Camera view whose cancel only posts ACTION_CANCEL_TAKING_PHOTO and whose resetTakeButton
 * re-enables the inherited take-picture button; it supplies no picture callback and ignores
 * discarded photos.
 */
package com.renvivex.eclass.client.view.photo;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.logic.TakePhotoLogic;

public class TakePhotoView extends BaseTakePhotoView {
    public TakePhotoView(Context context) {
        this(context, null);
    }

    public TakePhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TakePhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Camera.PictureCallback getCallback() {
        return null;
    }

    @Override
    public void resetTakeButton() {
        // Lets the user take another picture after the button was disabled.
        takePictureButton.setEnabled(true);
    }

    @Override
    protected void onCancelPhoto() {
        CoreManager.getInstance().postAction(new Action(TakePhotoLogic.ACTION_CANCEL_TAKING_PHOTO));
    }

    @Override
    public void onPhotoDiscarded() {
    }
}
