package com.renvivex.eclass.client.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvivex.log.loglib.FLog;

/**
 * The admin keypad's log window: while it is shown it is FLog's logger and lists each line that the
 * app logs, newest at the bottom, keeping the last 200.
 */
public class LoggerView extends ScrollView implements FLog.ILogger {

    private static final int MAX_LINES = 200;

    private final TextView textView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int lines;

    public LoggerView(Context context) {
        super(context);
        setBackgroundColor(0xCC000000);
        textView = new TextView(context);
        textView.setTextColor(Color.GREEN);
        textView.setTextSize(12);
        addView(textView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FLog.setLogger(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        FLog.setLogger(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void write(char type, String tag, String log) {
        String line = type + "/" + tag + ": " + log + "\n";
        mainHandler.post(() -> append(line));
    }

    private void append(String line) {
        if (lines == MAX_LINES) {
            CharSequence text = textView.getText();
            int firstEnd = text.toString().indexOf('\n');
            textView.setText(text.subSequence(firstEnd + 1, text.length()));
            lines--;
        }
        textView.append(line);
        lines++;
        fullScroll(FOCUS_DOWN);
    }
}
