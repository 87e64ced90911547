/*
 * Saves and loads per-quiz answer data as strings in a private preferences file. Keys are built as
 * orgId, quizId and an index joined by underscores. The loaders read the keys for indices 0 up to
 * type minus 1, parse each value as a JSON list through JsonParseUtil, and map each index to its
 * list. Blank ids are ignored on save and yield null on load.
 */
package com.renvivex.eclass.client.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.log.loglib.FLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuizPreferencesUtil {

	private static SharedPreferences getPreferences() {
		return EClassModule.getContext()
				.getSharedPreferences("quiz_shared_preferences", Context.MODE_PRIVATE);
	}

	private static SharedPreferences.Editor getEditor() {
		return getPreferences().edit();
	}

	public static void saveQuizValue(String orgId, String quizId, int type, String value) {
		// Skips the write when either id is blank.
		if (StringUtils.isBlank(orgId) || StringUtils.isBlank(quizId)) {
			return;
		}
		SharedPreferences.Editor editor = getEditor();
		// For example, org "o1", quiz "q9" and type 2 give the key "o1_q9_2". The commit writes
		// synchronously.
		String key = orgId + "_" + quizId + "_" + type;
		editor.putString(key, value);
		editor.commit();
	}

	public static Map<Integer, List<Integer>> loadIntListMap(String orgId, String quizId, int type) {
		if (StringUtils.isBlank(orgId) || StringUtils.isBlank(quizId)) {
			return null;
		}

		SharedPreferences preferences = getPreferences();
		Map<Integer, List<Integer>> map = new HashMap<>();
		try {
			// Here type is a count, not a single key index: type 3 reads suffixes 0, 1 and 2.
			// Indices that are missing, blank or hold an empty or null list get no map entry. A
			// parse exception ends the loop, but the entries already parsed are still returned.
			for (int i = 0; i < type; i++) {
				String key = orgId + "_" + quizId + "_" + i;
				String json = preferences.getString(key, null);
				if (json != null && !StringUtils.isBlank(json)) {
					List<Integer> integerList = (List<Integer>) JsonParseUtil.fromJson(json, new TypeToken<List<Integer>>() {
					}.getType());
					if (integerList != null && !integerList.isEmpty()) {
						map.put(i, integerList);
					}
				}
			}
		} catch (Exception e) {
			FLog.error("QuizPreferencesUtil", e.toString());
		}
		return map;
	}

	public static Map<Integer, List<String>> loadStringListMap(String orgId, String quizId, int type) {
		if (StringUtils.isBlank(orgId) || StringUtils.isBlank(quizId)) {
			return null;
		}
		SharedPreferences preferences = getPreferences();
		Map<Integer, List<String>> map = new HashMap<>();
		try {
			// Same scan as the integer loader, but each value is parsed as a list of strings.
			for (int i = 0; i < type; i++) {
				String key = orgId + "_" + quizId + "_" + i;
				String json = preferences.getString(key, null);
				if (json != null && !StringUtils.isBlank(json)) {
					List<String> strings = (List<String>) JsonParseUtil.fromJson(json, new TypeToken<List<String>>() {
					}.getType());
					if (strings != null && !strings.isEmpty()) {
						map.put(i, strings);
					}
				}
			}
		} catch (Exception e) {
			FLog.error("QuizPreferencesUtil", e.toString());
		}
		return map;
	}

	public static void clearAll() {
		SharedPreferences.Editor editor = getEditor();
		// Removes every key in the quiz file, across all organisations and quizzes, and commits
		// synchronously.
		editor.clear().commit();
	}

}
