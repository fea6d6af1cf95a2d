package com.zenmerix.wedraw.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenmerix.wedraw.android.component.TitleBar;

/**
 * Screen shown between rounds, naming who guessed the word, if anyone, and what the word was.
 */
public class PlayGameEndRoundActivity extends PlayGameActivity {
	private TextView text;

	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // The title bar is done custom, so we don't need the standard blue bar

		setContentView(R.layout.playgame_end_round);
		
		TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
		titlebar.leftButton.setText(getString(R.string.button_logout));
		titlebar.leftButton.setVisibility(View.VISIBLE);
        titlebar.title.setText("End Round");
        titlebar.leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				app.getGateway().logout();
		    	
				// Go back to start screen in login activity
				Intent intent = new Intent(PlayGameEndRoundActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
        
        // Text view describing the winner of the round
        text = (TextView) findViewById(R.id.play_end_round_text);
        text.setTypeface(tf);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Drawing events cached from the round just ended are dropped here so they don't carry
		// into the next one.
		app.clearDrawViewEventCache();

		// No game data is cached yet when the process has been restored.
		if (app.getGameDataFromLastStateEvent() == null)
			return;
		// Both a null and an empty user name count as nobody having guessed.
		if (app.getGameDataFromLastStateEvent().userName != null && !app.getGameDataFromLastStateEvent().userName.equals("")) {
			text.setText(app.getGameDataFromLastStateEvent().userName + " got it!\n\nThe word was: \"" + app.getGameDataFromLastStateEvent().word + "\"");
		} else {
			text.setText("Nobody got it\n\nThe word was: \"" + app.getGameDataFromLastStateEvent().word + "\"");
		}
	}
	
	@Override
	protected String getActivityId() {
		return "EndRound";
	}
}
