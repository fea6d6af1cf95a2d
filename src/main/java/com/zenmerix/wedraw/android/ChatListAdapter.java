/*
 * Fills a list view with chat messages, one row per message, styled as a two-sided dialog. Every
 * row uses the same inflated layout, which holds a left half and a right half. getView shows the
 * left half when the message's user id matches the gateway's own user id and the right half for
 * everyone else, and hides the other half. Avatars come from the gateway's thumbnail cache, and
 * each side has its own bundled image as a fallback.
 */
package com.zenmerix.wedraw.android;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenmerix.wedraw.android.component.DialogTextView;
import com.zenmerix.wedraw.android.component.InterwebImageView;
import com.zenmerix.wedraw.android.gateway.ChatMessage;

import java.util.List;

public class ChatListAdapter extends BaseAdapter {
  private Context context;
  /**
   * The adapter holds the caller's list rather than a copy, and getCount and getItem read it
   * directly.
   */
  private List<ChatMessage> messages;
  private MovlApp app;
  
  public ChatListAdapter(Context context, MovlApp app, List<ChatMessage> messages) {
    this.messages = messages;
    this.context = context;
    this.app = app;
  }
  
  @Override
  public int getCount() {
    return messages.size();
  }

  @Override
  public boolean areAllItemsEnabled() {
    // Returning false here and in isEnabled makes every row non-clickable and non-selectable.
    return false;
  }

  @Override
  public boolean isEnabled(int position) {
    return false;
  }

  @Override
  public Object getItem(int i) {
    return messages.get(i);
  }

  @Override
  public long getItemId(int i) {
    // The position doubles as the id, so an id stays tied to a message only while the list is not
    // reordered.
    return i;
  }

  @Override
  public View getView(int index, View view, ViewGroup group) {
    // A reused view still shows whichever half it showed last, so both branches below set the
    // visibility of both halves.
    if (view == null) {
      LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = inflater.inflate(R.layout.chat_list_item, null);
    }
    ChatMessage message = messages.get(index);
    
    TextView playerName = null;
    DialogTextView text = null;
    InterwebImageView avatar = null;
    
    int myId = app.getGateway().getMyUserId();
    // The own id is an int and the message carries a string, so the int is converted before
    // comparing: id 42 matches only the string "42", not "042" or " 42".
    if (Integer.toString(myId).equals(message.getUserId())) {
      view.findViewById(R.id.left_view).setVisibility(View.VISIBLE);
      playerName = (TextView) view.findViewById(R.id.message_player_name);
      // The name label is shared by both halves, so its gravity is set on every call to match the
      // side being shown.
      playerName.setGravity(Gravity.LEFT);
      text = (DialogTextView) view.findViewById(R.id.message_text_left);
      avatar = (InterwebImageView) view.findViewById(R.id.player_avatar_left);
      view.findViewById(R.id.right_view).setVisibility(View.GONE);
      
      String cachedAvatar = app.getGateway().getUserThumbnail(message.getUserId());
      // A null or all-blank thumbnail URL falls back to the bundled image for this side.
      if (cachedAvatar != null && cachedAvatar.trim().length() > 0) {
        avatar.setUrl(cachedAvatar);
      } else {
        avatar.setImageResource(R.drawable.avatar2);
      }
    } else {
      view.findViewById(R.id.right_view).setVisibility(View.VISIBLE);
      playerName = (TextView) view.findViewById(R.id.message_player_name);
      playerName.setGravity(Gravity.RIGHT);
      text = (DialogTextView) view.findViewById(R.id.message_text_right);
      // Only the right-hand text view is switched out of its left style.
      text.setLeft(false);
      avatar = (InterwebImageView) view.findViewById(R.id.player_avatar_right);
      view.findViewById(R.id.left_view).setVisibility(View.GONE);
      
      String cachedAvatar = app.getGateway().getUserThumbnail(message.getUserId());
      if (cachedAvatar != null && cachedAvatar.trim().length() > 0) {
        avatar.setUrl(cachedAvatar);
      } else {
        avatar.setImageResource(R.drawable.avatar);
      }
    }

    playerName.setText(message.getUserName());
    text.setText(message.getMessage());
    
    return view;
  }
}
