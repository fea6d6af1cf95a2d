package com.zenmerix.wedraw.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenmerix.wedraw.android.component.TitleBar;

/**
 * Screen announcing whose turn it is to draw.
 */
public class PlayGameNewDrawerActivity extends PlayGameActivity {
	
	private TextView text1, text2;

	protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE); // The title bar is done custom, so we don't need the standard blue bar

		// Here the layout is set before super.onCreate, unlike the sibling screens, and game is
		// fetched from the gateway straight after.
		setContentView(R.layout.playgame_new_drawer);
		
    	super.onCreate(savedInstanceState);
    	
    	game = app.getGateway().getGameController();
    	
		TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
		titlebar.leftButton.setText(getString(R.string.button_logout));
		titlebar.leftButton.setVisibility(View.VISIBLE);
        titlebar.title.setText("New Drawer");
        titlebar.leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				app.getGateway().logout();
		    	
				// Go back to start screen in login activity
				Intent intent = new Intent(PlayGameNewDrawerActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
        
		text1 = (TextView) findViewById(R.id.play_new_drawer_text1);
        text1.setTypeface(tf);
        
        text2 = (TextView) findViewById(R.id.play_new_drawer_text2);
        text2.setTypeface(tf);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// userName is concatenated without a null check, so a missing name shows as "null's turn
		// to draw". No game data is cached yet when the process has been restored.
		if (app.getGameDataFromLastStateEvent() != null)
			text1.setText(app.getGameDataFromLastStateEvent().userName + "'s turn to draw");
	}

	@Override
	protected String getActivityId() {
		return "NewDrawer";
	}
}
