/*
 * Runs as an overlay-view service that hands its Context and a root FrameLayout to displays
 * through DisplayContextHelper. onCreate scales to the orientation's design size, adds the root
 * layout, wakes and unlocks the device, and requests keep-screen-on and a bright wake lock. It
 * registers itself with the helper last. invalidate runs directly or on server disconnect, and
 * undoes these steps.
 */
package com.renvivex.eclass.client.display;

import android.content.Context;
import android.widget.FrameLayout;

import com.renvivex.clvlib.core.Action;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.helper.DisplayContextHelper;
import com.renvivex.eclass.client.logic.ConnectLogic;
import com.renvivex.eclass.client.logic.RemoteControlLogic;
import com.renvivex.eclass.client.service.FlowViewBaseService;
import com.renvivex.eclass.client.utils.ScreenUtils;
import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.log.loglib.FLog;

public class DisplayService extends FlowViewBaseService implements IDisplayContext {

    private FrameLayout rootLayout;
    /**
     * Keeps invalidate from posting keep-screen-on false more than once, since both a disconnect
     * and a direct call can trigger it.
     */
    private boolean finished;

    @Override
    public void onCreate() {
        super.onCreate();

        int screenWidth = SystemUtil.getScreenWidth();
        int screenHeight = SystemUtil.getScreenHeight();
        // Adaptation failures are ignored so the service still starts.
        try {
            // Width greater than height selects the landscape design size; a square screen uses
            // portrait.
            if (screenWidth > screenHeight) {
                ScreenUtils.adaptScreen(this, EClassModule.LANDSCAPE_DESIGN_SIZE, true);
            } else {
                ScreenUtils.adaptScreen(this, EClassModule.PORTRAIT_DESIGN_SIZE, true);
            }
        } catch (Exception e) {
        }

        FLog.info("DisplayService", "onCreate");

        rootLayout = new FrameLayout(this);

        subscribeActions((action, args) -> onServerDisconnected(action, args), ConnectLogic.ACTION_SERVER_DISCONNECTED);

        addContentView(rootLayout);
        SystemUtil.wakeUpAndUnlock(this);

        postAction(new Action(RemoteControlLogic.ACTION_KEEP_SCREEN_ON), "DisplayService", true);

        SystemUtil.acquireBrightWakeLock(this);

        finished = false;

        // Registered only after rootLayout exists and has been added as the content view.
        DisplayContextHelper.getInstance().onContextCreate(this);
    }

    private void onServerDisconnected(Action action, Object[] args) {
        invalidate();
    }

    @Override
    public void invalidate() {
        FLog.info("DisplayService", "finish");
        unsubscribeActions(ConnectLogic.ACTION_SERVER_DISCONNECTED);
        removeOverlayView();
        stopSelf();

        DisplayContextHelper.getInstance().onContextDestroy(this);

        if (!finished) {
            postAction(new Action(RemoteControlLogic.ACTION_KEEP_SCREEN_ON), "DisplayService", false);
            finished = true;
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public FrameLayout getContainer() {
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        FLog.info("DisplayService", "onDestroy");
        super.onDestroy();
    }
}
