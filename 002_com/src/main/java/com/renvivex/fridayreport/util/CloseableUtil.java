package com.renvivex.fridayreport.util;

import java.io.Closeable;
import java.io.IOException;

public final class CloseableUtil {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtil.warn("close", e);
            }
        }
    }
}
