// Stand-in for the old Facebook sign-in SDK: no network. authorize() shows a local dialog asking
// for a name; the access token is "standin:" + the URL-encoded name, and request("me") answers
// from that token alone, so a restored session still knows who signed in.
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import org.json.JSONObject;

public class Facebook {
  public static final int FORCE_DIALOG_AUTH = -1;
  static final String TOKEN_PREFIX = "standin:";
  private static final long SESSION_MILLIS = 60 * 60 * 1000L;

  private String accessToken;
  private long accessExpires;

  /** The app id is not needed by the stand-in. */
  public Facebook(String appId) {
  }

  public void authorize(Activity activity, String[] permissions, int activityCode,
      final DialogListener listener) {
    final EditText name = new EditText(activity);
    name.setHint("Your name");
    new AlertDialog.Builder(activity)
        .setTitle("Sign in (stand-in)")
        .setMessage("Enter a name to sign in with")
        .setView(name)
        .setPositiveButton("OK", (d, which) -> {
          String n = name.getText() == null ? "" : name.getText().toString().trim();
          if (n.isEmpty()) {
            listener.onError(new DialogError("A name is required to sign in"));
            return;
          }
          setAccessToken(TOKEN_PREFIX + encode(n));
          setAccessExpires(System.currentTimeMillis() + SESSION_MILLIS);
          Bundle values = new Bundle();
          values.putString("access_token", accessToken);
          values.putString("expires_in", String.valueOf(SESSION_MILLIS / 1000));
          listener.onComplete(values);
        })
        .setNegativeButton("Cancel", (d, which) -> listener.onCancel())
        .setOnCancelListener(d -> listener.onCancel())
        .show();
  }

  public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    // Nothing to do: the stand-in dialog reports straight to the listener.
  }

  /**
   * This clears the token and expiry in memory only and returns "true". The SDK's logout also asks
   * Facebook to expire the session and returns the server's reply.
   */
  public String logout(Context context) {
    accessToken = null;
    accessExpires = 0;
    return "true";
  }

  /** Only "me" is answered; the declared IOException is never thrown by the stand-in. */
  public String request(String graphPath) throws IOException {
    // The reply is built locally with no HTTP call. The SDK sends any graphPath to the Graph API
    // and returns the server's JSON.
    if (!"me".equals(graphPath)) {
      return error("GraphMethodException", "Unsupported path in stand-in: " + graphPath);
    }
    String name = isSessionValid() ? nameFromToken(accessToken) : null;
    if (name == null) {
      return error("OAuthException", "An active access token must be used to query 'me'.");
    }
    // Each name gets a fixed id (its non-negative hash plus 100000), not a Facebook user id.
    long id = 100000L + (name.hashCode() & 0x7fffffffL);
    return "{\"id\":" + JSONObject.quote(String.valueOf(id)) + ",\"name\":" + JSONObject.quote(name) + "}";
  }

  public boolean isSessionValid() {
    return accessToken != null
        && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
  }

  public String getAccessToken() {
    return accessToken;
  }

  public long getAccessExpires() {
    return accessExpires;
  }

  public void setAccessToken(String token) {
    accessToken = token;
  }

  public void setAccessExpires(long time) {
    accessExpires = time;
  }

  private static String error(String type, String message) {
    return "{\"error\":{\"type\":" + JSONObject.quote(type) + ",\"message\":"
        + JSONObject.quote(message) + "}}";
  }

  private static String nameFromToken(String token) {
    if (!token.startsWith(TOKEN_PREFIX)) return null;
    try {
      String n = URLDecoder.decode(token.substring(TOKEN_PREFIX.length()), "UTF-8");
      return n.isEmpty() ? null : n;
    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
      return null;
    }
  }

  private static String encode(String s) {
    try {
      return URLEncoder.encode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  public interface DialogListener {
    void onComplete(Bundle values);

    void onFacebookError(FacebookError e);

    void onError(DialogError e);

    void onCancel();
  }
}
