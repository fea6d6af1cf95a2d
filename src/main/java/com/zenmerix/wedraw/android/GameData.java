package com.zenmerix.wedraw.android;

/**
 * The game state from one onStateChange event, as MovlApp keeps it for the game screens. Fields a
 * state does not carry are null.
 */
public class GameData {

	public final String id;
	public final String userId;
	public final String userName;
	public final String round;
	public final String word;

	public GameData(String id, String userId, String userName, String round, String word) {
		this.id = id;
		this.userId = userId;
		this.userName = userName;
		this.round = round;
		this.word = word;
	}
}
