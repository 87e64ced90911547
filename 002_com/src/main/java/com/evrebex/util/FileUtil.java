/*
 * Static file helpers: a readable byte-size formatter, recursive directory sizing and cleanup,
 * recursive directory creation and a free-space query through StatFs.
 */
package com.evrebex.util;

import android.os.Build;
import android.os.StatFs;

import java.io.File;

public class FileUtil {
    //将字节数字转为用k,M,T来显示 siunit :是否用1000作为进位,不是则用1024
    public static String formatFileSize(long bytes, boolean siUnit) {
        //取进制
        int unit = siUnit ? 1000 : 1024;
        //小于该字节则不需要进位
        if (bytes < unit) return bytes + " B";
        //确定该字节需要进位到哪个等级
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        //单位前缀
        String pre = (siUnit ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (siUnit ? "" : "i");
        //转换成合适单位，保留一位小数
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    //获取文件夹大小
    public static long getDirectorySize(File file) {
        long totalSize = 0L;
        // listFiles returns null for a non-directory or an unreadable one, so -1 covers both, as
        // well as null input.
        if (file == null || file.listFiles() == null) {
            return -1L;
        }
        for (File childFile : file.listFiles()) {
            totalSize += childFile.isFile() ? childFile.length() : getDirectorySize(childFile);
        }
        return totalSize;
    }

    //删除文件夹内所有文件
    public static void deleteDirectoryContents(File directory) {
        if (directory == null || directory.listFiles() == null) {
            return;
        }
        for (File child : directory.listFiles()) {
            if (child.isFile()) {
                // Only files are deleted, and the results are not checked. Subdirectories are
                // emptied recursively but left in place.
                child.delete();
            } else {
                deleteDirectoryContents(child);
            }
        }
    }

    //创建文件夹
    public static boolean makeDirectories(File directory) {
        // Recurses up to the first existing ancestor, then creates each level on the way back
        // down; returns false if any level fails, including when the directory already exists.
        if (!directory.getParentFile().exists()) {
            if (makeDirectories(directory.getParentFile())) {
                return directory.mkdir();
            }
            return false;
        }
        return directory.mkdir();
    }

    public static long getAvailableSpace(String path) {
        StatFs statFs = new StatFs(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
        } else {
            // The cast to long comes before the multiply, so int block counts don't overflow on
            // large volumes before API 18.
            return (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
        }
    }
}
