// Stand-in for the old Google Analytics tracker: nothing is sent; each page view is logged
// (tag "GoogleAnalyticsTracker") as "<account> pageView <path>".
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
  private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
  private volatile String accountId;

  private GoogleAnalyticsTracker() {}

  public static GoogleAnalyticsTracker getInstance() {
    return INSTANCE;
  }

  public void start(String accountId, int dispatchPeriod, Context context) {
    this.accountId = accountId;
  }

  public void trackPageView(String path) {
    Log.i("GoogleAnalyticsTracker", accountId + " pageView " + path);
  }
}
