/*
 * Process-wide holder for one int code that maps activity names to link numbers. "error" maps to
 * 1, "example" to 2, "exercise" to 3, "summary" to 4, and any other name to -1. The enum-backed
 * singleton builds the single instance when the Singleton enum is first initialized.
 */
package com.lantara.xizhi_course.common.utils;

import android.text.TextUtils;

/**
 *
 * 1为看错题目，2为例题讲解，3为课后习题，4为课程总结，其他为-1
 *
 */
public class LinksUtil {

    private int link = -1;

    private LinksUtil() {}

    public int getLink() {
        return link;
    }

    public void setLink(String activity) {
        // A null or empty name returns early and keeps the previous code rather than resetting it
        // to -1.
        if (TextUtils.isEmpty(activity)) {
            return;
        }
        switch (activity) {
            case "error":
                setLink(1);
                break;

            case "example":
                setLink(2);
                break;

            case "exercise":
                setLink(3);
                break;

            case "summary":
                setLink(4);
                break;

            default:
                setLink(-1);
                break;
        }
    }

    public void setLink(int link) {
        this.link = link;
    }

    public static LinksUtil getInstance() {
        return Singleton.INSTANCE.getInstance();
    }

    private enum Singleton {
        INSTANCE;

        private LinksUtil singleton;

        Singleton() {
            singleton = new LinksUtil();
        }

        public LinksUtil getInstance() {
            return singleton;
        }
    }

}
