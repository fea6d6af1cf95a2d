/*
 * Event value passed from Gateway to its listeners, holding a type string that
 * GatewayEventDispatcher uses to route it and a map of named parameters that the handlers fill
 * with addParam. The constants name every type Gateway dispatches, and each constant's value
 * equals its name.
 */
package com.zenmerix.wedraw.android.gateway;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class GatewayEvent {
	public static final String onConnectionError = "onConnectionError";
	public static final String onLoginError = "onLoginError";
	public static final String onConnection = "onConnection";
	public static final String onLogout = "onLogout";
	public static final String onLogin = "onLogin";
	public static final String onTVUserLeaveRoom = "onTVUserLeaveRoom";
	public static final String onUserLeaveRoom = "onUserLeaveRoom";
	public static final String onUserEnterRoom = "onUserEnterRoom";
	public static final String onJoinRoomError = "onJoinRoomError";
	public static final String onJoinRoom = "onJoinRoom";
	public static final String onConnectionLost = "onConnectionLost";
	public static final String onChatMessage = "onChatMessage";
	public static final String onPrivateMessage = "onPrivateMessage";
	public static final String onStateChange = "onStateChange";

	private String type;
	/**
	 * Keys are set by the code that creates the event, such as "error", "user", "userId" and
	 * "userName".
	 */
	private HashMap<String, Object> params;
	
	public GatewayEvent(String type) {
		this.type = type;
		params = new HashMap<String, Object>();
	}
	
	public void addParam(String key, Object value) {
		params.put(key, value);
	}
	
	public String getType() {
		return type;
	}
	
	public Object getParam(String key) {
		return params.get(key);
	}
	
	/**
	 * A read-only view over the live key set, so parameters added later also appear in it.
	 */
	public Set<String> getKeys() {
		return Collections.unmodifiableSet(params.keySet());
	}
	
	@Override
	public String toString() {
		// Builds a multi-line text, for example a header line with "type: onLoginError", then a
		// "---- Params ----" line, then one "key: value" line per parameter.
		String result = "[GatewayEvent]";
		result += " type: " + type;
		result += "\n---- Params ----";
		Set<String> keys = getKeys();
		for (String key: keys) {
			result += "\n" + key + ": " + getParam(key);
		}
		return result;
	}
}
