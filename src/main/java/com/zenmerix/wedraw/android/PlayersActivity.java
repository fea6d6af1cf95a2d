package com.zenmerix.wedraw.android;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.zenmerix.wedraw.android.component.ActionBar;
import com.zenmerix.wedraw.android.component.TitleBar;
import com.zenmerix.wedraw.android.gateway.GatewayEvent;

import it.gotoandplay.smartfoxclient.data.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the users in the room, two to a row, and updates as users enter or leave.
 */
public class PlayersActivity extends MovlActivity {

	/***
	 * The ListView adapter, list items and the ListView that displays them. 
	 */
	private PlayersListAdapter adapter;
	private List<UserPair> userPairs;
	private ListView listview;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // The title bar is done custom, so we don't need the standard blue bar
        setContentView(R.layout.players_list);

        // Title bar
        TitleBar title = (TitleBar) findViewById(R.id.players_titlebar);
        title.title.setText(getString(R.string.title_people));

        // Bottom action bar
        ActionBar actionBar = (ActionBar) findViewById(R.id.players_actionbar);
        actionBar.init(this);
        
        // Create the ListView
        listview = (ListView) findViewById(R.id.players_list);
        listview.setEmptyView(findViewById(R.id.players_list_empty));
		listview.setBackgroundResource(R.drawable.chatbg); // Image pinched from chat
		// A transparent cache colour hint keeps the background image from flickering while
		// scrolling.
		listview.setCacheColorHint(Color.TRANSPARENT); // This is needed to stop flickering
 
        // Add all the currently playing users to the list
		userPairs = getUserPairsFromGateway();
		
        // Add the adapter to the list
        adapter = new PlayersListAdapter(this, app, userPairs);
        listview.setAdapter(adapter);
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		
		// Users who came or went while the screen was paused were not heard, so rebuild the list.
		resetListItems(getUserPairsFromGateway());
		app.getGateway().addEventListener("onUserEnterRoom", this);
		app.getGateway().addEventListener("onUserLeaveRoom", this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		app.getGateway().removeEventListener("onUserEnterRoom", this);
		app.getGateway().removeEventListener("onUserLeaveRoom", this);
	}

	@Override
	public void handleEvent(GatewayEvent event) {
		super.handleEvent(event);
		
		// Events may come from a non-UI thread, and the adapter's list must only change on the UI
		// thread.
		runOnUiThread(new Runnable() {
			public void run() {
				// Reset the whole list whenever a user comes and goes
				resetListItems(getUserPairsFromGateway());
			}
		});
	}
	
	@Override
	protected String getActivityId() {
		return "Players";
	}
	
	/***
	 * Clear the list and replace its contents with a new set of users. Used on resume and when a user enters or leaves the room.
	 * 
	 * @param users
	 */
	private void resetListItems(List<UserPair> users) {
		// The list is cleared and refilled in place; assigning a new list would leave the adapter
		// showing the old one.
		userPairs.clear();
		userPairs.addAll(users);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Groups users into rows of two in list order. Five users give three pairs, and the last pair
	 * has a null user2. No users gives an empty list, which shows the empty view.
	 */
	private List<UserPair> getUserPairsFromGateway() {
		List<UserPair> userPairs = new ArrayList<UserPair>();
		List<User> users = app.getGateway().getUserList();
		
		for (int i=0; i<users.size(); i++) {
			User user = users.get(i);
			
			// Every second user completes the pair made by the user just before it, so there is
			// always a pair to fill.
			if ((i+1)%2 == 0) { // it's an even user position (1-based)
				UserPair pair = userPairs.get(userPairs.size()-1);
				pair.user2 = user;
			} else {
				UserPair pair = new UserPair();
				pair.user1 = user;
				userPairs.add(pair);
			}
		}
		
		return userPairs;
	}
	
	/***
	 * A UserPair maps two User objects to a single list item in the PlayersList.
	 */
	public static class UserPair {
		protected User user1;
		protected User user2;
		
		public UserPair() { }
		
		public UserPair(User user1, User user2) {
			this.user1 = user1;
			this.user2 = user2;
		}
		
		public String toString() {
			return "userPair - user1:" + user1 + "  user2:" + user2;
		}
	}
}
