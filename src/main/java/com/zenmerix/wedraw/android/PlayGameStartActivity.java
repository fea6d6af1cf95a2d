/*
 * Shows the start screen: a title bar with a logout button and two text views set in the typeface
 * tf from PlayGameActivity. Logging out calls the app gateway, opens the login screen and finishes
 * this activity so Back does not return here.
 */
package com.zenmerix.wedraw.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenmerix.wedraw.android.component.TitleBar;

public class PlayGameStartActivity extends PlayGameActivity {

	private TextView text1;
	private TextView text2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.playgame_start);
		
		TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);

		titlebar.leftButton.setText(getString(R.string.button_logout));
		titlebar.leftButton.setVisibility(View.VISIBLE);
		titlebar.title.setText("Start");
		
		titlebar.leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				app.getGateway().logout();
				startActivity(new Intent(PlayGameStartActivity.this,
						LoginActivity.class));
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
		return "Start";
	}
}
