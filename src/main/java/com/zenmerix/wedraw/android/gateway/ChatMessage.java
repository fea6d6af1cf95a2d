/*
 * A chat line holding the sender's id, the sender's name and the text. The constructor sets all
 * three, and the getters read them back.
 */
package com.zenmerix.wedraw.android.gateway;

public class ChatMessage {

	private String userId;
	private String userName;
	private String message;
	
	public ChatMessage(String userId, String userName, String message) {
		this.userId = userId;
		this.userName = userName;
		this.message = message;
	}
	
	/**
	 * Fields are concatenated as-is, so a null field prints as "null".
	 */
	public String toString() {
		String s = "[ChatMessage]";
		s += ", userId: " + userId;
		s += ", userName: " + userName;
		s += ", message: " + message;
		return s;
	}

	public String getUserId() {
		return userId;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public String getMessage() {
		return message;
	}
}
