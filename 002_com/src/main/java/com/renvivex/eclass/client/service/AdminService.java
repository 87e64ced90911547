/*
 * Shows a floating keypad window when the service is started. Keys must begin with the "*#*#"
 * prefix, after which keys build a command that "#" runs: "1" opens a logger overlay, "2" a
 * version dialog, "3" the main activity, "4" a hardware dialog, and anything else stops the
 * service. The keypad builder, the key handler and the overlay add/remove methods share
 * overlayView, inputText, inputBuffer and sequenceIndex. The service also registers AdminLogic and
 * shows a toast when its upload-finished action arrives, undoing both on destroy.
 */
package com.renvivex.eclass.client.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.observer.ActionCallback;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.activity.MainActivity;
import com.renvivex.eclass.client.dialog.BaseDialog;
import com.renvivex.eclass.client.dialog.ProgressDialog;
import com.renvivex.eclass.client.logic.AdminLogic;
import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.eclass.client.utils.ToastUtils;
import com.renvivex.eclass.client.view.LoggerView;
import com.renvivex.log.loglib.FLog;

import java.util.List;

public class AdminService extends CLVBaseService implements View.OnClickListener {
    private static final String TAG = "AdminService";

    /**
     * Labels in grid order for a 3-column grid; the adapter and the click handler both index this
     * array by position, so position i always shows and sends DIAL_KEYS[i].
     */
    private static final String[] DIAL_KEYS = {
            "1", "2", "3",
            "4", "5", "6",
            "7", "8", "9",
            "*", "0", "#",
    };

    private WindowManager windowManager;
    private View overlayView;
    private TextView inputText;
    /**
     * Keys typed after the full prefix, excluding the closing "#"; it is reset only when the
     * keypad is rebuilt.
     */
    private String inputBuffer = "";
    /**
     * Number of prefix characters matched so far, from 0 up to UNLOCK_SEQUENCE.length(); once it
     * reaches the length, keys go to inputBuffer instead.
     */
    private int sequenceIndex; // 用于解锁序列

    private ActionCallback actionCallback = this::handleAction;

    /**
     * Called through the base class handler for subscribed keys; only the upload-finished action
     * is acted on.
     */
    private void handleAction(Action action, Object[] params) {
        if (action.equals(AdminLogic.ACTION_UPLOAD_LOG_FINISH)) {
            ToastUtils.showToast(this, R.string.uploading_log_file_finish);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is used only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so AdminLogic lives as long as the
        // service.
        CoreManager.getInstance().registerLogic(AdminLogic.class);
        subscribeActions(actionCallback,
                AdminLogic.ACTION_UPLOAD_LOG_FINISH);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while the keypad or another overlay is showing adds nothing. After
        // commands "2", "3" or "4", overlayView is null but the service keeps running, so a later
        // start shows a fresh keypad.
        if (overlayView == null) {
            // The keypad is a third of the screen wide, for example 360 px on a 1080 px screen,
            // with its height fitting the content.
            showOverlay(createKeypadView(), SystemUtil.getScreenWidth() / 3, LayoutParams.WRAP_CONTENT);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private View createKeypadView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        // Echoes every key pressed, including the prefix characters.
        inputText = new TextView(this);
        inputText.setBackgroundColor(Color.WHITE);
        inputText.setTextColor(Color.BLACK);
        inputText.setGravity(Gravity.CENTER);
        root.addView(inputText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        GridView gridView = new GridView(this);
        gridView.setAdapter(createKeyAdapter());
        gridView.setNumColumns(3);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onKeyPressed(DIAL_KEYS[i]);
            }
        });
        root.addView(gridView);
        // Each new keypad starts a fresh attempt with an empty buffer and no matched prefix.
        inputBuffer = "";
        sequenceIndex = 0;
        return root;
    }

    private BaseAdapter createKeyAdapter() {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return DIAL_KEYS.length;
            }

            @Override
            public Object getItem(int i) {
                return DIAL_KEYS[i];
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // Builds a new view on every call and ignores the recycled view; each key is 100
                // px tall.
                TextView text = new TextView(AdminService.this);
                text.setGravity(Gravity.CENTER);
                text.setBackgroundResource(R.drawable.admin_input_btn_drawable);
                text.setTextColor(Color.BLACK);
                text.setText(DIAL_KEYS[i]);
                text.setHeight(100);
                return text;
            }
        };
    }

    private void showOverlay(View overlayView, int width, int height) {
        LayoutParams layoutParams = new LayoutParams();
        // From API 26 on, app overlays must use TYPE_APPLICATION_OVERLAY; earlier versions use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE keeps the window from taking input focus, while taps on its keys
        // still reach it.
        layoutParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.dimAmount = 0.0f;
        // Because gravity is LEFT|TOP, x and y are pixel offsets from the top-left corner.
        layoutParams.x = 100;
        layoutParams.y = 200;
        layoutParams.width = width;
        layoutParams.height = height;

        // Stored so that removeOverlay removes the window added here.
        this.overlayView = overlayView;
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        }
        windowManager.addView(this.overlayView, layoutParams);
    }

    /**
     * overlayView is set to null only when removeView succeeds; on failure the error is logged and
     * the field is kept, so onStartCommand adds no new keypad.
     */
    private void removeOverlay() {
        if (null != windowManager) {
            try {
                windowManager.removeView(overlayView);
                overlayView = null;
            } catch (Throwable e) {
                FLog.errorWithThrowable(TAG, "remove views in window error: ", e);
            }
        }
    }

    @Override
    public void onDestroy() {
        // This must run before super.onDestroy, because the base class clears the handler that
        // unsubscribeActions uses.
        unsubscribeActions(AdminLogic.ACTION_UPLOAD_LOG_FINISH);
        CoreManager.getInstance().unregisterLogic(AdminLogic.class);
        super.onDestroy();
    }

    private static final String UNLOCK_SEQUENCE = "*#*#";

    private void onKeyPressed(String key) {
        inputText.setText(inputText.getText() + key);
        // Example: "*", "#", "*", "#" raises sequenceIndex to 4; then "1" goes into inputBuffer
        // and "#" runs executeCommand("1"). With "*" then "1", the second key does not match the
        // prefix, so the window closes and the service stops.
        if (sequenceIndex < UNLOCK_SEQUENCE.length()) {
            if (UNLOCK_SEQUENCE.charAt(sequenceIndex) == key.charAt(0)) {
                sequenceIndex++;
            } else {
                // 密码错误
                removeOverlay();
                stopSelf();
            }
        } else {
            // Only "#" ends a command, so "*" and digits are both added to the buffer.
            if (key.equals("#")) {
                executeCommand(inputBuffer);
            } else {
                inputBuffer += key;
            }
        }
    }

    private void executeCommand(String command) {
        // The keypad is removed before any branch runs. "#" right after the prefix runs an empty
        // command, which falls to the default branch like "12" does.
        removeOverlay();
        switch (command) {
            case "1":
                // 日志窗口
                showOverlay(createLoggerView(), SystemUtil.getScreenWidth() / 2, SystemUtil.getScreenHeight() / 2);
                break;
            case "2":
                // 版本信息
                showVersionInfo();
                break;
            case "3":
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case "4":
                // 硬件信息
                showHardwareInfo();
                break;
            default:
                stopSelf();
                break;
        }
    }

    private View createLoggerView() {
        LoggerView loggerView = new LoggerView(this);
        // Tapping the logger view calls onClick, which closes the window and stops the service.
        loggerView.setOnClickListener(this);
        return loggerView;
    }

    private void showVersionInfo() {
        PackageManager pm = getPackageManager();
        // Lists installed packages without extra flags; a package that is not found keeps its
        // placeholder entry.
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        String[] versionInfos = new String[]{"未安装", "未安装", "未安装",};
        String[] names = new String[]{"互动课堂", "Launcher", "学生登录"};
        for (PackageInfo info : packageInfoList) {
            String packageName = info.packageName;
            switch (packageName) {
                case "com.renvivex.eclass.client":
                    versionInfos[0] = info.versionName;
                    break;
                case "com.renvivex.elauncher":
                    versionInfos[1] = info.versionName;
                    break;
                case "com.renvivex.eclass.studentlogin":
                    versionInfos[2] = info.versionName;
                    break;
                default:
                    break;
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            // names and versionInfos share indexes, so each line pairs a name with its version.
            sb.append(names[i]).append(": ").append(versionInfos[i]).append("\n");
        }
        new BaseDialog.Builder(this)
                .setMessage(sb.toString())
                .setPositiveButton(R.string.common_ok, null)
                .create()
                .show();
    }

    private void showHardwareInfo() {
        // The progress dialog is shown on the calling thread, the data is gathered on a new
        // thread, and the result is posted back to the main looper.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(R.string.getting_system_info);
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                // Indexes 0 and 1 fill the two values in the camera line below.
                int[] megapixels = SystemUtil.getCameraMegapixels();
                final String info = getResources().getString(R.string.hardware_info_screen, SystemUtil.getScreenInches(), SystemUtil.getScreenWidth(), SystemUtil.getScreenHeight())
                        + "\n"
                        + getResources().getString(R.string.hardware_info_cpu, SystemUtil.getCpuCoreCount(), SystemUtil.getCpuMaxFreq())
                        + "\n"
                        + getResources().getString(R.string.hardware_info_mem, SystemUtil.getTotalMemoryGb(), SystemUtil.getStorageSizeGb())
                        + "\n"
                        + getResources().getString(R.string.hardware_info_sys, SystemUtil.getAndroidVersionName())
                        + "\n"
                        + getResources().getString(R.string.hardware_info_battery, SystemUtil.getBatteryCapacityText())
                        + "\n"
                        + getResources().getString(R.string.hardware_info_cam, megapixels[0], megapixels[1])
                        + "\n"
                        + getResources().getString(R.string.hardware_info_interface)
                        + "\n"
                        + getResources().getString(R.string.hardware_info_wifi);
                // Dialogs must be touched on the main thread, so the result is handed to a Handler
                // on the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.hide();
                        new BaseDialog.Builder(AdminService.this)
                                .setMessageWithSize(info, true)
                                .setPositiveButton(R.string.common_ok, null)
                                .create()
                                .show();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        removeOverlay();
        stopSelf();
    }
}
