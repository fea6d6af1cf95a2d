/*
 * Shows the waiting room until there are enough players. It reads the user count from the gateway
 * to decide whether the start button is visible and which message appears. Listeners for users
 * entering and leaving are added in onResume and removed in onPause. While the screen is visible,
 * each such event re-runs the same update on the UI thread.
 */
package com.zenmerix.wedraw.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmerix.wedraw.android.component.TitleBar;
import com.zenmerix.wedraw.android.gateway.GatewayEvent;

public class PlayGameWaitActivity extends PlayGameActivity {
	
	private ImageView startGameButton;
	private TextView text;

	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // The title bar is done custom, so we don't need the standard blue bar

		setContentView(R.layout.playgame_wait);
		
		TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
		titlebar.leftButton.setText(getString(R.string.button_logout));
		titlebar.leftButton.setVisibility(View.VISIBLE);
        titlebar.title.setText("Waiting");
        titlebar.leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				app.getGateway().logout();
		    	
				// Go back to start screen in login activity
				Intent intent = new Intent(PlayGameWaitActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		// Start game button
		startGameButton = (ImageView) findViewById(R.id.play_wait_start_button);
		startGameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The count is checked again on click because a player may have left after the
				// button became visible. With one user left, a toast appears instead of the game
				// starting.
				if (app.getGateway().getUserCount() > 1) {
					game.sendStartGame();
				} else {
					Toast.makeText(PlayGameWaitActivity.this, "You need at least 2 players to play", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The button starts hidden. updateView in onResume shows it once the count is above one.
		startGameButton.setVisibility(View.INVISIBLE);

		// "Not enough players to play" text
		text = (TextView) findViewById(R.id.play_wait_text);
        text.setTypeface(tf);
	}

	// Update the view depending on how many users there are in the room
	private void updateView() {
		if (app.getGateway().getUserCount() > 1) {
			startGameButton.setVisibility(View.VISIBLE);
			text.setText("Ok we have enough players!");
		} else {
			startGameButton.setVisibility(View.INVISIBLE);
			text.setText("Waiting for more players to join");
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		app.getGateway().addEventListener("onUserEnterRoom", this);
		app.getGateway().addEventListener("onUserLeaveRoom", this);

		// Events that came in while the screen was paused were not heard, so the view is
		// recomputed from the current count.
		updateView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		app.getGateway().removeEventListener("onUserEnterRoom", this);
		app.getGateway().removeEventListener("onUserLeaveRoom", this);
	}

	@Override
	public void handleEvent(final GatewayEvent event) {
		super.handleEvent(event);
		
		final String eventType = event.getType();
		// The handler touches views, so the work is posted to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
			    if (eventType.equals("onUserEnterRoom")) {
			    	// Trace: a second user enters, the count becomes 2, and the button is shown.
			    	// If the count is still 1, nothing changes.
			    	if (app.getGateway().getUserCount() > 1) {
			    		updateView();
			    	}
			    }
			    
			    if (eventType.equals("onUserLeaveRoom")) {
			    	// Trace: going from 2 users to 1 hides the button. Going from 3 to 2 leaves it
			    	// visible.
			    	if (app.getGateway().getUserCount() < 2) {
			    		updateView();
			    	}
			    }
			}
		});
	}
	

	@Override
	protected String getActivityId() {
		return "Waiting";
	}
}
