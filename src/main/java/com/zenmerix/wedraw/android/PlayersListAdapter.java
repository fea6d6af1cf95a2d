package com.zenmerix.wedraw.android;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.zenmerix.wedraw.android.PlayersActivity.UserPair;
import com.zenmerix.wedraw.android.component.PlayerBox;

import java.util.List;

/**
 * Inflate a row of players in the players list view
 *
 */
public class PlayersListAdapter extends BaseAdapter {
	
	private Context context;
	private MovlApp app;
	
	private List<UserPair> userPairs;

	/***
	 * Create an adapter with a list of users to contribute to the rendering of the ListView.
	 * 
	 * @param context - the context
	 * @param app - the app
	 * @param userPairs - the users playing in the room, two per row
	 */
	public PlayersListAdapter (Context context, MovlApp app, List<UserPair> userPairs) {
		this.app = app;
		this.context = context;
		this.userPairs = userPairs;
	}
	
	public int getCount() {
		return userPairs.size();
	}

	public UserPair getItem(int position) {
		return userPairs.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Fills one row with up to two players. Recycled rows reuse their cached PlayerBoxes through
	 * the tag.
	 */
	public View getView(int index, View row, ViewGroup parent) {

		// Create a view if required when scrolling the ListView
		PlayerBox player1;
		PlayerBox player2;
		// A row is inflated only when there is no recycled one to reuse.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.players_list_item, null);
		}
        
		// Use the holder pattern to cache player subviews
        ViewHolder holder = (ViewHolder) row.getTag();
        // A recycled row already holds its PlayerBoxes in the tag, which saves looking them up
        // again.
        if (holder != null) {
        	player1 = holder.player1;
        	player2 = holder.player2;
        } else {
        	player1 = (PlayerBox)row.findViewById(R.id.players_list_item_player_box1);
            player2 = (PlayerBox)row.findViewById(R.id.players_list_item_player_box2);
            holder = new ViewHolder(player1, player2);
            row.setTag(holder);
        }
    
        
        // The pair is final so the click listeners below can capture it. Each bind replaces the
        // listeners, so a recycled row never opens the previous row's user.
        final UserPair pair = getItem(index);
	
        /* User 1 */
        if (pair.user1 != null) {
        	player1.setVisibility(View.VISIBLE);
        	player1.setName(pair.user1.getName());
            player1.setAvatar(app.getGateway().getUserThumbnail(pair.user1.getId()));
            
            player1.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
            		// Don't launch this activity with yourself as a recipient
            		if (pair.user1.getId() != app.getGateway().getMyUserId()) {
	            		Intent intent = new Intent(context, ChatPrivateActivity.class);
			    		intent.putExtra("player_id", pair.user1.getId());
			    		intent.putExtra("player_name", pair.user1.getName());
			    		context.startActivity(intent);
            		} else {
            			Toast.makeText(context, context.getResources().getString(R.string.message_private_message_self), Toast.LENGTH_SHORT).show();
            		}
			    }
            });
        }
		else {
			// INVISIBLE rather than GONE keeps the empty slot's space, so a lone player stays in
			// the first column.
			player1.setVisibility(View.INVISIBLE);
		}
		
		/* User 2 */
        if (pair.user2 != null) {
        	player2.setVisibility(View.VISIBLE);
        	player2.setName(pair.user2.getName());
            player2.setAvatar(app.getGateway().getUserThumbnail(pair.user2.getId()));
            
            player2.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
            		// Don't launch this activity with yourself as a recipient
            		if (pair.user2.getId() != app.getGateway().getMyUserId()) {
	            		Intent intent = new Intent(context, ChatPrivateActivity.class);
			    		intent.putExtra("player_id", pair.user2.getId());
			    		intent.putExtra("player_name", pair.user2.getName());
			    		context.startActivity(intent);
            		} else {
            			Toast.makeText(context, context.getResources().getString(R.string.message_private_message_self), Toast.LENGTH_SHORT).show();
            		}
			    }
            });
        }
		else {
			// The second slot is empty on the last row whenever the user count is odd.
			player2.setVisibility(View.INVISIBLE);
		}
		
        return row;
	}

	/**
	 * Use the holder pattern for views, get better lists scrolling performance
	 */
    private static class ViewHolder {
        PlayerBox player1;
        PlayerBox player2;
        
        public ViewHolder(PlayerBox player1, PlayerBox player2) {
        	this.player1 = player1;
        	this.player2 = player2;
        }
    }
}
