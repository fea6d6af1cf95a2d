/*
 * Base for in-game screens; it keeps the user on the screen that matches the latest game state.
 * While resumed it listens for onStateChange. On that event, or on Back, it asks GameStateRouter
 * for an intent built from the app, starts it and finishes itself. The action bar is set up in
 * onPostCreate because subclasses set their content view only after super.onCreate returns.
 */
package com.zenmerix.wedraw.android;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.zenmerix.wedraw.android.component.ActionBar;
import com.zenmerix.wedraw.android.gateway.GameController;
import com.zenmerix.wedraw.android.gateway.GatewayEvent;
import com.zenmerix.wedraw.android.util.AndroidBackportUtil;
import com.zenmerix.wedraw.android.util.GameStateRouter;

import java.util.HashMap;

public abstract class PlayGameActivity extends MovlActivity
{
    /**
     * Maps each game state name to the screen class for it.
     */
    private static final HashMap<String, Class<? extends PlayGameActivity>> LOOKUPS = new HashMap <String, Class<? extends PlayGameActivity>>();

    static
    {
        LOOKUPS.put("WAITING", PlayGameWaitActivity.class);
        LOOKUPS.put("START_GAME", PlayGameStartGameActivity.class);
        LOOKUPS.put("START_ROUND", PlayGameStartRoundActivity.class);
        LOOKUPS.put("NEW_DRAWER", PlayGameNewDrawerActivity.class);
        LOOKUPS.put("END_ROUND", PlayGameEndRoundActivity.class);
        LOOKUPS.put("END_GAME", PlayGameEndGameActivity.class);
    }

    // callbacks
    protected GameController game;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        game = app.getGateway().getGameController();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after the subclass's onCreate has called setContentView, and before
        // the first onResume calls the action bar's onResume. Run in onCreate, findViewById would
        // not yet find the action bar.
        ActionBar actionbar = (ActionBar) findViewById(R.id.actionbar);
        actionbar.init(this);
        // The game screens highlight the action bar's first button.
        actionbar.setHighlightPosition(ActionBar.POSITION_1);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Added on top of the three base events registered by super.onResume.
        app.getGateway().addEventListener("onStateChange", this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        app.getGateway().removeEventListener("onStateChange", this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;

        // Back never leaves the game directly: it re-routes to the current state's screen and
        // consumes the key. Other keys return false without calling super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	doState(app.getGameDataFromLastStateEvent());
            handled = true;
        }
        return handled;
    }

    /**
     * Handles the state event by delegating to the associated activity based on
     * the TV state.
     */
    public void handleEvent(final GatewayEvent event)
    {
    	// super runs first so the progress dialog is dismissed; onStateChange passes through there
    	// with no other action.
    	super.handleEvent(event);
        if("onStateChange".equals(event.getType()))
        {
    		Log.i("WeDraw", "handleEvent onStateChange from PlayGameActivity");
            this.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // Uses the game data cached by MovlApp, not this event's params.
                    doState(app.getGameDataFromLastStateEvent());
                }
            });
        }
    }

    /**
     * With null game data, or when the router returns no intent, the screen stays put, so Back
     * then does nothing.
     */
    protected void doState(GameData gameData)
    {
    	if(gameData != null)
    		Log.i("WeDraw", "doState using gameData.id:" + gameData.id);
    	else
    		Log.i("WeDraw", "doState gameData null, nothing to do");
    	
        if (gameData != null)
        {
            // Build the intent to go to that state
        	Intent i = GameStateRouter.buildStateIntent(app);
            if (i != null)
            {
                startActivity(i);
                finish();
                // Above DONUT means API level 5 or later; the transition override is applied
                // after startActivity and finish.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT)
                	AndroidBackportUtil.overridePendingTransition(PlayGameActivity.this);
            }
        }
    }
}
