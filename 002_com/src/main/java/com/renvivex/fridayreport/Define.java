/*
 * Constants for report uploading: a 10-second timeout, cache and crash directory names, the POST
 * endpoint, one retry, and the JSON response keys with 0 as the success code.
 */
package com.renvivex.fridayreport;

public class Define {
    /**
     * Throws instead of returning, so the class can't be instantiated, not even through
     * reflection.
     */
    private Define() {
        throw new IllegalAccessError(UTILITY_CLASS);
    }

    public static final String UTILITY_CLASS = "Utility class";
    public static final int TIMEOUT_MS = 10000;
    public static final String DEFAULT_CACHE_DIR = "friday_cache";
    public static final String DEFAULT_CRASH_DIR = "friday_crash";
    public static final String POST_URL = "http://report.example/friday/agent/api/app/v2/report";
    public static final int NUM_RETRY = 1;
    public static final String RESPONSE_MESSAGE = "message";
    public static final String RESPONSE_CODE = "code";
    public static final int CODE_SUCCESS = 0;
}
