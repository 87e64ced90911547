/*
 * Tracks how long the app has been in use and asks the main activity to show or close an
 * eye-protection reminder. Broadcasts drive it all. APP_ON_BACKGROUND stores a focus flag and a
 * timestamp. The SHOW and CLOSE actions mark the reminder as up or down and reset the count. Each
 * TIME_CHANGED_ACTION adds the seconds since the last tick, then may request a close, reset after
 * time away, or request a show. The state lives in static fields, so it is shared by every
 * instance and kept between broadcasts while the process lives.
 */
package com.lantara.xizhi_common.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.blankj.utilcode.util.ActivityUtils;
import com.lantara.xizhi_common.R;
import com.lantara.xizhi_common.listeners.NoFastClickListener;
import com.lantara.xizhi_common.utils.ConstantUtil;
import com.lantara.xizhi_common.utils.SharedpreferencesUtil;

import java.lang.ref.SoftReference;

public class UITimeReceiver extends BroadcastReceiver {

    //经过的时间
    public static String TIME_CHANGED_ACTION = "com.lantara.aixizhi.receiver.time.action.TIME_CHANGED_ACTION";
    //当前App位于前台，对话框展示
    public static String APP_ON_FOREGROUND_SHOW = "com.lantara.aixizhi.receiver.show.action.APP_ON_FOREGROUND_SHOW";
    //当前App位于前台，对话框关闭
    public static String APP_ON_FOREGROUND_CLOSE = "com.lantara.aixizhi.receiver.show.action.APP_ON_FOREGROUND_CLOSE";
    //当前App位于后台
    public static String APP_ON_BACKGROUND = "com.lantara.aixizhi.receiver.time.action.APP_ON_BACKGROUND";

    //当前时间
    public static long currentTimeMilliSeconds = System.currentTimeMillis();
    //记录时间
    public static long recordTimeSeconds = 0;
    //记录时间间隔
    public static int period = 30 * 60;
    //展示时间间隔
    public static int dialogShowInterval = 10;
    /**
     * Set only by the SHOW and CLOSE broadcasts in onReceive and by the dialog add and remove
     * methods; sending the show or close intent does not change it.
     */
    public static boolean isAttached = false;
    /**
     * Taken from the "is_focus_on" extra of APP_ON_BACKGROUND and false until that broadcast
     * arrives, so no tick can request a show before then.
     */
    public static boolean isFocusOn;

    /**
     * Stamped on each tick while isFocusOn is true; updateRecordTime uses it to measure the time
     * since onBackgroundTime.
     */
    public static long onForegroundTime;
    /**
     * Stamped by every APP_ON_BACKGROUND broadcast, whatever the flag; 0 means no pending
     * background stint, and isRestForNotFocusOn clears it back to 0.
     */
    public static long onBackgroundTime;

    private WindowManager mWindowManager;
    public static WindowManager.LayoutParams params;
    public static SoftReference<View> dialogReference;
    public static SoftReference<WindowManager> windowManagerSoftReference;
    private View contentView;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ysq", "onReceive");
        String action = intent.getAction();
        // The action checks are separate ifs rather than else-ifs, but an intent has one action,
        // so at most one branch runs.
        if (APP_ON_BACKGROUND.equals(action)) {
            Log.e("ysq", "------onReceive : APP_ON_BACKGROUND");
            isFocusOn = intent.getBooleanExtra("is_focus_on", false);
            onBackgroundTime = System.currentTimeMillis();
        }
        if (APP_ON_FOREGROUND_SHOW.equals(action)) {
            Log.i("ysq", "------onReceive------APP_ON_FOREGROUND_SHOW");
            isAttached = true;
            // isAttached was just set to true, so this always resets the count.
            resetTimeOnDialogShow();
        }
        if (APP_ON_FOREGROUND_CLOSE.equals(action)) {
            Log.i("ysq", "------onReceive------APP_ON_FOREGROUND_CLOSE");
            isAttached = false;
            resetTimeOnDialogDismiss();
        }
        if (TIME_CHANGED_ACTION.equals(action)) {
            //经过的时间记录
            long changedTime = System.currentTimeMillis();
            if (isFocusOn) {
                onForegroundTime = changedTime;
            }
            // Integer division drops the leftover milliseconds, and currentTimeMilliSeconds then
            // jumps to changedTime. A gap of 5500 ms adds 5 seconds and loses 500 ms, and the loss
            // repeats every tick.
            updateRecordTime((int) ((changedTime - currentTimeMilliSeconds) / 1000));
            currentTimeMilliSeconds = changedTime;
            // The order matters. The close check and the background reset both run before
            // isDialogShow, so a tick that resets the count to 0 cannot also request a show while
            // period is above 0.
            isRemoveAppEyeProtectionAlertDialogOnForeground(context);
            isRestForNotFocusOn();
            isDialogShow(context);
        }
    }

    public static void initReceiverPeriod(Context context, int period) {
        // A stored Integer overrides the period argument; otherwise the argument is used.
        Object o = SharedpreferencesUtil.getInstance().readSharedPreferences(context, ConstantUtil.XIZHI_EVE_PROTECTION_REMINDER,
                0).get(ConstantUtil.XIZHI_EVE_PROTECTION_REMINDER_SETTINGS_TYPE);
        if (o instanceof Integer) {
            period = (int) o;
        }
        // -1 gives period 0. Then recordTimeSeconds >= period holds on every focused tick with no
        // dialog attached. Values other than -1, 20, 30 and 50 leave period as it was; it starts
        // at 1800 seconds.
        switch (period) {
            case -1:
                UITimeReceiver.period = 0;
                break;
            case 20:
                UITimeReceiver.period = 20 * 60;
                break;
            case 30:
                UITimeReceiver.period = 30 * 60;
                break;
            case 50:
                UITimeReceiver.period = 50 * 60;
                break;
        }
    }

    private void updateRecordTime(int seconds){
        recordTimeSeconds += seconds;
        // Example: the last tick was at 100 s, the background stamp at 101 s, and this focused
        // tick at 160 s. The tick adds 60, then 160 − 101 = 59 is subtracted, leaving a net gain
        // of 1 second. isRestForNotFocusOn then zeroes the count on the same tick.
        if (isFocusOn && onBackgroundTime > 0){
            //需要在程序位于前台的时候才能减去位于后台的时间
            recordTimeSeconds -= (onForegroundTime - onBackgroundTime)/1000;
        }
    }

    private void isRemoveAppEyeProtectionAlertDialogOnForeground(Context context) {
        // isResetForAppEyeProtectionAlertDialog resets the count as a side effect even when the
        // top activity is not MainActivity and no close is sent.
        if (isResetForAppEyeProtectionAlertDialog() && isMainActivity()) {
            sendActionStartMainActivityForDialogClose(ActivityUtils.getTopActivity());
        }
    }

    private void isRestForNotFocusOn(){
        Log.e("ysq",  "isRestForNotFocusOn()");
        // Runs on the first focused tick after a background stamp, so returning to the app
        // restarts the count from 0.
        if (onBackgroundTime != 0) {
            Log.e("ysq",  "------isRestForNotFocusOn()");
            if (isFocusOn) {
                Log.e("ysq",  "------ | ------ isRestForNotFocusOn()");
                resetTime();
                onBackgroundTime = 0;
            }
        }
    }

    private boolean isResetForAppEyeProtectionAlertDialog() {
        Log.e("ysq",  "isResetForAppEyeProtectionAlertDialog()");
        // With dialogShowInterval at 10, the reminder stays attached for about 10 recorded
        // seconds. isAttached is not cleared here, so without a CLOSE broadcast the reset and
        // close repeat every 10 seconds.
        if (isFocusOn && isAttached && recordTimeSeconds >= dialogShowInterval) {
            Log.e("ysq",  "-------isResetForAppEyeProtectionAlertDialog()");
            //当前前台 及 对话框存在 及 记录时间大于对话框展示时间
            resetTime();
            return true;
        }
        return false;

    }

    public static void resetTime(){
        Log.e("ysq",  "resetTime()");
        recordTimeSeconds = 0;
        currentTimeMilliSeconds = System.currentTimeMillis();
    }

    private void isDialogShow(Context context) {
        Log.i("ysq", "isDialogShow():isAttached=" + isAttached + ",isFocusOn=" + isFocusOn + ",period=" + period + ",recordTimeSeconds=" + recordTimeSeconds);

        // Until an APP_ON_FOREGROUND_SHOW broadcast sets isAttached, each tick that meets this
        // condition starts the activity again.
        if (!isAttached && isFocusOn && recordTimeSeconds >= period) {
            if (isMainActivity()){
                // 启动对话框
                sendActionStartMainActivityForDialogShow(ActivityUtils.getTopActivity());
            }

        }
    }

    private void sendActionStartMainActivityForDialogShow(Context context){
        Log.e("ysq", "startActivity: activity.show.action.EYE_PROTECTION_DIALOG_SHOW");
        Intent intent = new Intent();
        // Starting from the top activity rather than an application context lets startActivity run
        // without FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.setComponent(new ComponentName(
                "com.lantara.aixizhi" ,// 包名
                "com.lantara.aixizhi.mainlib.activity.MainActivity")); // 包名加上类的完整路径
        // The action string is how MainActivity tells a show request from a close request; the
        // component is named explicitly, so no intent filter is needed.
        intent.setAction("com.lantara.aixizhi.activity.show.action.EYE_PROTECTION_DIALOG_SHOW");
        context.startActivity(intent);
    }

    private void sendActionStartMainActivityForDialogClose(Context context){
        Log.e("ysq", "startActivity: activity.show.action.EYE_PROTECTION_DIALOG_CLOSE");
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.setComponent(new ComponentName(
                "com.lantara.aixizhi" ,// 包名
                "com.lantara.aixizhi.mainlib.activity.MainActivity")); // 包名加上类的完整路径
        // Same target as the show request; only the action differs.
        intent.setAction("com.lantara.aixizhi.activity.show.action.EYE_PROTECTION_DIALOG_CLOSE");
        context.startActivity(intent);
    }

    private boolean isMainActivity(){
        String className = ActivityUtils.getTopActivity().getClass().getName();
        // A top activity that is finishing does not count, so no request is sent to an activity
        // that is closing.
        return "com.lantara.aixizhi.mainlib.activity.MainActivity".equals(className) && !ActivityUtils.getTopActivity().isFinishing();

    }

    /**
     * 在对话框展示是重置时间
     */
    public static void resetTimeOnDialogShow() {
        Log.e("ysq",  "resetTimeOnDialogShow()");
        // Guards on isAttached, so calling it while no dialog is attached leaves the count alone.
        if (isAttached) {
            resetTime();
        }

    }

    /**
     * 在对话框隐藏是重置时间
     */
    public static void resetTimeOnDialogDismiss() {
        Log.e("ysq",  "resetTimeOnDialogDismiss()");
        // The mirror of resetTimeOnDialogShow: it resets only when isAttached is false, which the
        // CLOSE branch sets just before calling it.
        if (!isAttached) {
            resetTime();
        }
    }

    private void createAppEyeProtectionAlertDialog(Context context) {
        Log.e("ysq", "createAppEyeProtectionAlertDialog()");
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (params == null) {
            params = new WindowManager.LayoutParams();

            params.type = WindowManager.LayoutParams.TYPE_TOAST;
            params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            //PixelFormat 是为了让背景透明化
            params.format = PixelFormat.TRANSLUCENT;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            if (Build.VERSION.SDK_INT >= 28) {
                params.layoutInDisplayCutoutMode = 2012;
            }
        }

        if (!isAttached && contentView == null) {
            contentView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.commomlib_layout_eye_protection_popup_window, null);
            if (dialogReference == null || dialogReference.get() == null) {
                dialogReference = new SoftReference<View>(contentView);
            }
            if (windowManagerSoftReference == null || windowManagerSoftReference.get() == null) {
                windowManagerSoftReference = new SoftReference<WindowManager>(mWindowManager);
            }
            ImageView btnCancel = contentView.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new NoFastClickListener() {
                @Override
                public void onNoFastClick(View v) {
                    removeAppEyeProtectionAlertDialog(context);
                    resetTime();
                }
            });
        }
        //展示对话框
        if (!isAttached && contentView != null && mWindowManager != null) {
            Log.e("ysq", "-----createAppEyeProtectionAlertDialog()");
            mWindowManager.addView(contentView, params);
            isAttached = true;
        }
    }

    private void removeAppEyeProtectionAlertDialog(Context context) {
        Log.e("ysq", "removeAppEyeProtectionAlertDialog()");
        //移除对话框
        if (isAttached && dialogReference != null && dialogReference.get() != null) {
            Log.e("ysq", "-----removeAppEyeProtectionAlertDialog()");

            if (contentView == null) {
                contentView = dialogReference.get();
            }
            if (windowManagerSoftReference != null && windowManagerSoftReference.get() != null) {
                mWindowManager = windowManagerSoftReference.get();
            }
            if (mWindowManager!=null){
                mWindowManager.removeView(contentView);
            }
            contentView = null;
            isAttached = false;
            dialogReference = null;
            windowManagerSoftReference = null;
        }
    }

}
