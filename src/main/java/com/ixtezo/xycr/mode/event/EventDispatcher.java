/*
 * Keeps an ordered list of listeners without duplicates and passes each one, in registration
 * order, to an Event's dispatchOn.
 */
package com.ixtezo.xycr.mode.event;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件分发：按注册顺序通知每个监听者
 */
public class EventDispatcher<T> {

	private List<T> listeners = new ArrayList<T>();

	public void addEventListener(T listener) {
		// The check uses equals, so adding the same listener twice keeps one entry, notified once
		// per dispatch.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeEventListener(T listener) {
		listeners.remove(listener);
	}

	public void dispatch(Event<T> event) {
		// 复制一份，分发过程中增删监听者不影响本次分发
		for (T listener : new ArrayList<T>(listeners)) {
			event.dispatchOn(listener);
		}
	}
}
