/*
 * Holds a private message's sender id, sender name and text, set only in the constructor. toString
 * renders them as a bracketed tag followed by comma-separated labelled fields, which GatewayTester
 * prints.
 */
package com.zenmerix.wedraw.android.gateway;

public class PrivateMessage {

	private String userId;
	private String userName;
	private String message;

	public PrivateMessage(String userId, String userName, String message) {
		this.userId = userId;
		this.userName = userName;
		this.message = message;
	}

	@Override
	public String toString()
	{
		String msg = "[PrivateMessage]";
		msg += ", userId: " + userId;
		msg += ", userName: " + userName;
		msg += ", message: " + message;

		return msg;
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
