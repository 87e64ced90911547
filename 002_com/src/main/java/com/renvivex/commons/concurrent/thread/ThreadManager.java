/*
 * Runs a submitted list of jobs on a cached thread pool and blocks the calling thread until all
 * have finished, ANDing their Boolean results. The listener gets onStartExecute first, then
 * onFinishExecute only if every job returned true, or onExceptionOccurred on interruption or a
 * job's exception. submitJobs must be called before execute.
 */
package com.renvivex.commons.concurrent.thread;

import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {

	private ExecutorService mExecutorService;
	private List<? extends CallableThread> mThreads;
	private IThreadManagerListener mThreadManagerListener;
	private boolean result = true;
	private long startTime;
	
	public ThreadManager(IThreadManagerListener threadManagerListener) {
		mExecutorService = Executors.newCachedThreadPool();
		this.mThreadManagerListener = threadManagerListener;
	}

	public void submitJobs(List<? extends CallableThread> threads) {
		mThreads = threads;
	}

	public void execute() {
		CompletionService<Boolean> completionService = new ExecutorCompletionService<Boolean>(
				mExecutorService);
		mThreadManagerListener.onStartExecute();
		startTime = System.currentTimeMillis();
		for (CallableThread thread : mThreads) {
			completionService.submit(thread);
		}
		try {
			for (int i = 0, size = mThreads.size(); i < size; i++)
				result &= completionService.take().get();
			if(result)
				mThreadManagerListener.onFinishExecute();
		}catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			mThreadManagerListener.onExceptionOccurred(e);
		} catch (Exception e) {
			mThreadManagerListener.onExceptionOccurred(e);
		}
	}
}
