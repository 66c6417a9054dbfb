/*
 * Drives the app's main screen. It binds to dataService, shows a login form and, after a
 * successful login, swaps in a layout whose list shows either news or team members, with buttons
 * to create users, switch lists and check badge ids in or out. Login, check-in and list fetching
 * go through the bound service object Data, and most results come back as integer codes. Those
 * codes are posted as what-codes to one Handler, which shows dialogs, toggles the shared
 * progressBar and rebuilds list adapters from local DBAdapter cursors. Data is null until
 * onServiceConnected runs, and the current_screen field tells pull-to-refresh and automatic login
 * (via loadData) what to reload.
 */
package com.cyvarex.www.timestamper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import libraries.NewsList;
import libraries.UserList;

import org.json.JSONException;

/**
 * Main activity - login, news feed and team member check-in
 */

public class teammanager extends ListActivity {
	
	
	 /**
	  * Cursor behind the news list adapter; it is closed before the user-creation screen opens and
	  * replaced each time loadNewsCache runs.
	  */
	 Cursor newscache;
	 /**
	  * Cursor behind the user list adapter; it is reassigned whenever the user list is rebuilt
	  * from DBAdapter, after check-in, check-out or a return from user creation.
	  */
	 Cursor usercache;
	 /**
	  * Local database; each use in this class wraps cache reads and status updates between open()
	  * and close().
	  */
	 DBAdapter DB;
	 /**
	  * The named preference file PREF_FILE_NAME, holding the "loggedin" flag and the saved
	  * "tsUserName" and "tsPassword"; the team number is read from the default shared preferences
	  * instead.
	  */
	 SharedPreferences preferences ;
	 /**
	  * Bound service instance, set in onServiceConnected and set to null on disconnect; every
	  * login, check-in, sign-out and cache fetch call here goes through it.
	  */
	 dataService Data;
	 public static final String PREF_FILE_NAME = "preferences";
	 /**
	  * Copy of the "loggedin" preference read when the service connects; the value 1 triggers an
	  * automatic login attempt with the saved credentials.
	  */
	 int loggedin;
	 /**
	  * Created on the main thread in onCreate, so messages sent from the login and password-reset
	  * threads are handled on the UI thread, where dialogs and views may be touched.
	  */
	 private Handler handler;
	 Thread loadingThread;
	 /**
	  * Shared progress dialog; several buttons replace it with a new instance before sending
	  * SHOW_LOADING_SCREEN, and the handler's SHOW and HIDE cases act on whichever instance is
	  * current, so it must be assigned before either message is handled.
	  */
	 ProgressDialog progressBar;
	 UserList ulist;
	 NewsList nlist;
	 int [] values;
	 /**
	  * Holds the user id chosen in leftEarly so the confirmation button's listener, which runs
	  * later, can read it.
	  */
	 String uidOfInterest;
	 /**
	  * Message and result codes: the handler switches on the what values, loginUser compares
	  * Data.loginMethod() with LOGIN_SUCCESSFUL, and onActivityResult switches on result codes
	  * from child activities. Several numbers repeat (BEGIN_LOADING and LOGIN_FAILED_VERSION are
	  * both 2, REGISTRATION_FAILED and LOGIN_FAILED_CHECK are both 3, REGISTRATION_SUCCESS and
	  * LOGIN_ATTEMPT_FAIL are both 4), so one switch can use only one name per number.
	  */
	 final int BEGIN_LOADING = 2;
	 final int LOGIN_SUCCESSFUL = 1;
	 final int LOGIN_FAILED_VERSION=2;
	 final int LOGIN_FAILED_CHECK=3;
	 final int LOGIN_ATTEMPT_FAIL=4;
	 final int LOGIN_ERROR = 5;
	 final int LOGIN_FAILED = 7;
	 final int LOGGING_IN = 11;
	 final int REGISTRATION = 6;
	 final int STATUS_UPDATED = 8;
	 final int STATUS_FAILED = 9;
	 final int NOT_LOGGED_IN = 12;
	 final int REGISTRATION_FAILED = 3;
	 final int REGISTRATION_SUCCESS = 4;
	 final int REG_OK_ADDED_TO_GROUP = 5;
	 final int INVALID_USERNAME = 10;
	 final int CANCEL_CREATE = 13;
	 final int LOGIN_SCREEN = 14;
	 final int INVALID_USER_LEVEL = 15;
	 final int LOAD_USER_CACHE = 16;
	 final int LOAD_NEWS_CACHE = 17;
	 final int SHOW_LOADING_SCREEN = 18;
	 final int HIDE_LOADING_SCREEN = 19;
	 final int CHECKIN_USER = 20;
	 final int CHECKOUT_USER = 21;
	 final int CHECKIN_FAILED_INVALID_USER = 22;
	 final int CHECKIN_SUCCESSFUL = 23;
	 final int USER_CREATED_SUCCESSFULLY = 24;
	 /**
	  * Active view: NEWS_SCREEN, USERS_SCREEN or LOGIN_SCREEN; loadData chooses what to reload
	  * from it, and it starts at 0, which loadData ignores.
	  */
	 int current_screen;
	 final int NEWS_SCREEN = 1;
	 final int USERS_SCREEN = 2;
	 final int PASSWORD_RESET = 25;
	 final int PASSWORD_FAIL = 26;
	 public int ACTIVITY_CREATE = 0;
	 /**
	  * Passed to Data.getUserCache as a starting id; nothing in this class changes it from 0.
	  */
	 Long lastID;
	 boolean firstLoad;
	 boolean mIsBound;
	 /**
	  * Shared by the check-in dialog and the password-recovery dialog; the NOT_LOGGED_IN case and
	  * the barcode result both act on whichever was opened last.
	  */
	 Dialog dialog;
	 
     /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		lastID = 0L;
		DB= new DBAdapter(this);		
		// Binding is asynchronous, so the login page appears only once onServiceConnected runs;
		// until then the main layout set above stays visible.
		doBindService();
		
		
        
        // Every UI reaction to a service result goes through here. Background threads and button
        // listeners send only a what-code, so a new result needs both a constant and a case. Codes
        // with no case are ignored, including the 0 that getUserCache and getNewsCache return for
        // unknown results.
        handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {					
						
					case INVALID_USER_LEVEL:
						AlertDialog alertDialog0 = new AlertDialog.Builder(teammanager.this).create();
				   		alertDialog0.setTitle("Error");
				   		alertDialog0.setMessage("You do not have the required user level. Talk to your team Administrator.");
				   		alertDialog0.setButton("close", new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int id) {
				
				              } }); 
				   		alertDialog0.setIcon(R.drawable.icon);
				   		alertDialog0.show();
						break;
					
					case PASSWORD_RESET:
						Toast.makeText(teammanager.this, "Check your email for reset instructions", Toast.LENGTH_LONG).show();
						break;
						
					case PASSWORD_FAIL:
						Toast.makeText(teammanager.this, "Error prossesing your request!", Toast.LENGTH_LONG).show();
						break;
					
					// For loginUser this is what makes the "Logging in..." dialog appear, since
					// that method creates it without calling show().
					case SHOW_LOADING_SCREEN:
						progressBar.show();
						break;
					
					// Guarded because HIDE often arrives twice in a row: once from getUserCache or
					// getNewsCache and again from loadUserCache or loadNewsCache.
					case HIDE_LOADING_SCREEN:
						if(progressBar.isShowing())
						{
							progressBar.dismiss();
						}
						break;
	                
	                case LOAD_USER_CACHE:
	                	loadUserCache();
	                	break;
	                	
	                case LOAD_NEWS_CACHE:
	                	loadNewsCache();	
	                	break;	
	                
	                // After a dialog check-in, switches to the user list and reloads it from the
	                // local database via LOAD_USER_CACHE; loadUserCache ends by sending
	                // HIDE_LOADING_SCREEN, which closes the new progress dialog.
	                case CHECKIN_SUCCESSFUL:

                		Toast.makeText(teammanager.this, "user checked-in successfully", Toast.LENGTH_LONG).show();

                		progressBar = new ProgressDialog(teammanager.this);
	            		progressBar.setCancelable(true);
	            		progressBar.setMessage("Loading...");
	            		progressBar.show();
                		handler.sendEmptyMessage(SHOW_LOADING_SCREEN);
                		
                		current_screen = USERS_SCREEN;
                		handler.sendEmptyMessage(LOAD_USER_CACHE);
	                	
	                	break;
	                	
	                case CHECKIN_FAILED_INVALID_USER:
	                	AlertDialog alertDialog1 = new AlertDialog.Builder(teammanager.this).create();
				   		alertDialog1.setTitle("Error: Invalid User");
				   		alertDialog1.setMessage("User doesn't exist or belongs to another group.");
				   		alertDialog1.setButton("close", new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int id) {
				
				              } }); 
				   		alertDialog1.setIcon(R.drawable.icon);
				   		alertDialog1.show();
	                	break;
	    			
	    			// Sent when a service call returns -1 or a fetch returns 1; it first closes an
	    			// open check-in or recovery dialog, and the alert's close button returns to
	    			// the login page.
	    			case NOT_LOGGED_IN:
	    				
	    				if(dialog != null)
	    				{
	    					if(dialog.isShowing())
	    					{
	    						dialog.dismiss();
	    					}
	    				}
	    				
	    				AlertDialog alertDialog2 = new AlertDialog.Builder(teammanager.this).create();
	    				alertDialog2.setTitle("Error processing your request");
	    				alertDialog2.setMessage("You are not logged in.");
	    				alertDialog2.setButton("close", new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dialog, int id) {
	    						showLoginPage();
	    					} });
	    				alertDialog2.setIcon(R.drawable.icon);
	    				alertDialog2.show();
	    				break;
	    			
	    			// Both cases share one alert; progressBar is still the "Logging in..." dialog
	    			// from loginUser, so it is dismissed before the alert appears.
	    			case LOGIN_FAILED:
	    			case INVALID_USERNAME:
	    				progressBar.dismiss();
	    				
	    				AlertDialog alertDialog4 = new AlertDialog.Builder(teammanager.this).create();
	 			   		alertDialog4.setTitle("ERROR 100");
	 			   		alertDialog4.setMessage("You have entered an invalid username/password");
	 			   		alertDialog4.setButton("close", new DialogInterface.OnClickListener() {
	   			                public void onClick(DialogInterface dialog, int id) {
	   			              }});
	 			   		alertDialog4.setIcon(R.drawable.icon);
	 			   		alertDialog4.show();
	    				
	    				break;
	    			
	    			// Replaces the login layout with the main one, so the view lookups and
	    			// listeners below are redone each time a login succeeds.
	    			case LOGIN_SUCCESSFUL:
	    				
	    				setContentView(R.layout.main);
	    				((TextView)findViewById(R.id.teamTitle)).setText("Team " + PreferenceManager.getDefaultSharedPreferences(teammanager.this).getString("teamNumber", "NULL"));
	    				// Pulling the list calls loadData, which reloads news or users depending
	    				// on current_screen.
	    				PullToRefreshListView pView= (PullToRefreshListView)findViewById(R.id.lists);
	    				pView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
							
							public void onRefresh() {
								
								loadData();
								
							}
						});
	    				
	    				// Closes both list cursors before the user-creation screen opens; on
	    				// return, onActivityResult rebuilds the user list with a new cursor.
	    				ImageButton createUser = (ImageButton)findViewById(R.id.createUser);
	    				createUser.setOnClickListener(new OnClickListener() 
	    				{
	    					public void onClick(View v) { 
	    						if(usercache != null)
					            {
					             usercache.close();
					            }
	    						if(newscache != null)
	    						{
	    							newscache.close();
	    						}
			             		Intent createuser1 = new Intent(teammanager.this , createuser.class);
			             		startActivityForResult(createuser1, ACTIVITY_CREATE);
		    				}	
	    				});
	    				
	    				// Both list buttons follow the same steps: a new progress dialog,
	    				// SHOW_LOADING_SCREEN, setting current_screen, then a LOAD message whose
	    				// method reads only the local database.
	    				ImageButton loadUsers = (ImageButton)findViewById(R.id.userCache);
	    				loadUsers.setOnClickListener(new OnClickListener() 
	    				{
	    					public void onClick(View v) {   
	    						progressBar = new ProgressDialog(v.getContext());
	    	                	progressBar.setCancelable(true);
	    	                	progressBar.setMessage("Loading...");
	    	                	progressBar.show();
	    	                	handler.sendEmptyMessage(SHOW_LOADING_SCREEN);
			             		current_screen = USERS_SCREEN;
		    						handler.sendEmptyMessage(LOAD_USER_CACHE);
		    						
		    				}
		    			});
	    				
	    				ImageButton loadNews = (ImageButton)findViewById(R.id.newsCache);
	    				loadNews.setOnClickListener(new OnClickListener() 
	    				{
	    					public void onClick(View v) {   
	    						progressBar = new ProgressDialog(v.getContext());
	    	                	progressBar.setCancelable(true);
	    	                	progressBar.setMessage("Loading...");
	    	                	progressBar.show();
	    	                	handler.sendEmptyMessage(SHOW_LOADING_SCREEN);
			             		current_screen = NEWS_SCREEN;
		    						handler.sendEmptyMessage(LOAD_NEWS_CACHE);
		    				}
		    			});
	    				
	    				// Builds a fresh check-in dialog on each click and stores it in dialog,
	    				// which the barcode result in onActivityResult writes into.
	    				ImageButton checkinUser = (ImageButton)findViewById(R.id.checkinUser);
	    				checkinUser.setOnClickListener(new OnClickListener() 
	    				{
	    					public void onClick(View v) {   
	    						dialog = new Dialog(teammanager.this);
	    						dialog.setContentView(R.layout.checkinbox);
	    						dialog.setTitle("Check-In User");
	
	    						dialog.setCancelable(true);
	    						// Starts the zxing scanner; its result arrives in onActivityResult
	    						// with IntentIntegrator.REQUEST_CODE and fills this dialog's badge
	    						// id field.
	    						Button scanid = (Button)dialog.findViewById(R.id.getUserId);
	    						scanid.setOnClickListener(new OnClickListener() 
	    	    				{
	    	    					public void onClick(View v) {   
	    	    						IntentIntegrator integrator = new IntentIntegrator(teammanager.this);
	    	    						integrator.initiateScan();
	    	    						
	    	    						
	    		    					}
	    		    				});
	    						
	    						Button checkin = (Button)dialog.findViewById(R.id.checkuserin);
	    	    				checkin.setOnClickListener(new OnClickListener() 
	    	    				{
	    	    					public void onClick(View v) {   
	    	    						TextView badgeid=(TextView) dialog.findViewById(R.id.checkInUserId);
	    	    						
	    	    						// This class passes 1 for check-in and 0 for check-out,
	    	    						// matching the status later written with updateUserStatus.
	    	    						// The return codes -1, 3 and 4 lead to the not-logged-in
	    	    						// alert, the invalid-user alert and success; any other
	    	    						// value is ignored without feedback.
	    	    						switch (Data.userCheckin(1, badgeid.getText().toString()))
	    	    						{
	    	    						
	    	    						case -1:
	    	    							handler.sendEmptyMessage(NOT_LOGGED_IN);
	    	    							break;
	    	    							
	    	    						case 3:
	    	    							handler.sendEmptyMessage(CHECKIN_FAILED_INVALID_USER);
	    	    							break;
	    	    							
	    	    						case 4:
	    	    							handler.sendEmptyMessage(CHECKIN_SUCCESSFUL);
	    	    							break;
	    	    							
	    	    						default:
	    	    							break;
	    	    						}
	    	    	              }});
	    						
	    						Button checkout = (Button)dialog.findViewById(R.id.checkoutuser);
	    	    				checkout.setOnClickListener(new OnClickListener() 
	    	    				{
	    	    					public void onClick(View v) {   
	    	    						CheckBox allUsers = (CheckBox) dialog.findViewById(R.id.signoutallbox);
	    	    						// With the box ticked, every user is signed out and the
	    	    						// user list is fetched again; the entered badge id is not
	    	    						// used.
	    	    						if(allUsers.isChecked())
	    	    						{
	    	    							progressBar = new ProgressDialog(v.getContext());
	    	    		                	progressBar.setCancelable(true);
	    	    		                	progressBar.setMessage("Signing All Users Out...");
	    	    		                	progressBar.show();
	    	    		                	handler.sendEmptyMessage(SHOW_LOADING_SCREEN);
	    		    						Data.signOutAll();
	    		    						current_screen = USERS_SCREEN;
	    		    						// getUserCache runs here synchronously, queues
	    		    						// HIDE_LOADING_SCREEN, and returns the next what-code,
	    		    						// for example LOAD_USER_CACHE when the service answers
	    		    						// 2.
	    		    						handler.sendEmptyMessage(getUserCache());
	    	    						}
	    	    						else
	    	    						{
		    	    						TextView badgeid=(TextView) dialog.findViewById(R.id.checkInUserId);
		    	    						switch (Data.userCheckin(0, badgeid.getText().toString()))
		    	    						{
		    	    						case 3:
		    	    							handler.sendEmptyMessage(CHECKIN_FAILED_INVALID_USER);
		    	    							break;
		    	    							
		    	    						case 4:
		    	    							// The service check-out has succeeded, so the local
		    	    							// row is set to status 0 and the list is rebuilt at
		    	    							// once from a new cursor instead of being fetched
		    	    							// again.
		    	    							DB.open();
		    	    							DB.updateUserStatus(badgeid.getText().toString(), 0);
		    	    							usercache = DB.getUserCache();
		    	    							ListView lists = (ListView)findViewById(R.id.lists);
		    	    							ulist = new UserList(teammanager.this, R.layout.userlist, usercache, new String[] {BaseColumns._ID}, new int[] { R.id.avatar });
		    	    							lists.setAdapter(ulist);
		    	    							DB.close();
		    	    							Toast.makeText(teammanager.this, "user checked-out successfully", Toast.LENGTH_SHORT).show();
		    	    							
		    	    							break;
		    	    							
		    	    						case -1:
		    	    							handler.sendEmptyMessage(NOT_LOGGED_IN);
		    	    							break;
		    	    							
		    	    						default:
		    	    							break;
		    	    						} 
	    	    						}
	    	    						
	    	    	              }});
	    						
	    						Button close = (Button)dialog.findViewById(R.id.closecheckinbox);
	    						close.setOnClickListener(new OnClickListener() 
	    	    				{
	    	    					public void onClick(View v) {   
	    	    						dialog.dismiss();
	    	    						
	    		    				}
	    		    			});
	    						
	    						dialog.show();                 
	    					}
	    				});
	    				
	    				// Closes the "Logging in..." dialog from loginUser before a new
	    				// "Loading..." dialog takes its place in progressBar.
	    				progressBar.dismiss();
	    				
	    				progressBar = new ProgressDialog(teammanager.this);
	                	progressBar.setCancelable(true);
	                	progressBar.setMessage("Loading...");
	                	progressBar.show();
	    				
	    				
	    				// Queue order: SHOW is queued, then getNewsCache runs now and queues HIDE,
	    				// and its return value is queued last. With service code 2 the handler
	    				// sees SHOW, HIDE, LOAD_NEWS_CACHE, so the news list loads after the
	    				// dialog has closed.
	    				handler.sendEmptyMessage(SHOW_LOADING_SCREEN);
	    				handler.sendEmptyMessage(getNewsCache());
	    				
	    				// Setting this after queuing still comes before those messages are
	    				// handled, because they run only after this case returns.
	    				current_screen = NEWS_SCREEN;
	    				break;
	    				
	    			default: 
	    				break;
				}
			}
		};
		
		// Mode 0 is MODE_PRIVATE. The field is assigned here in onCreate, before
		// onServiceConnected reads "loggedin", because the connection callback is delivered on the
		// main thread after onCreate returns.
		preferences = getSharedPreferences(PREF_FILE_NAME, 0);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// "NULL" is the fallback text when no team number is saved; the LOGIN_SUCCESSFUL case
		// repeats this lookup because it reloads the layout.
		String savedTeamNumber = sharedPrefs.getString("teamNumber", "NULL");
		TextView teamNumber = (TextView)findViewById(R.id.teamTitle);
		teamNumber.setText("Team " + savedTeamNumber);
		
	}
	 
    
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	getMenuInflater().inflate(R.menu.menu, menu);
    	
        return true;
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// Clearing and re-inflating each time the menu opens keeps exactly one copy of the items.
		menu.clear();
		getMenuInflater().inflate(R.menu.menu, menu);
	    return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.settingsMenu:
                Intent settingsActivity = new Intent(getBaseContext(),
                        Preferences.class);
                startActivity(settingsActivity);
        }
        // Returns false even after opening the settings screen; the settings item is the only one
        // with an action.
        return false;
    }

	void doBindService() {
	    // BIND_AUTO_CREATE creates the service if needed; mIsBound records success so
	    // doUnbindService only unbinds a connection that was made.
	    if (bindService(new Intent(this, dataService.class), mConnection, Context.BIND_AUTO_CREATE)) {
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
		// Unbinds before the superclass teardown so the service connection ends with the activity.
		doUnbindService();
		super.onDestroy();
	}
	


	
	private ServiceConnection mConnection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className, IBinder service) {
	        // This is called when the connection with the service has been
	        // established, giving us the object we can use to
	        // interact with the service.
	        Data = ((dataService.LocalBinder)service).getService();
	        
	        
	        // Read only after Data is available, since either branch can lead to service calls.
	        loggedin = preferences.getInt("loggedin" ,0);
			if(loggedin == 1)
			{
				// The login page is shown first so its fields are filled from the saved
				// credentials; loadData then takes the LOGIN_SCREEN branch into loginUser, which
				// reads those fields.
				current_screen = LOGIN_SCREEN;
				showLoginPage();
				loadData();
				
			}
			else
			{
				showLoginPage();
			}
	     }

	    public void onServiceDisconnected(ComponentName className) {
	        // This is called when the connection with the service has been
	        // unexpectedly disconnected -- that is, its process crashed.
	    	
	    	Data =  null;
	        
	    }
	};
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	
		
    	// Switches on resultCode, not requestCode. Child activities report outcomes with the
    	// custom codes handled below, while standard codes such as RESULT_OK (-1) and
    	// RESULT_CANCELED (0) fall to the default branch, where the barcode scan is handled.
    	switch(resultCode)
		{
		
			// Rebuilds the user list from the local database without calling the service.
			case CANCEL_CREATE:
				current_screen = USERS_SCREEN;
				DB.open();
      			usercache = DB.getUserCache();
      			String[] from = new String[] {BaseColumns._ID};
      		int[] to = new int[] { R.id.avatar };
      		UserList ulist = new UserList(this, R.layout.userlist, usercache, from, to);
      			ListView lists = (ListView)findViewById(R.id.lists);
      			lists.setAdapter(ulist);
				DB.close();
				break;
    	
			case LOGIN_SCREEN:
				showLoginPage();
	    		break;
	    		
			// Shows the progress dialog and reloads from the local cache; loadUserCache sends
			// HIDE_LOADING_SCREEN when it finishes.
			case USER_CREATED_SUCCESSFULLY:
				current_screen = USERS_SCREEN;
				handler.sendEmptyMessage(SHOW_LOADING_SCREEN); 
               	loadUserCache();

				break;
			case REGISTRATION_SUCCESS:
	   			AlertDialog alertDialog1 = new AlertDialog.Builder(this).create();
		   		alertDialog1.setTitle("Registration Success");
		   		alertDialog1.setMessage("You created a new group and are now Administrator. Login to manage the account.");
		   		alertDialog1.setButton("close", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		
		              } }); 
		   		alertDialog1.setIcon(R.drawable.icon);
		   		alertDialog1.show();
	    		break;
	 
	    	case REG_OK_ADDED_TO_GROUP:
	    		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		   		alertDialog.setTitle("Registration Success");
		   		alertDialog.setMessage("You have been added to the group. You will get access when the Administrator approves your account");
		   		alertDialog.setButton("close", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		
		              } }); 
		   		alertDialog.setIcon(R.drawable.icon);
		   			
		   		alertDialog.show();
		   		break;
	    
			default:	
					// result of the barcode scan started from the check-in dialog
					if(requestCode == IntentIntegrator.REQUEST_CODE)  {
						// The badge field is looked up in dialog, so this expects the check-in
						// dialog to be the one opened last.
						IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
						TextView badgeid=(TextView) dialog.findViewById(R.id.checkInUserId);
						badgeid.setText(scanResult.getContents());
					}
				break;
		}
	}

      @Override
      protected void onResume() {
    	  
    	  super.onResume();
    	  
      }
      /**
       * Replaces the content view with the login layout and wires its three buttons; every call
       * rebuilds the listeners because the views are new. When a username was stored, the saved
       * credentials are copied into the fields, where loginUser reads them.
       */
      private void showLoginPage()
      {
    	  setContentView(R.layout.login);
    	 
    	    	  
    	  firstLoad = true;
    	  
    	  Button login = (Button)findViewById(R.id.Blogin);
          Button register = (Button)findViewById(R.id.signup);
          Button forgotPwd = (Button)findViewById(R.id.forgotPassword);
          
          login.setOnClickListener(new OnClickListener() 
  		  {
  			public void onClick(View v) { 

				loginUser();
  	   		}
  		  });
          
          register.setOnClickListener(new OnClickListener() 
  		  {
  			public void onClick(View v) { 

  				Intent register = new Intent(teammanager.this , registration.class);
  				startActivityForResult(register, ACTIVITY_CREATE);
  	   		}
  		  });
          
          // Opens a recovery dialog; a non-empty address is sent to Data.resetPassword on a
          // background thread, and an empty one just closes the dialog.
          forgotPwd.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					
					dialog = new Dialog(teammanager.this);
					dialog.setContentView(R.layout.forgotpassword);
					dialog.setTitle("Password Recovery");

					dialog.setCancelable(true);
					Button sendPassword = (Button)dialog.findViewById(R.id.forgotPasswordSend);
					sendPassword.setOnClickListener(new OnClickListener() 
    				{
						public void onClick(View v) {   
    						TextView email=(TextView) dialog.findViewById(R.id.usernameForgot);
    						if(!email.getText().toString().equals(""))
    						{
    						
    					        	 loadingThread = new Thread() {
    					                  @Override
    					                  public void run() {
    					                    	  
    					                    	  TextView emailAdd=(TextView) dialog.findViewById(R.id.usernameForgot);

						    						try {
						    							// The returned code is posted as a what-code; the
						    							// handler reacts only to PASSWORD_RESET and
						    							// PASSWORD_FAIL, so other values show nothing.
						    							handler.sendEmptyMessage(Data.resetPassword(emailAdd.getText().toString()));
						    						} catch (JSONException e) {
						    							e.printStackTrace();
						    						}
						    						// 0 has no handler case. If resetPassword throws
						    						// JSONException, the stack trace is printed and this
						    						// 0 is the only message sent.
						    						handler.sendEmptyMessage(0);
					                      
					                  }
					             };
					             loadingThread.start();
    						}
    						else
    						{
    							dialog.dismiss();
    						}
						}
					});
					
					dialog.show();
					
				}
			});
          
          String storedUsername = preferences.getString("tsUserName", "");
          String storedPassword = preferences.getString("tsPassword", "");
          
         // Only a non-empty stored username fills both fields; with none saved, the fields keep
         // their layout defaults.
         if(!storedUsername.equals(""))
          {
	        	TextView usernameField = (TextView)findViewById(R.id.username);
	    		usernameField.setText(storedUsername);
	    		
	    		TextView passwordField = (TextView)findViewById(R.id.password); 
	    	    passwordField.setText(storedPassword);
    		}
                   
  	  
      }
      
      
      
      /**
       * Validates the fields and logs in on a background thread so Data.loginMethod() runs off the
       * UI thread. Validation alerts go through runOnUiThread and login results through the
       * handler, because dialogs must be created on the main thread.
       */
      private void loginUser()
      {
    	
    	  // Not shown here: the SHOW_LOADING_SCREEN message sent after validation shows it, and
    	  // LOGIN_FAILED or LOGIN_SUCCESSFUL dismisses it.
    	  progressBar = new ProgressDialog(this);
      	progressBar.setCancelable(true);
      	progressBar.setMessage("Logging in...");
          final Thread background = new Thread(new Runnable() {
  	     public void run() {
  	    	 
  				// These views are read from the worker thread. An empty email produces only the
  				// email alert; the password is checked only when an email is present.
  				TextView email =(TextView) findViewById(R.id.username);
  				TextView password =(TextView) findViewById(R.id.password);
  				
  				if(email.getText().toString().equals(""))
  				{
  					runOnUiThread(new Runnable() {
  						public void run() {
  					AlertDialog.Builder builder = new AlertDialog.Builder(teammanager.this);
                    builder.setTitle("LOGIN ERROR");
                    builder.setMessage("You are missing your email address");
                    builder.setInverseBackgroundForced(true);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            	
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
  						}
  					});
  				}
  				
  				else
  				{
  					if(password.getText().toString().equals(""))
  					{
  						runOnUiThread(new Runnable() {
  							public void run() {
  						AlertDialog.Builder builder = new AlertDialog.Builder(teammanager.this);
	                    builder.setTitle("LOGIN ERROR");
	                    builder.setMessage("You are missing your password");
	                    builder.setInverseBackgroundForced(true);
	                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int which) {
	                            	
	                            }
	                        });
	                        AlertDialog alert = builder.create();
	                        alert.show();
  							}
  						});
  					}
  					
  					else
  					{
  					
	  					// Saves the entered credentials to PREF_FILE_NAME with commit(), which
	  					// writes synchronously before loginMethod is called; this local variable
	  					// shadows the field of the same name.
	  					SharedPreferences preferences = getSharedPreferences(PREF_FILE_NAME, 0);
	  				    SharedPreferences.Editor editor = preferences.edit();
	  					
	  					editor.putString("tsUserName", email.getText().toString());
	  					editor.putString("tsPassword", password.getText().toString());
	  					editor.commit();
  						handler.sendEmptyMessage(SHOW_LOADING_SCREEN);
	          			// The LOGIN_SUCCESSFUL case later overwrites this with NEWS_SCREEN.
	          			current_screen = LOGIN_SCREEN;
						// 1 is the only success value; 0 and every other value post LOGIN_FAILED,
						// so all failure kinds show the same invalid username/password alert.
						switch(Data.loginMethod())
						{
							case 0:
								handler.sendEmptyMessage(LOGIN_FAILED);
								break;
							
							case LOGIN_SUCCESSFUL:
								handler.sendEmptyMessage(LOGIN_SUCCESSFUL);
								break;
								
							default:
								handler.sendEmptyMessage(LOGIN_FAILED);
								break;
						}
					}
  	  			}
          	 }
  	    });
  	    background.start();
      }
      /**
       * Builds the user list adapter from a fresh DB cursor between open and close, hands it the
       * handler, and closes any progress dialog via HIDE_LOADING_SCREEN. Only _ID is mapped, to
       * the avatar view.
       */
      private void loadUserCache()
      {

      		DB.open();
			usercache = DB.getUserCache();
			String[] from = new String[] {BaseColumns._ID};
		int[] to = new int[] { R.id.avatar };
			ulist = new UserList(this, R.layout.userlist, usercache, from, to);
			ListView lists = (ListView)findViewById(R.id.lists);
			ulist.setHandler(handler);
			
			
			lists.setAdapter(ulist);
			DB.close();
        	handler.sendEmptyMessage(HIDE_LOADING_SCREEN);

      }
      
      /**
       * Same steps as loadUserCache for news, using NewsList and the newslist row layout.
       */
      private void loadNewsCache()
      {

  			DB.open();
        	newscache = DB.getNewsCache();
        	String[] from = new String[] {BaseColumns._ID};
    		int[] to = new int[] { R.id.avatar };
        	nlist = new NewsList(this, R.layout.newslist, newscache, from, to);
        	ListView lists = (ListView)findViewById(R.id.lists);
        	nlist.setHandler(handler);
        	
        	
        	lists.setAdapter(nlist);
        	DB.close();
        	handler.sendEmptyMessage(HIDE_LOADING_SCREEN);
      }
      
      /**
       * Asks the service to refresh the user cache and translates its code into a what-code: 1
       * gives NOT_LOGGED_IN, 2 gives LOAD_USER_CACHE, 3 gives INVALID_USER_LEVEL, and anything
       * else gives 0, which the handler ignores. HIDE_LOADING_SCREEN is queued in every case,
       * before the caller posts the returned code.
       */
      private int getUserCache()
      {
    	  int screen = 0;
    	  switch(Data.getUserCache(lastID))
			{
				case 1:
					handler.sendEmptyMessage(HIDE_LOADING_SCREEN);
					screen = NOT_LOGGED_IN;
					break;
        		
        		case 2:
        			handler.sendEmptyMessage(HIDE_LOADING_SCREEN);
        			screen = LOAD_USER_CACHE;
        			break;
        			
        		case 3:
        			handler.sendEmptyMessage(HIDE_LOADING_SCREEN);
        			screen = INVALID_USER_LEVEL;
        			break;
        			
        		default:
        			handler.sendEmptyMessage(HIDE_LOADING_SCREEN);
        			break;
			}
    	return screen;
      }
      
      /**
       * Same mapping as getUserCache for news, always passing 0L rather than lastID; code 2 leads
       * to LOAD_NEWS_CACHE.
       */
      private int getNewsCache()
      {
    	  int screen = 0;
    	  switch(Data.getNewsCache(0L))
			{
				case 1:
					handler.sendEmptyMessage(HIDE_LOADING_SCREEN);
					screen = NOT_LOGGED_IN;
					break;
        		
        		case 2:
        			handler.sendEmptyMessage(HIDE_LOADING_SCREEN);
        			screen = LOAD_NEWS_CACHE;
        			break;
        			
        		case 3:
        			handler.sendEmptyMessage(HIDE_LOADING_SCREEN);
        			screen = INVALID_USER_LEVEL;
        			break;
        			
        		default:
        			handler.sendEmptyMessage(HIDE_LOADING_SCREEN);
        			break;
			}
    	return screen;
      }
      
      /**
       * Has the public void (View) signature Android requires for android:onClick handlers. It
       * takes the user id from the text of the first child of the clicked view's parent
       * RelativeLayout, so the row layout must keep that TextView first and the button directly
       * inside the RelativeLayout.
       */
      public void leftEarly(View v)
      {
    	    RelativeLayout vwParentRow = (RelativeLayout)v.getParent();
  	    	TextView childRow = (TextView)vwParentRow.getChildAt(0);
  	    	uidOfInterest = childRow.getText().toString();
    	  
	    	    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		   		alertDialog.setTitle("Early Checkout");
		   		alertDialog.setMessage("Are you sure you want to check this user out early?");
		   		alertDialog.setCancelable(false);
		   		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						
					}
		   		}); 
		   			
		   		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Yes", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// 4 means success and -1 means not logged in; other codes are ignored. The
						// list is not rebuilt here, so the row keeps its old look until the next
						// reload.
						switch(Data.userLeftEarly(uidOfInterest))
						{
							case 4:
								
								Toast.makeText(teammanager.this, "user checked-out successfully", Toast.LENGTH_SHORT).show();
								break;
								
							case -1:
								handler.sendEmptyMessage(NOT_LOGGED_IN);
								break;
								
							default:
								break;
						}
					}
		   		}); 
		   		alertDialog.setIcon(R.drawable.icon);
		   		alertDialog.show();
    	   
      }
      
      /**
       * Reloads whatever current_screen names. News or users are fetched through the service and
       * then loaded from the local cache, while LOGIN_SCREEN repeats loginUser with the fields on
       * screen. Any other value, including the initial 0, does nothing.
       */
      private void loadData()
      {
    	  switch(current_screen)
    	  {
    	  	case NEWS_SCREEN:
    	  		// HIDE is queued before the fetch and getNewsCache queues another; the isShowing
    	  		// check in the handler absorbs the repeat.
    	  		handler.sendEmptyMessage(HIDE_LOADING_SCREEN);
    	  		handler.sendEmptyMessage(getNewsCache());
    	  		break;
    	  		
    	  	case USERS_SCREEN:
    	  		handler.sendEmptyMessage(HIDE_LOADING_SCREEN);
    	  		handler.sendEmptyMessage(getUserCache());
    	  		break;
    	  		
    	  	case LOGIN_SCREEN:
     	  		loginUser();
    	  		break;
    	  		
    	  	default:
    	  		break;
    	  		
    	  }
      }
      
      /**
       * Uses the same row lookup as leftEarly. On success (4) the local status is set to 1 and the
       * user list is rebuilt at once from a new cursor; 3 and -1 lead to the handler's
       * invalid-user and not-logged-in alerts.
       */
      public void checkinUser(View v)
      {
    	    RelativeLayout vwParentRow = (RelativeLayout)v.getParent();
    	    TextView childRow = (TextView)vwParentRow.getChildAt(0);
    	    String uid = childRow.getText().toString();
			switch(Data.userCheckin(1, uid))
			{
				case 3:
					handler.sendEmptyMessage(CHECKIN_FAILED_INVALID_USER);
					break;
					
				case 4:
					DB.open();
					DB.updateUserStatus(uid, 1);
					usercache = DB.getUserCache();
					ListView lists = (ListView)findViewById(R.id.lists);
					ulist = new UserList(teammanager.this, R.layout.userlist, usercache, new String[] {BaseColumns._ID}, new int[] { R.id.avatar });
					lists.setAdapter(ulist);
					DB.close();
	    			Toast.makeText(teammanager.this, "user checked-in successfully", Toast.LENGTH_SHORT).show();
					break;
					
				case -1:
					handler.sendEmptyMessage(NOT_LOGGED_IN);
					break;
				
				default:
					break;	
			}
      }
      
      /**
       * Mirror of checkinUser, with action 0 sent to the service and local status 0.
       */
      public void checkoutUser(View v)
      {
    	    RelativeLayout vwParentRow = (RelativeLayout)v.getParent();
    	    TextView childRow = (TextView)vwParentRow.getChildAt(0);
    	    String uid = childRow.getText().toString();
			switch(Data.userCheckin(0, uid))
			{
				case 3:
					handler.sendEmptyMessage(CHECKIN_FAILED_INVALID_USER);
					break;
					
				case 4:
					DB.open();
					DB.updateUserStatus(uid, 0);
					usercache = DB.getUserCache();
					ListView lists = (ListView)findViewById(R.id.lists);
					ulist = new UserList(teammanager.this, R.layout.userlist, usercache, new String[] {BaseColumns._ID}, new int[] { R.id.avatar });
					lists.setAdapter(ulist);
					DB.close();
	    			Toast.makeText(teammanager.this, "user checked-out successfully", Toast.LENGTH_SHORT).show();
					break;
					
				case -1:
					handler.sendEmptyMessage(NOT_LOGGED_IN);
					break;
				
				default:
					break;	
			}
      }
      
      /**
       * Opens createuser with the row's id in the "uid" extra, reusing ACTIVITY_CREATE; on return,
       * onActivityResult handles it by result code, exactly as for a newly created user.
       */
      public void editUser(View v)
      {
    	RelativeLayout vwParentRow = (RelativeLayout)v.getParent();
  	    TextView childRow = (TextView)vwParentRow.getChildAt(0);
  	    String uid = childRow.getText().toString();
    	  
  	    Intent editUser = new Intent(this, createuser.class);
  	    editUser.putExtra("uid", uid);
  		startActivityForResult(editUser, ACTIVITY_CREATE);
      }
}
