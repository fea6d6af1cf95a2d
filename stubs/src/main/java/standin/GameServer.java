// Stand-in game server and TV for the phone controller: runs on a plain JVM, speaks the line
// protocol of the replacement it.gotoandplay.smartfoxclient.SmartFoxClient, and plays the TV's game.
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.zenmerix.wedraw.android.gateway.GatewayConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringJoiner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GameServer {
	static final int MAX_PLAYERS = 8;
	static final String[] WORDS = { "cat", "house", "tree", "sun", "fish", "boat" };
	static final String WAITING = "<state id=\"WAITING\"/>";

	/** A user: a player (with its connection) or a room's TV (conn null). */
	static class U {
		final int id;
		final String name, lnType, xUserId;
		final Conn conn;

		U(int id, String name, String lnType, String xUserId, Conn conn) {
			this.id = id; this.name = name; this.lnType = lnType; this.xUserId = xUserId; this.conn = conn;
		}
	}

	/** A room and its TV's game state. order is non-null from START_GAME until END_GAME. */
	static class Room {
		final int id;
		final String code;
		U tv;
		final List<U> players = new ArrayList<>();
		final Map<U, Integer> score = new HashMap<>();
		String last = WAITING, word;
		boolean playing, guessing;
		List<U> order;
		int round, seq;
		U drawer;

		Room(int id, String code) { this.id = id; this.code = code; }
	}

	private final int port;
	private final long pause;
	private final Map<String, Room> rooms = new LinkedHashMap<>();
	private final List<Conn> conns = new ArrayList<>();
	private final Random random = new Random();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "tv-timer");
		t.setDaemon(true);
		return t;
	});
	private int nextUserId = 1;
	private ServerSocket serverSocket;

	public GameServer(int port, long pauseMillis, String... roomCodes) {
		this.port = port;
		this.pause = pauseMillis;
		for (String code : roomCodes) {
			Room r = new Room(rooms.size() + 1, code);
			r.tv = new U(nextUserId++, GatewayConstants.TV_USERNAME_PREFIX + code, "1", "-1", null);
			rooms.put(code, r);
		}
	}

	public synchronized void start() throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		for (Room r : rooms.values()) log("room " + r.code + " open, TV user id " + r.tv.id);
		log("listening on 127.0.0.1:" + port);
		ServerSocket ss = serverSocket;
		new Thread(() -> {
			try {
				while (true) {
					Conn c = new Conn(ss.accept());
					synchronized (this) { conns.add(c); }
					Thread t = new Thread(c, "conn");
					t.setDaemon(true);
					t.start();
				}
			} catch (IOException e) { }
		}, "accept").start();
	}

	public synchronized void stop() {
		log("stopping");
		timer.shutdownNow();
		try { serverSocket.close(); } catch (IOException e) { }
		for (Conn c : conns) try { c.socket.close(); } catch (IOException e) { }
	}

	/** The TV leaves the room: its players see it leave; the room closes to new logins. */
	public synchronized void tvLeave(String roomCode) {
		Room r = rooms.remove(roomCode);
		if (r == null) return;
		U tv = r.tv;
		r.tv = null;
		r.seq++;
		r.playing = r.guessing = false;
		r.order = null;
		for (U p : r.players) p.conn.send("LEAVE", tv.id, tv.name);
		log("[" + r.code + "] TV left the room");
	}

	public static void main(String[] args) throws IOException {
		String[] codes = args.length > 0 ? args : new String[] { String.valueOf(1000 + new Random().nextInt(9000)) };
		GameServer server = new GameServer(9339, 1500, codes);
		server.start();
		System.out.println("Room code(s): " + String.join(", ", codes) + "   (type 'leave' or 'quit')");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			if (line.trim().equals("leave")) for (String c : codes) server.tvLeave(c);
			if (line.trim().equals("quit")) {
				server.stop();
				System.exit(0);
			}
		}
	}

	static void log(String s) { System.out.println("[server] " + s); }

	static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

	/** One client connection; every command is handled under the server's lock. */
	class Conn implements Runnable {
		final Socket socket;
		final PrintWriter out;
		U user;
		Room room;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), UTF_8), true);
		}

		/** Fields are URL-encoded and space-separated; a U is sent as id, name, lnType, xUserId. */
		void send(Object... parts) {
			StringJoiner j = new StringJoiner(" ");
			add(j, parts);
			out.println(j);
		}

		private void add(StringJoiner j, Object[] parts) {
			for (Object p : parts) {
				if (p instanceof U u) add(j, new Object[] { u.id, u.name, u.lnType, u.xUserId });
				else if (p instanceof Collection<?> c) add(j, c.toArray());
				else j.add(URLEncoder.encode(String.valueOf(p), UTF_8));
			}
		}

		public void run() {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8))) {
				for (String line; (line = in.readLine()) != null; ) {
					String[] f = line.split(" ", -1);
					for (int i = 0; i < f.length; i++) f[i] = URLDecoder.decode(f[i], UTF_8);
					synchronized (GameServer.this) { handle(f); }
				}
			} catch (IOException e) { }
			synchronized (GameServer.this) {
				leave();
				conns.remove(this);
			}
			try { socket.close(); } catch (IOException e) { }
			log("connection closed");
		}

		void handle(String[] f) {
			switch (f[0]) {
			case "LOGIN" -> login(f[1], f[2], f[3]);
			case "LOGOUT" -> {
				if (user != null) log("logout " + user.name);
				leave();
				send("LOGOUT");
			}
			case "PUB" -> {
				if (room == null) return;
				log("[" + room.code + "] " + user.name + " (public): " + f[1]);
				for (U p : room.players) p.conn.send("PUB", user, f[1]);
			}
			case "PRV" -> {
				if (room == null) return;
				int to = Integer.parseInt(f[1]);
				send("PRV", user, f[2]);
				if (room.tv != null && room.tv.id == to) tvReceive(room, user, f[2]);
				else for (U p : room.players) if (p.id == to && p != user) {
					log("[" + room.code + "] " + user.name + " -> " + p.name + ": " + f[2]);
					p.conn.send("PRV", user, f[2]);
				}
			}
			case "XT" -> log("extension " + f[1] + " " + f[2] + " from " + (user == null ? "?" : user.name) + ": "
					+ String.join(" ", List.of(f).subList(3, f.length)));
			default -> log("unknown command " + f[0]);
			}
		}

		void login(String zone, String name, String pass) {
			leave();
			String lnType = "1", xUserId = "-1", code = pass;
			String[] p = pass.split("~", -1);
			if (p.length == 6) { // version 2: lnVer~appVersion~userType~lnType~xUserId~room
				lnType = p[3]; xUserId = p[4]; code = p[5];
			} else { // version 1: name DELIMITER_1 loginType DELIMITER_1 xUserId, password = room
				String[] n = name.split(Pattern.quote(GatewayConstants.DELIMITER_1), -1);
				if (n.length == 3) { name = n[0]; lnType = n[1]; xUserId = n[2]; }
			}
			Room r = rooms.get(code);
			String err = null;
			if (r == null) err = "ROOM NOT FOUND";
			else for (U u : r.players) if (u.name.equalsIgnoreCase(name)) err = "user name is already taken";
			if (err != null) {
				log("login " + name + " (zone " + zone + ", room " + code + ") refused: " + err);
				send("XT", "_cmd", GatewayConstants.LOG_KO, "err", err);
				return;
			}
			user = new U(nextUserId++, name, lnType, xUserId, this);
			log("login " + name + " id " + user.id + " (zone " + zone + ", room " + code + ", lnType " + lnType + ")");
			send("XT", "_cmd", GatewayConstants.LOG_OK, "id", user.id, "name", name);
			if (r.players.size() >= MAX_PLAYERS) {
				log("[" + code + "] " + name + " cannot join: Room is full");
				send("JOINERR", "Room is full");
				return;
			}
			room = r;
			r.players.add(user);
			List<U> all = new ArrayList<>(r.players);
			if (r.tv != null) all.add(0, r.tv);
			send("JOIN", r.id, r.code, all);
			for (U o : r.players) if (o != user) o.conn.send("ENTER", user);
			log("[" + code + "] " + name + " joined (" + r.players.size() + " players)");
			if (r.tv != null) {
				send("PRV", r.tv, r.last);
				log("[" + code + "] TV -> " + name + ": " + r.last);
			}
		}

		/** Takes the user out of its room (if any) and logs it out. */
		void leave() {
			Room r = room;
			if (r != null) {
				r.players.remove(user);
				for (U o : r.players) o.conn.send("LEAVE", user.id, user.name);
				log("[" + r.code + "] " + user.name + " left (" + r.players.size() + " players)");
				playerLeft(r, user);
			}
			room = null;
			user = null;
		}
	}

	/* ---------------- TV ---------------- */

	private void tvSend(Room r, String xml) {
		r.last = xml;
		for (U p : r.players) p.conn.send("PRV", r.tv, xml);
		log("[" + r.code + "] TV -> all: " + xml);
	}

	/** Runs step after the pause, unless the room's game moved on (seq changed) meanwhile. */
	private void later(Room r, Runnable step) {
		int s = r.seq;
		if (!timer.isShutdown()) timer.schedule(() -> {
			synchronized (this) { if (r.seq == s) step.run(); }
		}, pause, TimeUnit.MILLISECONDS);
	}

	private void tvReceive(Room r, U from, String msg) {
		Element e;
		try {
			e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(msg))).getDocumentElement();
		} catch (Exception x) {
			log("[" + r.code + "] TV got unparsable message from " + from.name + ": " + msg);
			return;
		}
		switch (e.getTagName()) {
		case "startGame" -> {
			log("[" + r.code + "] " + from.name + " asks to start the game");
			if (!r.playing && r.players.size() >= 2) startGame(r);
		}
		case "guess" -> {
			String g = e.getTextContent().trim();
			log("[" + r.code + "] " + from.name + " guesses: " + g);
			if (r.guessing && from != r.drawer && g.equalsIgnoreCase(r.word)) {
				r.score.merge(from, 1, Integer::sum);
				endRound(r, from);
			}
		}
		case "pass" -> {
			log("[" + r.code + "] " + from.name + " passes");
			if (r.guessing && from == r.drawer) endRound(r, null);
		}
		case "drawing" -> {
			NodeList kids = e.getChildNodes();
			int n = 0;
			boolean clear = false;
			for (int i = 0; i < kids.getLength(); i++) {
				if (kids.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
				n++;
				clear |= kids.item(i).getNodeName().equals("cl");
			}
			log("[" + r.code + "] drawing from " + from.name + ": " + msg.length() + " chars, " + n + " commands"
					+ (clear ? " (clear)" : ""));
		}
		default -> log("[" + r.code + "] TV got from " + from.name + ": " + msg);
		}
	}

	private void startGame(Room r) {
		r.playing = true;
		r.order = new ArrayList<>(r.players);
		r.score.clear();
		r.round = 0;
		r.seq++;
		tvSend(r, "<state id=\"START_GAME\"/>");
		later(r, () -> startRound(r));
	}

	private void startRound(Room r) {
		while (r.round < r.order.size() && !r.players.contains(r.order.get(r.round))) r.round++;
		if (r.round >= r.order.size() || r.players.size() < 2) {
			endGame(r);
			return;
		}
		r.drawer = r.order.get(r.round);
		r.word = WORDS[random.nextInt(WORDS.length)];
		String d = "<drawer userId=\"" + r.drawer.id + "\">" + esc(r.drawer.name) + "</drawer>";
		tvSend(r, "<state id=\"START_ROUND\"><round id=\"" + r.round + "\"/></state>");
		later(r, () -> {
			tvSend(r, "<state id=\"NEW_DRAWER\">" + d + "</state>");
			later(r, () -> {
				tvSend(r, "<state id=\"DRAW\">" + d + "<word>" + esc(r.word) + "</word></state>");
				r.guessing = true;
			});
		});
	}

	private void endRound(Room r, U winner) {
		r.guessing = false;
		r.drawer = null;
		r.seq++;
		tvSend(r, "<state id=\"END_ROUND\">" + winner(winner) + "<word>" + esc(r.word) + "</word></state>");
		r.round++;
		later(r, () -> startRound(r));
	}

	private void endGame(Room r) {
		U best = null;
		for (U p : r.order) if (r.score.getOrDefault(p, 0) > (best == null ? 0 : r.score.get(best))) best = p;
		r.guessing = false;
		r.drawer = null;
		r.order = null;
		r.seq++;
		tvSend(r, "<state id=\"END_GAME\">" + winner(best) + "</state>");
		later(r, () -> {
			r.playing = false;
			tvSend(r, WAITING);
		});
	}

	/** Mid-game leave: end the game under 2 players, else skip the leaver's turn. */
	private void playerLeft(Room r, U u) {
		if (r.order == null || r.tv == null) return;
		if (r.players.size() < 2) endGame(r);
		else if (u == r.drawer) endRound(r, null);
	}

	private static String winner(U u) {
		return u == null ? "<winner userId=\"-1\"/>" : "<winner userId=\"" + u.id + "\">" + esc(u.name) + "</winner>";
	}
}
