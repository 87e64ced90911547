/*
 * Buffers events in a blocking queue drained by one background thread that hands each item to the
 * consumer in arrival order, while dispatch() skips the queue and calls the consumer on the
 * caller's thread. The worker starts in the constructor and runs until its thread is interrupted.
 */
package com.renvivex.fridayreport.internal;

import com.renvivex.fridayreport.internal.bean.IBaseEvent;
import com.renvivex.fridayreport.util.LogUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

public class RecordDataManager {

    private LinkedBlockingQueue queue;

    private IDataConsumer consumer;

    private CustomerRunnable consumerTask;

    private ExecutorService executor;
    private Future consumerFuture;

    public RecordDataManager(IDataConsumer consumer) {
        queue = new LinkedBlockingQueue();
        this.consumer = consumer;
        consumerTask = new CustomerRunnable(queue, consumer);
        executor = Executors.newSingleThreadExecutor();
        consumerFuture = executor.submit(consumerTask);
    }

    public void enqueue(Object s) {
        // With no capacity given the queue's limit is Integer.MAX_VALUE, so false means that many
        // items are waiting; a null item throws instead of returning false.
        if (!queue.offer(s)) {
            LogUtil.error("record error");
        }
    }

    public void dispatch(IBaseEvent event) {
        consumer.consume(event);
    }

    class CustomerRunnable implements Runnable {

        private BlockingQueue queue;
        private IDataConsumer consumer;

        CustomerRunnable(BlockingQueue queue, IDataConsumer consumer) {
            this.queue = queue;
            this.consumer = consumer;
        }

        @Override
        public void run() {
            boolean interrupted = false;

            // A RuntimeException from the consumer is logged and the loop moves to the next item;
            // only interruption ends it, after the thread's interrupt flag is restored.
            do {
                try {
                    deliver(queue.take());
                } catch (InterruptedException e) {
                    LogUtil.error("CustomerRunnable take", e);
                    interrupted = true;
                    Thread.currentThread().interrupt();
                } catch (RuntimeException e) {
                    LogUtil.error("CustomerRunnable consume", e);
                }
            } while (!interrupted);
        }

        private void deliver(Object event) {
            consumer.consume(event);
        }
    }
}
