/*
 * Tests the wait screen's start button, which must track the player count live. It is invisible
 * while Ann is alone, becomes visible when Bob joins, and is hidden again when he logs out.
 * Tapping it with two players present starts the game and moves on to the start-game screen.
 */
package com.zenmerix.wedraw.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.zenmerix.wedraw.android.gateway.Gateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayGameWaitActivityTest extends GameTestBase {

	@Override
	protected long pauseMillis() {
		return 5000;
	}

	@Test
	public void startButtonNeedsTwoPlayersLive() {
		PlayGameWaitActivity wait = join("Ann");
		View start = wait.findViewById(R.id.play_wait_start_button);
		assertEquals(View.INVISIBLE, start.getVisibility());
		// The hidden button still takes a click. It answers with the two-players toast and opens
		// nothing.
		start.performClick();
		assertEquals("You need at least 2 players to play", latestToast());
		Gateway bob = otherPlayer("Bob");
		waitFor("start button shown", () -> start.getVisibility() == View.VISIBLE);
		// Bob leaving must hide the button again, not only the first join showing it.
		bob.logout();
		waitFor("start button hidden", () -> start.getVisibility() == View.INVISIBLE);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void startTapStartsTheGameOnTheTV() {
		PlayGameWaitActivity wait = join("Ann");
		otherPlayer("Bob");
		View start = wait.findViewById(R.id.play_wait_start_button);
		waitFor("start button shown", () -> start.getVisibility() == View.VISIBLE);
		start.performClick();
		next(PlayGameStartGameActivity.class);
		// The last state event seen by the app is now START_GAME.
		assertEquals("START_GAME", app.getGameDataFromLastStateEvent().id);
	}
}
