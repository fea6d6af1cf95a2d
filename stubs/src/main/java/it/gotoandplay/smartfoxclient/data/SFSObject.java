// Replacement of the game-server client library: a map of named values with typed getters.
package it.gotoandplay.smartfoxclient.data;

import java.util.HashMap;

public class SFSObject extends HashMap<String, Object> {
	public String getString(String key) { return (String) get(key); }

	public boolean getBool(String key) { return (Boolean) get(key); }

	public SFSObject getObj(String key) { return (SFSObject) get(key); }
}
