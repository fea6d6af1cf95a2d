/*
 * Single-method callback passed to Gateway.addEventListener, receiving each GatewayEvent.
 */
package com.zenmerix.wedraw.android.gateway;

public interface IGatewayEventListener {

	public void handleEvent(GatewayEvent e);
	
}
