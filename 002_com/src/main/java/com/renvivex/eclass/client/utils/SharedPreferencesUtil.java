/*
 * Static wrappers over a private preferences file. Each write opens a fresh editor and commits
 * synchronously. Reads return 0, "", 0L or false for missing keys.
 */
package com.renvivex.eclass.client.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvivex.eclass.client.EClassModule;

public class SharedPreferencesUtil {

	private static SharedPreferences getPreferences() {
		return EClassModule.getContext()
				.getSharedPreferences("eclass_shared_preferences", Context.MODE_PRIVATE);
	}

	private static SharedPreferences.Editor getEditor() {
		return getPreferences().edit();
	}

	public static void putString(String key, String value) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString(key, value);
		editor.commit();
	}

	public static void putInt(String key, int value) {
		SharedPreferences.Editor editor = getEditor();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void putLong(String key, long value) {
		SharedPreferences.Editor editor = getEditor();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static int getInt(String key) {
		// A missing key and a stored 0 both return 0, so callers cannot tell them apart. The same
		// holds for the other getters' defaults.
		return getPreferences().getInt(key, 0);
	}

	public static String getString(String key) {
		return getPreferences().getString(key, "");
	}

	public static long getLong(String key) {
		return getPreferences().getLong(key, 0L);
	}

	public static boolean getBoolean(String key) {
		return getPreferences().getBoolean(key, false);
	}

	public static void remove(String key) {
		// Removes the key and commits synchronously. Removing an absent key changes nothing.
		SharedPreferences.Editor editor = getEditor();
		editor.remove(key);
		editor.commit();
	}

}
