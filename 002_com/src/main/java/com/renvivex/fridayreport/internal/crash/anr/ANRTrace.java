/*
 * Data holder describing an ANR trace: process id and name, timestamp, stack lines grouped under
 * string keys, the raw trace text and a summary.
 */
package com.renvivex.fridayreport.internal.crash.anr;

import com.renvivex.fridayreport.util.StringUtils;

import java.util.Map;

public class ANRTrace {
    private long pid;
    private String processName;
    private long timestamp;
    private Map<String, String[]> threadStacks;
    private String traceContent;
    private String traceSummary;

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The map is stored and returned as the same reference, so changes through either side are
     * shared.
     */
    public Map<String, String[]> getThreadStacks() {
        return threadStacks;
    }

    public void setThreadStacks(Map<String, String[]> threadStacks) {
        this.threadStacks = threadStacks;
    }

    public String getTraceContent() {
        return traceContent;
    }

    public void setTraceContent(String traceContent) {
        this.traceContent = traceContent;
    }

    public String getTraceSummary() {
        return traceSummary;
    }

    public void setTraceSummary(String traceSummary) {
        this.traceSummary = traceSummary;
    }

    /**
     * Requires a positive pid and timestamp and a process name the utility sees as non-empty;
     * stacks and text are not checked, so pid 1234 with timestamp 0 is invalid.
     */
    public boolean isValid() {
        return pid > 0 && timestamp > 0 && !StringUtils.isEmpty(processName);
    }

    /**
     * Only pid, process name and timestamp appear; stacks, content and summary are not included.
     */
    @Override
    public String toString() {
        return "pid:" + pid + " processName:" + processName + " timestamp:" + timestamp;
    }
}
