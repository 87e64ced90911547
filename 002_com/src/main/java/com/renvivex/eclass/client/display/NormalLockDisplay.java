/*
 * Shows a full-screen lock overlay and removes it when the unlock action arrives. createView
 * builds a hidden LockView and registers for subject changes, which update the course name, and
 * for the unlock action, whose name subclasses may override. Every handleIntent sends
 * ACTION_BLOCK. A "lock_screen" intent received while unlocked then shows the view and starts an
 * AsyncTask that captures the screen at one fifth size and blurs it as the background. Unlock
 * clears the locked flag, hides the view, finishes and wakes the device. release unregisters both
 * actions and cancels the blur task.
 */
package com.renvivex.eclass.client.display;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

import com.renvivex.clvlib.core.Action;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.helper.ConnectionInfoHelper;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.logic.LockScreenLogic;
import com.renvivex.eclass.client.logic.RemoteControlLogic;
import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.eclass.client.view.LockView;
import com.renvivex.log.loglib.FLog;

/**
 * 锁屏Display
 */
public class NormalLockDisplay extends BaseInteractModuleDisplay {

    protected LockView lockView;
    /**
     * Set by a lock intent and cleared on unlock. Lock intents received while locked only refresh
     * the name and course, without starting another blur.
     */
    protected boolean locked;
    /**
     * Kept so release can cancel a blur still in progress.
     */
    private AsyncTask blurTask;

    @Override
    public View createView() {
        FLog.info("NormalLockDisplay", "createView");
        lockView = new LockView(context);
        registerActions(this::onSubjectChanged, RemoteControlLogic.ACTION_SUBJECT_CHANGED);
        lockView.setVisibility(View.GONE);
        // release removes the same name, so an override applies to both calls.
        registerActions(this::onUnlockAction, unlockActionName());
        return lockView;
    }

    private void onSubjectChanged(Action action, Object[] objects) {
        if (action.equals(RemoteControlLogic.ACTION_SUBJECT_CHANGED)) {
            lockView.setCourseName(ConnectionInfoHelper.getInstance().getSubject());
        }
    }

    private void onUnlockAction(Action action, Object[] objects) {
        locked = false;
        lockView.setVisibility(View.GONE);
        finish();
        SystemUtil.wakeUpAndUnlock(context);
        FLog.info("NormalLockDisplay", "unlock");
    }

    @Override
    public void handleIntent(Intent intent) {
        // Sent for every call, including a null intent, before the lock check.
        sendAction(new Action(LockScreenLogic.ACTION_BLOCK), false);
        // lockView is null until createView has run.
        if (intent != null && lockView != null) {
            lockView.setName(UserHelper.getInstance().getName());
            lockView.setCourseName(ConnectionInfoHelper.getInstance().getSubject());

            boolean isLock = intent.getBooleanExtra("lock_screen", false);
            FLog.info("NormalLockDisplay", hashCode() + ": before lock screen: " + isLock + ", " + locked);
            if (isLock && !locked) {
                locked = true;
                lockView.setVisibility(View.VISIBLE);
                FLog.info("NormalLockDisplay", "lock");
                loadBlurredBackground();
            }
            lockView.setCourseName(ConnectionInfoHelper.getInstance().getSubject());
        }
    }

    protected void loadBlurredBackground() {
        // Capture and blur run in doInBackground, off the UI thread; onPostExecute applies the
        // result on the UI thread.
        blurTask = new AsyncTask<Integer, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Integer... params) {
                return loadScreenshot(params);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                applyBackground(bitmap);
            }

            protected Bitmap loadScreenshot(Integer... params) {
                // params are the width and height passed to execute. For example, a 1920x1080
                // screen gives a 384x216 capture.
                return blurBitmap(EClassModule.getInstance().getScreenCapturer().capture(params[0], params[1]));
            }

            protected void applyBackground(Bitmap bitmap) {
                // A null bitmap, meaning the capture returned nothing, falls back to a fixed
                // resource.
                if (bitmap != null) {
                    lockView.setupBackground(bitmap);
                } else {
                    lockView.setBackgroundRes(R.mipmap.screenshot);
                }
            }
        }.execute(SystemUtil.getScreenWidth() / 5, SystemUtil.getScreenHeight() / 5);
    }

    /**
     * 模糊bitmap
     */
    private Bitmap blurBitmap(Bitmap originBitmap) {
        if (originBitmap == null) {
            return null;
        }
        // ARGB_8888 gives 4 bytes per pixel, which matches the U8_4 element the blur script is
        // created with.
        Bitmap blurBitmap = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(context.getApplicationContext());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs)); // Element.U8_4(rs):什么样类型的数据
        Allocation input = Allocation.createFromBitmap(rs, originBitmap);
        Allocation output = Allocation.createFromBitmap(rs, blurBitmap);
        script.setRadius(20);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(blurBitmap);
        // The source is recycled only after the result has been copied out, so it must not be used
        // after this call.
        originBitmap.recycle();
        rs.destroy();
        return blurBitmap;
    }

    @Override
    public void release() {
        removeActions(RemoteControlLogic.ACTION_SUBJECT_CHANGED, unlockActionName());
        if (blurTask != null) {
            // After cancel, AsyncTask does not call onPostExecute, so the background is not
            // applied to a released view.
            blurTask.cancel(true);
        }
    }

    @Override
    public View getView() {
        return lockView;
    }

    protected String unlockActionName() {
        return LockScreenLogic.ACTION_UNLOCK_SCREEN;
    }

    @Override
    public int getType() {
        return 0;
    }

}
