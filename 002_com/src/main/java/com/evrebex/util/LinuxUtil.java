/*
 * Runs an external program through ProcessBuilder and returns everything it wrote to stderr, then
 * a newline, then everything it wrote to stdout, as one string. The array is the program followed
 * by its arguments, with no shell, so pipes and globbing are not interpreted.
 */
package com.evrebex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LinuxUtil {
    /**
     * 运行linux命令，返回错误输出与标准输出
     */
    public static String runCommand(String[] command) {
        StringBuilder rs = new StringBuilder();
        InputStream infs = null;
        InputStream errs = null;
        Process process = null;
        try {
            ProcessBuilder builder = new ProcessBuilder(command);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            process = builder.start();
            // stderr is read byte by byte to end of stream before stdout is touched, and the exit
            // code is never read.
            errs = process.getErrorStream();
            while (true) {
                int c = errs.read();
                if (c == -1) {
                    break;
                }
                out.write(c);
            }
            out.write('\n');
            infs = process.getInputStream();
            while (true) {
                int c = infs.read();
                if (c == -1) {
                    break;
                }
                out.write(c);
            }
            byte result[] = out.toByteArray();
            // The bytes are decoded with the platform default charset.
            rs.append(new String(result));
            return rs.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed and the process destroyed on success and on failure alike.
            try {
                if (null != errs) {
                    errs.close();
                }
                if (null != infs) {
                    infs.close();
                }
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
            }
            if (null != process) {
                process.destroy();
            }
        }
        // Any exception ends here with an empty string after printing its trace.
        return "";
    }
}
