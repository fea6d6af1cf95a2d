/*
 * Shows the how-to-play page in a web view with JavaScript off and zoom on. The page is fetched
 * from a fixed remote address, so it needs a network connection to display.
 */
package com.zenmerix.wedraw.android;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class HelpActivity extends MovlActivity {
  private WebView web;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.help);

    web = (WebView) findViewById(R.id.help_web);
    WebSettings webSettings = web.getSettings();
    webSettings.setJavaScriptEnabled(false);
    webSettings.setSupportZoom(true);
    
    web.loadUrl("http://sketchparty.example/play/mobile_howtoplay.html");
  }

  @Override
  protected String getActivityId() {
    return "Help";
  }
  
}
