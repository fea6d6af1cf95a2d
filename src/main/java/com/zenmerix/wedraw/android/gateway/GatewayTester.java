/*
 * Drives one Gateway by hand from the console. main builds the gateway and wraps it in a
 * GatewayTester, whose constructor subscribes a printing handler to each of thirteen event names.
 * It then logs two users into the same room through that single gateway, one second apart. Most
 * handlers print their name, and some also cast and print parameters read from the event under
 * fixed keys. onJoinRoom instead prints the gateway's own state.
 */
package com.zenmerix.wedraw.android.gateway;

import static com.zenmerix.wedraw.android.gateway.GatewayConstants.LOGIN_DEFAULT_XUSERID;
import static com.zenmerix.wedraw.android.gateway.GatewayConstants.LOGIN_TYPE_DEFAULT;
import static com.zenmerix.wedraw.android.gateway.GatewayConstants.LOGIN_VERSION_2;
import static com.zenmerix.wedraw.android.gateway.GatewayConstants.USER_TYPE_PLAYER;

import it.gotoandplay.smartfoxclient.data.User;

public class GatewayTester {


	/**
	 * Set once in the constructor; onJoinRoom reads it to query the gateway's current state.
	 */
	private Gateway gateway;

	public static void main(String[] args) throws Exception
	{
		System.out.println("************ MAIN KICKOFF ************");

		// true turns on the gateway's debug logging.
		Gateway gw = new Gateway("gateway.app.example", true);

		// Built before any connect call, so every handler is subscribed before the first login
		// starts.
		GatewayTester gt = new GatewayTester(gw);

		// Both LoginData objects get this same room string, so both users target one room.
		String room = "2774";
		
		System.out.println("\nLOGIN 2 - user1");
		
		// Version-2 login: LoginData sends the bare name as user name and packs the other six
		// fields into the password.
		LoginData ld = new LoginData("user1", LOGIN_VERSION_2, "appversion", USER_TYPE_PLAYER, LOGIN_TYPE_DEFAULT, LOGIN_DEFAULT_XUSERID, room);
		gw.connect(ld);

		// Both logins go through the same Gateway instance; the pause puts one second between the
		// first connect and the second.
		Thread.sleep(1000L);

		System.out.println("\nLOGIN 2 - user2");
		LoginData ld2 = new LoginData("user2", LOGIN_VERSION_2, "appversion", USER_TYPE_PLAYER, LOGIN_TYPE_DEFAULT, LOGIN_DEFAULT_XUSERID, room);
		gw.connect(ld2);

	}

	public GatewayTester(Gateway gw) {
		gateway = gw;
		addListeners();
	}

	/**
	 * Pairs each event-name string with the private handler of the same name; each anonymous
	 * listener only forwards the event.
	 */
	private void addListeners() {
		gateway.addEventListener("onConnection", new IGatewayEventListener() {
			@Override public void handleEvent(GatewayEvent event) {
				onConnection(event);
			}
		});
		
		gateway.addEventListener("onConnectionError", new IGatewayEventListener() {
			@Override public void handleEvent(GatewayEvent event) {
				onConnectionError(event);
			}
		});
		
		gateway.addEventListener("onConnectionLost", new IGatewayEventListener() {
			@Override public void handleEvent(GatewayEvent event) {
				onConnectionLost(event);
			}
		});
		
		gateway.addEventListener("onLogin", new IGatewayEventListener() {
			@Override public void handleEvent(GatewayEvent event) {
				onLogin(event);
			}
		});
		
		gateway.addEventListener("onLoginError", new IGatewayEventListener() {
			@Override public void handleEvent(GatewayEvent event) {
				onLoginError(event);
			}
		});
		
		gateway.addEventListener("onLogout", new IGatewayEventListener() {
			@Override public void handleEvent(GatewayEvent event) {
				onLogout(event);
			}
		});
		
		gateway.addEventListener("onJoinRoom", new IGatewayEventListener() {
			@Override public void handleEvent(GatewayEvent event) {
				onJoinRoom(event);
			}
		});
		
		gateway.addEventListener("onJoinRoomError", new IGatewayEventListener() {
			@Override public void handleEvent(GatewayEvent event) {
				onJoinRoomError(event);
			}
		});

		gateway.addEventListener("onUserEnterRoom", new IGatewayEventListener() {
			@Override public void handleEvent(GatewayEvent event) {
				onUserEnterRoom(event);
			}
		});

		gateway.addEventListener("onUserLeaveRoom", new IGatewayEventListener() {
			@Override public void handleEvent(GatewayEvent event) {
				onUserLeaveRoom(event);
			}
		});
		
		gateway.addEventListener("onTVUserLeaveRoom", new IGatewayEventListener() {
			@Override public void handleEvent(GatewayEvent event) {
				onTVUserLeaveRoom(event);
			}
		});

		gateway.addEventListener("onChatMessage", new IGatewayEventListener() {
			@Override public void handleEvent(GatewayEvent event) {
				onChatMessage(event);
			}
		});

		gateway.addEventListener("onPrivateMessage", new IGatewayEventListener() {
			@Override public void handleEvent(GatewayEvent event) {
				onPrivateMessage(event);
			}
		});
	}

	
	private void onConnection(GatewayEvent event)
	{
		System.out.println("onConnection()");
	}

	private void onConnectionError(GatewayEvent event)
	{
		System.out.println("onConnectionError()");
	}

	private void onConnectionLost(GatewayEvent event)
	{
		System.out.println("onConnectionLost()");
	}

	private void onLogin(GatewayEvent event)
	{
		System.out.println("onLogin()");
	}
	
	private void onLoginError(GatewayEvent event)
	{
		// The cast throws ClassCastException if the "error" parameter is not a String; a null
		// value prints as "null".
		String message = (String)event.getParam("error");
		System.out.println("onLoginError() " + message);
	}

	private void onLogout(GatewayEvent event)
	{
		System.out.println("onLogout()");
	}
	
	private void onJoinRoom(GatewayEvent event)
	{
		System.out.println("onJoinRoom()");
		
		// These queries run inside the join handler, so they show the gateway's state at the
		// moment the room join was reported.
		System.out.println("isConnected " + gateway.isConnected());
		System.out.println("myUserId " + gateway.getMyUserId());
		System.out.println("myUserName " + gateway.getMyUserName());
		
		System.out.println("myUser " + gateway.getMyUser());
		System.out.println("userCount " + gateway.getUserCount());
		System.out.println("roomId " + gateway.getRoomId());
		System.out.println("roomName " + gateway.getRoomName());
		System.out.println("userList " + gateway.getUserList());
	}
	
	private void onJoinRoomError(GatewayEvent event)
	{
		String message = (String)event.getParam("error");
		System.out.println("onJoinRoomError() " + message);
	}

	private void onUserEnterRoom(GatewayEvent event)
	{
		// The enter event carries a whole User object, printed through its toString.
		User user = (User)event.getParam("user");
		System.out.println("onUserEnterRoom() user: " + user);
	}
	
	private void onUserLeaveRoom(GatewayEvent event)
	{
		// Unlike the enter event, the leave event carries separate id and name strings rather than
		// a User.
		String userId = (String)event.getParam("userId");
		String userName = (String)event.getParam("userName");
		System.out.println("onUserLeaveRoom() userId: " + userId + ", userName: " + userName);
	}
	
	private void onTVUserLeaveRoom(GatewayEvent event)
	{
		System.out.println("onTVUserLeaveRoom()");
	}

	private void onChatMessage(GatewayEvent event)
	{
		// Chat and private events share the "message" key but carry different types, so each
		// handler casts to its own class.
		ChatMessage msg = (ChatMessage)event.getParam("message");
		System.out.println("onChatMessage() message: " + msg);
	}

	private void onPrivateMessage(GatewayEvent event)
	{
		PrivateMessage msg = (PrivateMessage)event.getParam("message");
		System.out.println("onPrivateMessage() message: " + msg);
	}

}
