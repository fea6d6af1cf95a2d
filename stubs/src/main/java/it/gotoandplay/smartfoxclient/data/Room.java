// Replacement of the game-server client library: the joined room; its user map is live and sorted by id.
package it.gotoandplay.smartfoxclient.data;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class Room {
	private final int id;
	private final String name;
	private final Map<Integer, User> users = new ConcurrentSkipListMap<>();

	public Room(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() { return id; }

	public String getName() { return name; }

	public User getUser(int id) { return users.get(id); }

	public int getUserCount() { return users.size(); }

	public Map<Integer, User> getUserList() { return users; }
}
