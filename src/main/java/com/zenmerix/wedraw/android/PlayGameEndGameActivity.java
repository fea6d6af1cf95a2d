/*
 * Game-over screen with a logout title bar. On each resume it shows a winner line built from the
 * user name in the latest state event, or a no-winner line when that name is null or empty. Moving
 * on to the next state, or handling Back, comes from PlayGameActivity.
 */
package com.zenmerix.wedraw.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenmerix.wedraw.android.component.TitleBar;

public class PlayGameEndGameActivity extends PlayGameActivity
{
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.playgame_end_game);

        TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
        titlebar.leftButton.setText(getString(R.string.button_logout));
        titlebar.leftButton.setVisibility(View.VISIBLE);
        titlebar.title.setText("End Game");
        titlebar.leftButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                app.getGateway().logout();
                startActivity(new Intent(PlayGameEndGameActivity.this, LoginActivity.class));
                finish();
            }
        });

        text = (TextView) findViewById(R.id.play_end_game_text);
        // Uses the shared typeface loaded in MovlActivity.onCreate.
        text.setTypeface(tf);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // For example, userName "p1" shows "Game over! The winner is: p1", while null or "" shows
        // the no-winner line. No game data is cached yet when the process has been restored.
        if (app.getGameDataFromLastStateEvent() == null)
            return;
        if (app.getGameDataFromLastStateEvent().userName != null &&
                !app.getGameDataFromLastStateEvent().userName.equals(""))
            text.setText("Game over! The winner is: " + app.getGameDataFromLastStateEvent().userName);
        else
            text.setText("Game over! Nobody won, bummer!");
    }

    @Override
    protected String getActivityId()
    {
    	return "EndGame";
    }
}
