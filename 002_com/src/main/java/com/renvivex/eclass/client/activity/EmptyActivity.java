/*
 * Runs a startup permission chain and then starts the control service. On creation it asks for
 * storage, camera and audio runtime permissions on API 23 and above. It then checks the overlay
 * permission, sending the user to the system overlay settings screen if it is missing. Once that
 * screen returns, or if the permission is already held, it starts EClassControlService and closes
 * itself. The activity sets no layout of its own.
 */
package com.renvivex.eclass.client.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.renvivex.eclass.client.service.EClassControlService;
import com.renvivex.log.loglib.FLog;
import com.tbruyelle.rxpermissions2.RxPermissions;

public class EmptyActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FLog.info("EmptyActivity", "onCreate");
        // The overlay check runs only from the permission result, so the service start waits for
        // both steps.
        requestPermissions();
    }

    public void checkOverlayPermission(Activity selfActivity, String packageName) {
        Context context = selfActivity.getApplicationContext();
        // Settings.canDrawOverlays exists only from API 23, so older devices skip straight to
        // starting the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            FLog.info("EmptyActivity", "getAlertWindowPermission");
            // Request code 0 is not inspected later; onActivityResult starts the service whatever
            // the user chose on the settings screen.
            selfActivity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName)), 0);
        } else {
            FLog.info("EmptyActivity", "start service");
            EClassControlService.startControlService(this);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request and result code, so the service starts even when the overlay
        // permission was not granted.
        EClassControlService.startControlService(this);
        finish();
    }

    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FLog.info("EmptyActivity", "get permission");
            // RxPermissions emits one combined Boolean for the whole set, true only when all three
            // are granted.
            new RxPermissions(this).request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})
                .subscribe(granted -> onPermissionResult(granted));
        } else {
            checkOverlayPermission(this, getPackageName());
        }
    }

    private void onPermissionResult(Boolean granted) throws Exception {
        FLog.info("EmptyActivity", "get permission success: " + granted);
        // The granted flag is only logged; the overlay step follows either way.
        checkOverlayPermission(this, getPackageName());
    }
}
