// Stand-in for the old Facebook sign-in SDK: instead of notifying registered listeners, it just
// logs the sign-in outcome.
package com.facebook.android;

import android.util.Log;

public final class SessionEvents {
  private static final String TAG = "SessionEvents";

  private SessionEvents() {}

  public static void onLoginSuccess() {
    Log.i(TAG, "login succeeded");
  }

  public static void onLoginError(String error) {
    Log.w(TAG, "login failed: " + error);
  }
}
