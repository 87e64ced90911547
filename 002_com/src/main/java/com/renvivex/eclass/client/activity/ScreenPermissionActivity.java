/*
 * Full-screen, untitled activity that only asks for screen-capture consent. It launches the system
 * MediaProjection intent on creation, passes the result code and data to
 * MediaProjectionRequestHelper, and finishes. A new intent arriving while it is open also finishes
 * it.
 */
package com.renvivex.eclass.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.renvivex.eclass.client.helper.MediaProjectionRequestHelper;

public class ScreenPermissionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any content is set on the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // Request code 1 is the only one onActivityResult forwards to the helper.
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 1);
        Log.e("test", "startActivityForResult");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("test", "onActivityResult: " + requestCode + ", " + resultCode);
        switch (requestCode) {
            case 1:
                // Forwarded even when the user refuses; resultCode tells the helper which case it
                // is.
                MediaProjectionRequestHelper.getInstance().dispatchResult(resultCode, data);
                break;
            default:
                break;
        }
        // Finishes for any request code.
        finish();
    }
}
