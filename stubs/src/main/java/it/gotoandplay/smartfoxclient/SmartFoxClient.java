// Replacement of the game-server client library: talks to standin.GameServer over TCP, one line per
// message, fields URL-encoded and separated by spaces. A reader thread turns server lines into events.
package it.gotoandplay.smartfoxclient;

import static java.nio.charset.StandardCharsets.UTF_8;

import it.gotoandplay.smartfoxclient.data.Room;
import it.gotoandplay.smartfoxclient.data.SFSObject;
import it.gotoandplay.smartfoxclient.data.SFSVariable;
import it.gotoandplay.smartfoxclient.data.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmartFoxClient {
	public volatile int myUserId = -1;
	public volatile String myUserName;
	/**
	 * This stub never reads this flag. In the SmartFoxServer client library it turns on automatic
	 * fallback to a BlueBox HTTP connection when the socket connection fails.
	 */
	public boolean smartConnect;

	private final Map<String, List<ISFSEventListener>> listeners = new ConcurrentHashMap<>();
	private volatile Socket socket;
	private volatile PrintWriter out;
	private volatile Room activeRoom;

	/**
	 * The debug flag is ignored, whereas the library's constructor uses it to switch debug logging
	 * on.
	 */
	public SmartFoxClient(boolean debug) { }

	public void addEventListener(String name, ISFSEventListener listener) {
		listeners.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>()).add(listener);
	}

	/** Blocks until connected; onConnection then fires on the reader thread (on failure, here). */
	public void connect(String host, int port) {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, port));
			out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), UTF_8), true);
			socket = s;
		} catch (IOException e) {
			fire("onConnection", "success", false);
			return;
		}
		Thread t = new Thread(() -> read(s), "sfs-reader");
		t.setDaemon(true);
		t.start();
	}

	public void disconnect() {
		Socket s = socket;
		socket = null;
		out = null;
		if (s != null) try { s.close(); } catch (IOException e) { }
	}

	public boolean isConnected() { return socket != null; }

	/**
	 * The library fires onLogin after a login reply. This stub never fires onLogin, so a login
	 * result only arrives through onExtensionResponse when the server sends an XT line.
	 */
	public void login(String zone, String name, String password) { send("LOGIN", zone, name, password); }

	public void logout() { send("LOGOUT"); }

	public Room getActiveRoom() { return activeRoom; }

	public void sendPublicMessage(String message) { send("PUB", message); }

	public void sendPrivateMessage(String message, int recipientId) {
		send("PRV", String.valueOf(recipientId), message);
	}

	public void sendXtMessage(String xtName, String cmd, SFSObject params) {
		List<String> f = new ArrayList<>(List.of("XT", xtName, cmd));
		params.forEach((k, v) -> { f.add(k); f.add(String.valueOf(v)); });
		send(f.toArray(new String[0]));
	}

	private void send(String... fields) {
		PrintWriter o = out;
		if (o == null) return;
		StringBuilder sb = new StringBuilder();
		for (String f : fields) sb.append(sb.length() == 0 ? "" : " ").append(URLEncoder.encode(String.valueOf(f), UTF_8));
		o.println(sb);
	}

	private void read(Socket s) {
		fire("onConnection", "success", true);
		try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8))) {
			for (String line; (line = in.readLine()) != null; ) {
				String[] f = line.split(" ", -1);
				for (int i = 0; i < f.length; i++) f[i] = URLDecoder.decode(f[i], UTF_8);
				handle(f);
			}
		} catch (IOException e) { }
		try { s.close(); } catch (IOException e) { }
		if (socket == s || socket == null) {
			socket = null;
			out = null;
			activeRoom = null;
			myUserId = -1;
			myUserName = null;
		}
		fire("onConnectionLost");
	}

	private void handle(String[] f) {
		Room room = activeRoom;
		switch (f[0]) {
		case "XT" -> {
			SFSObject data = new SFSObject();
			for (int i = 1; i + 1 < f.length; i += 2) data.put(f[i], f[i + 1]);
			fire("onExtensionResponse", "dataObj", data);
		}
		case "JOIN" -> {
			Room r = new Room(Integer.parseInt(f[1]), f[2]);
			for (int i = 3; i + 3 < f.length; i += 4) {
				User u = newUser(f, i);
				r.getUserList().put(u.getId(), u);
			}
			activeRoom = r;
			fire("onJoinRoom", "room", r);
		}
		case "JOINERR" -> fire("onJoinRoomError", "err", f[1]);
		case "ENTER" -> {
			User u = newUser(f, 1);
			if (room != null) room.getUserList().put(u.getId(), u);
			fire("onUserEnterRoom", "user", u);
		}
		case "LEAVE" -> {
			int id = Integer.parseInt(f[1]);
			if (room != null) room.getUserList().remove(id);
			fire("onUserLeaveRoom", "userId", id, "userName", f[2]);
		}
		case "PUB", "PRV" -> {
			User u = room == null ? null : room.getUser(Integer.parseInt(f[1]));
			fire(f[0].equals("PUB") ? "onPublicMessage" : "onPrivateMessage",
					"sender", u != null ? u : newUser(f, 1), "message", f[5]);
		}
		case "LOGOUT" -> {
			myUserId = -1;
			myUserName = null;
			activeRoom = null;
			fire("onLogout");
		}
		default -> { }
		}
	}

	/** A user sent as four fields: id, name, lnType, xUserId. */
	private static User newUser(String[] f, int i) {
		return new User(Integer.parseInt(f[i]), f[i + 1],
				Map.of("lnType", new SFSVariable(f[i + 2]), "xUserId", new SFSVariable(f[i + 3])));
	}

	private void fire(String name, Object... keyValues) {
		SFSObject params = new SFSObject();
		for (int i = 0; i + 1 < keyValues.length; i += 2) params.put((String) keyValues[i], keyValues[i + 1]);
		SFSEvent event = new SFSEvent(name, params);
		for (ISFSEventListener l : listeners.getOrDefault(name, List.of())) {
			try {
				l.handleEvent(event);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
