/*
 * Wraps one private SharedPreferences file, "eclass_competition_shared_preferences", which is
 * reopened through the module context on every call. Static helpers get and put ints and strings.
 * Every write uses commit, so it is saved synchronously before the method returns. clear empties
 * the whole file.
 */
package com.renvivex.eclass.client.service.competion.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvivex.eclass.client.EClassModule;

public class CompetitionSharePreference {
    private static SharedPreferences getPreferences() {
        return EClassModule.getContext()
                .getSharedPreferences(
                        "eclass_competition_shared_preferences",
                        Context.MODE_PRIVATE);
    }

    /**
     * Each call returns a new editor, so every put is its own separate commit.
     */
    private static SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    /**
     * A missing key reads as 0 here and as an empty string in getString.
     */
    public static int getInt(String key) {
        return getPreferences().getInt(key,0);
    }

    public static String getString(String key) {
        return getPreferences().getString(key,"");
    }


    public static void putString(String key, String value) {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(key, value);
        edit.commit();
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor edit = getEditor();
        edit.putInt(key, value);
        edit.commit();
    }

    public static void clear() {
        getEditor().clear().commit();
    }
}
