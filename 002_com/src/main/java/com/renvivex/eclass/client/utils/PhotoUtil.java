/*
 * Keeps one cached list of image file paths from MediaStore's external images. The first call
 * fills it with a full query in ascending date-added order. A DataChangeObserverHelper then
 * appends rows whose date added is past the last recorded value. Rows whose file is hidden or
 * absent on disk are skipped, and later calls only prune entries whose files have vanished. The
 * observer is built once, so it keeps the listener from the first call.
 */
package com.renvivex.eclass.client.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.helper.DataChangeObserverHelper;
import com.renvivex.eclass.client.listener.IDataChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PhotoUtil {

	/**
	 * Date added of the newest accepted row from the initial scan. It seeds the observer's
	 * threshold and stays 0 when no row is accepted.
	 */
	private long lastDateAdded;
	/**
	 * Null until the first full load, then a CopyOnWriteArrayList that the observer callbacks
	 * append to and prune.
	 */
	private List<String> photoPaths;
	private DataChangeObserverHelper observerHelper;
	private static PhotoUtil INSTANCE;

	private PhotoUtil() {
	}

	public static PhotoUtil getInstance() {
		if (INSTANCE == null) {
			synchronized (PhotoUtil.class) {
				if (INSTANCE == null) {
					INSTANCE = new PhotoUtil();
				}
			}
		}
		return INSTANCE;
	}

	public List<String> loadPhotos(IDataChangeListener dataChangeListener) {
		String[] columns = new String[]{MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_ADDED};
		ContentResolver contentResolver = EClassModule.getContext().getContentResolver();
		// The helper is created only on the first call. Its callbacks capture that call's
		// listener, so listeners passed later are never notified.
		if (observerHelper == null) {
			observerHelper = new DataChangeObserverHelper(contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI) {
				@Override
				protected void onCursorChanged(Cursor cursor) {
					int i = 0;
					while (cursor.moveToNext()) {
						// Rows arrive in ascending date order, so the last row holds the newest
						// date. That date becomes the threshold for the next change query.
						if (cursor.isLast()) {
							observerHelper.setLastId(cursor.getLong(cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)));
						}
						i++;
						String imagePath = cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
						File file = new File(imagePath);
						if (!file.isHidden() && file.exists()) {
							if (photoPaths != null) {
								photoPaths.add(imagePath);
							}
						}
					}
					// Notifies when at least one row came back, even if every row was filtered out
					// as hidden or missing.
					if (i != 0 && dataChangeListener != null) {
						dataChangeListener.onDataChanged(photoPaths);
					}
				}

				@Override
				protected void onRetry() {
					// A retry prunes vanished files and always notifies the listener with the
					// current list.
					removeMissingPhotos();
					if (dataChangeListener != null) {
						dataChangeListener.onDataChanged(photoPaths);
					}
				}
			};
			observerHelper.setQuery(columns, MediaStore.Images.Media.DATE_ADDED + ">?", MediaStore.Images.Media.DATE_ADDED + " asc");
			observerHelper.startObserving();
		}

		// On later calls no query runs. Missing files are pruned and the same list instance is
		// returned.
		if (photoPaths != null) {
			removeMissingPhotos();
			return photoPaths;
		}

		Cursor cursor = contentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, MediaStore.Images.Media.DATE_ADDED + " asc");
		photoPaths = new CopyOnWriteArrayList<>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String imagePath = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				File file = new File(imagePath);
				if (!file.isHidden() && file.exists()) {
					photoPaths.add(imagePath);
					// Updated only for accepted rows, so after the ascending scan it is the newest
					// accepted date. For example, if accepted rows have dates 100 and 500, the
					// threshold becomes 500.
					lastDateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
				}
			}
			cursor.close();
		}
		observerHelper.setLastId(lastDateAdded);
		return photoPaths;
	}

	private void removeMissingPhotos() {
		// Collects the paths first and removes them in one removeAll call. Null entries are never
		// checked on disk and stay in the list.
		List<String> deleteList = new ArrayList<>();
		for (String path : photoPaths) {
			if (path != null) {
				File file = new File(path);
				if (!file.exists()) {
					deleteList.add(path);
				}
			}
		}
		photoPaths.removeAll(deleteList);
	}
}
