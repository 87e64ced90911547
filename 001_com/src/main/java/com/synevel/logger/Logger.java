/*
 * Routes logging through Timber. initLogger plants a logcat tree and, when a folder is given, a
 * file-persisting tree, and each tree filters by its own priority threshold that can be changed at
 * run time. The static v/d/i/w/e methods forward to Timber, optionally with a tag, so every
 * planted tree sees each call and decides on its own whether to log it. writeLineManual and
 * logStacks find the tree they need in Timber's forest and cache it. shutdown uproots all trees
 * and drops those caches, so initLogger can run again afterwards.
 */
package com.synevel.logger;

import android.util.Log;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.LogcatTree;
import timber.log.PersistenceTree;
import timber.log.Timber;

@SuppressWarnings("unused")
public class Logger {
	
	/**
	 * Set by initLogger and cleared only by shutdown; while it is true, further initLogger calls
	 * return at once, so trees are not planted twice.
	 */
	private static boolean sInit = false;

	/**
	 * The logcat tree's isLoggable reads this on every call, so setLevel takes effect at once
	 * without replanting; with Log.WARN, a d() call (DEBUG 3 < WARN 5) is dropped from logcat.
	 */
	private static int LEVEL = Log.VERBOSE;
	/**
	 * Works like LEVEL but only for the file tree, and separately from it, so raising LEVEL alone
	 * still writes debug lines to disk.
	 */
	private static int PERSIST_LEVEL = Log.VERBOSE;

	// 移除所有日志树并重置初始化状态
	public static void shutdown() {
		// The cached trees must be dropped here, or writeLineManual and logStacks would keep
		// writing into trees that have just been uprooted.
		mPersistenceTree = null;
		mLogcatTree = null;
		// Removes every planted tree, including any planted outside this class.
		Timber.uprootAll();
		sInit = false;
	}

	public static void initLogger(@Nullable String logFolderPath) {
		initLogger(logFolderPath, null);
	}

	/**
	 * expireDays is turned into milliseconds using a long factor, so large day counts don't
	 * overflow int; 7 becomes 604,800,000. A null expireDays stays null.
	 */
	public static void initLogger(@Nullable String logFolderPath, @Nullable Integer expireDays) {
		if (sInit) {
			return;
		}
		sInit = true;

		Timber.plant(new LogcatTree() {
			@Override
			protected boolean isLoggable(String tag, int priority) {
				return priority >= LEVEL;
			}

			@Override
			protected int getCallStackIndex() {
				return 7;
			}
		});

		// Without a folder only logcat output is set up, and writeLineManual then finds no file
		// tree and drops its messages.
		if (logFolderPath == null) {
			return;
		}

		// PersistenceTree takes the expiry in milliseconds.
		Timber.plant(new PersistenceTree(logFolderPath, expireDays == null ? null : expireDays * 24L * 60 * 60 * 1000) {
			@Override
			protected boolean isLoggable(String tag, int priority) {
				return priority >= PERSIST_LEVEL;
			}

			@Override
			protected int getCallStackIndex() {
				return 7;
			}
		});
	}
	public static int getLevel() {
		return LEVEL;
	}

	public static void setLevel(int level) {
		LEVEL = level;
	}

	public static int getPersistLevel() {
		return PERSIST_LEVEL;
	}

	public static void setPersistLevel(int persistLevel) {
		PERSIST_LEVEL = persistLevel;
	}

	public static boolean inited() {
		return sInit;
	}

	private static PersistenceTree mPersistenceTree = null;
	/**
	 * On first use, finds the first PersistenceTree in Timber's forest and caches it; while none
	 * is found, the scan runs again on each call. The line goes straight to that tree at INFO
	 * instead of through Timber, so it never reaches logcat.
	 */
	public static void writeLineManual(@NonNls String msg) {
		if (mPersistenceTree == null) {
			List<Timber.Tree> list = Timber.forest();
			for (Timber.Tree tree : list) {
				if (tree instanceof PersistenceTree) {
					mPersistenceTree = (PersistenceTree)tree;
					break;
				}
			}
		}

		if (mPersistenceTree != null)
			mPersistenceTree.writeLog(Log.INFO, msg);
	}

	/**
	 * Returns Timber's tagged tree; the tag applies to the next log call made on it.
	 */
	public static Timber.Tree tag(@NonNls String tag) {
		return Timber.tag(tag);
	}

	private static LogcatTree mLogcatTree = null;

	/**
	 * Uses a methodCount of 5.
	 */
	public static void logStacks() {
		logStacks(5);
	}

	/**
	 * Finds and caches the first LogcatTree the same way writeLineManual finds the file tree; if
	 * none is planted, nothing is logged.
	 */
	public static void logStacks(int methodCount) {
		if (mLogcatTree == null) {
			List<Timber.Tree> list = Timber.forest();
			for (Timber.Tree tree : list) {
				if (tree instanceof LogcatTree) {
					mLogcatTree = (LogcatTree)tree;
					break;
				}
			}
		}

		if (mLogcatTree != null)
			mLogcatTree.logCallStack(methodCount);
	}

	/**
	 * Each level from v to e has four overloads: tag and message, message only, throwable only,
	 * and throwable with message; format args go to Timber unchanged.
	 */
	public static void v(@NonNls String tag, @NonNls String message, Object... args) {
		Timber.tag(tag).v(message, args);
	}
	public static void v(@NonNls String message, Object... args) {
		Timber.v(message, args);
	}
	public static void v(@NotNull Throwable t) {
		Timber.v(t);
	}
	public static void v(@NotNull Throwable t, @NonNls String message, Object... args) {
		Timber.v(t, message, args);
	}

	public static void d(@NonNls String tag, @NonNls String message, Object... args) {
		Timber.tag(tag).d(message, args);
	}
	public static void d(@NonNls String message, Object... args) {
		Timber.d(message, args);
	}
	public static void d(@NotNull Throwable t) {
		Timber.d(t);
	}
	public static void d(@NotNull Throwable t, @NonNls String message, Object... args) {
		Timber.d(t, message, args);
	}

	public static void i(@NonNls String tag, @NonNls String message, Object... args) {
		Timber.tag(tag).i(message, args);
	}
	public static void i(@NonNls String message, Object... args) {
		Timber.i(message, args);
	}
	public static void i(@NotNull Throwable t) {
		Timber.i(t);
	}
	public static void i(@NotNull Throwable t, @NonNls String message, Object... args) {
		Timber.i(t, message, args);
	}

	public static void w(@NonNls String tag, @NonNls String message, Object... args) {
		Timber.tag(tag).w(message, args);
	}
	public static void w(@NonNls String message, Object... args) {
		Timber.w(message, args);
	}

	public static void w(@NotNull Throwable t) {
		Timber.w(t);
	}
	public static void w(@NotNull Throwable t, @NonNls String message, Object... args) {
		Timber.w(t, message, args);
	}

	public static void e(@NonNls String tag, @NonNls String message, Object... args) {
		Timber.tag(tag).e(message, args);
	}
	public static void e(@NonNls String message, Object... args) {
		Timber.e(message, args);
	}
	public static void e(@NotNull Throwable t) {
		Timber.e(t);
	}
	public static void e(@NotNull Throwable t, @NonNls String message, Object... args) {
		Timber.e(t, message, args);
	}
}
