/*
 * Runs an external command, passing the argument array straight to ProcessBuilder without a shell,
 * and returns its stderr, a newline, then its stdout as one string. Failures are printed and turn
 * into an empty string, while the finally block closes both streams and destroys the process.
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
            errs = process.getErrorStream();
            infs = process.getInputStream();
            // stdout is read on its own thread, so a full stdout pipe cannot stall the command while stderr is read
            InputStream std = infs;
            ByteArrayOutputStream stdOut = new ByteArrayOutputStream();
            Thread stdReader = new Thread(() -> {
                try {
                    while (true) {
                        int c = std.read();
                        if (c == -1) {
                            break;
                        }
                        stdOut.write(c);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            stdReader.start();
            while (true) {
                int c = errs.read();
                if (c == -1) {
                    break;
                }
                out.write(c);
            }
            // The newline is written even when both streams are empty, so a silent command returns
            // "\n".
            out.write('\n');
            // Waits for the reader thread to reach the end of stdout, so stdOut is complete before
            // it is appended after stderr.
            stdReader.join();
            stdOut.writeTo(out);
            byte result[] = out.toByteArray();
            // The bytes are decoded with the platform default charset.
            rs.append(new String(result));
            // The exit code is never read, so success or failure shows only in this text.
            return rs.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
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
        return "";
    }
}
