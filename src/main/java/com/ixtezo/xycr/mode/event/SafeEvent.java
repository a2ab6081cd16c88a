/*
 * Event whose dispatchOn just forwards each listener to the subclass's dispatchSafely.
 */
package com.ixtezo.xycr.mode.event;

public abstract class SafeEvent<T> implements Event<T> {

	@Override
	public void dispatchOn(T t) {
		dispatchSafely(t);
	}

	public abstract void dispatchSafely(T t);
}
