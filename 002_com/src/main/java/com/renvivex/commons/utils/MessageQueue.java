/*
 * Keeps a blocking FIFO of distinct items guarded by the object's own monitor. Producers push, and
 * consumers wait in pop or popAll until something arrives, then take one item or drain everything
 * queued.
 */
package com.renvivex.commons.utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MessageQueue<T> {
	LinkedList<T> mActionQueue;

	public MessageQueue() {
		this.mActionQueue = new LinkedList<T>();
	}

	/**
	 * Skips an item already queued, by equals, but notifies waiting consumers either way.
	 */
	public synchronized void push(T t) {
		if (!mActionQueue.contains(t)) {
			mActionQueue.offer(t);
		}
		this.notifyAll();
	}

	public synchronized T pop() throws InterruptedException {
		// Waiting in a loop rechecks emptiness after each wake-up, since another consumer may have
		// taken the item first.
		while (mActionQueue.isEmpty()) {
			this.wait();
		}
		return mActionQueue.poll();
	}

	public synchronized List<T> popAll() throws InterruptedException {
		while (mActionQueue.isEmpty()) {
			this.wait();
		}
		ArrayList<T> actions = new ArrayList<T>();
		// The size is read once and that many items are popped; the monitor is held, so no push
		// can change the count meanwhile.
		int length = mActionQueue.size();
		for (int i = 0; i < length; i++) {
			actions.add(mActionQueue.pop());
		}
		return actions;
	}

	public synchronized List<T> popAll(List<T> t) throws InterruptedException {
		while (mActionQueue.isEmpty()) {
			this.wait();
		}
		int length = mActionQueue.size();
		for (int i = 0; i < length; i++) {
			t.add(mActionQueue.pop());
		}
		return t;
	}

	/**
	 * Drains without blocking; on an empty queue t is returned unchanged.
	 */
	public synchronized List<T> popAllWhitoutWait(List<T> t) {
		int length = mActionQueue.size();
		for (int i = 0; i < length; i++) {
			t.add(mActionQueue.pop());
		}
		return t;
	}

	public synchronized void clear() {
		mActionQueue.clear();
	}

}
