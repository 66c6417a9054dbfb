/*
 * Registration screen that collects an email, first and last name, group name and two password
 * fields, checks them locally, sends them to a remote endpoint and hands a result code back to the
 * activity that started it. onCreate sets the layout, creates a handler that copies a team name
 * picked in a searchbox into the group field, and binds dataService. The listeners for the buttons
 * and the password fields are attached only once that service connects. Pressing register runs
 * sendRegistration: its background step returns either a local validation code or the server's
 * numeric response, and its post step turns that code into an error message or saves the
 * credentials and finishes.
 */
package com.cyvarex.www.timestamper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class registration extends Activity{
	
	/**
	 * Codes that doInBackground returns and onPostExecute switches on; 1, 2 and 4 are compared
	 * with the server's numeric response, and 5 to 10 come from the local checks. SET_GROUPNAME
	 * (11) is also the message code that searchbox sends to handler, so it must stay equal to the
	 * constant of the same name there.
	 */
	final int REGISTRATION_SUCCESS = 1;
	final int REGISTRATION_FAIL = 2;
	final int EMAIL_TAKEN = 3;
	final int REG_OK_ADDED_TO_GROUP = 4;
	final int EMAIL_TOO_SHORT = 5;
	final int FIRSTNAME_TOO_SHORT = 6;
	final int LASTNAME_TOO_SHORT = 7;
	final int GROUP_TOO_SHORT = 8;
	final int PASSWORD_TOO_SHORT = 9;
	final int PASSWORD_MISMATCH = 10;
	final int SET_GROUPNAME = 11;
	
	/**
	 * Result codes passed to setResult for the calling activity; the cancel button uses the
	 * literal 2 instead.
	 */
	final int RETURN_REG_FAILED = 3;
	final int RETURN_REG_OK = 4;
	final int RETURN_ADDED_TO_GROUP = 5;
	
	Handler handler;
	/**
	 * Replaced on each search-button press; handler reads its selected_teamname when SET_GROUPNAME
	 * arrives.
	 */
	searchbox sBox;
	
	/** Bound data service. **/
	dataService Data;
	/**
	 * Set only when bindService succeeds, so doUnbindService unbinds at most once.
	 */
	boolean mIsBound;
	
	/**
	 * Called when the activity is first created. 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.register);
	    
	    TextView view = (TextView) findViewById(R.id.regGroupName);
	    
	    // Runs on the main thread, so searchbox can post SET_GROUPNAME from its click listeners
	    // and the group field is updated here; every other message code is ignored.
	    handler = new Handler()
	    {
	    	@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what) 
				{
					case SET_GROUPNAME:
					{
						TextView groupname = (TextView) findViewById(R.id.regGroupName);
						groupname.setText(sBox.selected_teamname);
						break;
					}
				}
			}
	    };
	    
	    // The buttons and watchers are wired in onServiceConnected, so taps do nothing until the
	    // service has bound.
	    doBindService();
	}
	
	/**
	 * Posts the email and gamertag and maps the first entry's response string: "available" gives
	 * 1, "gamertag" gives 7, and anything else, including a parse failure, gives 8.
	 */
	public int checkUsernameAvailable(String email, String gamertag) {
		String SERVER_HOST = "www.timestamper.example/tdustats";
		String address = "https://"+SERVER_HOST+"/tdustats.php?action=checkemail";
		List<NameValuePair> nameValuePairs;
		nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("gamertag", gamertag));
        JSONClient connection = new JSONClient ();
        JSONObject json = connection.getData(address,nameValuePairs);
        String response = "";
        try {
			response = json.getJSONArray("email").getJSONObject(0).getString("response");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return (response.equals("available")) ? 1 : (response.equals("gamertag")) ? 7 : 8;
	}
	
	/**
	 * Sends the five fields and returns the integer response of the first userdata entry, which
	 * onPostExecute matches against the codes above; it returns -1 when that value can't be
	 * parsed.
	 */
	public int registerUser(String email, String password, String firstname, String lastname, String gname) {
		String SERVER_HOST = "www.timestamper.example/team1323";
		String address = "https://"+SERVER_HOST+"/index.php?action=registerUser";
		List<NameValuePair> nameValuePairs;
		nameValuePairs = new ArrayList<NameValuePair>(3);
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        nameValuePairs.add(new BasicNameValuePair("firstname", firstname));
        nameValuePairs.add(new BasicNameValuePair("lastname", lastname));
        nameValuePairs.add(new BasicNameValuePair("gname", gname));
        JSONClient connection = new JSONClient ();
        JSONObject json = connection.getData(address,nameValuePairs);
        int response = -1;
        try {
			response = json.getJSONArray("userdata").getJSONObject(0).getInt("response");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return response;
	}
	
	/**
	 * One registration attempt shown behind a progress dialog; the click listener creates a new
	 * instance for each tap, since an AsyncTask can be executed only once.
	 */
	private class sendRegistration extends AsyncTask<Integer, Void, Integer> {
		private final ProgressDialog dialog = new ProgressDialog(registration.this);
		/**
		 * Preferences file in which the email and password are stored after a successful
		 * registration.
		 */
		public static final String PREF_FILE_NAME = "preferences";
		
		@Override
		// can use UI thread here
		protected void onPreExecute() {
			this.dialog.setMessage("Sending Registration...");
			this.dialog.show();
		}
		
		@Override
		// automatically done in background thread
		protected Integer doInBackground(Integer... args) {
			TextView email = (TextView) findViewById(R.id.email);
			TextView firstname = (TextView) findViewById(R.id.regFirstName);
			TextView lastname = (TextView) findViewById(R.id.regLastName);
			TextView password1 = (TextView) findViewById(R.id.password1);
			TextView password2 = (TextView) findViewById(R.id.password2);
			TextView gname = (TextView) findViewById(R.id.regGroupName);
			
			// The checks run in this order and the first failure is returned, so an empty first
			// name together with an empty email gives FIRSTNAME_TOO_SHORT. Minimum lengths are 3
			// for each name, 4 for the group, 6 for the passwords (which must also be equal) and 6
			// for the email.
			if(firstname.length() > 2)
			{	
				if(lastname.length() > 2)
				{	
					if(gname.length() > 3)
					{
						// Equality is tested before length, so two different short passwords
						// report PASSWORD_MISMATCH rather than PASSWORD_TOO_SHORT.
						if(password1.getText().toString().equals(password2.getText().toString()))
						{	
							if(password1.length() > 5 && password2.length() > 5)
							{
								if(email.length() > 5)
								{		
									// The only path that reaches the network; the server's code is
									// passed on unchanged.
									return registerUser(email.getText().toString(),
											password1.getText().toString(), firstname.getText().toString(), 
											lastname.getText().toString(), gname.getText().toString());							
								}else return EMAIL_TOO_SHORT;
							}else return PASSWORD_TOO_SHORT;
						}else return PASSWORD_MISMATCH;
					}else return GROUP_TOO_SHORT;			
				}else return LASTNAME_TOO_SHORT;
			}else return FIRSTNAME_TOO_SHORT;		
		}

		@Override
		// can use UI thread here
		protected void onPostExecute(final Integer result) {
			// Closed before the switch so the dialog also goes away on every error path.
			if (this.dialog != null && this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			TextView message = (TextView) findViewById(R.id.errormsg);
			TextView email = (TextView) findViewById(R.id.email);
			TextView password = (TextView) findViewById(R.id.password1);
			SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
			SharedPreferences.Editor settingsEditor = settings.edit();
	    	// Empty intent; the caller receives only the result code.
	    	Intent data = new Intent();
			switch(result)
			{
				// Stores the email and the first password field under tsUserName and tsPassword,
				// then returns RETURN_REG_OK to the caller.
				case REGISTRATION_SUCCESS: 
				{
					settingsEditor.putString("tsUserName", email.getText().toString());
					settingsEditor.putString("tsPassword", password.getText().toString());
					settingsEditor.commit();
					setResult(RETURN_REG_OK, data);
		    		finish();
					break;
				}
				// Same storage as success, but finishes with RETURN_ADDED_TO_GROUP.
				case REG_OK_ADDED_TO_GROUP: 
				{
					settingsEditor.putString("tsUserName", email.getText().toString());
					settingsEditor.putString("tsPassword", password.getText().toString());
					settingsEditor.commit();
					setResult(RETURN_ADDED_TO_GROUP, data);
		    		finish();
					break;
				}
				case REGISTRATION_FAIL:  
				{
					message.setText("Email is taken or invalid");
					break;
				}			
				case PASSWORD_MISMATCH:
				{
					message.setText("Passwords MisMatch");
					break;
				}
				case EMAIL_TOO_SHORT:
				{
					message.setText("Email is too short");
					break;
				}
				case PASSWORD_TOO_SHORT:
				{
					message.setText("Password is too short");
					break;
				}
				case FIRSTNAME_TOO_SHORT:
				{
					message.setText("First Name must be greater than 1 characters");
					break;
				}
				case LASTNAME_TOO_SHORT:
				{
					message.setText("Last Name must be greater than 1 characters");
					break;
				}
				case GROUP_TOO_SHORT:
				{
					message.setText("Group Name must be greater than 3 characters");
					break;
				}
				// -1 comes from registerUser when the response can't be parsed; any code with no
				// case here leaves the message text unchanged.
				case -1:
				case SET_GROUPNAME: 
				{
					message.setText("Error Processing Request. Please try agian");
					break;
				}
			}
		}
	}
    
    /**
     * On connect it keeps the service in Data and wires the register, cancel and search buttons
     * and the two password strength lights; the search button passes Data to searchbox.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service. Because we have bound to a explicit
			// service that we know is running in our own process, we can
			// cast its IBinder to a concrete class and directly access it.
			Data = ((dataService.LocalBinder) service).getService();
			Button send_register = (Button) findViewById(R.id.registeruser);
			Button cancel_register = (Button) findViewById(R.id.canceluser);
			ImageButton searchG = (ImageButton) findViewById(R.id.searchGroup);
			
			send_register.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	sendRegistration loginStatus = new sendRegistration ();
	        		loginStatus.execute();
	            }
	        });
			
			cancel_register.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	Intent data = new Intent();
		        	// Finishes with result code 2 and no extras.
		        	setResult(2, data);
		        	finish();
	            }
	        });
			
			searchG.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	// Each press builds a new searchbox, whose constructor shows the dialog;
	            	// replacing sBox means handler reads the newest pick.
	            	sBox = new searchbox(registration.this, Data, handler);
	            }
	        });
			
			final EditText tv1 = (EditText) findViewById(R.id.password1);
			final EditText tv2 = (EditText) findViewById(R.id.password2);

			TextWatcher onTV1Change = new TextWatcher(){				
				public void afterTextChanged(Editable s) {
					EditText tv1 = (EditText) findViewById(R.id.password1);
					ImageView light = (ImageView) findViewById(R.id.regPasswordLight1);
					// Strength light: more than 5 characters gives green, 3 to 5 gives yellow,
					// fewer than 3 gives red. For example, 4 characters shows yellow; the ranges
					// don't overlap, so exactly one image is set.
					if(tv1.length()>5)
					{		
						light.setImageResource(R.drawable.green);
					}
					if(tv1.length()>=3 && tv1.length()<=5)
					{		
						light.setImageResource(R.drawable.yellow);
					}
					if(tv1.length()<3)
					{		
						light.setImageResource(R.drawable.red);
					}
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}	
			};
			tv1.addTextChangedListener(onTV1Change);
			
			// Same thresholds applied to the confirmation field and its own light.
			TextWatcher onTV2Change = new TextWatcher(){				
				public void afterTextChanged(Editable s) {
					EditText tv2 = (EditText) findViewById(R.id.password2);
					ImageView light = (ImageView) findViewById(R.id.regPasswordLight2);
					if(tv2.length()>5)
					{		
						light.setImageResource(R.drawable.green);
					}
					if(tv2.length()>=3 && tv2.length()<=5)
					{		
						light.setImageResource(R.drawable.yellow);
					}
					if(tv2.length()<3)
					{		
						light.setImageResource(R.drawable.red);
					}
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
			};
			tv2.addTextChangedListener(onTV2Change);
			
			
		} public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			// Because it is running in our same process, we should never
			// see this happen.				
			Data = null;				
		} };
		


	/**
	 * BIND_AUTO_CREATE starts dataService if it isn't running; mIsBound records whether the bind
	 * succeeded.
	 */
	void doBindService() {
	    // Establish a connection with the service.  We use an explicit
	    // class name because we want a specific service implementation that
	    // we know will be running in our own process (and thus won't be
	    // supporting component replacement by other applications).
	    if (bindService(new Intent(this, 
	            dataService.class), mConnection, BIND_AUTO_CREATE)) {
	        mIsBound = true;
	    }
	}
	
	void doUnbindService() {
	    if (mIsBound) {
	        // Detach our existing connection.
	        unbindService(mConnection);
	        mIsBound = false;
	    }
	}

	@Override
	protected void onDestroy() {
		// Unbinds before the superclass teardown so the connection ends together with the
		// activity.
		doUnbindService();
		super.onDestroy();
	}
}
