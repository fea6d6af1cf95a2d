// Replacement of the game-server client library: one event with its named parameters.
package it.gotoandplay.smartfoxclient;

import it.gotoandplay.smartfoxclient.data.SFSObject;

public class SFSEvent {
	private final String name;
	private final SFSObject params;

	public SFSEvent(String name, SFSObject params) {
		this.name = name;
		this.params = params;
	}

	public String getName() { return name; }

	public SFSObject getParams() { return params; }

	@Override
	public String toString() { return "SFSEvent[" + name + " " + params + "]"; }
}
