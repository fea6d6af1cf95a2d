/*
 * Bottom bar of four badged buttons that open the game, players, public chat and about screens.
 * The hosting activity calls init, which wires the click handlers, highlights the button matching
 * that activity, registers the bar for the activity's lifecycle and triggers a first badge update.
 * While the activity is resumed, gateway user and chat events refresh the player-count and
 * chat-message badges on the UI thread through a Handler.
 */
package com.zenmerix.wedraw.android.component;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenmerix.wedraw.android.AboutActivity;
import com.zenmerix.wedraw.android.ChatPublicActivity;
import com.zenmerix.wedraw.android.MovlActivity;
import com.zenmerix.wedraw.android.MovlApp;
import com.zenmerix.wedraw.android.PlayGameActivity;
import com.zenmerix.wedraw.android.PlayersActivity;
import com.zenmerix.wedraw.android.R;
import com.zenmerix.wedraw.android.gateway.GatewayEvent;
import com.zenmerix.wedraw.android.gateway.IGatewayEventListener;
import com.zenmerix.wedraw.android.util.AndroidBackportUtil;
import com.zenmerix.wedraw.android.util.GameStateRouter;

public class ActionBar extends LinearLayout implements IGatewayEventListener,MovlActivity.LifecycleListener {
	
	/**
	 * One-based button positions accepted by setHighlightPosition, so POSITION_1 maps to views[0].
	 */
	public static final int POSITION_1 = 1;
	public static final int POSITION_2 = 2;
	public static final int POSITION_3 = 3;
	public static final int POSITION_4 = 4;

	/**
	 * Gateway event names subscribed in onResume and dropped in onPause; any of them makes
	 * handleEvent refresh both badges.
	 */
	private static final String[] EVENT_TYPES = { 
		"onUserEnterRoom", "onUserLeaveRoom",
		"onChatMessage"
	};
	
	// order matches the action buttons
	private static final Class<?>[] activities = {
			PlayGameActivity.class,
			PlayersActivity.class,
			ChatPublicActivity.class,
			AboutActivity.class
	};
	
	/**
	 * Buttons in layout order, indexed in parallel with activities: 0 game, 1 players, 2 chat, 3
	 * about.
	 */
	private BadgedImageView[] views;
	private Handler handler;
	private MovlApp app;

	public ActionBar(Context context, AttributeSet attributes) {
		super(context,attributes);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.actionbar, this);
		views = new BadgedImageView[4];
		views[0] = (BadgedImageView) findViewById(R.id.action_one);
		views[1] = (BadgedImageView) findViewById(R.id.action_two);
		views[2] = (BadgedImageView) findViewById(R.id.action_three);
		views[3] = (BadgedImageView) findViewById(R.id.action_four);
		// Bound to the thread that constructs the view, so posted badge updates run on that
		// thread.
		handler = new Handler();
	}
	
	/**
	 * Position is one of POSITION_1 to POSITION_4, so POSITION_1 highlights the first button. Any
	 * other value clears every highlight.
	 */
	public void setHighlightPosition(int position) { 
		for (int i=0;i<views.length;i++) {
			if (i == position - 1) {
				views[i].setHighlighted(true);
			} else {
				views[i].setHighlighted(false);
			}
		}
	}
	
	/**
	 * Called by the hosting activity after inflation; registering as a lifecycle listener makes
	 * the gateway subscriptions follow onPause and onResume.
	 */
	public void init(final MovlActivity source) {
		source.addLifecycleListener(this);
		views[0].setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// The router may return no intent, and then the click does nothing; otherwise the
				// current activity is finished so the game screen replaces it, and the transition
				// override runs only above API level 4.
				Intent in = GameStateRouter.buildStateIntent(app); 
				if (in != null) { 
					source.startActivity(in);
					source.finish();
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) AndroidBackportUtil.overridePendingTransition(source);
				}
			}
		});
		views[1].setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				Intent playersIntent = new Intent(app,PlayersActivity.class);
				// NO_HISTORY keeps the players screen out of the back stack once the user leaves
				// it; chat and about open the same way.
				playersIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				source.startActivity(playersIntent);
			}
		});
		views[2].setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				Intent chatIntent = new Intent(app,ChatPublicActivity.class);
				chatIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				source.startActivity(chatIntent);
			}
		});
		views[3].setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				Intent aboutIntent = new Intent(app,AboutActivity.class);
				aboutIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				source.startActivity(aboutIntent);
			}
		});
		
		// Highlights button i when the host's class equals activities[i] or is a supertype of it.
		for (int i=0;i<views.length;i++) { 
			if (source.getClass().isAssignableFrom(ActionBar.activities[i])) { 
				views[i].setHighlighted(true);
			}
		}
		
		// app must be set before the first handleEvent, because the posted Runnable reads it.
		app = (MovlApp) source.getApplication();
		// kick event listener to set the initial badge counts
		handleEvent(null);
	}

	@Override
	public void handleEvent(GatewayEvent event) {
		// The event itself is ignored, so the null kick from init works, and counts are read when
		// the Runnable runs rather than when the event arrives.
		handler.post(new Runnable() { 
			@Override public void run() { 
				views[1].setCount(app.getGateway().getUserCount());
				views[2].setCount(app.getGateway().getChatMessages().getCount());
			}
		});
	}

	@Override
	public void onPause() {
		for (String event : EVENT_TYPES) { 
			app.getGateway().removeEventListener(event,this);
		}
	}

	@Override
	public void onResume() {
		for (String event : EVENT_TYPES) { 
			app.getGateway().addEventListener(event,this);
		}
	}
}
