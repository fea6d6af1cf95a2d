package com.zenmerix.wedraw.android;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

/**
 * Settings screen: the game server name, kept in the default shared preferences under the key that
 * MovlApp reads when it starts.
 */
public class Preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		EditTextPreference serverName = new EditTextPreference(this);
		serverName.setKey(MovlApp.SERVER_NAME_KEY);
		serverName.setTitle("Server name");
		serverName.setDefaultValue(MovlApp.DEFAULT_SERVER_NAME);
		screen.addPreference(serverName);
		setPreferenceScreen(screen);
	}
}
