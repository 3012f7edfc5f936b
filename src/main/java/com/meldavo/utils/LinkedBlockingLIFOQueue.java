package com.meldavo.utils;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Blocking queue that hands out the most recently added element first. Used as the work queue
 * of ImageService's pool, so the image asked for last (the row on screen now) loads first.
 */
public class LinkedBlockingLIFOQueue<T> extends LinkedBlockingDeque<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * Every insert goes to the head, where take() and poll() also read, so the newest element
	 * leaves first.
	 */
	@Override
	public boolean add(T e) {
		addFirst(e);
		return true;
	}

	@Override
	public boolean offer(T e) {
		return offerFirst(e);
	}

	@Override
	public boolean offer(T e, long timeout, TimeUnit unit) throws InterruptedException {
		return offerFirst(e, timeout, unit);
	}

	@Override
	public void put(T e) throws InterruptedException {
		putFirst(e);
	}

}
