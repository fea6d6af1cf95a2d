// Stand-in for the old Facebook sign-in SDK: keeps the stand-in session's token and expiry in a
// private SharedPreferences file ("facebook-session") so it survives an app restart.
package com.facebook.android;

import android.content.Context;
import android.content.SharedPreferences;

public final class SessionStore {
  private static final String PREFS = "facebook-session";
  private static final String TOKEN = "access_token";
  private static final String EXPIRES = "expires_in";

  private SessionStore() {}

  public static boolean save(Facebook session, Context context) {
    return prefs(context).edit()
        .putString(TOKEN, session.getAccessToken())
        .putLong(EXPIRES, session.getAccessExpires())
        .commit();
  }

  public static boolean restore(Facebook session, Context context) {
    SharedPreferences p = prefs(context);
    session.setAccessToken(p.getString(TOKEN, null));
    session.setAccessExpires(p.getLong(EXPIRES, 0));
    return session.isSessionValid();
  }

  public static void clear(Context context) {
    prefs(context).edit().clear().commit();
  }

  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }
}
