/*
 * Turns a throwable's full stack trace, causes included, into a String by printing into a
 * StringWriter, for logging.
 */
package com.evrebex.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {
    //Exception转换为string
    public static String getStackTraceString(final Throwable pThrowable) {
        final StringWriter stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter, true);

        pThrowable.printStackTrace(printWriter);

        return stringWriter.getBuffer().toString();
    }
}
