/*
 * Tests the guess screen while Bob draws and Ann, the app's player, guesses. annGuesses reaches
 * the DRAW state and opens the screen. type fills the entry field and presses Enter, which sends
 * the guess to the TV. A right word ends the round with Ann as winner. Guesses go out with XML
 * escaping, and a blank guess is not sent.
 */
package com.zenmerix.wedraw.android;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.widget.EditText;

import com.zenmerix.wedraw.android.gateway.Gateway;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayGameGuessActivityTest extends GameTestBase {

	private EditText entry;

	/** Bob joins first and draws; Ann (the app) opens the guess screen. */
	private void annGuesses() {
		Gateway bob = otherPlayer("Bob");
		join("Ann");
		bob.getGameController().sendStartGame();
		waitFor("Bob draws", () -> app.getGameDataFromLastStateEvent() != null
				&& "DRAW".equals(app.getGameDataFromLastStateEvent().id));
		// Kept in a field so type() can reach the field this screen opened.
		entry = open(PlayGameGuessActivity.class).findViewById(R.id.play_guess_entry);
	}

	private void type(String text) {
		entry.setText(text);
		// Both the down and up of Enter are dispatched, as a real key press would send them.
		entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void rightGuessWinsTheRound() {
		annGuesses();
		List<Object> winners = new CopyOnWriteArrayList<Object>();
		app.getGateway().addEventListener("onStateChange", e -> {
			if ("END_ROUND".equals(e.getParam("id"))) winners.add(e.getParam("userName"));
		});
		// The DRAW state's word is the right answer, so guessing it must end the round.
		type(app.getGameDataFromLastStateEvent().word);
		// After sending, the entry is cleared and a "Sent guess" toast is shown.
		assertEquals("", entry.getText().toString());
		assertEquals("Sent guess", latestToast());
		waitFor("round ended", () -> !winners.isEmpty());
		assertEquals("Ann", winners.get(0));
	}

	@Test
	public void guessIsEscapedAndBlankIsNotSent() throws Exception {
		// The collector is attached before annGuesses so Ann's first message is caught.
		List<String> sent = TvEcho.of(app.getGateway());
		annGuesses();
		type("  ");
		type("a<b&c");
		waitFor("guess at the TV", () -> !sent.isEmpty());
		// Only the second guess arrives, so the blank guess sent nothing. Its < and & arrive as
		// &lt; and &amp;.
		assertEquals(Collections.singletonList("<guess>a&lt;b&amp;c</guess>"), sent);
	}
}
