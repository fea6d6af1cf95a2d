/*
 * Robolectric tests of LoginActivity's two sign-in paths: a typed plain name, and a Facebook
 * sign-in that here runs through an alert dialog with a name field. They also test logging out
 * from both the login screen and a game screen. Each test clicks real views, then checks toasts,
 * started activities and the profile the app object exposes. Some tests call app.onCreate() again
 * before reading the profile, so the values must still hold after the application initialises a
 * second time.
 */
package com.zenmerix.wedraw.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends GameTestBase {

	@Test
	public void plainNameLoginSavesProfileAndOpensTvCode() {
		LoginActivity login = open(LoginActivity.class);
		EditText name = login.findViewById(R.id.login_plain_name);
		// A whitespace-only name counts as missing: it gives the name-required toast and starts
		// nothing.
		name.setText("  ");
		login.findViewById(R.id.login_plain_go).performClick();
		assertEquals(app.getString(R.string.message_name_required), latestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		name.setText("Ann");
		login.findViewById(R.id.login_plain_go).performClick();
		assertStarted(TVCodeActivity.class);
		// The application initialises again before the profile is read, so the saved name and ids
		// must outlast that.
		app.onCreate();
		assertEquals("Ann", app.getPlayerName());
		// The plain-name path stores login type "1" and external user id "-1".
		assertEquals("1", app.getLoginType());
		assertEquals("-1", app.getExternalUserId());
	}

	@Test
	public void facebookSignInShowsPlayerGoesOnIsRestoredAndLogsOut() {
		LoginActivity login = open(LoginActivity.class);
		signIn(login, "Bob");
		// The logged-in panel fills in asynchronously, so the test polls instead of asserting at
		// once.
		waitFor("player box shows Bob", () -> "Bob".equals(shownName(login)));
		assertEquals(R.id.logged_in_fb, shownPanel(login));
		assertEquals("2", app.getLoginType());
		// The avatar URL is built from whatever external user id the sign-in stored.
		assertEquals("http://graph.facebook.com/" + app.getExternalUserId() + "/picture", app.getPlayerAvatarUrl());
		login.findViewById(R.id.logged_in_fb_go_button).performClick();
		assertStarted(TVCodeActivity.class);

		// After the application initialises again, a fresh login screen must open straight onto
		// the logged-in panel with the same name.
		app.onCreate();
		LoginActivity again = open(LoginActivity.class);
		assertEquals("Bob", shownName(again));
		assertEquals(R.id.logged_in_fb, shownPanel(again));
		again.findViewById(R.id.logged_in_fb_logout_button).performClick();
		assertEquals(R.id.logged_out, shownPanel(again));
		assertNull(app.getPlayerName());
	}

	@Test
	public void facebookCancelIsSilentAndFailedSignInShowsError() {
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.logged_out_login_fb_button).performClick();
		// Cancelling the dialog through its negative button must be silent. Idling the main looper
		// first runs any queued work that could post a toast before the count is checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());

		// A blank name in the dialog makes the sign-in fail with the login-error toast, and the
		// panel stays logged out.
		signIn(login, " ");
		waitFor("login error toast", () -> app.getString(R.string.message_login_error).equals(latestToast()));
		assertEquals(R.id.logged_out, shownPanel(login));
	}

	@Test
	public void logoutFromGameReturnsToLoginForGood() {
		PlayGameWaitActivity wait = join("Ann");
		// The left title-bar button on the wait screen logs out, which finishes that screen and
		// opens the login screen.
		wait.findViewById(R.id.titlebar).findViewById(R.id.title_leftButton).performClick();
		assertStarted(LoginActivity.class);
		assertTrue(wait.isFinishing());
		waitFor("logout confirmed", () -> !app.getGateway().isLoggedIn());
		// Clearing the queue first means any activity found afterwards came from reopening the
		// login screen.
		shadowOf(app).clearNextStartedActivities();
		open(LoginActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		// Once logged out, the login screen must not forward the player back into the game when it
		// opens.
		assertNull("sent back into the game", shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Relies on the newest alert dialog being the one this click opened, and on its content view
	 * being the name EditText.
	 */
	private static void signIn(LoginActivity login, String name) {
		login.findViewById(R.id.logged_out_login_fb_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static String shownName(LoginActivity login) {
		return ((TextView) login.findViewById(R.id.logged_in_player_box).findViewById(R.id.player_name)).getText().toString();
	}

	private static int shownPanel(LoginActivity login) {
		// Returns the id of the switcher's visible child, which is compared with logged_out or
		// logged_in_fb.
		return ((ViewSwitcher) login.findViewById(R.id.switcher)).getCurrentView().getId();
	}
}
