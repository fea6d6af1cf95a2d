/*
 * Runs the guess screen. Pressing Enter in the entry field sends any non-blank text through the
 * inherited game controller. It then clears the field and hides the soft keyboard. The title bar's
 * left button logs out of the gateway and opens the login screen.
 */
package com.zenmerix.wedraw.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.zenmerix.wedraw.android.component.TitleBar;

public class PlayGameGuessActivity extends PlayGameActivity {
	
	private EditText guessEntry;
	
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // The title bar is done custom, so we don't need the standard blue bar

		// The no-title feature has to be requested before this content is set, so these two calls
		// must stay in this order.
		setContentView(R.layout.playgame_guess);
		
		TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
		titlebar.leftButton.setText(getString(R.string.button_logout));
		titlebar.leftButton.setVisibility(View.VISIBLE);
        titlebar.title.setText("Guess");
        titlebar.leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				app.getGateway().logout();
		    	
				// Go back to start screen in login activity
				Intent intent = new Intent(PlayGameGuessActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
        
		// The guess entry field
		guessEntry = (EditText) findViewById(R.id.play_guess_entry);
		guessEntry.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean eventHandled = false;
				// Enter fires once for key down and once for key up. The down event sends the
				// guess and clears the field, so the up event finds blank text and is only
				// consumed.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					String guessText = guessEntry.getText().toString();
					
					// Check that the text isn't blank
					if (guessText.trim().length() == 0) {
						eventHandled = true;
					} else {
						game.sendGuess(guessText);
						guessEntry.setText(null);
						guessEntry.requestFocus(View.FOCUS_FORWARD);
						imm.hideSoftInputFromWindow(guessEntry.getWindowToken(), 0);
						Toast.makeText(PlayGameGuessActivity.this, "Sent guess", Toast.LENGTH_SHORT).show();
						eventHandled = true;
					}
				}
				// Returning false for every other key lets the EditText handle normal typing.
				return eventHandled;
			}
		});
	}
	
	@Override
	protected String getActivityId() {
		return "Guess";
	}
}
