/*
 * Plain JUnit tests of GatewayEventDispatcher, with no Robolectric. Adding returns true only the
 * first time for a given event type and listener, and a repeat add does not make the listener hear
 * an event twice. A listener hears only the event types it is registered for. Removing returns
 * true once, false when the listener is not registered, and leaves the listener's other types in
 * place.
 */
package com.zenmerix.wedraw.android.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GatewayEventDispatcherTest {

	private final GatewayEventDispatcher dispatcher = new GatewayEventDispatcher();
	private final List<String> heard = new ArrayList<String>();
	/**
	 * Records each event type heard, so the list shows both which events arrived and how often.
	 */
	private final IGatewayEventListener listener = e -> heard.add(e.getType());

	@Test
	public void listenerIsAddedOnceAndHearsOnlyItsEvent() {
		assertTrue(dispatcher.addEventListener("onLogin", listener));
		assertFalse(dispatcher.addEventListener("onLogin", listener));
		dispatcher.dispatchEvent(new GatewayEvent("onLogin"));
		dispatcher.dispatchEvent(new GatewayEvent("onLogout"));
		// Exactly one "onLogin" shows the duplicate add did not register the listener a second
		// time.
		assertEquals(List.of("onLogin"), heard);
	}

	@Test
	public void removedListenerHearsNothing() {
		assertFalse(dispatcher.removeEventListener("onLogin", listener));
		dispatcher.addEventListener("onLogin", listener);
		dispatcher.addEventListener("onLogout", listener);
		// Removing the listener from onLogin leaves its onLogout registration working.
		assertTrue(dispatcher.removeEventListener("onLogin", listener));
		assertFalse(dispatcher.removeEventListener("onLogin", listener));
		dispatcher.dispatchEvent(new GatewayEvent("onLogin"));
		dispatcher.dispatchEvent(new GatewayEvent("onLogout"));
		assertEquals(List.of("onLogout"), heard);
	}
}
