/*
 * Keeps an analytics session alive across app starts by storing timestamps and an ID in the shared
 * preferences returned by PrefsUtil. beginSession decides from the stored a_start_time and
 * a_end_time whether the previous session can continue, and creates a new one if not; endSession
 * records when the app stopped. When createSession makes a new session, it first copies the
 * previous session's ID and formatted start time into the launch_* keys, then writes the new ID. A
 * single instance is shared and created lazily.
 */
package com.evrebex.myou.analyze;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrebex.myou.MengYouConfig;
import com.evrebex.myou.PrefsUtil;
import com.evrebex.util.LogUtil;
import com.evrebex.util.MD5;

import java.text.SimpleDateFormat;

/**
 * 会话Session管理
 */
public class SessionManager {

	private static SessionManager instance = null;
	private SimpleDateFormat dateFormat;

	/**
	 * Uses double-checked locking, so only the first callers synchronize and later calls return
	 * the existing instance.
	 */
	static SessionManager getInstance() {
		if (instance == null) {
			synchronized (SessionManager.class) {
				if (instance == null) {
					instance = new SessionManager();
				}
			}
		}
		return instance;
	}

	private SessionManager() {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Returns true only when the stored session had expired; if the session was still valid but
	 * had no ID, a session is created yet false is returned.
	 */
	boolean beginSession(Context context) {

		SharedPreferences prefs = PrefsUtil.getPrefs(context);
		if (prefs == null) {
			return false;
		}

		boolean isNewSession = false;

		// An expired check looks only at timestamps, so a fresh install with no stored times
		// counts as expired and starts a session.
		if (isSessionExpired(prefs)) {
			createSession(context, prefs);
			isNewSession = true;
		} else {
			String oldSessionId = prefs.getString("session_id", null);
			if (oldSessionId == null) {
				// 会话Session有效，但无会话ID
				LogUtil.debug("Can't get old session.");
				createSession(context, prefs);
			} else {
				LogUtil.debug("Extend current session: " + oldSessionId);
			}
		}

		SharedPreferences.Editor editor = prefs.edit();
		// 设置会话开始时间，重置会话结束时间
		long curTime = System.currentTimeMillis();
		// A non-zero a_start_time together with a_end_time of 0 marks the session as running;
		// endSession later swaps the two.
		editor.putLong("a_start_time", curTime);
		editor.putLong("a_end_time", 0L);
		editor.commit();
		return isNewSession;
	}

	void endSession(Context context) {
		SharedPreferences prefs = PrefsUtil.getPrefs(context);
		if (prefs == null) {
			return;
		}
		// 统计开启时，endSession被调用之前未调用beginSession，不执行endSession
		if (prefs.getLong("a_start_time", 0L) != 0L || !AnalyzeConfig.analyzeEnabled) {
			long curTime = System.currentTimeMillis();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("a_start_time", 0L);
			editor.putLong("a_end_time", curTime);
			editor.putLong("session_end_time", curTime);
			editor.commit();
		}
	}

	/**
	 * Example with a 30000 ms interval: start 10 s ago means continue; start 0 and end 20 s ago
	 * means continue; start 0 and end 40 s ago means expired.
	 */
	private boolean isSessionExpired(SharedPreferences prefs) {
		long start_time = prefs.getLong("a_start_time", 0L);
		long end_time = prefs.getLong("a_end_time", 0L);
		long curTime = System.currentTimeMillis();
		if (start_time != 0L && curTime - start_time < AnalyzeConfig.continueSessionMillis) {
			// 会话开始时间有效，并且会话开始时间和当前时间差小于间隔时间
			return false;
		}

		// If end_time is still 0, curTime minus 0 is the whole epoch time, so the session counts
		// as expired once start_time is too old.
		if (curTime - end_time >= AnalyzeConfig.continueSessionMillis) {
			// 距上次会话结束的时间不小于间隔时间，会话过期
			return true;
		}

		return false;
	}

	private String createSession(Context context, SharedPreferences prefs) {
		String session_id = generateSessionId(context);
		SharedPreferences.Editor editor = prefs.edit();

		// 为上次会话记录启动信息
		String old_session_id = prefs.getString("session_id", "empty");
		long old_session_start_time = prefs.getLong("session_start_time", -1L);
		if (!"empty".equals(old_session_id) && old_session_start_time != -1L) {
			editor.putString("launch_session_id", old_session_id);
			editor.putString("launch_datetime", dateFormat.format(old_session_start_time));
		}
		editor.putString("session_id", session_id);
		editor.putLong("session_start_time", System.currentTimeMillis());
		editor.putLong("session_end_time", 0L);
		editor.commit();
		LogUtil.debug("Start new session: " + session_id);
		return session_id;
	}

	private String generateSessionId(Context context) {
		String deviceId = MengYouConfig.getDeviceId(context);
		String appKey = MengYouConfig.getAppKey(context);
		long current = System.currentTimeMillis();
		if (appKey == null) {
			throw new RuntimeException("Appkey is null or empty, please check AndroidManifest.xml");
		}
		// Mixing in the current time gives each call a different ID for the same device and app
		// key.
		String id = MD5.hash(deviceId + appKey + current);
		return id;
	}

}
