package com.lantara.xizhi_course;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collections;

/**
 * Loads the route tables that ARouter's compiler (kapt) made, as the arouter-register Gradle plugin
 * does on a device build: ARouter.init's dex scan finds nothing on the JVM. ARouter keeps its
 * context from its first init for the whole sandbox; it is pointed at the test's application.
 */
public final class ARouterTables {
    private static final String PKG = "com/alibaba/android/arouter/routes";

    private ARouterTables() {
    }

    public static void load(Context app) throws Exception {
        Method register = Class.forName("com.alibaba.android.arouter.core.LogisticsCenter")
                .getDeclaredMethod("register", String.class);
        register.setAccessible(true);
        for (URL url : Collections.list(ARouterTables.class.getClassLoader().getResources(PKG))) {
            File[] files = "file".equals(url.getProtocol()) ? new File(url.toURI()).listFiles() : null;
            for (File f : files == null ? new File[0] : files) {
                String name = f.getName();
                if (name.matches("ARouter\\$\\$(Root|Providers|Interceptors)\\$\\$\\w+\\.class")) {
                    register.invoke(null, PKG.replace('/', '.') + "." + name.substring(0, name.length() - 6));
                }
            }
        }
        Class<?> router = Class.forName("com.alibaba.android.arouter.launcher._ARouter");
        Field context = router.getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, app);
        Method afterInit = router.getDeclaredMethod("afterInit");
        afterInit.setAccessible(true);
        afterInit.invoke(null);
    }
}
