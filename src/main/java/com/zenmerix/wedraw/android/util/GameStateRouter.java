/*
 * Maps the last game-state event stored on the app to the Activity that should show it, returning
 * an Intent or null. The state's id string picks the screen: a null id and "WAITING" both lead to
 * the wait screen, and an unknown id gives null. DRAW is split by whether the state's userId is
 * this client's own gateway user id. The drawer gets the draw screen and everyone else the guess
 * screen.
 */
package com.zenmerix.wedraw.android.util;

import android.content.Intent;
import android.util.Log;

import com.zenmerix.wedraw.android.GameData;
import com.zenmerix.wedraw.android.MovlApp;
import com.zenmerix.wedraw.android.PlayGameDrawActivity;
import com.zenmerix.wedraw.android.PlayGameEndGameActivity;
import com.zenmerix.wedraw.android.PlayGameEndRoundActivity;
import com.zenmerix.wedraw.android.PlayGameGuessActivity;
import com.zenmerix.wedraw.android.PlayGameNewDrawerActivity;
import com.zenmerix.wedraw.android.PlayGameStartGameActivity;
import com.zenmerix.wedraw.android.PlayGameStartRoundActivity;
import com.zenmerix.wedraw.android.PlayGameWaitActivity;

/**
 * Create the correct intent for a game state.
 * 
 * 
 */
public final class GameStateRouter {

    private GameStateRouter() {
    }

    /**
     * Build an Intent to route event to the correct Activity.
     * 
     * @param app the application holding the last game state
     * @return an Intent, or null if there is no matching state
     */
    public static Intent buildStateIntent(MovlApp app) {

        Intent intent = null;

        GameData data = app.getGameDataFromLastStateEvent();

        if (data != null) {
            if (data.id == null) {
                intent = new Intent(app, PlayGameWaitActivity.class);
            } else if ("DRAW".equals(data.id)) {
                try {
                    // The own id is an int, turned to text to compare with the String userId. For
                    // example, id 42 becomes "42". A null userId or gateway throws here and falls
                    // back to the wait screen.
                    if (data.userId.equals(Integer.toString(app.getGateway().getMyUserId()))) {
                        intent = new Intent(app, PlayGameDrawActivity.class);
                    } else {
                        intent = new Intent(app, PlayGameGuessActivity.class);
                    }
                } catch (Exception e) {
                    // Falling back to WAITING state
                    Log.e("WeDraw",
                            "Error setting draw state intent (falling back to waiting):" + e.getMessage());
                    intent = new Intent(app, PlayGameWaitActivity.class);
                }
            } else if ("END_GAME".equals(data.id)) {
                intent = new Intent(app, PlayGameEndGameActivity.class);
            } else if ("END_ROUND".equals(data.id)) {
                intent = new Intent(app, PlayGameEndRoundActivity.class);
            } else if ("NEW_DRAWER".equals(data.id)) {
                intent = new Intent(app, PlayGameNewDrawerActivity.class);
            } else if ("START_GAME".equals(data.id)) {
                intent = new Intent(app, PlayGameStartGameActivity.class);
            } else if ("START_ROUND".equals(data.id)) {
                intent = new Intent(app, PlayGameStartRoundActivity.class);
            } else if ("WAITING".equals(data.id)) {
                intent = new Intent(app, PlayGameWaitActivity.class);
            }

            if (intent != null) {
                // setFlags replaces any existing flags; FLAG_ACTIVITY_NO_HISTORY keeps the started
                // game screen out of the back stack once the user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            }
        }
        return intent;
    }

}
