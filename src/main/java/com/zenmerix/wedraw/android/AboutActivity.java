/*
 * Shows the About screen: a window without a title, the about layout, a title bar reading "About"
 * and an action bar bound to this activity. getActivityId reports "About" to the shared base
 * class.
 */
package com.zenmerix.wedraw.android;

import android.os.Bundle;
import android.view.Window;

import com.zenmerix.wedraw.android.component.ActionBar;
import com.zenmerix.wedraw.android.component.TitleBar;

public class AboutActivity extends MovlActivity {
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.about);
    TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
    titlebar.title.setText("About");
    ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
    actionBar.init(this);
  }

  @Override
  protected String getActivityId() {
    return "About";
  }
  
}
