/*
 * Renders a throwable's full stack trace, including any chained causes, into a String instead of
 * printing it to a stream.
 */
package com.renvivex.fridayreport.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {
    public static String stackTraceToString(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        e.printStackTrace(pw);
        return sw.getBuffer().toString();
    }
}
