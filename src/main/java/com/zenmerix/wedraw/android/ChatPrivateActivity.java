/*
 * Opens a one-to-one chat with the player named in the launching intent and sends typed lines as
 * private messages to that player's id. onCreate reads the "player_name" and "player_id" extras.
 * When either is unusable it shows a toast and opens the players list. It then fills the player
 * box and the bars and installs a key listener on the input field that sends on Enter.
 */
package com.zenmerix.wedraw.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.zenmerix.wedraw.android.component.ActionBar;
import com.zenmerix.wedraw.android.component.PlayerBox;
import com.zenmerix.wedraw.android.component.TitleBar;

public class ChatPrivateActivity extends MovlActivity {
  private PlayerBox playerBox;
  private EditText message;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.chat_private);
    dialog.setMessage(getString(R.string.dialog_wait));
    
    playerBox = (PlayerBox) findViewById(R.id.chat_private_player_box);
    message = (EditText) findViewById(R.id.chat_private_send_message);
    
    final String chatName = getIntent().getStringExtra("player_name");
    // An absent id reads as 0, which the check below treats as missing.
    final int chatId = getIntent().getIntExtra("player_id", 0);
    
    // A name that is null or the literal text "null" counts as missing, and so does id 0.
    if ((chatName == null || chatName.equals("null")) || chatId == 0) {
      Toast.makeText(this, getString(R.string.message_private_message_user_error), Toast.LENGTH_SHORT).show();
      Intent intent = new Intent(this, PlayersActivity.class);
      startActivity(intent);
      finish();
    }
    
    playerBox.setName(chatName);
    playerBox.setAvatar(app.getGateway().getUserThumbnail(chatId));
    playerBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });

    TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
    titlebar.title.setText(R.string.title_chat);
    ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
    actionBar.init(this);
    
    message.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
          String msg = message.getText().toString();
          // Blank input is consumed without sending, so Enter on an empty field does nothing.
          if (msg.trim().length() == 0) {
            handled = true;
          } else if (event.getAction() != KeyEvent.ACTION_DOWN) {
            handled = true;
          } else {
            // The field is cleared and the keyboard hidden before the trimmed text goes to the
            // gateway addressed to chatId.
            message.setText(null);
            message.requestFocus(View.FOCUS_FORWARD);
            imm.hideSoftInputFromWindow(message.getWindowToken(), 0);
            app.getGateway().getChatMessages().sendChatMessagePrivate(msg.trim(), chatId);
            Toast.makeText(ChatPrivateActivity.this, getString(R.string.message_sent), Toast.LENGTH_SHORT).show();
            handled = true;
          }
        }
        // Returning false for every other key lets normal typing reach the field.
        return handled;
      }
    });
    
  }

  @Override
  protected String getActivityId() {
    return "ChatPrivate";
  }
  
}
