/*
 * Tests app-wide behaviour outside a running game: the launcher screen and its options menu, the
 * help page, the about screen, the server-name preference taking effect at the next start, and
 * page-view tracking. The preference test connects through the app's gateway to the server that
 * GameTestBase starts. It checks that an unknown server name gives a connection error, and that
 * the default name gives a login.
 */
package com.zenmerix.wedraw.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenmerix.wedraw.android.component.TitleBar;
import com.zenmerix.wedraw.android.gateway.Gateway;
import com.zenmerix.wedraw.android.gateway.LoginData;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest extends GameTestBase {

	/**
	 * Start of each page-view log line; the path of the screen follows the trailing space.
	 */
	private static final String VIEW = "UA-XXXXXXXX-X pageView ";

	@Test
	public void launcherIsLoginWithVersionAndOptionsMenu() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals(MovlApp.DEFAULT_SERVER_NAME, app.getServerName());
		LoginActivity login = open(LoginActivity.class, launch);
		assertEquals("1.6", ((TextView) login.findViewById(R.id.login_version)).getText().toString());
		Menu menu = new RoboMenu(login);
		assertTrue(login.onCreateOptionsMenu(menu));
		assertEquals(3, menu.size());
		String[] titles = {"About", "Help", "Preferences"};
		Class<?>[] screens = {AboutActivity.class, HelpActivity.class, Preferences.class};
		// Items are checked in menu order. assertStarted takes each started intent off the queue,
		// so every selection is matched against its own start.
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], menu.getItem(i).getTitle().toString());
			login.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
			assertStarted(screens[i]);
		}
	}

	@Test
	public void helpIconOpensHowToPlayPage() {
		open(LoginActivity.class).findViewById(R.id.login_help).performClick();
		HelpActivity help = next(HelpActivity.class);
		WebView web = help.findViewById(R.id.help_web);
		assertEquals("http://sketchparty.example/play/mobile_howtoplay.html", shadowOf(web).getLastLoadedUrl());
		// The help screen must start nothing further, so no started activity may be left in the
		// queue.
		assertNull("help must not be sent to login", shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aboutShowsTitleAndWorkingActionBar() {
		AboutActivity about = open(AboutActivity.class);
		assertEquals("About", ((TitleBar) about.findViewById(R.id.titlebar)).title.getText().toString());
		about.findViewById(R.id.action_four).performClick();
		assertStarted(AboutActivity.class);
	}

	@Test
	public void editedServerNameIsUsedAtNextStart() {
		Preferences prefs = open(Preferences.class);
		EditTextPreference pref = (EditTextPreference) prefs.findPreference("serverName");
		// Clicking item 0 of the preference screen opens the edit dialog of the server name, which
		// is the only preference on that screen.
		prefs.getPreferenceScreen().onItemClick(null, null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		pref.getEditText().setText("unmapped.example");
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		waitFor("dialog closed", () -> !dialog.isShowing());
		assertEquals("unmapped.example", PreferenceManager.getDefaultSharedPreferences(app).getString("serverName", null));

		// Running onCreate again makes the app read the server name from preferences, as a new
		// start would. The gateway then tries the edited name and reports onConnectionError.
		app.onCreate();
		assertEquals("unmapped.example", app.getServerName());
		assertEquals("onConnectionError", connect(app.getGateway()));
		// Writing the default name back and running onCreate again gives a gateway that logs in.
		app.getPrefs().edit().putString("serverName", MovlApp.DEFAULT_SERVER_NAME).commit();
		app.onCreate();
		assertEquals("onLogin", connect(app.getGateway()));
	}

	/**
	 * Connects with a fixed login for Ann in ROOM and returns the type of whichever of onLogin or
	 * onConnectionError has set the result by the time waitFor sees it.
	 */
	private String connect(Gateway gateway) {
		AtomicReference<String> result = new AtomicReference<String>();
		gateway.addEventListener("onLogin", e -> result.set(e.getType()));
		gateway.addEventListener("onConnectionError", e -> result.set(e.getType()));
		gateway.connect(new LoginData("Ann", 2, "1.6", 2, 1, "-1", ROOM));
		waitFor("connection result", () -> result.get() != null);
		return result.get();
	}

	@Test
	public void resumedScreensTrackPageViewsButNotDoNotTrack() {
		open(LoginActivity.class);
		waitFor("/Login tracked", () -> pageViews().size() == 1);
		// The router screen is opened between the two screens but must log no page view, so the
		// list checked below holds only /Login and /Help.
		open(PlayGameRouterActivity.class);
		open(HelpActivity.class);
		// The wait uses >= 2, so an extra view logged by the router fails the exact list check
		// below instead of timing out.
		waitFor("/Help tracked", () -> pageViews().size() >= 2);
		assertEquals(List.of(VIEW + "/Login", VIEW + "/Help"), pageViews());
	}

	private static List<String> pageViews() {
		// The messages Robolectric captured under the tracker's log tag, in the order they were
		// logged.
		return ShadowLog.getLogsForTag("GoogleAnalyticsTracker").stream().map(l -> l.msg).collect(Collectors.toList());
	}
}
