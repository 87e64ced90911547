/*
 * Base class for services that cover the screen with a full-screen landscape overlay window.
 * onCreate subscribes to the server-disconnect action, scales resources to the current orientation
 * and builds the RelativeLayout root held in context. A subclass then calls addContentView once to
 * attach its view through WindowManager, and may pass the returned params to updateWindow later. A
 * server disconnect removes the overlay and stops the service. Window type, window flags, system
 * UI flags and keep-screen-on are hooks that subclasses can override.
 */
package com.renvivex.eclass.client.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.renvivex.clvlib.core.Action;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.logic.ConnectLogic;
import com.renvivex.eclass.client.logic.RemoteControlLogic;
import com.renvivex.eclass.client.utils.ScreenUtils;
import com.renvivex.eclass.client.utils.SystemUtil;

public abstract class FlowViewBaseService extends CLVBaseService {

    /**
     * Root container for every content view; it is the view actually added to and removed from
     * WindowManager.
     */
    private RelativeLayout context;
    /**
     * Assigned only in addContentView, so updateWindow must not be called before it.
     */
    private WindowManager wm;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Ties the overlay's lifetime to the server session posted by
        // EClassControlService.disconnectAll.
        subscribeActions(this::onServerDisconnected,ConnectLogic.ACTION_SERVER_DISCONNECTED);
        int w = SystemUtil.getScreenWidth();
        int h = SystemUtil.getScreenHeight();
        try {
            // A wider-than-tall screen uses the landscape design size; exceptions from scaling are
            // ignored and creation continues.
            if (w > h) {
                ScreenUtils.adaptScreen(this, EClassModule.LANDSCAPE_DESIGN_SIZE, true);
            } else {
                ScreenUtils.adaptScreen(this, EClassModule.PORTRAIT_DESIGN_SIZE, true);
            }
        } catch (Exception e) {
        }
        getContext();
    }

    private void onServerDisconnected(Action action, Object[] objects) {
        removeOverlayView();
        stopSelf();
    }

    private void getContext() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        context = new RelativeLayout(this);
        context.setLayoutParams(params);
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        // Each start wakes the screen; the keep-screen-on request carries the tag
        // FlowViewBaseService, and onDestroy posts the same tag with false to release it.
        SystemUtil.wakeUpScreen(this);
        if (keepScreenOn()) {
            postAction(new Action(RemoteControlLogic.ACTION_KEEP_SCREEN_ON), "FlowViewBaseService", true);
        }
        return super.onStartCommand( intent, flags, startId );
    }

    /**
     * Adds the given view to the root and attaches the root as a system window, returning the
     * params so a subclass can change them and call updateWindow.
     */
    protected WindowManager.LayoutParams addContentView(View contentView) {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = 2038;
        } else {
            params.type = getWindowType();
        }
        params.format = PixelFormat.RGBA_8888;
        params.flags = getWindowFlags();
        params.dimAmount = 0.001f;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        params.x = 0;
        params.y = 0;
        params.width = SystemUtil.getScreenWidth();
        params.height = SystemUtil.getScreenHeight();
        // Forces width to be the larger side to match the landscape orientation: a reported 1080
        // by 1920 becomes 1920 by 1080.
        if (params.width < params.height) {
            int temp = params.width;
            params.width = params.height;
            params.height = temp;
        }
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        context.addView(contentView);
        wm = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        // The system UI flags and listener are set on the root before it is attached.
        applySystemUiFlags();
        wm.addView(context, params);
        return params;
    }

    protected void updateWindow(WindowManager.LayoutParams params) {
        wm.updateViewLayout(context, params);
    }

    protected void applySystemUiFlags() {
        if(Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            context.setSystemUiVisibility(getSystemUiFlags());
            context.setOnSystemUiVisibilityChangeListener(this::onSystemUiVisibilityChanged);
        }
    }

    /**
     * Reapplies the flags on every visibility change, so bars revealed by the user are hidden
     * again.
     */
    private void onSystemUiVisibilityChanged(int visibility) {
        context.setSystemUiVisibility(getSystemUiFlags());
    }

    /**
     * Clears children before detaching the root; does nothing if addContentView never ran, and
     * errors from detaching are only logged.
     */
    protected void removeOverlayView() {
        try {
            if (wm != null) {
                context.removeAllViews();
                wm.removeView(context);
            }
        }catch (Exception e) {
            Log.e("FlowViewBaseService", e.toString());
        }
    }

    @Override
    public void onDestroy() {
        unsubscribeActions(ConnectLogic.ACTION_SERVER_DISCONNECTED);
        // Mirrors onStartCommand: the same tag is posted with false only when keepScreenOn
        // returned true there.
        if(keepScreenOn()) {
            postAction(new Action(RemoteControlLogic.ACTION_KEEP_SCREEN_ON), "FlowViewBaseService", false);
        }
        SystemUtil.releaseScreenWake(this);
        Glide.get(this).clearMemory();
        Glide.get(this).clearMemory();
        super.onDestroy();
    }

    protected int getWindowType() {
        return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }

    protected int getWindowFlags() {
        return WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    }

    protected int getSystemUiFlags() {
        return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    /**
     * Subclasses returning false skip both keep-screen-on posts.
     */
    protected boolean keepScreenOn() {
        return true;
    }

    /**
     * Runs on the main looper and, on message 291, removes the child tagged ToastView from the
     * root if one is present.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 291) {
                View toast = context.findViewWithTag("ToastView");
                if (toast != null) {
                    context.removeView(toast);
                }
            }
        }
    };

}
