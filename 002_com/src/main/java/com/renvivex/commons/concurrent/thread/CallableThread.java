/*
 * Base job for ThreadManager; its call succeeds by returning true.
 */
package com.renvivex.commons.concurrent.thread;

import java.util.concurrent.Callable;

public class CallableThread  implements Callable<Boolean> {

	@Override
	public Boolean call() throws Exception {	
		return true;
	}

}
