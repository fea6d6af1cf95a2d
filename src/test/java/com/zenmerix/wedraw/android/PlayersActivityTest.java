/*
 * Tests the players list, where each row holds two player boxes. The list is filled from the
 * room's players and follows joins and leaves live. Tapping another player's box opens a private
 * chat with that player's id and name, while tapping your own box gives a toast. Changes made
 * while the screen is paused must show once it resumes. players() joins and opens the screen and
 * stores its list, and box() and name() read rows through the list's adapter.
 */
package com.zenmerix.wedraw.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmerix.wedraw.android.gateway.Gateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayersActivityTest extends GameTestBase {

	private ListView list;

	private PlayersActivity players(String me) {
		join(me);
		PlayersActivity screen = open(PlayersActivity.class);
		list = screen.findViewById(R.id.players_list);
		return screen;
	}

	private View box(int row, int which) {
		// Each call builds a fresh row view from the adapter, because convertView is null. So
		// reads reflect the adapter's current data, not a recycled on-screen row.
		ListAdapter adapter = list.getAdapter();
		// which == 1 picks the left box, and any other value picks the right one.
		return adapter.getView(row, null, list).findViewById(which == 1
				? R.id.players_list_item_player_box1 : R.id.players_list_item_player_box2);
	}

	private String name(int row, int which) {
		View box = box(row, which);
		// Returns null for a box that is not visible, such as the empty right half of an odd last
		// row.
		return box.getVisibility() == View.VISIBLE
				? ((TextView) box.findViewById(R.id.player_name)).getText().toString() : null;
	}

	@Test
	public void listsPlayersTwoToARowLive() {
		players("Ann");
		// One player makes one row with the right box hidden.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Ann", name(0, 1));
		assertEquals(View.INVISIBLE, box(0, 2).getVisibility());
		otherPlayer("Bob");
		waitFor("Bob listed", () -> "Bob".equals(name(0, 2)));
		Gateway carl = otherPlayer("Carl");
		// A third player starts a second row: 3 players fill 2 rows.
		waitFor("second row", () -> list.getAdapter().getCount() == 2);
		assertEquals("Carl", name(1, 1));
		assertEquals(View.INVISIBLE, box(1, 2).getVisibility());
		carl.logout();
		// Carl's logout removes the second row and leaves Ann and Bob in row 0.
		waitFor("Carl gone", () -> list.getAdapter().getCount() == 1);
		assertEquals("Ann", name(0, 1));
		assertEquals("Bob", name(0, 2));
	}

	@Test
	public void tapOpensPrivateChatExceptForSelf() {
		players("Ann");
		Gateway bob = otherPlayer("Bob");
		waitFor("Bob listed", () -> "Bob".equals(name(0, 2)));
		// The click goes to a view built by getView, so it exercises the listener the adapter
		// binds to each box.
		box(0, 2).performClick();
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatPrivateActivity.class.getName(), chat.getComponent().getClassName());
		// The intent carries Bob's gateway user id as player_id, so the default of 0 would show up
		// as a mismatch.
		assertEquals(bob.getMyUserId(), chat.getIntExtra("player_id", 0));
		assertEquals("Bob", chat.getStringExtra("player_name"));
		// Ann's own box gives the self-message toast and starts no activity.
		box(0, 1).performClick();
		assertEquals(app.getString(R.string.message_private_message_self), latestToast());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void listIsRebuiltOnResumeAfterChangesWhilePaused() {
		join("Ann");
		ActivityController<PlayersActivity> controller = Robolectric.buildActivity(PlayersActivity.class).setup();
		try {
			list = controller.get().findViewById(R.id.players_list);
			// Bob joins while the screen is paused. The wait checks the gateway's user count, not
			// the list, so only the resume can update the view.
			controller.pause();
			otherPlayer("Bob");
			waitFor("Bob in the room", () -> app.getGateway().getUserCount() == 2);
			controller.resume();
			assertEquals("Bob", name(0, 2));
		} finally {
			controller.pause().stop().destroy();
		}
	}
}
