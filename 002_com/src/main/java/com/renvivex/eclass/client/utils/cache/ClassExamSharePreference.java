/*
 * Static helpers over one private SharedPreferences file, looked up from the module context on
 * every call. Reads give 0 or an empty string for a missing key. Writes and clearAll use commit,
 * so the change is stored synchronously before the method returns.
 */
package com.renvivex.eclass.client.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvivex.eclass.client.EClassModule;

public class ClassExamSharePreference {

    private static SharedPreferences getPreferences() {
        return EClassModule.getContext().getSharedPreferences("eclass_exam_shared_preferences", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    public static int readInt(String key) {
        return getPreferences().getInt(key, 0);
    }
    public static String readString(String key) {
        return getPreferences().getString(key, "");
    }

    public static void writeString(String key, String values) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key, values);
        editor.commit();
    }

    public static void writeInt(String key, int values) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(key, values);
        editor.commit();
    }

    /**
     * Removes every key in this preferences file.
     */
    public static void clearAll(){
        getEditor().clear().commit();
    }
}
