/*
 * Camera view for when the hosting context is a Service. Cancelling posts the cancel action and
 * then stops that service. The take button is enabled once the preview surface becomes available.
 * No picture callback is supplied, and the reset and discard hooks do nothing.
 */
package com.renvivex.eclass.client.view.photo;

import android.app.Service;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.logic.TakePhotoLogic;

public class LocalTakePhotoView extends BaseTakePhotoView {
    public LocalTakePhotoView(Context context) {
        this(context, null);
    }

    public LocalTakePhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalTakePhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onCancelPhoto() {
        // The action is posted before getContext() is cast to Service, so it is sent even if that
        // cast fails; stopSelf then ends the hosting service.
        CoreManager.getInstance().postAction(new Action(TakePhotoLogic.ACTION_CANCEL_TAKING_PHOTO));
        ((Service) getContext()).stopSelf();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Photos can be taken only after the base class has handled the new surface.
        super.onSurfaceTextureAvailable(surface, width, height);
        enableTakePhoto();
        Log.i("LocalTakePhoto", "onSurfaceTextureAvailable");
    }

    @Override
    protected Camera.PictureCallback getCallback() {
        return null;
    }

    @Override
    public void resetTakeButton() {

    }

    @Override
    public void onPhotoDiscarded() {

    }
}
