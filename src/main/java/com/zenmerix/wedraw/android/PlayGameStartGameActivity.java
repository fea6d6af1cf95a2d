/*
 * Shows the start-of-game screen. It sets up a title bar whose left button logs out of the gateway
 * and returns to the login screen. It also applies the shared typeface to two text views.
 */
package com.zenmerix.wedraw.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenmerix.wedraw.android.component.TitleBar;

public class PlayGameStartGameActivity extends PlayGameActivity {
	
	private TextView text1, text2;

	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // The title bar is done custom, so we don't need the standard blue bar

		// Setting the content after requesting the no-title feature keeps the custom title bar as
		// the only one.
		setContentView(R.layout.playgame_start);
		
		TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
		titlebar.leftButton.setText(getString(R.string.button_logout));
		titlebar.leftButton.setVisibility(View.VISIBLE);
        titlebar.title.setText("Start");
        titlebar.leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				app.getGateway().logout();
		    	
				// Go back to start screen in login activity
				Intent intent = new Intent(PlayGameStartGameActivity.this, LoginActivity.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so Back from the login screen
				// does not return into the game.
				finish();
			}
		});
        
        text1 = (TextView) findViewById(R.id.play_start_text_1);
        text1.setTypeface(tf);
        
        text2 = (TextView) findViewById(R.id.play_start_text_2);
        text2.setTypeface(tf);
	}
	
	@Override
	protected String getActivityId() {
		return "StartGame";
	}
}
