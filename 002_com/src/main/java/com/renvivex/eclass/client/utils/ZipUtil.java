/*
 * Packs a file or directory tree into a zip archive and extracts a zip archive into a directory.
 * Zipping walks the source recursively through addToZip, which writes each regular file as one
 * entry named by its relative path. Unzipping handles entries in archive order and first passes
 * each name through resolveEntryFile, so only paths inside the target directory are created or
 * written.
 */
package com.renvivex.eclass.client.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * Creates or truncates zipPath first. A single file becomes one entry named after it. For a
     * directory only its children go in, at the archive root, so a dir holding a.txt and sub/b.txt
     * gives the entries a.txt and sub/b.txt. I/O errors are printed and not passed on to the
     * caller.
     */
    public static void zip(String sourcePath, String zipPath) throws IOException {

        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(new File(zipPath)));
            File sourceFile = new File(sourcePath);
            if (sourceFile.isFile()) {
                addToZip(zos, sourceFile, "");
            } else {
                File[] files = sourceFile.listFiles();
                if (null == files) {
                    // When listFiles gives null, the method returns here. The finally block still
                    // closes the stream, leaving an archive with no entries.
                    return;
                }
                for (File file : files) {
                    addToZip(zos, file, "");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * parentPath is empty or ends with a slash, and each directory level appends its name plus a
     * slash, e.g. sub/. Directories get no entry of their own, so an empty directory leaves
     * nothing in the archive.
     */
    private static void addToZip(ZipOutputStream zipStream, File file, String parentPath) throws IOException {
        FileInputStream fis = null;
        try {
            if (file.isDirectory()) {
                File[] filesArr = file.listFiles();
                if (null == filesArr) {
                    return;
                }
                for (File file1 : filesArr) {
                    addToZip(zipStream, file1, parentPath + file.getName() + "/");
                }
            } else {
                byte[] buf = new byte[4096];
                fis = new FileInputStream(file);
                // ZipOutputStream writes only into the entry that is currently open, so the entry
                // is opened before the 4096-byte copy loop and closed after it.
                zipStream.putNextEntry(new ZipEntry(parentPath + file.getName()));
                int len;
                while ((len = fis.read(buf)) != -1) {
                    zipStream.write(buf, 0, len);
                }
                zipStream.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Canonical paths resolve .. segments and symbolic links before the comparison. With unzipDir
     * /data/out, the entry a/b.txt becomes /data/out/a/b.txt and passes. The entry ../x.txt
     * becomes /data/x.txt and throws IOException.
     */
    private static File resolveEntryFile(String unzipDir, String entryName) throws IOException {
        File base = new File(unzipDir + File.separator).getCanonicalFile();
        File target = new File(unzipDir + File.separator + entryName).getCanonicalFile();
        String basePath = base.getPath();
        // The trailing separator keeps a sibling such as /data/outer from matching the base
        // /data/out. The equals test lets an entry that resolves to the base itself through.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!target.equals(base) && !target.getPath().startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + entryName);
        }
        return target;
    }

    /**
     * Creates unzipDir if needed. The first IOException stops extraction and is rethrown with a
     * prefixed message, and files already written stay on disk. Close errors in the finally blocks
     * are ignored.
     */
    public static void unzip(String zipFile, String unzipDir) throws IOException {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);
            Enumeration<?> e = zip.entries();
            final int buffer = 1024;
            new File(unzipDir).mkdirs();
            while (e.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                String zipEntryName = entry.getName();
                InputStream input = null;
                FileOutputStream output = null;
                try {
                    // The path check runs for every entry, directories included, before anything
                    // for it is made on disk.
                    File entryFile = resolveEntryFile(unzipDir, zipEntryName);
                    if (entry.isDirectory()) {
                        String name = entry.getName();
                        // Directory entry names end with a slash, so dropping the last character
                        // turns img/ into img.
                        name = name.substring(0, name.length() - 1);
                        new File(unzipDir + File.separator + name).mkdirs();
                    } else {
                        int index;
                        // Parent folders are made for both separator styles. Either img\a.png or
                        // img/a.png first creates unzipDir/img.
                        index = zipEntryName.lastIndexOf("\\");
                        if (index != -1) {
                            new File(unzipDir + File.separator + zipEntryName.substring(0, index)).mkdirs();
                        }
                        index = zipEntryName.lastIndexOf("/");
                        if (index != -1) {
                            new File(unzipDir + File.separator + zipEntryName.substring(0, index)).mkdirs();
                        }
                        File outFile = entryFile;
                        input = zip.getInputStream(entry);
                        output = new FileOutputStream(outFile);

                        int size;
                        byte[] outByte = new byte[buffer];
                        while ((size = input.read(outByte)) != -1) {
                            output.write(outByte, 0, size);
                        }
                        output.flush();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                    throw new IOException("解压失败：" + e1.toString());
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException ignored) {

                        }
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException ignored) {

                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new IOException("解压失败：" + e.toString());
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {

                }
            }
        }
    }
}
