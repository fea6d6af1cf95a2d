package com.zenmerix.wedraw.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zenmerix.wedraw.android.gateway.Gateway;
import com.zenmerix.wedraw.android.gateway.LoginData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.GameServer;

/**
 * Starts the stand-in game server and TV in-process for each test and helps a test act as the host:
 * it builds the screens the app starts and waits for the gateway's threads.
 */
public abstract class GameTestBase {

	protected static final String ROOM = "1234";

	protected MovlApp app;
	protected GameServer server;
	private final List<Gateway> others = new ArrayList<Gateway>();
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/** Pause of the stand-in TV between its automatic states. */
	protected long pauseMillis() {
		return 0;
	}

	@Before
	public void startServer() throws Exception {
		app = (MovlApp) RuntimeEnvironment.getApplication();
		server = new GameServer(9339, pauseMillis(), ROOM);
		server.start();
	}

	@After
	public void stopServer() {
		for (ActivityController<?> screen : screens) {
			try {
				screen.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		app.getGateway().shutdown();
		for (Gateway other : others) other.shutdown();
		server.stop();
	}

	/** Runs the UI thread's posted work until the condition holds, or fails after 10 s. */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Creates, starts and resumes a screen as the host does. */
	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	protected <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(app, type));
	}

	/** Waits for the app to start a screen, checks its class and opens it. */
	protected <T extends Activity> T next(Class<T> type) {
		waitFor(type.getSimpleName() + " started", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	/** Signs in with a plain name and joins the stand-in's room from the TV-code screen. */
	protected PlayGameWaitActivity join(String name) {
		app.updatePlayer(name, null, "1", "-1");
		TVCodeActivity tvCode = open(TVCodeActivity.class);
		((android.widget.EditText) tvCode.findViewById(R.id.tv_code)).setText(ROOM);
		tvCode.findViewById(R.id.tv_connect).performClick();
		PlayGameWaitActivity wait = next(PlayGameWaitActivity.class);
		// The TV's first WAITING state may restart the waiting screen: let it settle.
		waitFor("WAITING state", () -> app.getGameDataFromLastStateEvent() != null);
		shadowOf(app).clearNextStartedActivities();
		return wait;
	}

	/** Another player in the room, on a gateway of its own. */
	protected Gateway otherPlayer(String name) {
		Gateway other = new Gateway(MovlApp.DEFAULT_SERVER_NAME, false);
		others.add(other);
		other.connect(new LoginData(name, 2, "1.6", 2, 1, "-1", ROOM));
		waitFor(name + " in the room", () -> other.getRoomName() != null);
		return other;
	}

	protected String latestToast() {
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	protected void assertStarted(Class<?> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("nothing started, expected " + type.getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}
}
