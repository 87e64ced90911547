package com.renvivex.commons.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Crash details for the log: BaseThread's uncaught-exception handler logs getThrowableInfo.
 */
public final class CrashHandler {

    /** The throwable's stack trace with its causes, as printStackTrace writes it. */
    public static String getThrowableInfo(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
