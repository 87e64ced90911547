/*
 * Sample job that sleeps a random 0.5 to 5 seconds in 500 ms steps, then returns true.
 */
package com.renvivex.commons.concurrent.sample;

import com.renvivex.commons.concurrent.thread.CallableThread;

import java.util.Random;

public class WorkThread extends CallableThread {
	
	public WorkThread(){
		
	}

	@Override
	public Boolean call() throws Exception {
		Thread.sleep((1+new Random().nextInt(10))*500L);
		return super.call();
	}

}
