/*
 * Wraps a SmartFoxClient so the rest of the app can connect, log in, read the active room's users
 * and exchange messages, and it re-publishes server activity as GatewayEvents through the
 * inherited dispatcher. connect() stores the LoginData and either logs in at once or opens the
 * socket on a background thread, after which the onConnection listener triggers login(). The login
 * result comes back as an extension response and is routed to onLogin or onLoginError. onLogin
 * writes the user id and name into the client, and the isLoggedIn and getMyUser queries depend on
 * that. Public and private chat is handed to the GameController, while join, leave and error
 * events become GatewayEvents.
 */
package com.zenmerix.wedraw.android.gateway;

import static com.zenmerix.wedraw.android.gateway.GatewayConstants.DEVICE_INFO;
import static com.zenmerix.wedraw.android.gateway.GatewayConstants.FACEBOOK;
import static com.zenmerix.wedraw.android.gateway.GatewayConstants.LOGIN_TYPE_DEFAULT;
import static com.zenmerix.wedraw.android.gateway.GatewayConstants.LOGIN_TYPE_FACEBOOK;
import static com.zenmerix.wedraw.android.gateway.GatewayConstants.LOGIN_VERSION_2;
import static com.zenmerix.wedraw.android.gateway.GatewayConstants.LOG_KO;
import static com.zenmerix.wedraw.android.gateway.GatewayConstants.LOG_OK;
import static com.zenmerix.wedraw.android.gateway.GatewayConstants.TV_USERNAME_PREFIX;

import android.util.Log;

import it.gotoandplay.smartfoxclient.ISFSEventListener;
import it.gotoandplay.smartfoxclient.SFSEvent;
import it.gotoandplay.smartfoxclient.SmartFoxClient;
import it.gotoandplay.smartfoxclient.data.Room;
import it.gotoandplay.smartfoxclient.data.SFSObject;
import it.gotoandplay.smartfoxclient.data.SFSVariable;
import it.gotoandplay.smartfoxclient.data.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Gateway extends GatewayEventDispatcher {
	static {
		// These flags steer the JVM's socket layer towards IPv4 addresses; they sit in the static
		// initializer so they are set when the class loads, before any Gateway instance opens a
		// connection.
		System.setProperty("java.net.preferIPv4Stack" , "true");
		System.setProperty("java.net.preferIPv6Addresses", "false");
	}
	
	/** Name of the server extension that manages our logins. */
	private static final String XT_NAME = "wedraw-room-manager";
	
	private static final String ZONE = "wedraw";
	
	/**
	 * Port passed to server.connect, paired with hostName.
	 */
	private static final int PORT = 9339;
	
	private final ChatMessages chatMessages;
	private final GameController gameController;
	private final SmartFoxClient server;
	
	/**
	 * Kept by connect() because a fresh connection completes asynchronously and onConnection needs
	 * the credentials to call login() afterwards.
	 */
	private LoginData loginData;
	private String hostName;
	
	private boolean debuggable;
	
	public Gateway(String host, boolean debuggable) {
		this.hostName = host;
		this.debuggable = debuggable;
		
		server = new SmartFoxClient(debuggable);
		// Starting at -1 keeps isLoggedIn() false until onLogin stores a real id of zero or more.
		server.myUserId = -1;
		server.smartConnect = false;
		
		Log.i("WeDraw", "Gateway new instance host: " + host + " server: " + server);
		
		// Listeners are registered once here, so every later connect or reconnect on the same
		// client reuses them.
		addEventListeners();
		chatMessages = new ChatMessages(this);
		gameController = new GameController(this);
	}
	
	public GameController getGameController() {
		return gameController;
	}
	
	public void shutdown() {
		Log.i("WeDraw", "Gateway shutdown()");
		
		try {
			server.disconnect();
		} catch (Exception e) {
			Log.e("WeDraw", "Gateway shutdown() FAILED TO DISCONNECT");
		}
	}
	
	public boolean isConnected() {
		return server.isConnected();
	}
	
	public boolean isLoggedIn() {
		if (!isConnected()) return false;
		// A non-negative id only appears after onLogin, so a connected but not yet logged-in
		// client reports false.
		return server.myUserId >= 0;
	}
	
	public User getUserById(String id) {
		// Integer.parseInt throws NumberFormatException for a non-numeric id, so callers must pass
		// ids such as the strings produced by onUserLeaveRoom.
		return getUserById(Integer.parseInt(id));
	}
	
	public User getUserById(int id) {
		if (!isConnected()) return null;
		Room activeRoom = server.getActiveRoom();
		return (activeRoom == null ? null : activeRoom.getUser(id));
	}
	
	public int getUserCount() {
		if (!isConnected()) return 0;
		Room activeRoom = server.getActiveRoom();
		if (activeRoom == null) return 0;
		// The TV user is in the room but is not counted as a player: with four users including the
		// TV user the result is 3.
		int count = activeRoom.getUserCount();
		if (getTVUser() != null) count -= 1;
		return count;
	}
	
	public List<User> getUserList() {
		if (!isConnected()) return new ArrayList<User>();
		
		Room activeRoom = server.getActiveRoom();
		if (activeRoom == null) return new ArrayList<User>();
		
		// Iterates the room's user map and keeps only users whose names lack TV_USERNAME_PREFIX;
		// the result is a new list, so callers may modify it.
		Collection<User> allUsers = activeRoom.getUserList().values();
		List<User> list = new ArrayList<User>();
		for (User user: allUsers) {
			if (!isTVUser(user)) {
				list.add(user);
			}
		}
		return list;
	}
	
	public User getMyUser() {
		if (!isConnected()) {
			if (debuggable) Log.d("WeDraw", "getMyUser() NOT CONNECTED");
			return null;
		}
		
		Room activeRoom = server.getActiveRoom();
		if (activeRoom == null) {
			if (debuggable) Log.d("WeDraw", "getMyUser() ROOM IS NULL");
			return null;
		}
		
		int id = server.myUserId;
		User user = activeRoom.getUser(id);
		
		// A null user here usually means myUserId is not in the active room, for example -1 before
		// login completes.
		if (user == null && debuggable) {
			Log.d("WeDraw", "getMyUser() USER WAS NULL: ID: " + id);
		}
		return user;
	}
	
	public int getMyUserId() {
		return server.myUserId;
	}
	
	public String getMyUserName() {
		return server.myUserName;
	}
	
	public String getRoomName() {
		if (!isConnected()) return null;
		Room activeRoom = server.getActiveRoom();
		return (activeRoom == null ? null : activeRoom.getName());
	}
	
	public int getRoomId() {
		if (!isConnected()) return -1;
		Room activeRoom = server.getActiveRoom();
		return (activeRoom == null ? -1 : activeRoom.getId());
	}
	
	public User getTVUser() {
		if (!isConnected()) return null;
		
		Room activeRoom = server.getActiveRoom();
		if (activeRoom == null) return null;
		
		Collection<User> allUsers = activeRoom.getUserList().values();
		// Returns the first user whose name carries TV_USERNAME_PREFIX, in the iteration order of
		// the room's user map, or null if none matches.
		for (User user: allUsers) {
			if (isTVUser(user)) {
				return user;
			}
		}
		return null;
	}
	
	public boolean isTVUser(String userIdStr) {
		int id = Integer.parseInt(userIdStr);
		return isTVUser(id);
	}
	
	public boolean isTVUser(int id) {
		User user = getUserById(id);
		if (user == null) return false;
		return isTVUser(user);
	}
	
	public boolean isTVUser(User user) {
		if (user == null) return false;
		String name = user.getName();
		// The TV client is recognised only by this name prefix; onUserLeaveRoom applies the same
		// test.
		return name.startsWith(TV_USERNAME_PREFIX);
	}
	
	public String getUserThumbnail(String idStr) {
		int id = Integer.parseInt(idStr);
		return getUserThumbnail(id);
	}
	
	public String getUserThumbnail(int id) {
		User user = getUserById(id);
		if (user == null) return null;
		return getUserThumbnail(user);
	}
	
	public String getUserThumbnail(User user) {
		// Starts as LOGIN_TYPE_DEFAULT and is upgraded only by a recognised lnType value.
		int loginType = LOGIN_TYPE_DEFAULT;
		
		String url = null;
		
		// Unlike the int overload, this one does not check user for null, so it needs a non-null
		// user.
		SFSVariable lnTypeVar = user.getVariable("lnType");
		if (lnTypeVar == null) {
			Log.i("WeDraw", "Gateway getUserThumbnail() lnTypeVar WAS NULL");
		} else {
			String value = lnTypeVar.getValue();
			if (value != null) {
				// Either the text FACEBOOK in any case, or the string form of LOGIN_VERSION_2
				// ("2"), selects LOGIN_TYPE_FACEBOOK; any other value leaves the default.
				if (value.equalsIgnoreCase(FACEBOOK)) {
					loginType = LOGIN_TYPE_FACEBOOK;
				} else if (value.equals(String.valueOf(LOGIN_VERSION_2))) {
					loginType = LOGIN_TYPE_FACEBOOK;
				}
			}
			Log.i("WeDraw", "Gateway getUserThumbnail() lnType: " + loginType);
			
			switch(loginType) {
			case LOGIN_TYPE_FACEBOOK:
				SFSVariable xUserIdVar = user.getVariable("xUserId");
				// Without an xUserId variable the switch stops here and the method returns null,
				// just as it does for the default login type.
				if (xUserIdVar == null) {
					if (debuggable) Log.d("WeDraw", "getUserThumbnail() xUserIdVar: WAS NULL");
					break;
				}
				String xUserId = xUserIdVar.getValue();
				if (debuggable) {
					Log.d("WeDraw", "getUserThumbnail() xUserId: " + xUserId);
					Log.d("WeDraw", "getUserThumbnail() user.getId: " + user.getId());
				}
				// The xUserId value becomes a path segment of the picture address, so an xUserId
				// of "123" yields a URL ending in "/123/picture".
				url = "http://graph.facebook.com/" + xUserId + "/picture";
				break;
			case LOGIN_TYPE_DEFAULT:
			default:
				url = null;
				break;
			}
		}
		
		return url;
	}
	
	public ChatMessages getChatMessages() {
		return chatMessages;
	}
	
	
	/*********
	 * API
	 **/
	
	public void connect(LoginData loginData) {
		Log.i("WeDraw", "Gateway connect()"
				+ " connected: " + server.isConnected()
				+ ", myUserId: " + server.myUserId
				+ ", loggedIn: " + isLoggedIn()
				+ " hostName: " + hostName 
				+ ", loginData: " + loginData.toString());
		
		this.loginData = loginData;
		
		// When a connection is already open, the new credentials are used at once: an existing
		// session is ended silently with logout(false) so listeners do not receive onLogout, and
		// then login() runs.
		if (server.isConnected()) {
			if (isLoggedIn()) {
				logout(false);
			}
			login(loginData);
		} else {
			// server.connect runs on its own thread so the caller is not held up while the
			// connection opens; a success or failure is reported later through the onConnection
			// listener, and a thrown exception becomes onConnectionError here.
			Thread connectionThread = new Thread() {
				@Override
				public void run() {
					try {
						server.connect(hostName, PORT);
					} catch (Exception e) {
						dispatchEvent(new GatewayEvent(GatewayEvent.onConnectionError));
					}
				}
			};
			connectionThread.start();
		}
	}
	
	public void logout() {
		logout(true);
	}
	
	/**
	 * The onLogout GatewayEvent is dispatched whenever notify is true, even if there was no
	 * connection to log out of.
	 */
	public void logout(boolean notify) {
		Log.i("WeDraw", "Gateway logout()");
		
		if (server.isConnected()) {
			server.logout();
		}
		
		if (notify) {
			dispatchEvent(new GatewayEvent(GatewayEvent.onLogout));
		}
	}
	
	public void sendDeviceInfo(String deviceInfo) {
		SFSObject obj = new SFSObject();
		// DEVICE_INFO serves both as the extension command name and as the key of the single field
		// in the payload.
		obj.put(DEVICE_INFO, deviceInfo);
		sendExtensionMessage(DEVICE_INFO, obj);
	}

	
	/**********
	 * Event Handlers
	 **/
	
	private void onConnection(SFSEvent event) {
		// The client reports the result in a "success" flag; listeners receive onConnection before
		// login() sends its request.
		boolean success = event.getParams().getBool("success");
		if (debuggable) Log.d("WeDraw", "onConnection() success: " + success);
		if (success) {
			dispatchEvent(new GatewayEvent(GatewayEvent.onConnection));
			// Uses the loginData stored by connect(); the outcome later reaches
			// onExtensionResponse as LOG_OK or LOG_KO.
			login(loginData);
		} else {
			dispatchEvent(new GatewayEvent(GatewayEvent.onConnectionError));
		}
	}
	
	private void sendExtensionMessage(String cmd, SFSObject params) {
		if (debuggable) Log.d("WeDraw", "sendExtensionMessage() cmd: " + cmd);
		server.sendXtMessage(XT_NAME, cmd, params);
	} 
	
	private void onExtensionResponse(SFSEvent event) {
		// Login replies come back as extension responses, and the "_cmd" field inside dataObj
		// names the reply type.
		SFSObject params = event.getParams().getObj("dataObj");
		String cmd = params.getString("_cmd"); 
		if (debuggable) Log.d("WeDraw", "handleEvent() EXTENSION RESPONSE: cmd: " + cmd);
		
		if (cmd.equals(LOG_OK)) {
			onLogin(event);
		} else if (cmd.equals(LOG_KO)) {
			onLoginError(event);
		} else {
			// Any other command is only logged and produces no GatewayEvent.
			Log.w("WeDraw", "onNowPlaying() NO HANDLER FOR CMD: " + cmd);
		}
	}
	
	private void addEventListeners() {
		server.addEventListener("onConnection", new ISFSEventListener() {
			public void handleEvent(SFSEvent event) {
				onConnection(event);
			}
		});
		
		server.addEventListener("onConnectionLost", new ISFSEventListener() {
			public void handleEvent(SFSEvent event) {
				// A connection-lost report is forwarded only when the client itself says it is
				// disconnected. The dispatch runs on a new thread, so listeners run outside the
				// client's event callback.
				if (!server.isConnected()) {
					Log.w("WeDraw", "GOT CONNECTION LOST FROM SERVER -- CALLING onConnectionLost from SEPARATE THREAD");
					new Thread() {
						public void run() {
							onConnectionLost(event);
						};
					}.start();
				} else {
					Log.w("WeDraw", "GOT CONNECTION LOST FROM SERVER, but still connected? Not issuing onConnectionLost");
				}
			}
		});
		
		server.addEventListener("onLogout", new ISFSEventListener() {
			public void handleEvent(SFSEvent event) {
				onLogout(event);
			}
		});
		
		server.addEventListener("onJoinRoom", new ISFSEventListener() {
			public void handleEvent(SFSEvent event) {
				onJoinRoom(event);
			}
		});
		
		server.addEventListener("onJoinRoomError", new ISFSEventListener() {
			public void handleEvent(SFSEvent event) {
				onJoinRoomError(event);
			}
		});
		
		server.addEventListener("onUserEnterRoom", new ISFSEventListener() {
			public void handleEvent(SFSEvent event) {
				onUserEnterRoom(event);
			}
		});
		
		server.addEventListener("onUserLeaveRoom", new ISFSEventListener() {
			public void handleEvent(SFSEvent event) {
				onUserLeaveRoom(event);
			}
		});
		
		server.addEventListener("onPublicMessage", new ISFSEventListener() {
			public void handleEvent(SFSEvent event) {
				onPublicMessage(event);
			}
		});
		
		server.addEventListener("onPrivateMessage", new ISFSEventListener() {
			public void handleEvent(SFSEvent event) {
				onPrivateMessage(event);
			}
		});
		
		server.addEventListener("onExtensionResponse", new ISFSEventListener() {
			public void handleEvent(SFSEvent event) {
				onExtensionResponse(event);
			}
		});
	}
	
	private void onConnectionLost(SFSEvent event) {
		if (debuggable) Log.d("WeDraw", "onConnectionLost()");
		dispatchEvent(new GatewayEvent(GatewayEvent.onConnectionLost));
	}
	
	/**
	 * Login to the application zone using Username / Password
	 */
	private void login(LoginData loginData) {
		// The username and password come from loginData's generator methods and are sent to the
		// ZONE defined in this class, not the GatewayConstants.ZONE value.
		String userName = loginData.generateUsername();
		String password = loginData.generatePassword();
		if (debuggable) Log.d("WeDraw", "login() userName: " + userName);
		server.login(ZONE, userName, password);
	}
	
	/**
	 * Get the Logged user information
	 */
	private void onLogin(SFSEvent event) {
		// the extension's logOK response carries this user's id and name
		SFSObject params = event.getParams().getObj("dataObj");
		
		// The id arrives as a string and is parsed, so a non-numeric value throws
		// NumberFormatException before the client state changes.
		int userId = Integer.parseInt(params.getString("id"));
		String userName = params.getString("name");
		
		Log.i("WeDraw", "Gateway onLogin() logOK: userId: " + userId + ", userName: " + userName);
		
		// After these writes, isLoggedIn(), getMyUserId() and getMyUser() reflect the new session,
		// and onPrivateMessage can recognise this user's own messages.
		server.myUserId = userId;
		server.myUserName = userName;
		
		dispatchEvent(new GatewayEvent(GatewayEvent.onLogin));
	}
	
	private void onLoginError(SFSEvent event) {
		if (debuggable) Log.d("WeDraw", "onLoginError() " + event);
		// Like the login success reply, the error text is read from dataObj and is passed on to
		// listeners under the "error" key.
		String errMsg = event.getParams().getObj("dataObj").getString("err");
		Log.i("WeDraw", "Gateway onLoginError() error: " + errMsg);
		
		GatewayEvent gEvent = new GatewayEvent(GatewayEvent.onLoginError);
		gEvent.addParam("error", errMsg);
		dispatchEvent(gEvent);
		
		// Listeners receive onLoginError first; a "ROOM NOT FOUND" error then also logs out, which
		// dispatches onLogout.
		if (errMsg != null && errMsg.contains("ROOM NOT FOUND")) {
			logout();
		}
	}
	
	private void onLogout(SFSEvent event) {
		// Only logs; the onLogout GatewayEvent comes from logout(true), not from this server
		// callback.
		Log.i("WeDraw", "Gateway onLogout() " + event);
	}
	
	private void onJoinRoom(SFSEvent event) {
		Log.i("WeDraw", "Gateway onJoinRoom() " + event);
		// The chat history is cleared before listeners hear about the join, so they see an empty
		// message list for the new room.
		chatMessages.clearMessages();
		dispatchEvent(new GatewayEvent(GatewayEvent.onJoinRoom));
	}
	
	private void onJoinRoomError(SFSEvent event) {
		if (debuggable) Log.d("WeDraw", "Gateway onJoinRoomError() " + event);
		// Unlike login errors, this error text sits directly in the event parameters rather than
		// inside dataObj.
		String error = event.getParams().getString("err");
		Log.i("WeDraw", "Gateway onJoinRoomError() error: " + error);
		
		GatewayEvent gEvent = new GatewayEvent(GatewayEvent.onJoinRoomError);
		gEvent.addParam("error", error);
		dispatchEvent(gEvent);
		
		// Any join failure ends the session, so listeners receive onJoinRoomError followed by
		// onLogout.
		logout();
	}
	
	private void onUserEnterRoom(SFSEvent event) {
		if (debuggable) Log.d("WeDraw", "Gateway onUserEnterRoom() " + event);
		User user = (User) event.getParams().get("user");
		GatewayEvent gEvent = new GatewayEvent(GatewayEvent.onUserEnterRoom);
		gEvent.addParam("user", user);
		dispatchEvent(gEvent);
	}
	
	private void onUserLeaveRoom(SFSEvent event) {
		if (debuggable) Log.d("WeDraw", "Gateway onUserLeaveRoom() " + event);
		// The Integer id is turned into text, so an id of 42 becomes "42", the form the String
		// overloads such as getUserById(String) accept.
		String userId = String.valueOf(((Integer) event.getParams().get("userId")).intValue());
		String userName = event.getParams().getString("userName");
		
		GatewayEvent gEvent = new GatewayEvent(GatewayEvent.onUserLeaveRoom);
		gEvent.addParam("userId", userId);
		gEvent.addParam("userName", userName);
		dispatchEvent(gEvent);
		
		// The test uses the name carried by the event rather than looking the user up in the room.
		boolean isTVUser = userName.startsWith(TV_USERNAME_PREFIX);
		
		// When the TV user leaves, listeners receive onUserLeaveRoom, then onTVUserLeaveRoom, and
		// then logout() dispatches onLogout.
		if (isTVUser) {
			dispatchEvent(new GatewayEvent(GatewayEvent.onTVUserLeaveRoom));
			logout();
		}
	}
	
	protected void sendPublicMessage(String message) {
		if (debuggable) Log.d("WeDraw", "Gateway sendPublicMessage() " + message);
		server.sendPublicMessage(message);
	}
	
	private void onPublicMessage(SFSEvent event) {
		User sender = (User) event.getParams().get("sender");
		String message = event.getParams().getString("message");
		// Public messages are passed to the GameController with their sender and are not filtered
		// by sender.
		gameController.handleMessage(message, sender);
	}
	
	protected void sendPrivateMessage(String message, int recipientId) {
		if (debuggable) Log.d("WeDraw", "Gateway sendPrivateMessage() recipientId: " + recipientId + ", message: " + message);
		server.sendPrivateMessage(message, recipientId);
	}
	
	private void onPrivateMessage(SFSEvent event) {
		if (debuggable) Log.d("WeDraw", "Gateway onPrivateMessage() " + event);
		String message = event.getParams().getString("message");
		User sender = (User) event.getParams().get("sender");
		
		// Messages whose sender id matches this client's own id are dropped, so only other users'
		// private messages reach the GameController.
		if (server.myUserId == sender.getId()) {
			if (debuggable) Log.d("WeDraw", "Gateway onPrivateMessage() MESSAGE FROM YOURSELF");
		} else {
			gameController.handleMessage(message, sender);
		}
	}
}
