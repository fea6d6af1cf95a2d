package com.zenmerix.wedraw.android.gateway;

public final class GatewayConstants {
	
	private GatewayConstants() { }
	
	/** version string */
	public static final String APP_VERSION_FOR_LOGIN = "1.6";
	
	/**
	 * Unused by Gateway, which logs into its own "wedraw" zone.
	 */
	public static final String ZONE = "zone";
	
	/** Delimiter sent to/from the server. */
	public static final String DELIMITER_1 = "_::::----::::_";
	public static final String DELIMITER_2 = "~";
	
	/**
	 * The name prefix that marks the TV client. Both Gateway.isTVUser and onUserLeaveRoom rely on
	 * it.
	 */
	public static final String TV_USERNAME_PREFIX = "::::_TV_::::";
	
	/** User is playing on the TV screen */
	public static final int USER_TYPE_TV = 1;
	
	/** User is playing on a player device */
	public static final int USER_TYPE_PLAYER = 2;
	
	
	/** REQUESTS **/
	public static final String DEVICE_INFO = "deviceInfo";
	
	/** RESPONSES **/
	public static final String LOG_OK = "logOK";
	public static final String LOG_KO = "logKO";

	/* Credentials fields */
	public static final String NICK = "nick";
	public static final String PASS = "pass";
	public static final String DEFAULT = "default";
	
	/** Login Version. */
	public static final String LOGIN_VERSION = "lnVer";
	
	/**
	 * Login Version possible values.
	 */
	public static final int LOGIN_VERSION_1 = 1;
	public static final int LOGIN_VERSION_2 = 2;

	/** Login Type **/
	
	public static final int LOGIN_TYPE_DEFAULT = LOGIN_VERSION_1;
	public static final int LOGIN_TYPE_FACEBOOK = LOGIN_VERSION_2;
	public static final String FACEBOOK = "facebook";
	
	public static final String CHAN = "chan";
	/**
	 * A string, not an int, because user variables carry string values.
	 */
	public static final String LOGIN_DEFAULT_XUSERID = "-1";
}
