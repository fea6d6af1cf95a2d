// Replacement of the game-server client library: receives the client's events.
package it.gotoandplay.smartfoxclient;

public interface ISFSEventListener {
	void handleEvent(SFSEvent event);
}
