/*
 * Carries game-protocol traffic between this client and the user the Gateway reports as the TV.
 * Outgoing commands (start game, guess, drawing commands, pass) are sent as private XML messages
 * to that user. Incoming XML strings given to handleMessage are parsed and routed by root tag. A
 * state message becomes an "onStateChange" event with an "id" param and per-state params. A public
 * message is added to ChatMessages, and a private message becomes an "onPrivateMessage" event, all
 * dispatched through the shared Gateway.
 */
package com.zenmerix.wedraw.android.gateway;

import android.util.Log;

import it.gotoandplay.smartfoxclient.data.User;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.IXMLReader;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLParserFactory;

public class GameController {
	
	// states
	public static final String WAITING = "WAITING";
	public static final String START_GAME = "START_GAME";
	public static final String START_ROUND = "START_ROUND";
	public static final String NEW_DRAWER = "NEW_DRAWER";
	public static final String DRAW = "DRAW";
	public static final String END_ROUND = "END_ROUND";
	public static final String END_GAME = "END_GAME";
	
	private Gateway gateway;

	public GameController(Gateway gateway) {
		this.gateway = gateway;
	}
	
	public void sendStartGame() {
		// With no TV user, the command is only logged and dropped; nothing is queued or retried.
		User tvUser = gateway.getTVUser();
		if (tvUser == null) {
			Log.e("WeDraw", "sendStartGame() TV USER NOT FOUND");
		} else {
			String message = "<startGame/>";
			gateway.sendPrivateMessage(message, tvUser.getId());
		}
	}
	
	public void sendGuess(String guess) {
		User tvUser = gateway.getTVUser();
		if (tvUser == null) {
			Log.e("WeDraw", "sendGuess() TV USER NOT FOUND");
		} else {
			// The guess is escaped so its text cannot break the element, e.g. "a&b" is sent as
			// "<guess>a&amp;b</guess>".
			String message = "<guess>" + escapeXmlText(guess) + "</guess>";
			gateway.sendPrivateMessage(message, tvUser.getId());
		}
	}
	
	/**
	 * Same rule as in ChatMessages: "&" is replaced first so entities made by the later
	 * replacements are not escaped twice.
	 */
	private static String escapeXmlText(String text) {
		return String.valueOf(text)
				.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;");
	}
	
	public void sendDrawingCommands(String message) {
		User tvUser = gateway.getTVUser();
		if (tvUser == null) {
			Log.e("WeDraw", "sendDrawingCommands() TV USER NOT FOUND");
		} else {
			// Unlike the other senders, this one neither wraps nor escapes the message, so the
			// caller must pass the complete XML payload.
			gateway.sendPrivateMessage(message, tvUser.getId());
		}
	}
	
	public void sendPassTurn() {
		User tvUser = gateway.getTVUser();
		if (tvUser == null) {
			Log.e("WeDraw", "sendPassTurn() TV USER NOT FOUND");
		} else {
			String message = "<pass/>";
			gateway.sendPrivateMessage(message, tvUser.getId());
		}
	}
	
	protected void handleMessage(String message, User user) {
		// Any exception from parsing or handling is caught here and logged, and no event is
		// dispatched for that message. This includes a state message that lacks an expected child
		// element.
		try {
			// parse XML
			IXMLElement xml = parseXML(message);
			
			// handle message
			handleGameMessage(xml, user);
			
		} catch(Exception e) {
			Log.e("WeDraw", "handleMessage() FAILED: " + e);
		}
	}
	
	private void handleGameMessage(IXMLElement xml, User user) {
		// Root tags other than state, message and privateMessage are ignored without logging a
		// warning.
		if (xml != null) {
			String tag = xml.getName();
			Log.i("WeDraw", "GameController handleGameMessage() tag: " + tag);
			
			if (tag.equalsIgnoreCase("state")) {
				handleStateMessage(xml, user);
				
			} else if (tag.equalsIgnoreCase("message")) {
				handlePublicMessage(xml, user);
			
			} else if (tag.equalsIgnoreCase("privateMessage")) {
				handlePrivateMessage(xml, user);
			}
		}
	}
	
	private void handlePublicMessage(IXMLElement xml, User user) {
		// The chat line is credited to the sending transport user, not to any id inside the XML.
		String message = xml.getContent();
		ChatMessage chatMessage = new ChatMessage(
				Integer.toString(user.getId()), user.getName(),	message);
		gateway.getChatMessages().onChatMessage(chatMessage);
	}
	
	private void handlePrivateMessage(IXMLElement xml, User user) {
		Log.i("WeDraw", "GameController handlePrivateMessage()");
		String message = xml.getContent();
		PrivateMessage privateMessage = new PrivateMessage(
				Integer.toString(user.getId()), user.getName(),	message);
		
		// dispatch event
		GatewayEvent event = new GatewayEvent("onPrivateMessage");
		event.addParam("message", privateMessage);
		gateway.dispatchEvent(event);
	}
			
	private void handleStateMessage(IXMLElement xml, User user) {
		// A missing id attribute yields "", which matches no state and ends at the warning below.
		String id = xml.getAttribute("id", "");
		Log.i("WeDraw", "GameController handleStateMessage() id: " + id);
		
		// State ids are matched case-insensitively, so "draw" and "DRAW" both select the same
		// handler.
		if (id.equalsIgnoreCase(WAITING)) {
			handleWaitingState(xml, user);
		} else if (id.equalsIgnoreCase(START_GAME)) {
			handleStartGameState(xml, user);
		} else if (id.equalsIgnoreCase(START_ROUND)) {
			handleStartRoundState(xml, user);
		} else if (id.equalsIgnoreCase(NEW_DRAWER)) {
			handleNewDrawerState(xml, user);
		} else if (id.equalsIgnoreCase(DRAW)) {
			handleDrawState(xml, user);
		} else if (id.equalsIgnoreCase(END_ROUND)) {
			handleEndRoundState(xml, user);
		} else if (id.equalsIgnoreCase(END_GAME)) {
			handleEndGameState(xml, user);
		} else {
			Log.w("WeDraw", "handleStateMessage() NO HANDLER FOR ID: " + id);
		}
	}
	
	private void handleWaitingState(IXMLElement xml, User user) {
		// dispatch event
		GatewayEvent event = new GatewayEvent("onStateChange");
		event.addParam("id", WAITING);
		Log.i("WeDraw", "GameController handleWatingState() event:\n" + event.toString());
		gateway.dispatchEvent(event);
	}
	
	private void handleStartGameState(IXMLElement xml, User user) {
		// dispatch event
		GatewayEvent event = new GatewayEvent("onStateChange");
		event.addParam("id", START_GAME);
		Log.i("WeDraw", "GameController handleStartGameState() event:\n" + event.toString());
		gateway.dispatchEvent(event);
	}
	
	private void handleStartRoundState(IXMLElement xml, User user) {
		// Only the first <round> child is read. If there is none, elementAt(0) throws, and
		// handleMessage logs the failure. The round id is passed on as a string, not parsed as a
		// number.
		IXMLElement roundXML = (IXMLElement)xml.getChildrenNamed("round").elementAt(0);
		String round = roundXML.getAttribute("id", "");
		
		// dispatch event
		GatewayEvent event = new GatewayEvent("onStateChange");
		event.addParam("id", START_ROUND);
		event.addParam("round", round);
		Log.i("WeDraw", "GameController handleStartRoundState() event:\n" + event.toString());
		gateway.dispatchEvent(event);
	}
	
	private void handleNewDrawerState(IXMLElement xml, User user) {
		// The drawer's id comes from its userId attribute and the display name from the element's
		// text content.
		IXMLElement drawerXML = (IXMLElement)xml.getChildrenNamed("drawer").elementAt(0);
		String userId = drawerXML.getAttribute("userId", "");
		String userName = drawerXML.getContent();
		
		// dispatch event
		GatewayEvent event = new GatewayEvent("onStateChange");
		event.addParam("id", NEW_DRAWER);
		event.addParam("userId", userId);
		event.addParam("userName", userName);
		Log.i("WeDraw", "GameController handleNewDrawerState() event:\n" + event.toString());
		gateway.dispatchEvent(event);
	}
	
	private void handleDrawState(IXMLElement xml, User user) {
		// drawer
		IXMLElement drawerXML = (IXMLElement)xml.getChildrenNamed("drawer").elementAt(0);
		String userId = drawerXML.getAttribute("userId", "");
		String userName = drawerXML.getContent();
		
		// word
		IXMLElement wordXML = (IXMLElement)xml.getChildrenNamed("word").elementAt(0);
		// For example, <state id="DRAW"><drawer userId="7">p1</drawer><word>cat</word></state>
		// produces an event with id DRAW, userId "7", userName "p1" and word "cat".
		String word = wordXML.getContent();
		
		// dispatch event
		GatewayEvent event = new GatewayEvent("onStateChange");
		event.addParam("id", DRAW);
		event.addParam("userId", userId);
		event.addParam("userName", userName);
		event.addParam("word", word);
		Log.i("WeDraw", "GameController handleDrawState() event:\n" + event.toString());
		gateway.dispatchEvent(event);
	}
	
	private void handleEndRoundState(IXMLElement xml, User user) {
		// winner
		IXMLElement winnerXML = (IXMLElement)xml.getChildrenNamed("winner").elementAt(0);
		String userId = winnerXML.getAttribute("userId", "");
		String userName = "";
		// A userId of "-1" means no winner, so the name stays "" and the element content is not
		// read. Listeners can therefore test for an empty userName.
		if (!userId.equals("-1")) {
			userName = winnerXML.getContent();
		}
		
		// word
		IXMLElement wordXML = (IXMLElement)xml.getChildrenNamed("word").elementAt(0);
		String word = wordXML.getContent();
		
		// dispatch event
		GatewayEvent event = new GatewayEvent("onStateChange");
		event.addParam("id", END_ROUND);
		event.addParam("userId", userId);
		event.addParam("userName", userName);
		event.addParam("word", word);
		Log.i("WeDraw", "GameController handleEndRoundState() event:\n" + event.toString());
		gateway.dispatchEvent(event);
	}
	
	private void handleEndGameState(IXMLElement xml, User user) {
		// winner
		IXMLElement winnerXML = (IXMLElement)xml.getChildrenNamed("winner").elementAt(0);
		// The winner is read the same way as at the end of a round, but no word element is read
		// for the end of a game.
		String userId = winnerXML.getAttribute("userId", "");
		String userName = "";
		if (!userId.equals("-1")) {
			userName = winnerXML.getContent();
		}
		
		// dispatch event
		GatewayEvent event = new GatewayEvent("onStateChange");
		event.addParam("id", END_GAME);
		event.addParam("userId", userId);
		event.addParam("userName", userName);
		Log.i("WeDraw", "GameController handleEndGameState() event:\n" + event.toString());
		gateway.dispatchEvent(event);
	}
	
	private IXMLElement parseXML(String message) throws Exception {
		// A new parser and reader are built on each call. The message must be one well-formed XML
		// document, and its root element is returned. For example, "<startGame/>" would parse to a
		// root named startGame, which handleGameMessage does not route.
		IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
		IXMLReader reader = StdXMLReader.stringReader(message);
		parser.setReader(reader);
		IXMLElement xml = (IXMLElement)parser.parse();
		return xml;
	}
}
