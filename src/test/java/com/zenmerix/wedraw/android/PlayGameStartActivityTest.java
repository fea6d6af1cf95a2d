/*
 * Checks the start screen right after Ann joins. The title bar must read "Start" and show a
 * visible "Logout" left button. Both text views must use the activity's tf typeface. The action
 * bar badge must count the one player.
 */
package com.zenmerix.wedraw.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import com.zenmerix.wedraw.android.component.BadgedImageView;
import com.zenmerix.wedraw.android.component.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayGameStartActivityTest extends GameTestBase {

	@Test
	public void opensWithTitleBarTextsAndActionBar() {
		join("Ann");
		PlayGameStartActivity screen = open(PlayGameStartActivity.class);
		TitleBar bar = screen.findViewById(R.id.titlebar);
		assertEquals("Start", bar.title.getText().toString());
		assertEquals(View.VISIBLE, bar.leftButton.getVisibility());
		assertEquals("Logout", bar.leftButton.getText().toString());
		// assertSame requires the very Typeface instance held in tf, not just an equal-looking
		// one.
		assertSame(screen.tf, ((TextView) screen.findViewById(R.id.play_start_text_1)).getTypeface());
		assertSame(screen.tf, ((TextView) screen.findViewById(R.id.play_start_text_2)).getTypeface());
		// The badge count is set asynchronously, so it is polled until it reaches 1.
		waitFor("action bar counts the player",
				() -> ((BadgedImageView) screen.findViewById(R.id.action_two)).getCount() == 1);
		assertFalse(screen.isFinishing());
	}
}
