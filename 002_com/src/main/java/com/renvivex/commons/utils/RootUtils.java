/*
 * Runs a shell command through su and reports its exit status, and uses that status to test
 * whether superuser access is available. execRootCommand writes the command and an exit line to
 * su's standard input, waits for su to finish and returns its exit value. It returns -1 when
 * starting or talking to the process throws.
 */
package com.renvivex.commons.utils;

import java.io.DataOutputStream;

public class RootUtils {
    private final static String TAG = "RootUtils";
    public static final String TEST_COMMAND = "echo rootCommand";

    private static final int RESULT_ROOT = 0;
    private static final int RESULT_NOT_ROOT = 1;
    private static final int RESULT_DEFAULT = -1;
    public static final String FB0_READ_COMMAND = "chmod 777 /dev/graphics/fb0";
    public static final String FB0_RESUME_COMMAND = "chmod 660 /dev/graphics/fb0";

    private RootUtils() {
    }

    public static int execRootCommand(String cmd) {
        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(cmd + "\n");
            // exit ends the su shell, so waitFor can return.
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
            return process.exitValue();
        } catch (Exception e) {
            RLog.e(TAG, e);
        } finally {
            // The finally block runs after the return value has been read, so closing the stream
            // and destroying the process do not affect the result.
            try {
                if (os != null) {
                    os.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e) {
                RLog.e(TAG, e);
            }
        }
        return RESULT_DEFAULT;
    }

    /**
     * Only exit status 0 counts as root; 1, -1 and every other value give false.
     */
    public static boolean haveRoot() {
        int ret = execRootCommand(TEST_COMMAND);
        if (ret == RESULT_NOT_ROOT) {
            return false;
        } else if (ret == RESULT_ROOT) {
            return true;
        } else {
            return false;
        }
    }
}
