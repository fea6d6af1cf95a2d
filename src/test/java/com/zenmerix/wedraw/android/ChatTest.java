/*
 * Tests public and private chat. It covers sending from the input fields, the order and sides of
 * rows in the public list, the cap on kept messages, delivery of private messages to a single
 * player, and the alert a received private message raises. It also covers a private chat opened
 * without a player. Ann uses the app through join, while other players are separate gateways whose
 * private messages are collected into lists.
 */
package com.zenmerix.wedraw.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmerix.wedraw.android.gateway.ChatMessage;
import com.zenmerix.wedraw.android.gateway.ChatMessages;
import com.zenmerix.wedraw.android.gateway.Gateway;
import com.zenmerix.wedraw.android.gateway.PrivateMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends GameTestBase {

	/**
	 * Sends text as a user would, by setting it and pressing Enter down then up.
	 */
	private static void enter(EditText field, String text) {
		field.setText(text);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	private List<PrivateMessage> inbox(Gateway gateway) {
		// A copy-on-write list, since the listener may add from a gateway thread while the test
		// thread reads the list.
		List<PrivateMessage> got = new CopyOnWriteArrayList<PrivateMessage>();
		gateway.addEventListener("onPrivateMessage", e -> got.add((PrivateMessage) e.getParam("message")));
		return got;
	}

	@Test
	public void publicChatSendsAndListsNewestFirstOwnOnLeft() {
		join("Ann");
		Gateway bob = otherPlayer("Bob");
		ChatPublicActivity chat = open(ChatPublicActivity.class);
		ListView list = chat.findViewById(R.id.chat_public_list);
		EditText field = chat.findViewById(R.id.chat_public_send_message);
		enter(field, " hello ");
		// Sending clears the field. The sent text is trimmed, as the own row checked below shows
		// hello.
		assertEquals("", field.getText().toString());
		waitFor("own message listed", () -> list.getAdapter().getCount() == 1);
		bob.getChatMessages().sendChatMessage("hi <Ann>");
		waitFor("Bob's message listed", () -> list.getAdapter().getCount() == 2);
		// Index 0 is the newest message, Bob's, on the right; index 1 is Ann's own, on the left.
		View newest = list.getAdapter().getView(0, null, list), own = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, newest.findViewById(R.id.right_view).getVisibility());
		assertEquals(View.GONE, newest.findViewById(R.id.left_view).getVisibility());
		// Angle brackets in a message come back exactly as written.
		assertEquals("hi <Ann>", ((TextView) newest.findViewById(R.id.message_text_right)).getText().toString());
		assertEquals("Bob", ((TextView) newest.findViewById(R.id.message_player_name)).getText().toString());
		assertEquals(View.VISIBLE, own.findViewById(R.id.left_view).getVisibility());
		assertEquals(View.GONE, own.findViewById(R.id.right_view).getVisibility());
		assertEquals("hello", ((TextView) own.findViewById(R.id.message_text_left)).getText().toString());
	}

	@Test
	public void chatKeepsTheNewest25() {
		join("Ann");
		Gateway bob = otherPlayer("Bob");
		// Twenty-seven messages overflow the cap of 25 by two.
		for (int i = 0; i < 27; i++) bob.getChatMessages().sendChatMessage("m" + i);
		List<ChatMessage> all = app.getGateway().getChatMessages().getMessages();
		// The list is newest first, so m26 at index 0 means every message has arrived. m0 and m1
		// were dropped, which leaves m2 last at index 24.
		waitFor("last message", () -> !all.isEmpty() && all.get(0).getMessage().equals("m26"));
		assertEquals(ChatMessages.MAX_MESSAGES, all.size());
		assertEquals("m2", all.get(24).getMessage());
	}

	@Test
	public void privateMessageReachesOnlyThatPlayer() {
		join("Ann");
		Gateway bob = otherPlayer("Bob"), carl = otherPlayer("Carl");
		List<PrivateMessage> toBob = inbox(bob), toCarl = inbox(carl);
		// The private chat screen takes the recipient from the player_id and player_name extras.
		Intent intent = new Intent(app, ChatPrivateActivity.class)
				.putExtra("player_id", bob.getMyUserId()).putExtra("player_name", "Bob");
		ChatPrivateActivity chat = open(ChatPrivateActivity.class, intent);
		enter(chat.findViewById(R.id.chat_private_send_message), "psst");
		waitFor("Bob got it", () -> toBob.size() == 1);
		assertEquals("psst", toBob.get(0).getMessage());
		assertEquals("Ann", toBob.get(0).getUserName());
		// A second message, sent to Carl, acts as a marker. By the time it arrives, anything sent
		// to Carl earlier would have arrived too. So Carl holding only the marker, and Bob still
		// holding one message, shows that psst reached Bob alone.
		app.getGateway().getChatMessages().sendChatMessagePrivate("marker", carl.getMyUserId());
		waitFor("Carl got the marker", () -> !toCarl.isEmpty());
		assertEquals(1, toCarl.size());
		assertEquals("marker", toCarl.get(0).getMessage());
		assertEquals(1, toBob.size());
	}

	@Test
	public void privateMessageShowsAlertWithSenderName() {
		join("Ann");
		Gateway bob = otherPlayer("Bob");
		bob.getChatMessages().sendChatMessagePrivate("hi Ann", app.getGateway().getMyUserId());
		// A ProgressDialog is also an AlertDialog, so the wait skips one until a real alert is the
		// latest dialog.
		waitFor("alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		// The title is the prefix string, a space and the sender's name.
		assertEquals(app.getString(R.string.message_private_message_prefix) + " Bob", shadowOf(alert).getTitle().toString());
		assertEquals("hi Ann", shadowOf(alert).getMessage().toString());
	}

	@Test
	public void privateChatWithoutPlayerGoesBackToPlayers() {
		join("Ann");
		// Opened without player_id or player_name extras, the screen shows an error toast and
		// starts the players screen.
		open(ChatPrivateActivity.class);
		assertEquals(app.getString(R.string.message_private_message_user_error), latestToast());
		assertStarted(PlayersActivity.class);
	}
}
