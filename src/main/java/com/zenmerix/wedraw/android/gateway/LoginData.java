/*
 * Holds one user's login fields and turns them into the user-name and password strings used to log
 * in, with a layout chosen by loginVersion. Version 1 joins name, login type and xUserId with
 * DELIMITER_1 into the user name and sends the room alone as the password. Version 2 sends the
 * bare name and joins the six other fields with DELIMITER_2 into the password. Any other version
 * makes both methods return null. The generate methods read the current fields on each call, so
 * setters used after construction change their output.
 */
package com.zenmerix.wedraw.android.gateway;

import static com.zenmerix.wedraw.android.gateway.GatewayConstants.DELIMITER_1;
import static com.zenmerix.wedraw.android.gateway.GatewayConstants.DELIMITER_2;
import static com.zenmerix.wedraw.android.gateway.GatewayConstants.LOGIN_TYPE_DEFAULT;
import static com.zenmerix.wedraw.android.gateway.GatewayConstants.LOGIN_VERSION_1;
import static com.zenmerix.wedraw.android.gateway.GatewayConstants.LOGIN_VERSION_2;

public class LoginData {

	private String userName;
	private int loginVersion;
	private String appVersion;
	private int userType;
	private int loginType;
	private String xUserId;
	private String room;
	
	public LoginData(String userName, int loginVersion, String appVersion, int userType, int loginType, String xUserId,
			String room) {
		this.userName = userName;
		this.loginVersion = loginVersion;
		this.appVersion = appVersion;
		this.userType = userType;
		this.loginType = loginType;
		this.xUserId = xUserId;
		this.room = room;
	}
	
	@Override
	public String toString() {
		return "LoginData [userName=" + userName + ", loginVersion=" + loginVersion + ", appVersion=" + appVersion + ", userType=" + userType + ", loginType=" + loginType + ", xUserId=" + xUserId + ", room="
				+ room + "]";
	}
	
	/**
	 * For version 1 with name "user1", the result is "user1", DELIMITER_1, the login type,
	 * DELIMITER_1, then xUserId.
	 */
	public String generateUsername () {
		
		if (loginVersion == LOGIN_VERSION_1) {
			return userName + DELIMITER_1 + getLoginType() + DELIMITER_1 + getxUserId();
		}
		else if (loginVersion == LOGIN_VERSION_2) {
			return userName;
		}
		
		// Reached for any loginVersion other than the two known ones.
		return null;
		
	}
	
	public String generatePassword () {
		
		if (loginVersion == LOGIN_VERSION_1) {
			return room;
		}
		else if (loginVersion == LOGIN_VERSION_2) {
			// Fields appear in this fixed order: login version, app version, user type, login
			// type, xUserId, room; a null string field appears as "null".
			return getLoginVersion() + DELIMITER_2 + getAppVersion() + DELIMITER_2 + getUserType() + DELIMITER_2 + getLoginType() + DELIMITER_2 + getxUserId() + DELIMITER_2 + getRoom();
		}
		
		return null;
			
	}
	
	/**
	 * True only when loginType equals LOGIN_TYPE_DEFAULT; the version and user type are not
	 * consulted.
	 */
	public boolean isDefault() {
		if (loginType == LOGIN_TYPE_DEFAULT) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public int getLoginVersion() {
		return loginVersion;
	}
	public void setLoginVersion(int loginVersion) {
		this.loginVersion = loginVersion;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getLoginType() {
		return loginType;
	}
	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}
	public String getxUserId() {
		return xUserId;
	}
	public void setxUserId(String xUserId) {
		this.xUserId = xUserId;
	}
	public String getRoom() {
		return room;
	}
	public void setRoom(String room) {
		this.room = room;
	}
	
	
}
