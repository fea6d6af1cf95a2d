/*
 * Compound view showing a player's avatar and name, inflated from a layout; callers fill it
 * through setAvatar and setName.
 */
package com.zenmerix.wedraw.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmerix.wedraw.android.R;

public class PlayerBox extends LinearLayout {

	InterwebImageView avatar;
	private TextView name;

    public PlayerBox(Context context, AttributeSet attributes) { 
		super(context,attributes);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.player_box, this);
		avatar = (InterwebImageView) findViewById(R.id.player_avatar);
		// Default avatar until setAvatar supplies a link.
		avatar.setImageResource(R.drawable.avatar);
		name = (TextView) findViewById(R.id.player_name);
		avatar.setOnTouchListener(new OnTouchListener() { 
			@Override public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					avatar.setPressed(true);
				} else if(event.getAction() != MotionEvent.ACTION_MOVE) {
					avatar.setPressed(false);
				}
				return false;
			}
		});
	}

	public void setAvatar(String url) {
		// Null or blank links are ignored, keeping the current image.
		if (url != null && !url.trim().equals("")) {
			avatar.setUrl(url);
		}
	}

	public void setName(String playerName) {
		this.name.setText(playerName);
	}

}
