/*
 * Stores session and activity timing values in one private SharedPreferences file, reached through
 * a lazily created process-wide instance. The named session setters and getters are thin wrappers
 * over the generic long and string accessors with fixed keys, so a key written as one type must be
 * read back as that same type. Writes use apply, which updates the in-memory values at once and
 * persists them to disk in the background.
 */
package com.renvivex.fridayreport.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvivex.fridayreport.internal.ContextHelper;

public class PrefsUtil {
    private SharedPreferences prefs;
    /**
     * Volatile so that the double-checked lock in getInstance never hands another thread a partly
     * built object.
     */
    private static volatile PrefsUtil instance;

    private PrefsUtil() {
        // Relies on ContextHelper supplying a Context by the first getInstance call; this
        // constructor runs only once.
        prefs = ContextHelper.getContext().getSharedPreferences("friday_general_pref", Context.MODE_PRIVATE);
    }

    public static PrefsUtil getInstance() {
        if (instance == null) {
            synchronized (PrefsUtil.class) {
                if (instance == null) {
                    instance = new PrefsUtil();
                }
            }
        }
        return instance;
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor e = prefs.edit();
        e.putLong(key, value);
        e.apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putString(String key, String s) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(key, s);
        e.apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void setSessionId(String sessionId) {
        putString("session_id", sessionId);
    }

    public String getSessionId() {
        // Returns null when no session has been stored, while the time getters below return 0 in
        // that case.
        return getString("session_id", null);
    }

    public void setSessionStartTime(long sstTime) {
        putLong("session_start_time", sstTime);
    }

    public long getSessionStartTime() {
        return getLong("session_start_time", 0);
    }

    public void setSessionEndTime(long sstTime) {
        putLong("session_end_time", sstTime);
    }

    public long getSessionEndTime() {
        return getLong("session_end_time", 0);
    }

    public void setActivityResumeTime(long siTime) {
        putLong("a_resume_time", siTime);
    }

    public long getActivityResumeTime() {
        return getLong("a_resume_time", 0);
    }


    public void setActivityPauseTime(long siTime) {
        putLong("a_pause_time", siTime);
    }

}
