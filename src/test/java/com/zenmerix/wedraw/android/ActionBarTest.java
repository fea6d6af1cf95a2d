/*
 * Checks the action buttons in the title bar of the game screens. The players and chat badges
 * follow a second player joining, chatting and logging out, and each button starts its screen.
 * Each test first joins the room as Ann through join. It then drives another player's gateway and
 * waits for the UI thread to catch up.
 */
package com.zenmerix.wedraw.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zenmerix.wedraw.android.component.BadgedImageView;
import com.zenmerix.wedraw.android.gateway.Gateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionBarTest extends GameTestBase {

	/**
	 * startServer passes this value to the server as the TV's pause between its automatic states.
	 * The test asks for 5000 ms instead of the default 0, so the game moves on slowly while badges
	 * are read and buttons clicked.
	 */
	@Override
	protected long pauseMillis() {
		return 5000;
	}

	private static BadgedImageView button(Activity screen, int id) {
		return screen.findViewById(id);
	}

	/** Bob joins, chats and leaves: the open screen's badges follow. */
	private void assertBadgesFollow(Activity screen) {
		// Running the posted UI work first lets the badge update made on resume land before the
		// first counts are read: one player, Ann, and no messages.
		shadowOf(Looper.getMainLooper()).idle();
		BadgedImageView players = button(screen, R.id.action_two), chat = button(screen, R.id.action_three);
		assertEquals(1, players.getCount());
		assertEquals(0, chat.getCount());
		Gateway bob = otherPlayer("Bob");
		waitFor("two players", () -> players.getCount() == 2);
		bob.getChatMessages().sendChatMessage("hi");
		waitFor("one message", () -> chat.getCount() == 1);
		bob.logout();
		waitFor("one player", () -> players.getCount() == 1);
		// Leaving lowers the players badge, but the chat badge still counts Bob's earlier message.
		assertEquals(1, chat.getCount());
	}

	@Test
	public void badgesCountPlayersAndChatLive() {
		join("Ann");
		assertBadgesFollow(open(PlayersActivity.class));
	}

	@Test
	public void gameScreenBadgesFollowFromItsFirstResume() {
		assertBadgesFollow(join("Ann"));
	}

	@Test
	public void buttonsOpenPlayersChatAboutAndGame() {
		join("Ann");
		otherPlayer("Bob").getGameController().sendStartGame();
		// Bob starting the game makes the app start the start-game screen. The test waits for that
		// start and then clears the started list, so the assertStarted calls below see only the
		// button clicks.
		waitFor("game started", () -> shadowOf(app).peekNextStartedActivity() != null && PlayGameStartGameActivity.class
				.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
		shadowOf(app).clearNextStartedActivities();
		ChatPublicActivity screen = open(ChatPublicActivity.class);
		button(screen, R.id.action_two).performClick();
		assertStarted(PlayersActivity.class);
		button(screen, R.id.action_three).performClick();
		assertStarted(ChatPublicActivity.class);
		button(screen, R.id.action_four).performClick();
		assertStarted(AboutActivity.class);
		// The players, chat and about buttons leave the chat screen open; only action_one, which
		// starts the game screen, finishes it.
		assertFalse(screen.isFinishing());
		button(screen, R.id.action_one).performClick();
		assertStarted(PlayGameStartGameActivity.class);
		assertTrue(screen.isFinishing());
	}
}
