/*
 * Keeps the download directory from PreferenceUtil under a size limit, or empties it. The work
 * runs on one background thread. trimCache measures the directory on the calling thread and
 * schedules deletion only when it exceeds the limit; clearCache always schedules deletion of every
 * entry.
 */
package com.evrebex.myou.update;

import android.content.Context;

import com.evrebex.util.ExceptionUtil;
import com.evrebex.util.FileUtil;
import com.evrebex.util.LogUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 缓存清理工具类
 */
public class CacheUtil {

	/**
	 * A single thread runs trim and clear tasks one at a time, in the order they were submitted.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * 修剪缓存路径下文件大小。<br/>
	 * 当缓存文件大于设置缓存大小时，按照文件修改时间，先修改先删除的方式删除文件，直到缓存大小小于设置缓存大小的一半。<br/>
	 * 
	 * @param context
	 */
	public static void trimCache(Context context) {
		String path = PreferenceUtil.getDownloadPath(context);
		final File dir = new File(path);
        if(!dir.exists()){
            return;
        }
		final long cacheSize = PreferenceUtil.getCacheSize(context);
		// Measured before scheduling, so the task works from this snapshot even if files change in
		// the meantime.
		final long dirSize = FileUtil.getDirectorySize(dir);
		if (dirSize > cacheSize) {
			executor.execute(new Runnable() {

				@Override
				public void run() {
					try {
						File[] files = dir.listFiles();
						// Sorting ascending by lastModified puts the oldest files first, so they
						// are deleted first.
						Arrays.sort(files, new Comparator() {

							@Override
							public int compare(Object lhs, Object rhs) {
								return compareByModified((File) lhs, (File) rhs);
							}

							public int compareByModified(File a, File b) {
								return Long.valueOf(a.lastModified()).compareTo(Long.valueOf(b.lastModified()));
							}

						});
						long realSize = dirSize;
						for (File file : files) {
							long size = file.length();
							if (file.delete()) {
								// Only a successful delete reduces the running total.
								realSize -= size;
							}
							// With cacheSize 100 and dirSize 150, files are deleted until the
							// total falls below 50; if it never does, every entry is tried.
							if (realSize < cacheSize / 2) {
								break;
							}
						}
					} catch (Exception e) {
						LogUtil.error("调用缓存清理接口出错");
						LogUtil.error(ExceptionUtil.getStackTraceString(e));
					}
				}
			});
		}
	}

	/**
	 * 删除缓存文件
	 * 
	 * @param context
	 */
	public static void clearCache(Context context) {
		String path = PreferenceUtil.getDownloadPath(context);
		final File dir = new File(path);
        if(!dir.exists()){
            return;
        }
		executor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Deletes only the directory's direct entries, and each delete result is
					// ignored.
					File[] files = dir.listFiles();
					if (files != null && files.length > 0) {
						for (File file : files) {
							file.delete();
						}
					}
				} catch (Exception e) {
					LogUtil.error("删除所有缓存文件接口出错");
					LogUtil.error(ExceptionUtil.getStackTraceString(e));
				}
			}
		});
	}
}
