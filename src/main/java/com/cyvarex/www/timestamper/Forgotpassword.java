/*
 * Sends a password reset request for the email the user enters, through the bound dataService. The
 * layout and the send button are set up only when the service connects, so Data is set by the time
 * the button can be pressed. The request runs on a background thread. Its int result goes to the
 * handler as the message code, and the handler shows a success or an error toast. The back key
 * returns RESULT_OK, and onDestroy unbinds the service.
 */
package com.cyvarex.www.timestamper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;

public class Forgotpassword extends Activity {
	
	/**
	 * Data is null until the service connects and again after it disconnects.
	 */
	dataService Data;
	private Handler handler;
	Thread loadingThread;
	final int PASSWORD_RESET = 25;
	
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			Data = ((dataService.LocalBinder) service).getService();
			setContentView(R.layout.forgotpassword);
			
			//--------------------------SEND BUTTON------------------------------//
			Button forgotSend = (Button) findViewById(R.id.forgotPasswordSend);
			forgotSend.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { 
					resetPassword();
				}
			});
		}
		public void onServiceDisconnected(ComponentName className) {
			Data = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doBindService();
		
	    // The handler is created in onCreate on the main thread, so its toasts are shown on the UI
	    // thread.
	    handler = new Handler(){
	        @Override
	        public void handleMessage(Message msg)
	        {
	        	if(msg.what == PASSWORD_RESET)
	        		Toast.makeText(Forgotpassword.this, "Check your email for reset instructions", Toast.LENGTH_LONG).show();
	        	else
	        		Toast.makeText(Forgotpassword.this, "Error prossesing your request!", Toast.LENGTH_LONG).show();
	        }
	    };
	}

	void doBindService() {
		// Establish a connection with the service.
		bindService(new Intent(Forgotpassword.this, 
				dataService.class), mConnection, Context.BIND_AUTO_CREATE);
		// mIsBound lets doUnbindService unbind only once.
		mIsBound = true;
	}

	void doUnbindService() {
		if (mIsBound) {
			// Detach our existing connection.
			unbindService(mConnection);
			mIsBound = false;
		}
	}



	private boolean mIsBound;

	protected void onDestroy() {
		doUnbindService();
		super.onDestroy(); 
	}

	public void resetPassword(){
		loadingThread = new Thread(){
			public void run(){
				TextView emailAdd = (TextView) findViewById(R.id.usernameForgot);
		    	try {
					// The int returned by resetPassword becomes the message code. Only
					// PASSWORD_RESET means the reset was accepted.
					handler.sendEmptyMessage(Data.resetPassword(emailAdd.getText().toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		loadingThread.start();
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After a back press the result is set, and the event still goes to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent data = new Intent();
			setResult(RESULT_OK, data);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}


}
