/*
 * Keeps a set of listeners for each event type string, and dispatchEvent calls every listener
 * registered for an event's type in turn, on the caller's thread.
 */
package com.zenmerix.wedraw.android.gateway;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class GatewayEventDispatcher {
	private ConcurrentHashMap<String, Set<IGatewayEventListener>> listeners;
	
	public GatewayEventDispatcher() {
		listeners = new ConcurrentHashMap<String, Set<IGatewayEventListener>>();
	}
	
	public boolean addEventListener(String event, IGatewayEventListener listener) throws NullPointerException {
		if (listener == null) {
			throw new NullPointerException("Listener can not be null");
		}
		
		// putIfAbsent ensures that concurrent first registrations share a single set; adding a
		// listener that is already registered returns false.
		listeners.putIfAbsent(event, new CopyOnWriteArraySet<IGatewayEventListener>());
		
		return listeners.get(event).add(listener);
	}
	
	public boolean removeEventListener(String event, IGatewayEventListener listener) {
		if (!listeners.containsKey(event)) {
			return false;
		}
		
		return listeners.get(event).remove(listener);
	}
	
	protected void dispatchEvent(GatewayEvent event) {
		String type = event.getType();
		
		if (!listeners.containsKey(type)) {
			return;
		}
		
		// The copy-on-write set lets listeners add or remove listeners while this loop runs. An
		// exception thrown by a listener stops the remaining listeners from being called.
		for (IGatewayEventListener listener: listeners.get(type)) {
			listener.handleEvent(event);
		}
	}
}
