/*
 * Callbacks that ThreadManager makes when a run starts, fully succeeds, or fails.
 */
package com.renvivex.commons.concurrent.thread;

public interface IThreadManagerListener {
	public void onStartExecute();
	public void onFinishExecute();
	public void onExceptionOccurred(Exception e);
}
