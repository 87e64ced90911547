/*
 * Shows an update prompt for an Update passed as the "update" intent extra, and closes at once
 * when there is no intent or no extra. The message comes from a string resource template filled by
 * buildUpdateMessage. Three buttons decide what happens next. "Update now" binds DownLoadService
 * and hands the update over the IDownloadInterface binder. "Later" just closes. "Ignore" saves the
 * version code and clears the cache. Most resources are looked up by name at runtime through
 * getIdentifier, so the layout, string and ids must exist under these exact names in the app's
 * package.
 */
package com.evrebex.myou.update.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.evrebex.myou.IDownloadInterface;
import com.evrebex.myou.R;
import com.evrebex.myou.update.CacheUtil;
import com.evrebex.myou.update.DownLoadService;
import com.evrebex.myou.update.PreferenceUtil;
import com.evrebex.myou.update.model.Update;
import com.evrebex.util.AppUtil;
import com.evrebex.util.FileUtil;
import com.evrebex.util.LogUtil;

public class UpdateDialogActivity extends Activity {

    /**
     * Set once in onCreate before any listener is attached; the click handlers and
     * buildUpdateMessage read it later and assume it is non-null.
     */
    private Update update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        update = intent.getParcelableExtra("update");
        // Finishing before setContentView means no view lookup or listener setup runs for a
        // missing update.
        if (update == null) {
            finish();
            return;
        }
        setContentView(getResources().getIdentifier("mengyou_update_dialog", "layout", getPackageName()));
        String description = buildUpdateMessage();
        LogUtil.debug("description is " + description);
        TextView updateTxt = (TextView) findViewById(R.id.mengyou_update_desc_txt);
        updateTxt.setText(description);
        // Lets a long update description scroll inside the TextView instead of being cut off.
        updateTxt.setMovementMethod(ScrollingMovementMethod.getInstance());
        View updateNowBtn = findViewById(getResources().getIdentifier("mengyou_update_now_btn", "id", getPackageName()));
        updateNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UpdateDialogActivity.this,DownLoadService.class);
                // BIND_AUTO_CREATE starts the service if needed; the connection arrives
                // asynchronously, so the download request is only sent in onServiceConnected.
                bindService(intent, new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                        //与下载服务交互
                        IDownloadInterface mIBinder = IDownloadInterface.Stub.asInterface(iBinder);
                        try {
                            // The update is sent first, then the activity closes and unbinds this
                            // same connection object; if download throws RemoteException, the
                            // trace is printed and the activity stays open and bound.
                            mIBinder.download(0, update);
                            finish();
                            unbindService(this);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {
                        LogUtil.debug("service disconnected");
                    }
                }, Context.BIND_AUTO_CREATE);
            }
        });
        View updateLaterBtn = findViewById(getResources().getIdentifier("mengyou_update_later_btn", "id", getPackageName()));
        updateLaterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        View updateIgnoreBtn = findViewById(getResources().getIdentifier("mengyou_update_ignore_btn", "id", getPackageName()));
        updateIgnoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores update.versionCode through PreferenceUtil and clears CacheUtil's cache
                // before closing.
                PreferenceUtil.setIgnoreVersion(UpdateDialogActivity.this, update.versionCode);
                CacheUtil.clearCache(UpdateDialogActivity.this);
                finish();
            }
        });

        final View button = findViewById(R.id.mengyou_update_now_btn);
        // Posting defers the focus request until the view is attached. requestFocusFromTouch is
        // evaluated only when requestFocus returned false, and it runs as part of building the log
        // string.
        button.post(new Runnable() {
            @Override
            public void run() {
                boolean result = button.requestFocus();
                LogUtil.debug("focus result is " + result + "focusInTouch result is " + (result ? false : button.requestFocusFromTouch()) + "focusable is " + button.isFocusable());
            }
        });
    }

    /**
     * Fills the template with four arguments in this order: app name, versionName, size with
     * 1000-based units (for example, 1500000 gives "1.5 MB"), and updateDesc.
     */
    private String buildUpdateMessage() {
        String template = getString(getResources().getIdentifier("update_message_template", "string", getPackageName()));
        return String.format(template, AppUtil.getAppName(this), update.versionName, FileUtil.formatFileSize(update.fileSize, true), update.updateDesc);
    }

}
