/*
 * Tests the TV code screen, where a player enters a room code to join. The tests cover joining by
 * button and by Enter, rejecting blank and short codes, the room-not-found dialog, a stopped
 * server, a taken name, a full room, and error events with no text or with a percent sign.
 * asPlayer stores a plain-name profile first. type() opens the screen on first use and then reuses
 * it.
 */
package com.zenmerix.wedraw.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;

import com.zenmerix.wedraw.android.gateway.GatewayEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TVCodeActivityTest extends GameTestBase {

	/**
	 * Set by type() on first use, or directly by tests that open the screen themselves.
	 */
	private TVCodeActivity screen;

	private void type(String code) {
		if (screen == null) screen = open(TVCodeActivity.class);
		((EditText) screen.findViewById(R.id.tv_code)).setText(code);
		screen.findViewById(R.id.tv_connect).performClick();
	}

	private void asPlayer(String name) {
		// Uses the same login type "1" and external id "-1" that the plain-name login stores.
		app.updatePlayer(name, null, "1", "-1");
	}

	@Test
	public void fourCharacterCodeJoinsTheRoom() {
		join("Ann");
		assertEquals(ROOM, app.getGateway().getRoomName());
		assertTrue(app.getGateway().isLoggedIn());
	}

	@Test
	public void enterKeyJoinsTheRoom() {
		asPlayer("Ann");
		screen = open(TVCodeActivity.class);
		EditText code = screen.findViewById(R.id.tv_code);
		code.setText(ROOM);
		code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// Counts "Authing" lines logged under the WeDraw tag. Exactly one means the Enter key's
		// down and up did not each start a join.
		assertEquals("one key press, one join", 1, ShadowLog.getLogsForTag("WeDraw").stream().filter(l -> l.msg.startsWith("Authing")).count());
		next(PlayGameWaitActivity.class);
		assertEquals(ROOM, app.getGateway().getRoomName());
		// Ann is alone in the room, so the user count is 1.
		assertEquals(1, app.getGateway().getUserCount());
	}

	@Test
	public void codeMustHaveFourCharacters() {
		asPlayer("Ann");
		// A blank code gives the missing-code toast, and a three-character code gives the length
		// toast. Neither opens a connecting dialog or an activity.
		type("  ");
		assertEquals(app.getString(R.string.message_tvcode_missing), latestToast());
		type("123");
		assertEquals(app.getString(R.string.message_tvcode_length), latestToast());
		assertNull("no connecting dialog", ShadowDialog.getLatestDialog());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void unknownRoomShowsTheRoomNotFoundDialog() {
		asPlayer("Ann");
		type("9999");
		// The dialog appears asynchronously, and it is told apart by the OK button inside it.
		waitFor("room-not-found dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_room_not_found_ok) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_room_not_found_ok).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void noServerShowsConnectionError() {
		// The test server is stopped before joining, so the connection itself fails.
		server.stop();
		asPlayer("Ann");
		type(ROOM);
		waitFor("connection error toast", () -> "Connection error".equals(latestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void takenNameGoesBackToLogin() {
		// Another client already holds "Ann", so Ann's login is refused. The screen shows that
		// error, returns to login and finishes.
		otherPlayer("Ann");
		asPlayer("Ann");
		type(ROOM);
		waitFor("login error toast", () -> latestToast() != null);
		assertTrue(latestToast(), latestToast().contains("user name is already taken"));
		assertStarted(LoginActivity.class);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void fullRoomShowsRoomError() {
		// With eight other players already in the room, Ann's join is refused with a room error.
		// She stays on the code screen.
		for (int i = 1; i <= 8; i++) otherPlayer("P" + i);
		asPlayer("Ann");
		type(ROOM);
		waitFor("room error toast", () -> latestToast() != null);
		assertTrue(latestToast(), latestToast().startsWith("Room error"));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void errorsWithoutTextOrWithAPercentSignAreShown() {
		asPlayer("Ann");
		screen = open(TVCodeActivity.class);
		// Events are handed straight to handleEvent. With no error text, the toast reads plainly
		// "Login error".
		screen.handleEvent(new GatewayEvent(GatewayEvent.onLoginError));
		waitFor("login error toast", () -> "Login error".equals(latestToast()));
		GatewayEvent full = new GatewayEvent(GatewayEvent.onJoinRoomError);
		// The percent sign must reach the toast unchanged, after the "Room error:" line.
		full.addParam("error", "room is 100% full");
		screen.handleEvent(full);
		waitFor("room error toast", () -> "Room error:\nroom is 100% full".equals(latestToast()));
		assertFalse(screen.isFinishing());
	}
}
