/*
 * Tests the drawing screen while Ann, the app's own player, draws. Touches on the draw view become
 * XML drawing commands that go to the TV as private messages, and TvEcho collects them into sent.
 * annDraws has to run first: it attaches that collector, joins Ann, has Bob start the game and
 * waits for the DRAW state. The tests then check the exact message lists, when strokes are
 * batched, and the app's draw event cache, which outlives a recreated screen and is emptied at the
 * start and end of a round.
 */
package com.zenmerix.wedraw.android;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayGameDrawActivityTest extends GameTestBase {

	/**
	 * Filled by the TvEcho listener, so it is replaced on each annDraws call.
	 */
	private List<String> sent;

	/** Ann (the app) joins first, so she draws the first round; returns what her gateway sends. */
	private void annDraws() throws Exception {
		// The collector is attached before joining so that nothing Ann sends later can be missed.
		sent = TvEcho.of(app.getGateway());
		join("Ann");
		otherPlayer("Bob").getGameController().sendStartGame();
		waitFor("Ann draws", () -> app.getGameDataFromLastStateEvent() != null
				&& "DRAW".equals(app.getGameDataFromLastStateEvent().id));
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time, event time and meta state are all 0. Only the action and the coordinates
		// matter to the draw view.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static String drawing(View view, String commands) {
		// Expected messages carry the view's current width and height as cw and ch, so they match
		// whatever size the layout gave the view.
		return "<drawing cw=\"" + view.getWidth() + "\" ch=\"" + view.getHeight() + "\">" + commands + "</drawing>";
	}

	private void waitSent(int count) {
		// At least count, since more may arrive. The later assertEquals over the whole list
		// catches any extra message.
		waitFor(count + " messages at the TV", () -> sent.size() >= count);
	}

	@Test
	public void strokeClearAndPassReachTheTv() throws Exception {
		annDraws();
		PlayGameDrawActivity screen = open(PlayGameDrawActivity.class);
		List<String> ended = new CopyOnWriteArrayList<String>();
		app.getGateway().addEventListener("onStateChange", e -> {
			// Records the END_ROUND winner's id and name as "id name".
			if ("END_ROUND".equals(e.getParam("id"))) ended.add(e.getParam("userId") + " " + e.getParam("userName"));
		});
		View view = screen.findViewById(R.id.play_draw_drawview);
		touch(view, ACTION_DOWN, 10, 20);
		touch(view, ACTION_MOVE, 15, 25);
		touch(view, ACTION_UP, 20, 30);
		screen.findViewById(R.id.play_draw_clear).performClick();
		// The clear button also empties the app's draw event cache.
		assertTrue(app.getDrawViewEventCache().isEmpty());
		screen.findViewById(R.id.play_draw_pass).performClick();
		waitSent(3);
		// A whole stroke goes out as one drawing, because the pen lift flushes it. The first point
		// is mt and the later points are lt. Then clear is sent as <cl/>, and pass is sent as
		// <pass/>.
		assertEquals(Arrays.asList(
				drawing(view, "<mt x=\"10.0\" y=\"20.0\"/><lt x=\"15.0\" y=\"25.0\"/><lt x=\"20.0\" y=\"30.0\"/>"),
				drawing(view, "<cl/>"), "<pass/>"), sent);
		waitFor("round ended", () -> ended.size() > 0);
		// A round ended by passing reports winner id -1 with an empty name, so the recorded text
		// is "-1 ".
		assertEquals("-1 ", ended.get(0));
	}

	@Test
	public void strokesRepaintOnTheRecreatedScreenUntilTheNextRound() throws Exception {
		annDraws();
		// Built through a controller so the screen can be recreated in the middle of the test.
		ActivityController<PlayGameDrawActivity> controller = Robolectric.buildActivity(PlayGameDrawActivity.class).setup();
		try {
			View view = controller.get().findViewById(R.id.play_draw_drawview);
			touch(view, ACTION_DOWN, 10, 20);
			touch(view, ACTION_MOVE, 30, 40);
			touch(view, ACTION_UP, 50, 60);
			// Recreating makes a new activity and draw view. The stroke can only reappear on it
			// through the app's draw event cache.
			controller.recreate();
			View repainted = controller.get().findViewById(R.id.play_draw_drawview);
			assertTrue(repainted != view);
			// The view is checked only after it has a height, meaning it has been laid out.
			waitFor("laid out", () -> repainted.getHeight() > 0);
			Canvas canvas = new Canvas();
			repainted.draw(canvas);
			// Robolectric's shadow canvas records the path the view drew: one MOVE_TO followed by
			// a LINE_TO for each later point.
			assertEquals("[Point(10.0,20.0,MOVE_TO), Point(30.0,40.0,LINE_TO), Point(50.0,60.0,LINE_TO)]",
					shadowOf(shadowOf(canvas).getDrawnPath(0)).getPoints().toString());

			// Opening the start-round screen empties the cache. A new touch then adds one entry,
			// and opening the end-round screen empties it again.
			open(PlayGameStartRoundActivity.class);
			assertTrue(app.getDrawViewEventCache().isEmpty());
			touch(repainted, ACTION_DOWN, 1, 2);
			assertEquals(1, app.getDrawViewEventCache().size());
			open(PlayGameEndRoundActivity.class);
			assertTrue(app.getDrawViewEventCache().isEmpty());
		} finally {
			// Tears the activity down even when an assert fails.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void batchesHoldThreeCommandsAtMostOncePerSecondAndAPenLiftFlushes() throws Exception {
		annDraws();
		View view = open(PlayGameDrawActivity.class).findViewById(R.id.play_draw_drawview);
		// The height is read after layout so the boundary points at h and h + 1 fall right on and
		// just past the bottom edge.
		int h = view.getHeight();
		touch(view, ACTION_DOWN, 10, 10);
		Thread.sleep(1100);
		touch(view, ACTION_MOVE, 11, 11); // window over, but only 2 commands: held
		touch(view, ACTION_MOVE, 12, -1); // above the view: dropped
		touch(view, ACTION_MOVE, 13, h + 1); // below the view: dropped
		touch(view, ACTION_MOVE, 14, 14);
		Thread.sleep(1100);
		touch(view, ACTION_MOVE, 15, h); // window over, 4 commands: sent
		touch(view, ACTION_MOVE, 16, 16);
		touch(view, ACTION_MOVE, 17, 17);
		touch(view, ACTION_MOVE, 18, 0); // 3 commands, same window: held
		touch(view, ACTION_UP, 19, 19); // pen lift: all sent
		waitSent(2);
		assertEquals(Arrays.asList(
				drawing(view, "<mt x=\"10.0\" y=\"10.0\"/><lt x=\"11.0\" y=\"11.0\"/><lt x=\"14.0\" y=\"14.0\"/>"
						+ "<lt x=\"15.0\" y=\"" + (float) h + "\"/>"),
				drawing(view, "<lt x=\"16.0\" y=\"16.0\"/><lt x=\"17.0\" y=\"17.0\"/><lt x=\"18.0\" y=\"0.0\"/>"
						+ "<lt x=\"19.0\" y=\"19.0\"/>")), sent);
		// The cache holds the 8 kept points, 10, 11 and 14 to 19. The two dropped points never
		// reach it.
		assertEquals(8, app.getDrawViewEventCache().size());
	}
}
