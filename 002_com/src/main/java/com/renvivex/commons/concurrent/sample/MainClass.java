/*
 * Sample program that builds 20 WorkThread jobs, hands them to a ThreadManager and runs them, all
 * from the constructor. The listener callbacks are empty, so completion and errors go unobserved.
 */
package com.renvivex.commons.concurrent.sample;

import com.renvivex.commons.concurrent.thread.IThreadManagerListener;
import com.renvivex.commons.concurrent.thread.ThreadManager;

import java.util.ArrayList;
import java.util.List;

public class MainClass implements IThreadManagerListener {

	private List<WorkThread> jobs = new ArrayList<WorkThread>();
	ThreadManager mThreadManager;
	public MainClass() {
		// Jobs must be built before submitJobs, because the manager keeps the list it is given.
		initJob();
		mThreadManager = new ThreadManager(this);
		mThreadManager.submitJobs(jobs);
		mThreadManager.execute();
	}

	private void initJob() {
		for (int i = 0; i < 20; i++) {
			WorkThread wt = new WorkThread();
			jobs.add(wt);
		}

	}
	
	public static void main(String[] argus){
		new MainClass();
	}

	@Override
	public void onExceptionOccurred(Exception e) {
		
	}

	@Override
	public void onFinishExecute() {
		
	}

	@Override
	public void onStartExecute() {
		
	}



}
