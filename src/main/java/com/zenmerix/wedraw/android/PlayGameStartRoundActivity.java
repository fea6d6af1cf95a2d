package com.zenmerix.wedraw.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenmerix.wedraw.android.component.TitleBar;

/**
 * Screen shown at the start of each round with the round number.
 */
public class PlayGameStartRoundActivity extends PlayGameActivity {
	
	private TextView text, number;

	protected void onCreate(Bundle savedInstanceState) {
		
    	super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // The title bar is done custom, so we don't need the standard blue bar

		setContentView(R.layout.playgame_start_round);
		
		TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
		titlebar.leftButton.setText(getString(R.string.button_logout));
		titlebar.leftButton.setVisibility(View.VISIBLE);
        titlebar.title.setText("Start Round");
        titlebar.leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				app.getGateway().logout();
		    	
				// Go back to start screen in login activity
				Intent intent = new Intent(PlayGameStartRoundActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
 
		text = (TextView) findViewById(R.id.play_start_round_text);
        text.setTypeface(tf);
        
        number = (TextView) findViewById(R.id.play_start_round_number);
        number.setTypeface(tf);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Cached drawing events are cleared as each new round is shown.
		app.clearDrawViewEventCache();

		int roundNumber;
		
		// Round number might be a number that we can't parse, so catch any exception and handle it
		// No game data is cached yet when the process has been restored; that shows "?" too.
		String roundString = app.getGameDataFromLastStateEvent() != null ? app.getGameDataFromLastStateEvent().round : null;
		try {
			// The round string is zero-based, so "0" displays as 1 and "4" as 5. A null or
			// non-numeric string throws NumberFormatException and shows "?".
			roundNumber = Integer.valueOf(roundString) + 1; // Add 1, because we start from Round 0
			number.setText(String.valueOf(roundNumber));
		} catch (NumberFormatException e) {
			number.setText("?");
			Log.e("WeDraw", "exception parsing roundString:" + e.getMessage());
		}
	}

	@Override
	protected String getActivityId() {
		return "StartRound";
	}
}
