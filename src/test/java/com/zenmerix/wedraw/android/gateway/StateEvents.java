package com.zenmerix.wedraw.android.gateway;

/** Dispatches an onStateChange event on a gateway, as GameController does; params as key, value. */
public final class StateEvents {
	private StateEvents() {
	}

	public static void dispatch(Gateway gateway, String... params) {
		GatewayEvent event = new GatewayEvent(GatewayEvent.onStateChange);
		for (int i = 0; i + 1 < params.length; i += 2) event.addParam(params[i], params[i + 1]);
		gateway.dispatchEvent(event);
	}
}
