/*
 * An event that delivers itself to one listener of type T.
 */
package com.ixtezo.xycr.mode.event;

public interface Event<T> {

	public void dispatchOn(T t);
}
