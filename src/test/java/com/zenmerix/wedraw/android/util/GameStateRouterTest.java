/*
 * Checks which screen GameStateRouter.buildStateIntent picks after the app's gateway sees an
 * onStateChange event, run under Robolectric with the application cast to MovlApp. Each case sends
 * key/value pairs through route, which turns the intent into a bare screen name, or null when no
 * intent is built.
 */
package com.zenmerix.wedraw.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.zenmerix.wedraw.android.MovlApp;
import com.zenmerix.wedraw.android.gateway.StateEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameStateRouterTest {

	/** Makes the app see a state event, then names the screen the router picks. */
	private static String route(String... params) {
		MovlApp app = (MovlApp) RuntimeEnvironment.getApplication();
		StateEvents.dispatch(app.getGateway(), params);
		Intent intent = GameStateRouter.buildStateIntent(app);
		if (intent == null) return null;
		// NO_HISTORY must be the only flag set, so any other flag the router adds fails every
		// routed case.
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, intent.getFlags());
		return intent.getComponent().getShortClassName().replace(".PlayGame", "");
	}

	@Test
	public void eachStateRoutesToItsScreen() {
		// This runs before any dispatch, so the app holds no state yet and no intent is built.
		assertNull(GameStateRouter.buildStateIntent((MovlApp) RuntimeEnvironment.getApplication()));
		assertEquals("WaitActivity", route("id", "WAITING"));
		assertEquals("StartGameActivity", route("id", "START_GAME"));
		assertEquals("StartRoundActivity", route("id", "START_ROUND", "round", "0"));
		assertEquals("NewDrawerActivity", route("id", "NEW_DRAWER", "userId", "3"));
		assertEquals("EndRoundActivity", route("id", "END_ROUND", "userId", "-1"));
		assertEquals("EndGameActivity", route("id", "END_GAME", "userId", "3"));
	}

	@Test
	public void drawRoutesDrawerAndGuessersAndOddStatesFallBack() {
		// not logged in, the app's own user id is -1
		assertEquals("DrawActivity", route("id", "DRAW", "userId", "-1"));
		assertEquals("GuessActivity", route("id", "DRAW", "userId", "3"));
		// A DRAW without userId and an event without id both fall back to the waiting screen.
		assertEquals("WaitActivity", route("id", "DRAW"));
		assertEquals("WaitActivity", route("userId", "3"));
		assertNull(route("id", "PAUSED"));
	}
}
