package com.huawei.android.hms.agent;

import android.app.Application;

import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

/**
 * Plain stand-in for Huawei's HMS push agent (a vendor service of the ROM, not served): init
 * takes the app, getToken answers that the HMS service is absent (a device without it).
 */
public final class HMSAgent {

    /** The result code when the HMS service is not on the device. */
    public static final int RESULT_NO_SERVICE = -1005;

    public static boolean init(Application application) {
        return true;
    }

    public static final class Push {
        public static void getToken(GetTokenHandler handler) {
            handler.onResult(RESULT_NO_SERVICE);
        }
    }
}
