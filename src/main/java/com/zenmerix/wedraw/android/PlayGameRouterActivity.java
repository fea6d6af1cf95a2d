package com.zenmerix.wedraw.android;

import android.os.Bundle;

/**
 * Routes to the correct activities depending on the current state of the
 * application
 */
public class PlayGameRouterActivity extends PlayGameActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks the screen from the last recorded event on every resume, so returning here
		// re-routes to the current state.
		doState(app.getGameDataFromLastStateEvent());
	}

	@Override
	protected String getActivityId() {
		return DO_NOT_TRACK_ACTIVITY_ID;
	}
}
