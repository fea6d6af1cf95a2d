/*
 * Lets a player sign in either with a typed name or through Facebook, then moves on to the TV code
 * screen. A view switcher flips between a logged-out panel and a logged-in Facebook panel, and
 * onResume picks the panel from the stored Facebook session. The Facebook flow runs fbLogin, then
 * FBLoginDialogListener, then facebookMeRequest, then FBMeRequestListener, which records the
 * player through authed. Any failure in that chain goes through loginErrorReset, which clears the
 * player and returns to the logged-out panel. Player name, avatar and login type are kept on the
 * app object shared with the other screens.
 */
package com.zenmerix.wedraw.android;

import static com.zenmerix.wedraw.android.gateway.GatewayConstants.LOGIN_DEFAULT_XUSERID;
import static com.zenmerix.wedraw.android.gateway.GatewayConstants.LOGIN_TYPE_DEFAULT;
import static com.zenmerix.wedraw.android.gateway.GatewayConstants.LOGIN_TYPE_FACEBOOK;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;
import com.facebook.android.Util;
import com.zenmerix.wedraw.android.component.PlayerBox;
import com.zenmerix.wedraw.android.util.GameStateRouter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class LoginActivity extends MovlActivity {
  private Facebook facebook;
  private AsyncFacebookRunner facebookRunner;
  private ViewSwitcher switcher;
  private PlayerBox player;
  private Button fbLoginButton;
  private Button fbLogoutButton;
  private Button fbGoButton;
  private EditText plainName;
  private Button plainGoButton;
  private ImageView help;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.login);

    facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
    facebookRunner = new AsyncFacebookRunner(facebook);
    // Restoring a saved session lets a returning user reach the logged-in panel without the login
    // dialog.
    SessionStore.restore(facebook, this);
    
    switcher = (ViewSwitcher) findViewById(R.id.switcher);
    fbLoginButton = (Button) findViewById(R.id.logged_out_login_fb_button);
    player = (PlayerBox) findViewById(R.id.logged_in_player_box);
    fbLogoutButton = (Button) findViewById(R.id.logged_in_fb_logout_button);
    fbGoButton = (Button) findViewById(R.id.logged_in_fb_go_button);
    plainGoButton = (Button) findViewById(R.id.login_plain_go);
    plainName = (EditText) findViewById(R.id.login_plain_name);
    // The typed-name field starts with the last stored player name.
    plainName.setText(app.getPlayerName());
    
    fbLoginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        fbLogin();
      }
    });
    fbLogoutButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        fbLogout();
      }
    });
    fbGoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        Intent intent = new Intent(LoginActivity.this, TVCodeActivity.class);
        startActivity(intent);
      }
    });
    plainGoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        // A missing, empty or whitespace-only name shows a toast and stays on this screen.
        if (plainName.getText() == null || plainName.getText().toString().trim().length() == 0) {
          Toast.makeText(LoginActivity.this, getString(R.string.message_name_required), Toast.LENGTH_SHORT).show();
        } else {
          // The name is stored untrimmed, with no avatar, the default login type and the default
          // external user id.
          authed(plainName.getText().toString(), null, LOGIN_TYPE_DEFAULT, LOGIN_DEFAULT_XUSERID);
          Intent intent = new Intent(LoginActivity.this, TVCodeActivity.class);
          startActivity(intent);
        }
      }
    });
    dialog.setMessage(getString(R.string.dialog_authorizing));
    
    TextView version = (TextView) findViewById(R.id.login_version);
    // If the package lookup fails, the version label keeps whatever text the layout gave it.
    try {
      PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
      version.setText(pi.versionName);
    } catch (PackageManager.NameNotFoundException e) {}
    
    help = (ImageView) findViewById(R.id.login_help);
    help.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(LoginActivity.this, HelpActivity.class));
      }
    });
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    
    // When the gateway is already logged in, the router chooses the screen for the current game
    // state; a null intent leaves the user here.
    if (app.getGateway().isLoggedIn()) {
      Intent intent = GameStateRouter.buildStateIntent(app);
      if (intent != null) startActivity(intent);
    }    
    
    if (!app.connectionPresent()) {
      Toast.makeText(this, getString(R.string.message_no_net_connect), Toast.LENGTH_LONG).show();
    }
    // There are three cases. A usable session shows the logged-in panel, or re-fetches the profile
    // when no player name is stored. A session that is valid but not usable is logged out.
    // Anything else shows the logged-out panel.
    if (facebookSessionUsable()) {
      if (app.getPlayerName() != null && !app.getPlayerName().equals("")) {
        loggedInFbUpdateViews();
      } else {
        Log.w("WeDraw", "playername null/empty - redo facebookme request");
        facebookMeRequest();
      }
    } else if (facebook.isSessionValid()) {
      // session valid but not usable (no access token or about to expire)
      fbLogout();
    } else {
      loggedOutUpdateViews();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Facebook's authorize flow reports back through this activity's result, so the dialog
    // listener depends on this forwarding.
    facebook.authorizeCallback(requestCode, resultCode, data);
  }

  @Override
  protected String getActivityId() {
    return "Login";
  }

  private void fbLogin() {
    // The typed name and the stored player are cleared before authorizing, so only the Facebook
    // profile can fill them again.
    plainName.setText("");
    app.clearPlayer();
    // No extra permissions are requested.
    String[] permissions = new String[]{};
    facebook.authorize(this, permissions, Facebook.FORCE_DIALOG_AUTH, new FBLoginDialogListener());
  }
  
  private void fbLogout() {
    // Only a valid session is logged out remotely, and the stored session is cleared first. The
    // player is cleared and the logged-out panel shown in both branches.
    if (facebook.isSessionValid()) {
      SessionStore.clear(this);
      dialog.setMessage(getString(R.string.message_logging_out));
      dialog.show();
      try {
        String response = facebook.logout(this);
        if  (app.isDebugMode()) {
          Log.d("WeDraw", "Facebook LOGOUT response: " + response);
        }
        // An empty or "false" reply is only logged; the local state is still cleared below.
        if (response.length() == 0 || response.equals("false")) {
          Log.w("WeDraw", "Error with Facebook logout, response empty or false");
        }
      } catch (Exception e) {
        Log.e("WeDraw", "Error with Facebook logout: " + e.getMessage());
        Toast.makeText(this, getString(R.string.message_logout_error_prefix) + " " + e.getMessage(), Toast.LENGTH_SHORT).show();
      }
      dialog.hide();
    } else {
      if  (app.isDebugMode()) {
        Log.d("WeDraw", "Skipping FB logout (session already invalid)");
      }
    }
    app.clearPlayer();
    loggedOutUpdateViews();
  }
  
  private void loggedInFbUpdateViews() {
    // The switcher holds two panels, so it flips only when the next one is the logged-in panel;
    // calling this twice leaves it there instead of flipping back.
    if (switcher.getNextView().getId() == R.id.logged_in_fb) {
      switcher.showNext();
    }
    player.setName(app.getPlayerName());
    // A null or blank avatar URL leaves the box's current avatar in place.
    if (app.getPlayerAvatarUrl() != null && !app.getPlayerAvatarUrl().trim().equals("")) {
      player.setAvatar(app.getPlayerAvatarUrl());
    }
  }
  
  private void loggedOutUpdateViews() {
    View v = switcher.getCurrentView();
    // This is the mirror of the check above: it flips only away from the logged-in panel, so
    // calling it while logged out changes nothing.
    if (v.getId() == R.id.logged_in_fb) {
      switcher.showNext();
    }
  }
          
  private void authed(String name, String iconUrl, int type, String id) {
    // The numeric login type is stored as its decimal text.
    app.updatePlayer(name, iconUrl, String.valueOf(type), id);
    if (dialog != null && dialog.isShowing()) dialog.hide();
  }
  
  private void loginErrorReset(final boolean displayToast) {
    // Callers include SDK listeners that run off the UI thread, so hiding the dialog, showing the
    // toast and switching panels are all posted to the UI thread.
    runOnUiThread(new Runnable() {
      public void run() {
        if (dialog != null && dialog.isShowing()) dialog.hide();
        if (displayToast) {
          Toast.makeText(LoginActivity.this, getString(R.string.message_login_error), Toast.LENGTH_SHORT).show();
        }
        app.clearPlayer();
        loggedOutUpdateViews();
      }
    });
  }

  private boolean facebookSessionUsable() {
    boolean result = false;
    if (facebook.isSessionValid() && facebook.getAccessToken() != null) {
      // The token must stay valid at least 5 seconds past now. With now at 1,000,000 ms the stamp
      // is 1,005,000, so an expiry of 1,004,000 is not usable and 1,010,000 is.
      long expireStamp = System.currentTimeMillis() + 5000; // 5 seconds ahead
      if (app.isDebugMode()) {
        Log.d("WeDraw", "Facebook session valid and access token present");
        Log.d("WeDraw", "Facebook access expires time : " + facebook.getAccessExpires());
        Log.d("WeDraw", "ExpireStamp (current system timestamp + 5000): " + expireStamp);
        Log.d("WeDraw", "  difference between access expires and expireStamp: " + (expireStamp - facebook.getAccessExpires()));
      }
      result = facebook.getAccessExpires() > expireStamp;
    }
    return result;
  }
  
  private void facebookMeRequest() {
    if (facebookSessionUsable()) {
      try {
        // The request runs asynchronously, and its result arrives in FBMeRequestListener.
        facebookRunner.request("me", new FBMeRequestListener());
      } catch (Exception e) {
        Log.e("WeDraw", "error", e);
      }
    }
  }
  
  private final class FBLoginDialogListener implements Facebook.DialogListener {
    public void onComplete(Bundle values) {
      SessionEvents.onLoginSuccess();
      facebookMeRequest();
    }

    public void onFacebookError(FacebookError error) {
      SessionEvents.onLoginError(error.getMessage());
      loginErrorReset(true);
    }

    public void onError(DialogError error) {
      SessionEvents.onLoginError(error.getMessage());
      loginErrorReset(true);
    }
    
    public void onCancel() {
      SessionEvents.onLoginError("Action canceled");
      // A cancelled dialog resets without the error toast.
      loginErrorReset(false);
    }
  }
  
  private final class FBMeRequestListener implements AsyncFacebookRunner.RequestListener {
    public void onComplete(String response) {
      try {
        // A missing id or name makes getString throw, and the generic catch below turns that into
        // an error reset.
        JSONObject json = Util.parseJson(response);
        String id = json.getString("id");
        String name = json.getString("name");
        String photo = null;
        if (id != null) {
          // The avatar URL is built from the user id on Facebook's public picture path.
          photo = "http://graph.facebook.com/" + id + "/picture";
        }
        // The session is saved only after a successful parse, so the restore in onCreate finds it
        // on the next launch.
        SessionStore.save(facebook, LoginActivity.this);
        Log.i("WeDraw", "userid:" + id + " name:" + name + " photoUrl:" + photo);
        if (name != null && id != null) {
          authed(name, photo, LOGIN_TYPE_FACEBOOK, id);
          // The panel change is posted to the UI thread because this callback runs on the runner's
          // background thread.
          runOnUiThread(new Runnable() {
            public void run() {
              loggedInFbUpdateViews();
            }
          });
        } else {
          Log.e("WeDraw", "me request returned null results");
          loginErrorReset(true);
        }
      } catch (FacebookError e) {
        Log.e("WeDraw", "error with me request", e);
        loginErrorReset(true);
      } catch (Exception e) {
        Log.e("WeDraw", "exception with me request", e);
        loginErrorReset(true);
      }
    }

    /**
     * Each transport failure is logged and reset with the error toast, the same as a failed parse.
     */
    public void onIOException(IOException e) {
      Log.e("WeDraw", "IOException", e);
      loginErrorReset(true);
    }

    public void onFileNotFoundException(FileNotFoundException e) {
      Log.e("WeDraw", "FileNotFoundException", e);
      loginErrorReset(true);
    }

    public void onMalformedURLException(MalformedURLException e) {
      Log.e("WeDraw", "MalformedURLException", e);
      loginErrorReset(true);
    }

    public void onFacebookError(FacebookError e) {
      Log.e("WeDraw", "FacebookError", e);
      loginErrorReset(true);
    }

  }

}
