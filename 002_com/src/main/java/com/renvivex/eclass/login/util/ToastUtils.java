/*
 * Shows centred toasts using a view inflated from toast_layout, whose root must be a TextView
 * because it is cast to one. Each public call builds a new CustomToast and shows it at once.
 * Nothing is kept afterwards, so an earlier toast is never cancelled or reused.
 */
package com.renvivex.eclass.login.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.renvivex.eclass.login.R;

public class ToastUtils {
    private static class CustomToast {

        private Toast toast;

        /**
         * resId is a string resource that is set as the text of the inflated view.
         */
        private CustomToast(Context context, int resId, int duration) {
            LayoutInflater inflater = LayoutInflater.from(context);
            TextView view = (TextView) inflater.inflate(R.layout.toast_layout, null);
            view.setText(resId);
            configure(context, duration, view);
        }

        /**
         * Shared by both constructors. It centres the toast on both axes with zero offset and
         * passes duration straight to Toast, so callers should use Toast.LENGTH_SHORT or
         * Toast.LENGTH_LONG.
         */
        private void configure(Context context, int duration, TextView view) {
            toast = new Toast(context);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(duration);
            toast.setView(view);
        }

        private CustomToast(Context context, String content, int duration) {
            LayoutInflater inflater = LayoutInflater.from(context);
            TextView view = (TextView) inflater.inflate(R.layout.toast_layout, null);
            view.setText(content);
            configure(context, duration, view);
        }

        private void show() {
            toast.show();
        }

    }


    public static void showToastResId(Context context, int msgId, int duration) {
        new CustomToast(context, msgId, duration).show();
    }

    public static void showToastText(Context context, String msg, int duration) {
        new CustomToast(context, msg, duration).show();
    }
}
