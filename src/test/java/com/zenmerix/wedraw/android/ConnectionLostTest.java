/*
 * Tests two ways a session ends: losing the game server, and the TV leaving the room. In both
 * cases the open players screen shows a toast, starts the login screen, finishes itself and leaves
 * the gateway logged out.
 */
package com.zenmerix.wedraw.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionLostTest extends GameTestBase {

	private PlayersActivity playersScreen() {
		join("Ann");
		return open(PlayersActivity.class);
	}

	private void assertBackToLogin(MovlActivity screen) {
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertFalse(app.getGateway().isLoggedIn());
	}

	@Test
	public void lostServerGoesBackToLogin() {
		PlayersActivity screen = playersScreen();
		// Stopping the server drops the gateway's connection.
		server.stop();
		waitFor("lost toast", () -> "Connection to server lost".equals(latestToast()));
		assertBackToLogin(screen);
	}

	@Test
	public void tvLeavingGoesBackToLogin() {
		PlayersActivity screen = playersScreen();
		// Only the TV leaves and the server keeps running, so the return to login here comes from
		// the TV leaving.
		server.tvLeave(ROOM);
		waitFor("TV left toast", () -> app.getString(R.string.message_tvuser_disconnected).equals(latestToast()));
		assertBackToLogin(screen);
	}
}
