/*
 * Inspects a single directory level: one method sums the sizes of the plain files directly inside
 * a folder, and the other picks its oldest or newest entry by modification time. Both report
 * through LogUtil.
 */
package com.renvivex.fridayreport.util;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtil {
    /**
     * Subdirectories are skipped rather than descended into, so nested content is not counted; a
     * null or missing folder yields 0.
     */
    public static long getCurrentFolderSize(File folder) {
        long foldersize = 0;
        try {
            if (folder != null && folder.exists()) {
                // an unreadable folder makes listFiles() return null; the exception is logged below
                File[] filelist = folder.listFiles();
                for (File file : filelist) {
                    if (file.isFile()) foldersize += file.length();
                }
            }
        } catch (Exception e) {
            LogUtil.warn("getCurrentFolderSize", e);
        }

        return foldersize;
    }

    /**
     * Returns null for an empty or unlisted directory; subdirectories take part in the ordering
     * alongside files.
     */
    public static File getTimeSortedFile(final File dir, final boolean ascending) {
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            LogUtil.debug("getTimeSortedFile|dir:" + dir.getName() + "|size:" + 0);
            return null;
        }
        // A single entry needs no sorting. Example: times 100 and 300 give the 100 file when
        // ascending and, because the comparison is negated, the 300 file otherwise.
        if (files.length > 1) {
            Arrays.sort(files, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByModifiedTime((File) o1, (File) o2);
                }

                public int compareByModifiedTime(File f1, File f2) {
                    int p = Long.compare(f1.lastModified(), f2.lastModified());
                    if (ascending) return p;
                    return -p;
                }
            });
        }

        LogUtil.debug("getTimeSortedFile|dir:" + dir.getName() + "|size:" + files.length);
        return files[0];
    }
}
