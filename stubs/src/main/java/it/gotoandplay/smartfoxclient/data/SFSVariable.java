// Replacement of the game-server client library: a user variable (string value).
package it.gotoandplay.smartfoxclient.data;

public class SFSVariable {
	private final String value;

	public SFSVariable(String value) { this.value = value; }

	public String getValue() { return value; }

	@Override
	public String toString() { return value; }
}
