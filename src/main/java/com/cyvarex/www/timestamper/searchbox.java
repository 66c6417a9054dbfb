/*
 * Modal team-search dialog. Typing at least two characters starts a background search through
 * dataService, and the integer it returns is posted to an internal handler that fills up to three
 * suggestion rows from the DBAdapter search cache. Tapping a suggestion or the search button
 * stores that text in selected_teamname, closes the dialog and sends SET_GROUPNAME to the caller's
 * handler, which reads the name back. The constructor builds and shows the dialog, so creating an
 * instance is what opens it.
 */
package com.cyvarex.www.timestamper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class searchbox {
	Thread searchThread;
	public Context searchContext;
	/**
	 * Starts empty and is overwritten on each pick before SET_GROUPNAME is sent.
	 */
	String selected_teamname;
	public int ACTIVITY_CREATE=0;
	EditText textbar;
	Dialog dialog;
	TextView suggest1, suggest2, suggest3;
	DBAdapter DB;
 	public Handler responseHandler;
 	/**
 	 * Must equal the receiver's SET_GROUPNAME for its handler to react.
 	 */
 	final int SET_GROUPNAME = 11;
 	
 	/**
 	 * Created on the constructing thread; receives each search thread result as the message code.
 	 */
 	private Handler handler;
 	ProgressDialog pbarDialog;
	dataService Data;
	
	public searchbox(Context _context, dataService _Data, Handler _handler)
 	{
		searchContext = _context;
		Data = _Data;
		responseHandler = _handler;
		selected_teamname = "";
 		DB = new DBAdapter (searchContext);
 		
 		handler = new Handler()
	    {
	    	@Override
			public void handleMessage(Message msg)
			{
	    		// Each result closes the progress dialog opened by the last keystroke. Code 0
	    		// shows "No Results"; codes 1, 2 and 3 show at most that many cache rows; any
	    		// other code only closes the dialog.
	    		pbarDialog.dismiss();
				switch (msg.what) 
				{
					case 0:
					{
						suggest1.setText("No Results");
						suggest2.setVisibility(View.GONE);
						suggest3.setVisibility(View.GONE);
						break;
					}
					case 1:
					{
						DB.open();
						Cursor DBcache = DB.getSearchCache();
						// If the cache holds no rows despite the code, "No Results" is shown
						// instead.
						if (DBcache.moveToFirst()) {
							suggest1.setText(DBcache.getString(DBcache.getColumnIndex("teamname")));
							suggest2.setVisibility(View.GONE);
							suggest3.setVisibility(View.GONE);
						} else {
							suggest1.setText("No Results");
							suggest2.setVisibility(View.GONE);
							suggest3.setVisibility(View.GONE);
						}
					    DBcache.close();
					    DB.close();
						break;
					}
					case 2:
					{
						DB.open();
						Cursor DBcache = DB.getSearchCache();
						if (DBcache.moveToFirst()) {
							suggest1.setText(DBcache.getString(DBcache.getColumnIndex("teamname")));
							if(DBcache.moveToNext())
							{
								suggest2.setVisibility(View.VISIBLE);
								suggest2.setText(DBcache.getString(DBcache.getColumnIndex("teamname")));
								suggest3.setVisibility(View.GONE);
							}else
							{
								suggest2.setVisibility(View.GONE);
								suggest3.setVisibility(View.GONE);
							}											
						} else {
							suggest1.setText("No Results");
							suggest2.setVisibility(View.GONE);
							suggest3.setVisibility(View.GONE);
						}
					    DBcache.close();
					    DB.close();
						break;
					}
					case 3:
					{
						DB.open();
						Cursor DBcache = DB.getSearchCache();
						if (DBcache.moveToFirst()) {
							suggest1.setText(DBcache.getString(DBcache.getColumnIndex("teamname")));
							if(DBcache.moveToNext())
							{
								suggest2.setVisibility(View.VISIBLE);
								suggest2.setText(DBcache.getString(DBcache.getColumnIndex("teamname")));
								
								if(DBcache.moveToNext())
								{
									suggest3.setVisibility(View.VISIBLE);
									suggest3.setText(DBcache.getString(DBcache.getColumnIndex("teamname")));
								}else
								{
									suggest3.setVisibility(View.GONE);
								}				
							}else
							{
								suggest2.setVisibility(View.GONE);
								suggest3.setVisibility(View.GONE);
							}											
						} else {
							suggest1.setText("No Results");
							suggest2.setVisibility(View.GONE);
							suggest3.setVisibility(View.GONE);
						}
					    DBcache.close();
					    DB.close();
						break;
					}
				}
			}
	    };
 		
 		dialog = new Dialog(searchContext);
 		dialog.setContentView(R.layout.searchbox);
 		dialog.setTitle("Search Teams");
 		dialog.setCancelable(true);
 		
 		textbar = (EditText) dialog.findViewById(R.id.searchBox); 
 		textbar.addTextChangedListener(
		new TextWatcher()
		{
			public void afterTextChanged(Editable s) {
				// Fewer than 2 characters starts no search and leaves the suggestions as they are.
				if(textbar.length()>1)
				{
					// Any older progress dialog is closed first so that only one stays on screen
					// and the handler's dismiss reaches the newest one.
					if (pbarDialog != null && pbarDialog.isShowing()) 
					{
						pbarDialog.dismiss();
					}
					pbarDialog = new ProgressDialog(searchContext);
					pbarDialog.setMessage("Searching...");
					pbarDialog.show();
					// Starts a thread if none exists or the last one has ended; otherwise it
					// interrupts the running one so that its loop searches again.
					if(searchThread == null)
					{
						searchingThread();
					}else if(!searchThread.isAlive())
					{
						searchingThread();
					}else
					{
						searchThread.interrupt();
					}
				} 
			}

			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
		}); 
		
		Button sendSearch = (Button) dialog.findViewById(R.id.doSearch);
		sendSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dialog.dismiss();
            	// The raw typed text becomes the pick, whether or not it matched a suggestion.
            	selected_teamname = textbar.getText().toString(); 
            	responseHandler.sendEmptyMessage(SET_GROUPNAME);
            }
        });
		
		Button cancelSend = (Button) dialog.findViewById(R.id.cancelSearch);
		cancelSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dialog.dismiss();          	
            }
        });
		
		suggest1 = (TextView) dialog.findViewById(R.id.suggest1);
		suggest1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dialog.dismiss();
            	selected_teamname = suggest1.getText().toString();
            	responseHandler.sendEmptyMessage(SET_GROUPNAME);
            }
        });
		suggest2 = (TextView) dialog.findViewById(R.id.suggest2);
		suggest2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dialog.dismiss();
            	selected_teamname = suggest2.getText().toString();
            	responseHandler.sendEmptyMessage(SET_GROUPNAME);
            }
        });
		suggest3 = (TextView) dialog.findViewById(R.id.suggest3);
		suggest3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dialog.dismiss();
            	selected_teamname = suggest3.getText().toString();
            	responseHandler.sendEmptyMessage(SET_GROUPNAME);
            }
        });
		
		dialog.show();
 	}
	
	private void searchingThread()
 	{
 		// Replaces the previous thread reference, so the isAlive check in the watcher always looks
 		// at the latest search.
 		searchThread = new Thread()
 		{
 			public void run() 
            {
 				// Text typed while a search runs interrupts it, so the search runs again.
 				do {
 					// searchResults runs off the main thread and its int becomes the handler's
 					// message code. interrupted() clears the flag, so several interrupts before a
 					// check cause only one extra search.
 					handler.sendEmptyMessage(Data.searchResults(textbar.getText().toString()));
 				} while (interrupted());
            }
 	    };
	    
	    searchThread.start();
	}
	
	/**
	 * Returns the last pick, which is empty until one is made.
	 */
	public String selectedPlayer()
	{
		return selected_teamname;
	}
}
