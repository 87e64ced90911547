/*
 * Keeps at most one toast on screen. Each call cancels every toast shown earlier through this
 * class, then shows the new one and remembers it in a lazily created static list.
 */
package com.lantara.xizhi_homework.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

public class ToastUtil {

    private static ArrayList<Toast> mDatas;

    public static void LongToast(Context context, String info) {
        // A null context shows nothing and leaves earlier toasts in place.
        if (context != null) {
            if (mDatas == null) {
                mDatas = new ArrayList<>();
            }
            for (Toast toast : mDatas) {
                toast.cancel();
            }
            mDatas.clear();
            Toast toast = Toast.makeText(context, null, Toast.LENGTH_LONG);
            toast.setText(info);
            toast.show();
            mDatas.add(toast);
        }
    }

    public static void shortToast(Context context, String info) {
        if (context != null) {
            if (mDatas == null) {
                mDatas = new ArrayList<>();
            }
            for (Toast toast : mDatas) {
                toast.cancel();
            }
            mDatas.clear();
            Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            // An empty or null message is replaced with a fixed fallback error text. LongToast
            // shows info unchanged.
            toast.setText(TextUtils.isEmpty(info) ? "发生未知异常！" : info);
            toast.show();
            mDatas.add(toast);
        }
    }
}
