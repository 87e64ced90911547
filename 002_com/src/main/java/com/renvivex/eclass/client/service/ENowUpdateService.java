/*
 * Turns start intents into version replies and upgrade actions. A get_version extra of zero or
 * more broadcasts version_response with the asset version. Failing that, an update_enow extra of
 * zero or more posts an update or a cancel action, chosen by the update flag.
 */
package com.renvivex.eclass.client.service;

import android.content.Intent;
import android.os.IBinder;

import com.renvivex.clvlib.core.Action;
import com.renvivex.eclass.client.utils.EnowUtils;

public class ENowUpdateService extends CLVBaseService {
    /**
     * Kept between start commands so a later cancel names the task started by an earlier update;
     * cleared after the cancel is posted.
     */
    private String taskId;
    @Override
    public IBinder onBind( Intent intent ) {
        return null;
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        if(intent!=null) {
            // A default of -1 marks the extra as absent, so any value from 0 upward selects the
            // branch; get_version wins if both extras are set.
            if (intent.getIntExtra("get_version", -1) >= 0) {
                Intent sendVersion = new Intent("version_response");
                sendVersion.putExtra("get_version", EnowUtils.getAssetVersion(this));
                sendBroadcast(sendVersion);
            }else if (intent.getIntExtra("update_enow", -1) >= 0) {
                if(intent.getBooleanExtra("update",false)) {
                    String url = intent.getStringExtra("url");
                    int version = intent.getIntExtra("version", 0);
                    taskId = intent.getStringExtra("taskId");
                    String md5 = intent.getStringExtra("md5");
                    postAction(new Action("UpgradeLogic_update_enow"),taskId, url, version,md5);
                }else{
                    postAction(new Action("UpgradeLogic_update_enow_cancel"),taskId);
                    taskId=null;
                }
            }
        }
        return super.onStartCommand( intent, flags, startId );
    }
}
