package timber.log;

import android.util.Log;

/**
 * Replacement for the LogcatTree of the customised Timber the project was built with (not published):
 * Timber's DebugTree that adds the caller's file and line to each message, found getCallStackIndex()
 * frames down the stack, and can log the call stack.
 */
public class LogcatTree extends Timber.DebugTree {

    /**
     * Frames from appendFilePos to the caller of Timber.tag(tag).x(...): appendFilePos, log,
     * Tree.prepareLog, Tree.x, the forest's x, then the caller (Thread.getStackTrace is frame 0).
     */
    protected int getCallStackIndex() {
        return 6;
    }

    /** The message followed by the caller's position, as "(File.java:12)" that logcat links. */
    protected String appendFilePos(String message) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int index = getCallStackIndex();
        if (index >= stack.length) {
            return message;
        }
        StackTraceElement caller = stack[index];
        return message + " (" + caller.getFileName() + ":" + caller.getLineNumber() + ")";
    }

    /** Logs the methodCount frames that led to the call, the nearest first. */
    public void logCallStack(int methodCount) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder("call stack:");
        for (int i = 2; i < stack.length && i < 2 + methodCount; i++) {
            sb.append("\n    at ").append(stack[i]);
        }
        Log.d("LogcatTree", sb.toString());
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        super.log(priority, tag, appendFilePos(message), t);
    }
}
