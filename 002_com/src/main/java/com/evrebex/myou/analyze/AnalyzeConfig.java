/*
 * Holds static settings for analytics reporting: two endpoint URLs on the host from MengYouConfig
 * that differ only in the encrypt query flag, a session-continuation window, and on/off switches
 * for analysis and encryption.
 */
package com.evrebex.myou.analyze;

import com.evrebex.myou.MengYouConfig;
import com.evrebex.util.LogUtil;

public class AnalyzeConfig {
    static final String plainUrl = "http://" + MengYouConfig.getHostName() + "/api/v1/analyze?encrypt=0";
    static final String encryptUrl = "http://" + MengYouConfig.getHostName() + "/api/v1/analyze?encrypt=1";
    /**
     * Defaults to 30 000 ms. The setter logs an error and keeps the current value when it is given
     * zero or a negative number.
     */
    static long continueSessionMillis = 30 * 1000;
    static boolean analyzeEnabled = true;
    static boolean encrypt = false;

    public static void setContinueSessionMillis(long continueSessionMillis) {
        if (continueSessionMillis <= 0) {
            LogUtil.error("ContinueSessionMillis <= 0");
            return;
        }
        AnalyzeConfig.continueSessionMillis = continueSessionMillis;
    }

    public static void enableEncrypt(boolean encrypt) {
        AnalyzeConfig.encrypt = encrypt;
    }

    public static boolean isEncrypt() {
        return encrypt;
    }
}
