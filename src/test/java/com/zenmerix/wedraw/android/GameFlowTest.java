/*
 * Follows a whole two-player game through the screens the app starts as the TV sends states. It
 * also checks the end-of-game text when nobody wins, and what the state screens do when no state
 * has arrived. Unlike open, show keeps a single screen in front, so only the current screen reacts
 * to state changes. Ann is the app's player; Bob is a second gateway that guesses and passes.
 */
package com.zenmerix.wedraw.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmerix.wedraw.android.gateway.Gateway;
import com.zenmerix.wedraw.android.gateway.StateEvents;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameFlowTest extends GameTestBase {

	/** The one screen in front; it is paused and destroyed when the next one opens, as on a phone. */
	private ActivityController<?> front;

	@Override
	protected long pauseMillis() {
		return 1000; // time to open each screen before the TV's next state
	}

	@After
	public void close() {
		// Takes the front screen through pause, stop and destroy, then forgets it, so a second
		// call does nothing.
		if (front != null) front.pause().stop().destroy();
		front = null;
	}

	/** Waits for the screen the app starts, checks it, closes the one in front and opens it. */
	private <T extends Activity> T show(Class<T> type) {
		waitFor(type.getSimpleName() + " started", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		close();
		// The screen is built from the intent the app started, so it gets the same extras the app
		// sent.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		front = controller;
		return controller.get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private String word() {
		// The word from the last state the app cached; the draw text and the end-of-round texts
		// are compared against it.
		return app.getGameDataFromLastStateEvent().word;
	}

	@Test
	public void screensFollowAWholeGame() {
		// Ann signs in and connects by hand instead of through join, so the waiting screen the app
		// starts is taken with show and becomes the front screen.
		app.updatePlayer("Ann", null, "1", "-1");
		TVCodeActivity tvCode = open(TVCodeActivity.class);
		((EditText) tvCode.findViewById(R.id.tv_code)).setText(ROOM);
		tvCode.findViewById(R.id.tv_connect).performClick();
		waitFor("the TV's first state", () -> app.getGameDataFromLastStateEvent() != null);
		PlayGameWaitActivity waiting = show(PlayGameWaitActivity.class);
		Gateway bob = otherPlayer("Bob");
		waitFor("two players", () -> app.getGateway().getUserCount() == 2);
		waiting.findViewById(R.id.play_wait_start_button).performClick();

		PlayGameStartGameActivity start = show(PlayGameStartGameActivity.class);
		assertEquals("Get ready!", text(start, R.id.play_start_text_1));
		assertEquals("The game is starting", text(start, R.id.play_start_text_2));
		// Each show waits for the next screen that the TV's automatic states lead to: round 1
		// starts, then Ann becomes the drawer.
		assertEquals("1", text(show(PlayGameStartRoundActivity.class), R.id.play_start_round_number));
		assertEquals("Ann's turn to draw", text(show(PlayGameNewDrawerActivity.class), R.id.play_new_drawer_text1));
		PlayGameDrawActivity draw = show(PlayGameDrawActivity.class);
		String word = word();
		assertEquals(word, text(draw, R.id.play_draw_text));
		// Back on the drawing screen is handled and finishes it. The app then starts the drawing
		// screen again, which the next show expects.
		assertTrue(draw.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(draw.isFinishing());
		show(PlayGameDrawActivity.class);
		// Bob guesses the word Ann was given, which ends round 1 with Bob as the one who got it.
		bob.getGameController().sendGuess(word);
		assertEquals("Bob got it!\n\nThe word was: \"" + word + "\"",
				text(show(PlayGameEndRoundActivity.class), R.id.play_end_round_text));

		assertEquals("2", text(show(PlayGameStartRoundActivity.class), R.id.play_start_round_number));
		assertEquals("Bob's turn to draw", text(show(PlayGameNewDrawerActivity.class), R.id.play_new_drawer_text1));
		show(PlayGameGuessActivity.class);
		close(); // the router screen routes as it resumes
		// The router opened directly has to lead back to the guess screen for Bob's turn.
		front = Robolectric.buildActivity(PlayGameRouterActivity.class).setup();
		show(PlayGameGuessActivity.class);
		word = word();
		// Bob, the drawer in round 2, passes, so the end-of-round text names nobody. The game then
		// ends with Bob as the winner.
		bob.getGameController().sendPassTurn();
		assertEquals("Nobody got it\n\nThe word was: \"" + word + "\"",
				text(show(PlayGameEndRoundActivity.class), R.id.play_end_round_text));
		assertEquals("Game over! The winner is: Bob", text(show(PlayGameEndGameActivity.class), R.id.play_end_game_text));
		show(PlayGameWaitActivity.class);
	}

	@Test
	public void endOfGameWithoutWinnerNamesNobody() {
		// Dispatches an END_GAME state with user id -1 and an empty name directly to the app's
		// gateway, with no server involved.
		StateEvents.dispatch(app.getGateway(), "id", "END_GAME", "userId", "-1", "userName", "");
		assertEquals("Game over! Nobody won, bummer!",
				text(open(PlayGameEndGameActivity.class), R.id.play_end_game_text));
	}

	@Test
	public void stateScreensWithoutACachedStateGoToLogin() {
		// As after the process is restored: no state has arrived and nobody is logged in.
		for (Class<? extends Activity> type : List.of(PlayGameDrawActivity.class, PlayGameNewDrawerActivity.class,
				PlayGameStartRoundActivity.class, PlayGameEndRoundActivity.class, PlayGameEndGameActivity.class)) {
			// Each screen opened with no cached state and nobody logged in finishes and starts
			// login. assertStarted takes that intent off the queue before the next screen is
			// tried.
			assertTrue(open(type).isFinishing());
			assertStarted(LoginActivity.class);
		}
	}
}
