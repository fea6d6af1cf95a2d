/*
 * Screen where a player types a four-character TV code to join a room through the app's gateway.
 * advance checks the trimmed entry, and connect shows the inherited progress dialog and starts the
 * login on a worker thread. Gateway events, registered in onResume and removed in onPause, come
 * back to handleEvent. handleEvent switches to the UI thread and hides the dialog. On a successful
 * join it sends device info and opens the waiting screen; otherwise it shows a toast or the
 * room-not-found dialog.
 */
package com.zenmerix.wedraw.android;

import static com.zenmerix.wedraw.android.gateway.GatewayConstants.APP_VERSION_FOR_LOGIN;
import static com.zenmerix.wedraw.android.gateway.GatewayConstants.LOGIN_VERSION_2;
import static com.zenmerix.wedraw.android.gateway.GatewayConstants.USER_TYPE_PLAYER;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenmerix.wedraw.android.gateway.GatewayEvent;
import com.zenmerix.wedraw.android.gateway.LoginData;
import com.zenmerix.wedraw.android.util.DeviceProbe;

public class TVCodeActivity extends MovlActivity{
	private EditText tvNumber;
	private Button go;
	private Dialog roomNotFoundDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tvcode);
		// The message is set once here, and connect shows the dialog each time a code is
		// submitted.
		dialog.setMessage(getString(R.string.dialog_connecting));
		
		tvNumber = (EditText)findViewById(R.id.tv_code);
		go = (Button) findViewById(R.id.tv_connect);
		go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				advance();
			}
		});
		tvNumber.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					// Enter is consumed on both key down and key up so the field never handles it
					// itself. advance runs only on key down, so one press submits once.
					if(event.getAction() == KeyEvent.ACTION_DOWN) advance();
					return true;
				}
				return false;
			}
		});
		LayoutInflater inflater = (LayoutInflater) getSystemService
         	(LAYOUT_INFLATER_SERVICE);
		// Built once per activity instance and reused. onPause dismisses it so it does not outlive
		// the visible screen.
		roomNotFoundDialog = new Dialog(this);
		roomNotFoundDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View layout = inflater.inflate(R.layout.dialog_room_not_found,
		                               (ViewGroup)findViewById(R.id.dialog_room_not_found_root));
		roomNotFoundDialog.setContentView(layout);

			final Button roomNotFoundOk = (Button)layout.findViewById(R.id.dialog_room_not_found_ok);
		roomNotFoundOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(roomNotFoundDialog.isShowing()){
					roomNotFoundDialog.dismiss();
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// These four registrations are undone in onPause, so gateway events reach this screen only
		// while it is in the foreground.
		app.getGateway().addEventListener("onJoinRoom", this);
		app.getGateway().addEventListener("onConnectionError", this);
		app.getGateway().addEventListener("onJoinRoomError", this);
		app.getGateway().addEventListener("onLoginError", this);
		Configuration cfg = getBaseContext().getResources().getConfiguration();
		// The soft keyboard is forced open only when no hardware keyboard is exposed or its state
		// is unknown.
		if(cfg.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_YES || cfg.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_UNDEFINED){
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		app.getGateway().removeEventListener("onJoinRoom", this);
		app.getGateway().removeEventListener("onConnectionError", this);
		app.getGateway().removeEventListener("onJoinRoomError", this);
		app.getGateway().removeEventListener("onLoginError", this);
		imm.hideSoftInputFromWindow(go.getWindowToken(),0);
		if(roomNotFoundDialog.isShowing()){
			roomNotFoundDialog.dismiss();
		}
	}

	@Override
	public void handleEvent(final GatewayEvent event) {
		super.handleEvent(event);
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// The progress dialog is hidden for every event type, success or error, since each
				// one ends the pending connect.
				if(dialog != null && dialog.isShowing()) dialog.hide();
				String errorMsg = (String)event.getParam("error");
				String error;
				// A blank or whitespace-only error param is treated as absent. The %s is filled
				// with the event area below, e.g. "Room error:\nfull"; a % in the text is kept.
				if(errorMsg != null && !errorMsg.trim().equals("")){
					error = "%s error:\n"+errorMsg.replace("%", "%%");
					
				}
				else{
					error = "%s error";
				}
				if(event.getType().equals("onJoinRoom")){
					ConnectivityManager conMan = (ConnectivityManager) 
					   getSystemService(Context.CONNECTIVITY_SERVICE);
					// Device info is sent to the gateway before leaving, while this activity's
					// window and display are still available.
					String deviceInfo = DeviceProbe.getDeviceInfo(conMan, getWindow().getWindowManager().getDefaultDisplay());
					app.getGateway().sendDeviceInfo(deviceInfo);
					startActivity(new Intent(TVCodeActivity.this,PlayGameWaitActivity.class));
					// Finishing removes this screen from the back stack, so Back from the waiting
					// screen does not return here.
					finish();
				}
				else if(event.getType().equals("onConnectionError")){
					Toast.makeText(TVCodeActivity.this,String.format(error,"Connection"), Toast.LENGTH_SHORT).show();
				}
				else if(event.getType().equals("onJoinRoomError")){
					Toast.makeText(TVCodeActivity.this,String.format(error,"Room"), Toast.LENGTH_SHORT).show();

				}
				else if(event.getType().equals("onLoginError")){
					// An onLoginError without an "error" param shows the plain "Login error" toast.
					// "ROOM NOT FOUND" is matched case-insensitively and shows the dialog instead
					// of a toast.
					if("ROOM NOT FOUND".equalsIgnoreCase(errorMsg)){
						if(!roomNotFoundDialog.isShowing()){
							// The keyboard is hidden so it does not cover the dialog. The
							// isShowing check keeps a repeated error from reopening an already
							// visible dialog.
							imm.hideSoftInputFromWindow(go.getWindowToken(),0);
							roomNotFoundDialog.show();
						}
					}
					else{
						Toast.makeText(TVCodeActivity.this,String.format(error,"Login"), Toast.LENGTH_SHORT).show();
						// The error toast is still shown first; only a duplicate-name error then
						// sends the user back to the login screen.
						if(errorMsg != null && errorMsg.contains("user name is already taken")){
							startActivity(new Intent(TVCodeActivity.this,LoginActivity.class));
							finish();
						}
					}
				}
			}
			
		});
	}
	@Override
	protected String getActivityId() {
		return "TVCode";
	}
	private void connect(final String tvId){
		Log.i("WeDraw","Authing "+app.getPlayerName()+" " + app.getLoginType() + " "+app.getExternalUserId()+" "+tvId);
		dialog.show();
		new Thread(){
			@Override
			public void run() {
				// parseInt needs the stored login type to be a decimal integer string, and it runs
				// on the worker thread.
				LoginData data = new LoginData(app.getPlayerName(), 
						LOGIN_VERSION_2, 
						APP_VERSION_FOR_LOGIN, 
						USER_TYPE_PLAYER, 
						Integer.parseInt(app.getLoginType()), 
						app.getExternalUserId(), 
						tvId);
				// The gateway connect runs on this background thread rather than the UI thread.
				// Its outcome arrives later through handleEvent.
				app.getGateway().connect(data);
			}
			
		}.start();
	}
	private void advance(){
		// The code is trimmed before both checks. For example, " 12 " becomes "12" with length 2
		// and gets the length message, while " 1234" is sent to connect as "1234".
		if(tvNumber.getText() == null || tvNumber.getText().toString().trim().equals("")){
			Toast.makeText(this, getString(R.string.message_tvcode_missing),Toast.LENGTH_SHORT).show();
		}
		else if(tvNumber.getText().toString().trim().length() != 4){
			Toast.makeText(this, getString(R.string.message_tvcode_length),Toast.LENGTH_SHORT).show();
		}
		else{
			connect(tvNumber.getText().toString().trim());
		}
	}
}
