package com.lantara.xizhi_homework;

import java.io.File;
import java.lang.reflect.Method;

/**
 * ARouter finds its route tables by scanning the app's dex files, which a JVM has not: this
 * registers the tables that arouter-compiler generated (on the class path), as the
 * arouter-register Gradle plugin does in a build, then runs ARouter's step after its init.
 */
public final class ARouterRoutes {
    private static final String PKG = "com/alibaba/android/arouter/routes";

    private ARouterRoutes() {
    }

    /** Also points ARouter at this test's application (its init ran once in this JVM, under an earlier test's). */
    public static void load(android.content.Context app) throws Exception {
        java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, app);
        Method register = Class.forName("com.alibaba.android.arouter.core.LogisticsCenter").getDeclaredMethod("register", String.class);
        register.setAccessible(true);
        File dir = new File(ARouterRoutes.class.getClassLoader().getResource(PKG).toURI());
        for (String file : dir.list()) {
            if (file.matches("ARouter\\$\\$(Root|Providers|Interceptors)\\$\\$\\w+\\.class")) {
                register.invoke(null, PKG.replace('/', '.') + "." + file.substring(0, file.length() - 6));
            }
        }
        Method afterInit = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredMethod("afterInit");
        afterInit.setAccessible(true);
        afterInit.invoke(null);
    }
}
