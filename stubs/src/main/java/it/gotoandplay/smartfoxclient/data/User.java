// Replacement of the game-server client library: a user in a room, with its variables.
package it.gotoandplay.smartfoxclient.data;

import java.util.Map;

public class User {
	private final int id;
	private final String name;
	private final Map<String, SFSVariable> variables;

	public User(int id, String name, Map<String, SFSVariable> variables) {
		this.id = id;
		this.name = name;
		this.variables = variables;
	}

	public int getId() { return id; }

	public String getName() { return name; }

	public SFSVariable getVariable(String name) { return variables.get(name); }

	@Override
	public String toString() { return "User[id=" + id + ", name=" + name + ", vars=" + variables + "]"; }
}
