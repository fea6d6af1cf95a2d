/*
 * Feeds XML strings straight into GameController.handleMessage with a sender User, and records the
 * gateway events they produce. Each known state becomes one onStateChange carrying id, userId,
 * userName, round and word. A public message becomes an onChatMessage and is also stored, while a
 * private message is only dispatched. Malformed or incomplete messages produce no event. handle()
 * clears the event list before each message, so it always describes only that message.
 */
package com.zenmerix.wedraw.android.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import it.gotoandplay.smartfoxclient.data.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameControllerTest {

	private Gateway gateway;
	private final List<GatewayEvent> events = new ArrayList<GatewayEvent>();
	/**
	 * The TV's name is built from TV_USERNAME_PREFIX, and it sends the state messages.
	 */
	private final User tv = new User(1, GatewayConstants.TV_USERNAME_PREFIX + "1234", Map.of());
	/**
	 * Bob's id 3 is what the userId params and message sender ids are checked against.
	 */
	private final User bob = new User(3, "Bob", Map.of());

	@Before
	public void listen() {
		gateway = new Gateway("server.example", false);
		// Listens on the three event types handleMessage can produce.
		for (String type : new String[] { "onStateChange", "onChatMessage", "onPrivateMessage" })
			gateway.addEventListener(type, events::add);
	}

	/** Handles one message; describes the single event it gave (null for none). */
	private String handle(String xml, User from) {
		events.clear();
		gateway.getGameController().handleMessage(xml, from);
		// More than one event for a single message fails, with the XML as the failure text.
		assertTrue(xml, events.size() <= 1);
		if (events.isEmpty()) return null;
		GatewayEvent e = events.get(0);
		if (!e.getType().equals("onStateChange")) return e.getType();
		// For example, a NEW_DRAWER state gives "NEW_DRAWER|3|Bob|null|null". A param the message
		// lacks prints as null.
		return e.getParam("id") + "|" + e.getParam("userId") + "|" + e.getParam("userName") + "|"
				+ e.getParam("round") + "|" + e.getParam("word");
	}

	@Test
	public void eachStateBecomesAStateChangeWithItsParams() {
		assertEquals("WAITING|null|null|null|null", handle("<state id=\"WAITING\"/>", tv));
		assertEquals("START_GAME|null|null|null|null", handle("<state id=\"START_GAME\"/>", tv));
		assertEquals("START_ROUND|null|null|2|null",
				handle("<state id=\"START_ROUND\"><round id=\"2\"/></state>", tv));
		assertEquals("NEW_DRAWER|3|Bob|null|null",
				handle("<state id=\"NEW_DRAWER\"><drawer userId=\"3\">Bob</drawer></state>", tv));
		// The tag and id match regardless of case ("STATE", "draw" becomes DRAW), and entities in
		// names and words are decoded.
		assertEquals("DRAW|3|B&o|null|a<b>", handle("<STATE id=\"draw\"><drawer userId=\"3\">B&amp;o</drawer>"
				+ "<word>a&lt;b&gt;</word></STATE>", tv));
		assertEquals("END_ROUND|3|Bob|null|cat",
				handle("<state id=\"END_ROUND\"><winner userId=\"3\">Bob</winner><word>cat</word></state>", tv));
		// A winner id of -1 gives an empty userName whatever text the element holds.
		assertEquals("END_ROUND|-1||null|cat",
				handle("<state id=\"END_ROUND\"><winner userId=\"-1\">x</winner><word>cat</word></state>", tv));
		assertEquals("END_GAME|3|Bob|null|null",
				handle("<state id=\"END_GAME\"><winner userId=\"3\">Bob</winner></state>", tv));
		// The -1 winner may also be an empty element.
		assertEquals("END_GAME|-1||null|null", handle("<state id=\"END_GAME\"><winner userId=\"-1\"/></state>", tv));
	}

	@Test
	public void publicMessageIsStoredAndPrivateMessageOnlyDispatched() {
		assertEquals("onChatMessage", handle("<message>hi &amp; &lt;3</message>", bob));
		ChatMessage chat = (ChatMessage) events.get(0).getParam("message");
		assertEquals("3 Bob hi & <3", chat.getUserId() + " " + chat.getUserName() + " " + chat.getMessage());
		// The stored chat message is the same object the event carried.
		assertSame(chat, gateway.getChatMessages().getMessages().get(0));

		assertEquals("onPrivateMessage", handle("<privateMessage>a &gt; b</privateMessage>", bob));
		PrivateMessage pm = (PrivateMessage) events.get(0).getParam("message");
		assertEquals("3 Bob a > b", pm.getUserId() + " " + pm.getUserName() + " " + pm.getMessage());
		// The private message was not stored, so the count stays at 1.
		assertEquals(1, gateway.getChatMessages().getCount());
	}

	@Test
	public void badMessagesAreDroppedWithoutEvent() {
		// The inputs are: not XML, an unclosed tag, no id, an unknown id, a START_ROUND with no
		// round, a NEW_DRAWER with no drawer, a DRAW with no word, an END_ROUND or END_GAME with
		// no winner, and an unknown tag.
		for (String bad : new String[] { "not xml", "<state id=\"DRAW\">", "<state/>", "<state id=\"PAUSED\"/>",
				"<state id=\"START_ROUND\"/>", "<state id=\"NEW_DRAWER\"/>",
				"<state id=\"DRAW\"><drawer userId=\"3\">Bob</drawer></state>",
				"<state id=\"END_ROUND\"><word>cat</word></state>", "<state id=\"END_GAME\"/>", "<dance/>" })
			assertNull(bad, handle(bad, tv));
		// None of the rejected inputs was stored as chat.
		assertEquals(0, gateway.getChatMessages().getCount());
	}
}
