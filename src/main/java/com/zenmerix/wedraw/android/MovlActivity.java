/*
 * Base screen for the app. On create it takes the shared MovlApp, a progress dialog that cannot be
 * cancelled, the input-method service and a typeface loaded from assets. Each resume re-checks the
 * gateway login and sends most screens to login when it has been lost. It then forwards the resume
 * to registered lifecycle listeners, subscribes to three gateway events and tracks a page view in
 * the background. Pause reverses the subscriptions, so events are handled only between resume and
 * pause. Event handling runs on the UI thread and can return the user to login or show a private
 * message.
 */
package com.zenmerix.wedraw.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zenmerix.wedraw.android.gateway.GatewayEvent;
import com.zenmerix.wedraw.android.gateway.IGatewayEventListener;
import com.zenmerix.wedraw.android.gateway.PrivateMessage;

import java.util.LinkedList;

public abstract class MovlActivity extends Activity implements IGatewayEventListener
{
    /**
     * Account passed to the tracker that MovlApp.onCreate starts.
     */
    public static final String ANALYTICS_ACCOUNT_ID = "UA-XXXXXXXX-X";
    // If you don't want GA tracking, set the activity id to this
    public static final String DO_NOT_TRACK_ACTIVITY_ID = "DO_NOT_TRACK";

    /**
     * Menu.NONE is 0, so the three item ids are 0, 1 and 2; they must stay distinct for the switch
     * in onOptionsItemSelected.
     */
    private static final int OPTIONS_MENU_ABOUT = Menu.NONE;
    private static final int OPTIONS_MENU_HELP = Menu.NONE + 1;
    private static final int OPTIONS_MENU_PREFS = Menu.NONE + 2;
    
    protected MovlApp app;
    protected InputMethodManager imm;
    protected Typeface tf;
    protected ProgressDialog dialog;
    
    /**
     * Listeners are notified in the order they were added. One added twice is notified twice, and
     * removeLifecycleListener drops only its first occurrence.
     */
    private final LinkedList<LifecycleListener> listeners = new LinkedList<LifecycleListener>();

    static final int MOVL_DIALOG_ID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        app = (MovlApp) getApplication();
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        // Start with an empty message
        dialog.setMessage("");
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Subclasses apply tf to their buttons and text views, so it must be set before their
        // onCreate continues past super.onCreate.
        tf = Typeface.createFromAsset(getAssets(), "bip.ttf");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Always ensure that we still think we're logged in
        if (!app.getGateway().isLoggedIn())
        {
            // These compare exact runtime classes, so a subclass of one of these four screens
            // would still be redirected. After finish() the rest of onResume still runs until the
            // activity pauses.
            if (!this.getClass().equals(LoginActivity.class)    //avoid infinite loop
                    && !this.getClass().equals(TVCodeActivity.class) //don't want to leave this guy
                    && !this.getClass().equals(HelpActivity.class) //don't want to lose help
                    && !this.getClass().equals(AboutActivity.class) //don't want to lose about
                    )
            {
                Intent i = new Intent(this, LoginActivity.class);
                startActivity(i);
                finish();
            }
        }

        // Listeners run after the login check, even when the screen has just called finish().
        for (LifecycleListener l : listeners)
        {
            l.onResume();
        }

        // Each registration here has a matching removal in onPause. PlayGameActivity adds
        // onStateChange in the same paired way.
        app.getGateway().addEventListener("onConnectionLost", this);
        app.getGateway().addEventListener("onTVUserLeaveRoom", this);
        app.getGateway().addEventListener("onPrivateMessage", this);

        // Tracking is skipped for null, empty or DO_NOT_TRACK ids. For example, the id "Draw"
        // records a page view for "/Draw".
        String activityId = getActivityId();
        if (activityId != null && !activityId.equals("") && !activityId.equals(DO_NOT_TRACK_ACTIVITY_ID))
        {
            // The AsyncTask moves the tracker call off the UI thread.
            TrackPageViewTask task = new TrackPageViewTask();
            task.execute(getActivityId());
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Dismissing on pause keeps a showing progress dialog from staying up after the screen
        // leaves the foreground.
        if (dialog != null)
        {
            dialog.dismiss();
        }

        for (LifecycleListener l : listeners)
        {
            l.onPause();
        }

        app.getGateway().removeEventListener("onConnectionLost", this);
        app.getGateway().removeEventListener("onTVUserLeaveRoom", this);
        app.getGateway().removeEventListener("onPrivateMessage", this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The order arguments 0, 1 and 2 fix the menu order as About, Help, Preferences.
        menu.add(Menu.NONE, OPTIONS_MENU_ABOUT,Menu.NONE, "About").setIcon(android.R.drawable.ic_menu_info_details);
        menu.add(Menu.NONE, OPTIONS_MENU_HELP, Menu.NONE + 1, "Help").setIcon(android.R.drawable.ic_menu_help);
        menu.add(Menu.NONE, OPTIONS_MENU_PREFS, Menu.NONE + 2, "Preferences").setIcon(android.R.drawable.ic_menu_preferences);

        return true;
    }

    /**
     * Each known id opens its screen, and any other id does nothing.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case OPTIONS_MENU_ABOUT:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case OPTIONS_MENU_HELP:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case OPTIONS_MENU_PREFS:
                startActivity(new Intent(this, Preferences.class));
                break;
        }

        return false;
    }

    /**
     * Page name used for analytics. Return null, an empty string or DO_NOT_TRACK_ACTIVITY_ID to
     * skip tracking.
     */
    protected abstract String getActivityId();

    public void addLifecycleListener(LifecycleListener l)
    {
        listeners.add(l);
    }

    public void removeLifecycleListener(LifecycleListener l)
    {
        listeners.remove(l);
    }

    /**
     * Lets objects tied to a screen follow its resume and pause without subclassing it.
     */
    public interface LifecycleListener
    {
        void onResume();

        void onPause();
    }
    
    /**
     * All UI work is posted through runOnUiThread, so the gateway may call this from any thread.
     * PlayGameActivity calls this first and then handles onStateChange itself.
     */
    public void handleEvent(final GatewayEvent event)
    {
    	Log.i("WeDraw", "MovlActivity parent Gateway event: " + event.getType());
    	this.runOnUiThread(new Runnable()
    	{
    	    public void run()
    	    {
            	// Dismiss any progress dialog still showing
        		if(dialog != null && dialog.isShowing())
        			dialog.dismiss();
        		
            	if(event.getType().equals("onConnectionLost"))
                {
            		// When the gateway still reports logged in but not connected, the event is
            		// only logged and the user stays. Any other combination, such as logged out,
            		// shows a toast and goes to login.
            		if(app.getGateway().isLoggedIn() && !app.getGateway().isConnected())
            			Log.w("WeDraw", "onConnectionLost but STILL LOGGED IN?: " + getClass().getSimpleName());
            		else
            		{
	    	    		Toast.makeText(MovlActivity.this, "Connection to server lost", Toast.LENGTH_SHORT).show();
	        			Intent i = new Intent(MovlActivity.this, LoginActivity.class);
	        			// With CLEAR_TOP, an existing login screen in the task has the activities
	        			// above it removed, so login ends up on top.
	        			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        			startActivity(i);
	        			finish();
            		}
        		}
            	else if(event.getType().equals("onTVUserLeaveRoom"))
            	{
            		Toast.makeText(MovlActivity.this, getString(R.string.message_tvuser_disconnected), Toast.LENGTH_LONG).show();
        			Intent i = new Intent(MovlActivity.this, LoginActivity.class);
        			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			startActivity(i);
        			finish();
            	}
            	else if(event.getType().equals("onPrivateMessage"))
            	{
            		// A missing or empty message is dropped, and nothing beyond the
            		// progress-dialog dismissal happens.
            		PrivateMessage privateMessage = (PrivateMessage)event.getParam("message");
            		if(privateMessage == null || privateMessage.getMessage().length() == 0)
            		{
            			return;
            		}

            		// This local dialog hides the progress-dialog field, so onPause does not
            		// dismiss this alert.
            		AlertDialog dialog = 
                		new AlertDialog.Builder(MovlActivity.this)
	                	.setTitle(getString(R.string.message_private_message_prefix) + " " + privateMessage.getUserName())
						.setMessage(privateMessage.getMessage())
						.setNeutralButton(MovlActivity.this.getString(R.string.button_ok), new DialogInterface.OnClickListener()
	            		{
							// The OK button only closes the alert.
							public void onClick(DialogInterface di, int arg1)
	            			{
	            			}
	            		}
						).create();
            		dialog.show();
            	}
            }
    	});
    }
    
    /**
     * Inner task, so it reads app from the activity that created it; args[0] is the activity id.
     */
    class TrackPageViewTask extends AsyncTask<String, Void, Void>
    {
     
    	public TrackPageViewTask()
    	{  		
    	}
    	
        // run the service call on a second thread
        @Override
        protected Void doInBackground(String... args)
        {
            // The page path is "/" followed by the id, e.g. "/EndGame".
            app.getTracker().trackPageView("/" + args[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void v)
        {
        }
    }

}
