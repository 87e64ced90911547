/*
 * Buffers analytics events in memory, grouped by event class name, writes them to files in a cache
 * directory and reads such files back. addEvent appends to the map and, from the twentieth
 * buffered event on, posts flushToDisk to MengYouWorker. flushToDisk writes a versioned header,
 * then each class's events field by field through reflection, then an end marker, and afterwards
 * empties the buffer. loadFromFile parses that layout and rebuilds each event through a
 * constructor whose parameter types match the class's declared fields. Numbers are stored
 * little-endian, and strings as an 8-byte length followed by UTF-8 bytes.
 */
package com.evrebex.myou.analyze;

import com.evrebex.myou.MengYouWorker;
import com.evrebex.util.ExceptionUtil;
import com.evrebex.util.FileUtil;
import com.evrebex.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * 硬盘缓存
 */
public class DiskBasedCache {
    /**
     * The count is static, so every instance shares it even though each instance has its own map.
     * clear resets it together with the map.
     */
    private static int eventCount = 0;
    private Map<String, List<IBaseEvent>> eventMap;
    private File cacheDir;

    /**
     * Constructs an instance of the DiskBasedCache at the specified directory.
     *
     * @param rootDirectory The root directory of the cache.
     */
    public DiskBasedCache(File rootDirectory) {
        eventMap = new HashMap<>();
        // When the directory is missing, cacheDir stays null and createCacheFile throws
        // FileNotFoundException instead of naming a file.
        if (!rootDirectory.exists()) {
            LogUtil.error("缓存目录不存在");
            return;
        }
        cacheDir = rootDirectory;
    }

    public void clear() {
        eventMap.clear();
        eventCount = 0;
    }

    /**
     * Drops the event when it or either id is null. Events are keyed by their runtime class name,
     * which loadFromFile later passes to Class.forName, so that name must be loadable.
     */
    synchronized void addEvent(IBaseEvent event, final String sessionId, final String appKey) {
        if (event == null || sessionId == null || appKey == null) {
            return;
        }
        if (eventMap.get(event.getClass().getName()) == null) {
            eventMap.put(event.getClass().getName(), new ArrayList<IBaseEvent>());
        }
        List<IBaseEvent> events = eventMap.get(event.getClass().getName());
        if (events == null) {
            LogUtil.error("事件类型不存在:" + event.getClass().getName());
            return;
        }
        events.add(event);
        eventCount++;
        // Only clear resets the counter, and clear runs when a flush ends. Every add between
        // reaching 20 and the posted flush running therefore posts another flush. Those later
        // flushes write whatever has been added since, or return when the map is empty.
        if (eventCount < 20) { // 缓存达到20个时输出
            return;
        }
        // The disk write runs on MengYouWorker, not on the caller. sessionId and appKey are
        // captured, so the file header carries the ids passed with the event that crossed the
        // threshold.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    flushToDisk(sessionId, appKey);
                } catch (Exception e) {
                    LogUtil.error("调用addEvent线程接口出错");
                    LogUtil.error(ExceptionUtil.getStackTraceString(e));
                }
            }
        };
        MengYouWorker.getInstance().post(r);
    }

    /**
     * Returns the live field, so callers share the same map that addEvent and flushToDisk use.
     */
    synchronized Map<String, List<IBaseEvent>> getEventMap() {
        if (eventMap == null) {
            eventMap = new HashMap<>();
        }
        return eventMap;
    }

    private File createCacheFile() throws FileNotFoundException {
        // 获取随机数
        Random random = new Random();
        // nextInt(899) yields 0..898, so the suffix runs from 100 to 998. A name looks like
        // cache-<current millis>-457, which separates two files created in the same millisecond
        // unless their suffixes collide.
        int value = random.nextInt(899) + 100;
        String filename = "cache" + "-" + System.currentTimeMillis() + "-" + value;
        File file;
        if (cacheDir == null || !cacheDir.exists()) {
            throw new FileNotFoundException("目录不存在");
        }
        file = new File(cacheDir, filename);
        return file;
    }

    synchronized void flushToDisk(final String sessionId, final String appKey) {
        if (eventMap == null || eventMap.size() == 0) {
            return;
        }
        if (sessionId == null || appKey == null) {
            return;
        }
        // Once the directory holds 5 MiB (5 * 1024 * 1024 = 5242880 bytes) or more, every file in
        // it is deleted before the new one is written, so older cache files are lost.
        if (FileUtil.getDirectorySize(cacheDir) >= 5 * 1024 * 1024) {
            LogUtil.error("write fail:cache size more than 5242880:"
                + cacheDir.getAbsolutePath() + ".Now, all data had been deleted.");
            FileUtil.deleteDirectoryContents(cacheDir);
        }
        File tempFile;
        try {
            tempFile = createCacheFile();
        } catch (FileNotFoundException e) {
            LogUtil.error(ExceptionUtil.getStackTraceString(e));
            return;
        }
        FileOutputStream fileOutputStream = null;
        try {
            LogUtil.info("数据已保存到文件：" + tempFile.getPath());
            fileOutputStream = new FileOutputStream(tempFile);
            if (eventMap.size() == 0) {
                return;
            }
            // 版本号
            writeString(fileOutputStream, "1.0");
            // The header is the version string "1.0", which loadFromFile checks, followed by the
            // session id and the app key, read back in that order.
            writeString(fileOutputStream, sessionId);
            writeString(fileOutputStream, appKey);
            Set<Map.Entry<String, List<IBaseEvent>>> entrySet = eventMap.entrySet();
            for (Iterator<Map.Entry<String, List<IBaseEvent>>> entries = entrySet.iterator();
                 entries.hasNext(); ) {
                Map.Entry<String, List<IBaseEvent>> entry = entries.next();
                String eventName = entry.getKey().toString();
                if (eventName == null) {
                    continue;
                }
                // 事件类型名
                writeString(fileOutputStream, eventName);
                // 事件列表
                List<IBaseEvent> eventList = entry.getValue();
                if (eventList == null) {
                    eventList = new ArrayList<>();
                }
                // 事件个数
                writeInt(fileOutputStream, eventList.size());
                // Each block is the class name, a 4-byte event count, then each event's field
                // values with no delimiter between events, so the reader takes the layout from the
                // class itself. The "-1" string written after the last block is the sentinel
                // loadFromFile stops at.
                for (IBaseEvent e : eventList) {
                    writeEvent(fileOutputStream, e);
                }
            }
            // 缓存文件末尾标志
            writeString(fileOutputStream, "-1");
        } catch (IOException | IllegalAccessException e) {
            LogUtil.error("IO exception occurred when saving cache to disk.");
            LogUtil.error(ExceptionUtil.getStackTraceString(e));
            tempFile.delete();
        } finally {
            // 清空缓存
            this.clear();
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignore) {
                    LogUtil.error("IO exception occurred.");
                }
            }
        }
    }

    /**
     * Fills the caller's map and appends the stored session id and the third header string to the
     * two builders. A null argument is replaced only inside this method, so whatever is read into
     * it does not reach the caller.
     */
    void loadFromFile(File file, Map<String, List<IBaseEvent>> eventMap, StringBuilder sessionId,
                      StringBuilder deviceId) {
        BufferedInputStream bis = null;
        // For a missing or unreadable file the method logs and returns with nothing changed.
        if (file == null || !file.exists() || !file.canRead()) {
            LogUtil.error("缓存不存在");
            return;
        }

        if (eventMap == null) {
            eventMap = new HashMap<>();
        }

        if (sessionId == null) {
            sessionId = new StringBuilder();
        }

        if (deviceId == null) {
            deviceId = new StringBuilder();
        }
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            // 获取版本号
            String version = readString(bis);
            // A file with any other version string is deleted without reading further.
            if (!"1.0".equals(version)) {
                file.delete();
                return;
            }
            String storedSessionId = readString(bis);
            String storedDeviceId = readString(bis);
            sessionId.append(storedSessionId);
            deviceId.append(storedDeviceId);
            String name = readString(bis);
            // Blocks are read until the "-1" name. A repeated class name replaces the list already
            // put under that name.
            while (!"-1".equals(name)) {
                int count = readInt(bis);
                List<IBaseEvent> eventList = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    eventList.add(readEvent(bis, name));
                }
                eventMap.put(name, eventList);
                name = readString(bis);
            }
        } catch (IOException | ClassNotFoundException | NoSuchMethodException | InvocationTargetException
            | InstantiationException | IllegalAccessException e) {
            // Any parse failure deletes the file: an EOFException from a truncated file, an
            // unknown class or a missing constructor. Entries already put in the map and text
            // already appended to the builders remain.
            LogUtil.error("exception when loading file to list");
            LogUtil.error(ExceptionUtil.getStackTraceString(e));
            try {
                file.delete();
            } catch (Throwable throwable) {
                LogUtil.error("文件" + file.getPath() + "删除失败");
            }
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    LogUtil.error("IO exception when closing io");
                }
            }
        }
    }

    /**
     * 从本地文件中反射读取对应的数据存入对象内
     */
    static IBaseEvent readEvent(final InputStream input, String className) throws
        ClassNotFoundException, NoSuchMethodException,
        IllegalAccessException, InvocationTargetException, InstantiationException, IOException {
        if (className == null || input == null) {
            throw new IOException();
        }
        // One value is read per declared field, in getDeclaredFields order, with the decoder
        // chosen by the field type's simple name. getConstructor then needs a public constructor
        // taking exactly those types in that order. ErrorEvent's two String fields, for example,
        // lead to its (String, String) constructor.
        Class cl = Class.forName(className);
        Field[] fields = cl.getDeclaredFields();
        int fieldCount = fields.length;
        Class[] clArr = new Class[fieldCount];
        Object[] valArr = new Object[fieldCount];
        for (int i = 0; i < fieldCount; i++) {
            clArr[i] = fields[i].getType();
            valArr[i] = readValue(input, clArr[i].getSimpleName());
        }
        Constructor c = cl.getConstructor(clArr);
        return (IBaseEvent) c.newInstance(valArr);
    }

    /**
     * 反射获取数据保存到本地文件
     */
    void writeEvent(final OutputStream out, IBaseEvent event) throws IllegalAccessException, IOException {
        // Writes each declared field's value in getDeclaredFields order, the same order readEvent
        // reads them in. The event classes in this package keep their fields package-private, so
        // Field.get reads them without setAccessible.
        Field[] fields = event.getClass().getDeclaredFields();
        int fieldCount = fields.length;
        for (int i = 0; i < fieldCount; i++) {
            writeValue(out, fields[i].getType().getSimpleName(), fields[i].get(event));
        }
    }

    static Object readValue(InputStream input, String type) throws IOException {
        // Only the String, int, long and Map field types are handled. Any other simple name raises
        // IOException, which loadFromFile treats as a bad file and deletes it.
        switch (type) {
            case "String":
                return readString(input);
            case "int":
                return readInt(input);
            case "long":
                return readLong(input);
            case "Map":
                return readMap(input);
            default:
                LogUtil.error("缓存读取" + type + "数据类型错误");
                throw new IOException("缓存读取" + type + "数据类型错误");
        }
    }

    void writeValue(OutputStream out, String type, Object o) throws IOException {
        if (out == null || type == null) {
            throw new IOException();
        }
        try {
            switch (type) {
                case "String":
                    // A null String is written as an empty string through writeString, so it reads
                    // back as "" rather than null.
                    writeString(out, o == null ? null : o.toString());
                    break;
                case "int":
                    writeInt(out, Integer.parseInt(o.toString()));
                    break;
                case "long":
                    writeLong(out, Long.parseLong(o.toString()));
                    break;
                case "Map":
                    // The value is cast to HashMap, so a Map field must hold a HashMap or null.
                    // Null is written as size 0 and reads back as an empty map.
                    writeMap(out, (HashMap) o);
                    break;
                default:
                    LogUtil.error("缓存写入" + type + "数据类型出错");
                    throw new IOException("缓存写入" + type + "数据类型出错");
            }
        } finally {
            // Flushes after each value, whether the write succeeded or threw.
            if (out != null) {
                out.flush();
            }
        }
    }

    private static int readByte(InputStream is) throws IOException {
        int read = is.read();
        // End of stream raises EOFException, so a -1 is never merged into a number as all
        // one-bits.
        if (read == -1) {
            throw new EOFException();
        }
        return read;
    }

    static void writeInt(OutputStream os, int n) throws IOException {
        // The low byte is written first, so n = 0x01020304 goes out as 04 03 02 01.
        os.write((n >> 0) & 0xff);
        os.write((n >> 8) & 0xff);
        os.write((n >> 16) & 0xff);
        os.write((n >> 24) & 0xff);
    }

    /**
     * Reads the next four bytes from a file as a 32-bit int.
     */
    static int readInt(InputStream is) throws IOException {
        int n = 0;
        // readByte returns 0..255, so no mask is needed. The shift by 24 restores the sign, so the
        // bytes FF FF FF FF give -1.
        n |= (readByte(is) << 0);
        n |= (readByte(is) << 8);
        n |= (readByte(is) << 16);
        n |= (readByte(is) << 24);
        return n;
    }

    static void writeLong(OutputStream os, long n) throws IOException {
        os.write((byte) (n >>> 0));
        os.write((byte) (n >>> 8));
        os.write((byte) (n >>> 16));
        os.write((byte) (n >>> 24));
        os.write((byte) (n >>> 32));
        os.write((byte) (n >>> 40));
        os.write((byte) (n >>> 48));
        os.write((byte) (n >>> 56));
    }

    /**
     * Reads the next eight bytes from a file as a 64-bit long.
     */
    static long readLong(InputStream is) throws IOException {
        long n = 0;
        // Each byte is widened to long before shifting. An int shifted by 32 or more would wrap
        // its shift count and never reach the upper half.
        n |= ((readByte(is) & 0xFFL) << 0);
        n |= ((readByte(is) & 0xFFL) << 8);
        n |= ((readByte(is) & 0xFFL) << 16);
        n |= ((readByte(is) & 0xFFL) << 24);
        n |= ((readByte(is) & 0xFFL) << 32);
        n |= ((readByte(is) & 0xFFL) << 40);
        n |= ((readByte(is) & 0xFFL) << 48);
        n |= ((readByte(is) & 0xFFL) << 56);
        return n;
    }

    static void writeString(OutputStream os, String str) throws IOException {
        if (str == null) {
            str = "";
        }
        byte[] bytes = str.getBytes("UTF-8");
        // The length counts bytes, not characters, and is stored as an 8-byte long, so "ab"
        // becomes 02 00 00 00 00 00 00 00 61 62.
        writeLong(os, bytes.length);
        os.write(bytes, 0, bytes.length);
    }

    /**
     * Reads a length-prefixed UTF-8 string from a stream.
     */
    static String readString(InputStream is) throws IOException {
        // The long length is narrowed to int, and readBytes rejects a negative result.
        int n = (int) readLong(is);
        byte[] b = readBytes(is, n);
        return new String(b, "UTF-8");
    }

    /*
    * Serializes a string map to an output stream.
    */
    static void writeMap(OutputStream os, Map<String, String> map) throws IOException {
        if (map != null) {
            writeInt(os, map.size());
            for (Map.Entry<String, String> entry : map.entrySet()) {
                writeString(os, entry.getKey());
                writeString(os, entry.getValue());
            }
        } else {
            writeInt(os, 0);
        }
    }

    /*
     * Deserializes a string map from a file.
     */
    static Map<String, String> readMap(InputStream is) throws IOException {
        int size = readInt(is);
        // A zero size yields Collections.emptyMap(), which is immutable, so callers cannot add to
        // a map that read back empty. Keys and values are interned.
        Map map = size == 0 ? Collections.emptyMap() : new HashMap(size);
        for (int i = 0; i < size; i++) {
            String key = readString(is).intern();
            String value = readString(is).intern();
            map.put(key, value);
        }
        return map;
    }

    private static byte[] readBytes(InputStream is, int n) throws IOException {
        // Reject negative lengths and lengths that would exceed the free memory.
        if (n < 0 || Runtime.getRuntime().freeMemory() - n <= 0) {
            LogUtil.error("文件读取异常,Runtime.getRuntime().freeMemory()=" + Runtime.getRuntime().freeMemory() + ",length=" + n);
            throw new IOException("文件读取异常");
        }
        byte[] b = new byte[n];
        int count = 0, total = 0;
        // InputStream.read may return fewer bytes than asked for, so the loop keeps reading until
        // n bytes arrive or the stream ends. A short total is reported as IOException.
        while (total < n && (count = is.read(b, total, n - total)) != -1) {
            total += count;
        }
        if (total != n) {
            throw new IOException("Expected " + n + " bytes, read " + total + " bytes");
        }
        return b;
    }
}
