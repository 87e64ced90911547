/*
 * Names threads by prefix and a per-factory counter starting at 0, so the first core thread is
 * "PriorityThreadFactory-CorePoolExecutor-0". The fixed priority 3 applies only to prefixes other
 * than the two pool names.
 */
package com.renvivex.clvlib.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCounter = new AtomicInteger();
    final String namePrefix;
    final int priority;

    /**
     * @param namePrefix 线程名
     */
    public PriorityThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
        this.priority = 3;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        String name = "PriorityThreadFactory-" + namePrefix + "-"
                + threadCounter.getAndIncrement();
        return new PriorityThread(this, runnable, name);
    }

}
