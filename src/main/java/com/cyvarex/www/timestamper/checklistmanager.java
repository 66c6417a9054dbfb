package com.cyvarex.www.timestamper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import libraries.CheckListNames;

/**
 * Lists every checklist. Tapping a row opens checklistviewer for that list, and the list is
 * refreshed when that screen returns.
 */
public class checklistmanager extends ListActivity {
	
	/**
	 * The same request code is used for every launched activity, so onActivityResult tells them
	 * apart by result code only.
	 */
	public int ACTIVITY_CREATE = 0;
	
	DBAdapter DB;
	
	CheckListNames clist;
	
	Handler handler;
	
	Cursor checklistcache;
	
	Dialog dialog;
	
	/** Create the list display */
	
	ListView lists;
	
	/** My shared preferences database */
	SharedPreferences preferences;
	
	/** Name of the shared preferences file */
	public static final String PREF_FILE_NAME = "preferences";
	
	ImageView connected;
	
	/**
	 * These result codes must match the values registration returns. REGISTRATION_FAILED has no
	 * branch, so that result does nothing here.
	 */
	final int REGISTRATION_FAILED = 3;
	
	final int REGISTRATION_SUCCESS = 4;
	
	final int REG_OK_ADDED_TO_GROUP = 5;
	
	public void onCreate(Bundle savedInstanceState) {
		/** Initialize the database */
		DB = new DBAdapter(this);

		/** Tell the OS to turn off the title bar */
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/** Set this view */
		setContentView(R.layout.checklistmanager);

		/** Load the window */
		super.onCreate(savedInstanceState);

		/** Load the preferences database */
		preferences = getSharedPreferences(PREF_FILE_NAME, 0);

		/** Connect to the dataService, which signs in */
		doBindService();

		// Row clicks arrive here through the adapter built in updateList. Message what 0 carries
		// the checklist id in arg1; other what values are ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case 0:
					int id = msg.arg1;
					
					/** Create a new intent */
					Intent openList = new Intent(checklistmanager.this, checklistviewer.class);
					Bundle b = new Bundle();
					b.putInt("list", id);
					openList.putExtras(b);
					// checklistviewer never sets a result, so it returns 0 (RESULT_CANCELED) and
					// onActivityResult reloads the lists.
					startActivityForResult(openList, ACTIVITY_CREATE);
					break;
				}
			}
		};

		/** Set the sync button */
		ImageButton sync = (ImageButton) findViewById(R.id.sync);

		/** Create a listener for the sync button */
		sync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** Get saved preferences */
				int loggedin = preferences.getInt("loggedin", 0);

				/** If not logged in, show login form */
				if (loggedin != 1) {

					/** Create the popup */
					dialog = new Dialog(checklistmanager.this);
					dialog.setContentView(R.layout.loginpopup);
					dialog.setTitle("Sign-In");
					dialog.setCancelable(true);

					/** Create the login button inside of the popup */
					Button login = (Button) dialog.findViewById(R.id.Blogin);

					/** Listen to when the user clicks the login button */
					login.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							/** Store the typed account where dataService reads it */
							TextView username = (TextView) dialog.findViewById(R.id.username);
							TextView password = (TextView) dialog.findViewById(R.id.password);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("tsUserName", username.getText().toString());
							editor.putString("tsPassword", password.getText().toString());
							editor.commit();

							/** Signed in: turn the indicator green and close the popup */
							if (Data.loginMethod() == 1) {
								connected.setImageResource(R.drawable.green);
								dialog.dismiss();
							}
						}
					});

					/** Create the forgot password button inside of the popup */
					Button forgotPassword = (Button) dialog.findViewById(R.id.forgotPassword);

					/** Listen to when the user clicks the forgot password button */
					forgotPassword.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(checklistmanager.this, Forgotpassword.class));
						}
					});

					/** Create the signup button inside of the popup */
					Button register = (Button) dialog.findViewById(R.id.signup);

					/** Listen to when the user clicks the signup button */
					register.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							/** Create a new register form */
							Intent register = new Intent(checklistmanager.this, registration.class);
							// Registration reports back through REGISTRATION_SUCCESS or
							// REG_OK_ADDED_TO_GROUP in onActivityResult.
							startActivityForResult(register, ACTIVITY_CREATE);

						}
					});

					/** Create the close button inside of the popup */
					Button close = (Button) dialog.findViewById(R.id.closeSign);

					/** Listen to when the user clicks the close button */
					close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					dialog.show();
				}

			}
		});

		// The indicator is set only here, from "loggedin" being exactly 1. A missing key defaults
		// to 0 and shows red.
		connected = (ImageView) findViewById(R.id.loggedin);

		if (preferences.getInt("loggedin", 0) == 1)
			connected.setImageResource(R.drawable.green);
		else
			connected.setImageResource(R.drawable.red);

		/** Open database */
		DB.open();

		/** Initialize the list view */
		lists = getListView();

		/** Update the checklist display */
		updateList();

		/** Close database */
		DB.close();

		/** Set the create button */
		Button createlist = (Button) findViewById(R.id.createChecklist);

		/** Create a listener for the create button */
		createlist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** Create the popup */
				dialog = new Dialog(checklistmanager.this);
				dialog.setContentView(R.layout.createchecklist);
				dialog.setTitle("Create Checklist");
				dialog.setCancelable(true);

				/** Create the confirm button inside of the popup */
				Button create = (Button) dialog.findViewById(R.id.createCheckListConfirm);

				/** Listen to when the user clicks the confirm button */
				create.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						/** Retrieve the name of the checklist */
						TextView listname = (TextView) dialog.findViewById(R.id.createCheckListName);

						// Only an exactly empty string counts as blank. A name of only spaces
						// passes and is stored.
						String listName = listname.getText().toString();

						/** Check to see if the listName was left empty */
						if (!listName.equals("")) {
						
							// The database stays open through the insert because updateList
							// queries it. Both branches then reach the close below.
							DB.open();
							
							/** Check to see if this list is already present */
							if (DB.checklistExists(listName)) {

								/** Set the error message */
								TextView errorMessage = (TextView) dialog.findViewById(R.id.createCheckListError);
								// The popup stays open on this error so the name can be edited and
								// confirmed again.
								errorMessage.setVisibility(View.VISIBLE);
								errorMessage.setText("Error: Name Already Exists");

							} else {

								/** List name is valid, add to the database */
								DB.addCheckList(listName);

								/** Update the list */
								updateList();

								/** Close the dialog */
								dialog.dismiss();

							}
							
							/** Close database */
							DB.close();

						} else {

							/** Set the error message */
							TextView errorMessage = (TextView) dialog.findViewById(R.id.createCheckListError);
							errorMessage.setVisibility(View.VISIBLE);
							errorMessage.setText("Error: Name Is Blank");

						}
					}
				});

				/** Create the cancel button inside of the popup */
				Button cancel = (Button) dialog.findViewById(R.id.createCheckListCancel);

				/** Listen to when the user clicks the cancel button */
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();

			}
		});
	}

	/** Handles the results of launched activities */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Switches on resultCode rather than requestCode, because both launches share
		// ACTIVITY_CREATE.
		switch (resultCode) {
		
		case RESULT_CANCELED:

			/** Open the database to update */
			DB.open();

			/** Update the table */
			updateList();

			/** Close database */
			DB.close();

			break;

		case REGISTRATION_SUCCESS:

			AlertDialog alertDialog = new AlertDialog.Builder(this).create();

			alertDialog.setTitle("Registration Success");

			alertDialog.setMessage("You created a new group and are now Administrator. Press sync again to update your information.");

			// The empty listener is enough, because an AlertDialog dismisses itself after any
			// button press.
			alertDialog.setButton("close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
	
				}
			});

			alertDialog.setIcon(R.drawable.icon);
			alertDialog.show();
																					
			break;
		case REG_OK_ADDED_TO_GROUP:

			AlertDialog alertDialog2 = new AlertDialog.Builder(this).create();
																					 
			alertDialog2.setTitle("Registration Success");

			alertDialog2.setMessage("You have been added to the group. You will get access when the Administrator approves your account");

			alertDialog2.setButton("close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
	
				}
			});

			alertDialog2.setIcon(R.drawable.icon);
			alertDialog2.show();
			
			break;
		}
	}

	/** Delete the selected checklist */
	public void deleteList(View v) {

		/**
		 * Traverse up to the parent and retrieve the first child. That should be
		 * the checklist name.
		 */
		TextView listname = (TextView) ((LinearLayout) v.getParent()).getChildAt(0);

		/** Open the database to write to it */
		DB.open();

		/** Update the list if the checklist was deleted */
		if(DB.deleteCheckList(listname.getText().toString()))
			updateList();

		/** Close the database */
		DB.close();
	}

	/** Update the checklist list */
	private void updateList() {

		/** Retrieve the cursor for a list of all of the checklists, closing the one it replaces */
		if(checklistcache != null)
			checklistcache.close();
		checklistcache = DB.getCheckLists();

		/** Create an array to specify the fields we want to display in the list */
		String[] from = { "_id" };

		/**
		 * Create an array of views to determine where the values are stored in the
		 * layout
		 */
		int[] to = { R.id.avatar };

		/** Initialize the display adapter */
		clist = new CheckListNames(checklistmanager.this, R.layout.eventlist, checklistcache, from, to);
		// Every refresh builds a new adapter over a fresh cursor, so the handler must be attached
		// again each time. The "_id" column is shown in R.id.avatar.
		clist.setHandler(handler);

		/** Update the list view to use the new adapter */
		lists.setAdapter(clist);

	}
	
	/** Used to make the connections */
	dataService Data;
	
	/**
	 * True only when bindService returned true. This keeps unbindService from being called on a
	 * connection that was never bound, which would throw.
	 */
	boolean mIsBound;

	/** Tell the service to bind */
	void doBindService() {

		/** Check to see if the service connected successfully */
		if (bindService(new Intent(this, dataService.class), mConnection, Context.BIND_AUTO_CREATE)) {
			mIsBound = true;
		}
	}

	/** Create the connection to bind to the dataService */
	private ServiceConnection mConnection = new ServiceConnection() {
		// Data stays null until this callback runs and again after a disconnect, so users of Data
		// must check for null.
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Keep a reference to the bound service
			Data = ((dataService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// The connection to the service was lost
			Data = null;
		}
	};

	/**
	 * Safe to call more than once: after the first unbind, mIsBound is false and later calls do
	 * nothing.
	 */
	void doUnbindService() {
		if (mIsBound) {
			// Detach our existing connection.
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	@Override
	protected void onDestroy() {
		doUnbindService();
		super.onDestroy();
	}
}
