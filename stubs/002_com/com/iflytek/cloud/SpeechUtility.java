/*
 * Plain stand-in for the iFlytek MSC speech SDK (a vendor jar with native engines, not served by any
 * registry): it lets the app's speech code run on this machine. createUtility keeps the app id.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }

}
