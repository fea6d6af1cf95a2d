/*
 * Shows the public chat and sends typed lines to it. The message list is rebuilt from the
 * gateway's chat store on create, on every resume and on every "onChatMessage" gateway event. The
 * event listener is registered in onResume and removed in onPause, so no updates arrive while the
 * screen is not in front. Sending works as on the private chat screen, except that it uses
 * sendChatMessage with no recipient.
 */
package com.zenmerix.wedraw.android;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zenmerix.wedraw.android.component.ActionBar;
import com.zenmerix.wedraw.android.component.TitleBar;
import com.zenmerix.wedraw.android.gateway.ChatMessage;
import com.zenmerix.wedraw.android.gateway.GatewayEvent;

import java.util.List;

public class ChatPublicActivity extends MovlActivity {
  private ListView listview;
  private EditText message;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.chat_public_list);
    dialog.setMessage(getString(R.string.dialog_wait));
    
    listview = (ListView) findViewById(R.id.chat_public_list);

    TitleBar titlebar = (TitleBar) findViewById(R.id.chat_public_titlebar);
    titlebar.title.setText(R.string.title_chat);
    ActionBar actionBar = (ActionBar) findViewById(R.id.chat_public_actionbar);
    actionBar.init(this);

    message = (EditText) findViewById(R.id.chat_public_send_message);
    message.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
          String msg = message.getText().toString();
          // Blank lines are consumed without sending, and the key-up half of Enter is consumed
          // too, so each press sends once.
          if (msg.trim().length() == 0) {
            handled = true;
          } else if (event.getAction() != KeyEvent.ACTION_DOWN) {
            handled = true;
          } else {
            message.setText(null);
            message.requestFocus(View.FOCUS_FORWARD);
            imm.hideSoftInputFromWindow(message.getWindowToken(), 0);
            // The trimmed text goes to the gateway; the list itself refreshes only when the
            // gateway raises its "onChatMessage" event.
            app.getGateway().getChatMessages().sendChatMessage(msg.trim());
            Toast.makeText(ChatPublicActivity.this, getString(R.string.message_sent), Toast.LENGTH_SHORT).show();
            handled = true;
          }
        }
        // Keys other than Enter return false so ordinary typing still reaches the field.
        return handled;
      }
    });
    
    initChat();
  }

  @Override
  protected void onResume() {
    super.onResume();
    app.getGateway().addEventListener("onChatMessage", this);
    // Rebuilding on resume shows messages that arrived while the listener was removed.
    initChat();
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    app.getGateway().removeEventListener("onChatMessage", this);
  }
  
  @Override
  public void handleEvent(GatewayEvent event) {
    super.handleEvent(event);
    // The list view may only be changed on the UI thread, so the rebuild is posted there instead
    // of running on the thread that delivers the event.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        initChat();
      }
    });
  }

  @Override
  protected String getActivityId() {
    return "ChatPublic";
  }

  /**
   * Each call replaces the adapter with a new one over the gateway's current message list instead
   * of updating the old adapter.
   */
  private void initChat() {
    List<ChatMessage> all = app.getGateway().getChatMessages().getMessages();
    listview.setAdapter(new ChatListAdapter(this, app, all));
  }
  
}
