/*
 * Shows the cached events from the local database in a list, refreshes that cache through a bound
 * background service, and opens the event manager screen for a tapped row. onCreate binds the
 * service, and the same bind step opens the database and attaches a cursor adapter to the list. A
 * refresh shows a progress dialog and runs the download on a worker thread. That thread posts two
 * messages to a main-thread handler, and the second one requeries the cache, swaps the adapter and
 * dismisses the dialog. onDestroy unbinds the service.
 */
package com.cyvarex.www.timestamper;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import libraries.EventList;

public class eventpicker extends ListActivity  {
	
	/**
	 * 
	 * Event Picker provides a list of cached events for the user to pick.
	 * The list can be refreshed from the server.
	 * 
	 * After selection, bundle event with to Event Management
	 * 
	 */
	
	public int ACTIVITY_CREATE=0; 
	/**
	 * Created again by each loadEvents call and then updated and dismissed by progressHandler.
	 */
	ProgressDialog dialog;
	
	private int eventID=0;
	private int matchNumber=0;
	/**
	 * Cursor behind the list adapter; each finished refresh replaces it.
	 */
	Cursor eventcache;
	EventList elist;
		
	/**
	 * Set by mConnection when the service connects and cleared when it disconnects; the worker
	 * thread in loadEvents reads it.
	 */
	dataService Data; //For calling download service

	DBAdapter DB;
	
	
	
	/**
	 * True only while a bindService call has succeeded, so doUnbindService unbinds at most once.
	 */
	boolean mIsBound;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
	    DB = new DBAdapter(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.eventpicker);
        // DB must already exist here, because doBindService opens it and fills the list; if it did
        // not, the exception would be swallowed and the list would stay empty.
        doBindService();
        
		if(eventID==0){
			
			super.onCreate(savedInstanceState);
			
			// Both buttons start the same refresh.
			final ImageButton updatelist=(ImageButton) findViewById(R.id.eventlistUpdate);
			updatelist.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					loadEvents();//load The download Service
				}
			});
			final ImageButton updatelist1=(ImageButton) findViewById(R.id.reloadData);
			updatelist1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					loadEvents();//load The download Service
				}
			});
		}
		
	
	}
	@Override
	protected void onResume(){
		super.onResume();
	}
	
    /**
     * Binding is asynchronous, so Data stays null until onServiceConnected runs.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Data = ((dataService.LocalBinder)binder).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
        	Data = null;
        }
    };
    
    void doBindService() {
    	
        if (bindService(new Intent(eventpicker.this, 
                dataService.class), mConnection, Context.BIND_AUTO_CREATE)) {
            mIsBound = true;
        }
        //init database
		  			
		try
		{
			DB.open(); 
		
		    eventcache =DB.getEventCache();
			// Binds the "_id" column to the R.id.avatar view in each R.layout.eventlist row. Any
			// exception from opening or querying is caught and ignored, and the list is then left
			// without an adapter.
			String[] from ={"_id"};
			int[] to = new int[] { R.id.avatar };
			elist= new EventList(this, R.layout.eventlist, eventcache, from, to);
			ListView lists =getListView();
		    lists.setAdapter(elist);
		    
		}catch(Exception e){}
		
    }

    void doUnbindService() {
        if (mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        doUnbindService();
        super.onDestroy();
    }
	
    /**
     * Created on the main thread as a field, so handleMessage runs there. It can touch the dialog
     * and the list even though the messages come from the worker thread.
     */
    Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 1:
				dialog.setMessage("Downloading Data");
				dialog.setProgress(50);
				break;
			case 2:
				dialog.setMessage("Saving Data");
				dialog.setProgress(100);
				
				//Populate List
				try
				{
					DB.open(); 
				
				    // The cursor is queried again because the download changes the cache, and a
				    // new adapter replaces the old one. The old cursor is closed first.
				    if(eventcache != null)
				    	eventcache.close();
				    eventcache =DB.getEventCache();
					String[] from ={"_id"};
					int[] to = new int[] { R.id.avatar };
					elist= new EventList(eventpicker.this, R.layout.eventlist, eventcache, from, to);
					ListView lists =getListView();
				    lists.setAdapter(elist);
				    
				}catch(Exception e){}
				dialog.setProgress(100);
				
				dialog.dismiss();
				
				break;
			default:
				break;
			}
		}
    };
    /**
     * The dialog runs from 0 to a maximum of 100. The handler moves it to 50 on message 1 and to
     * 100 on message 2.
     */
    private void loadEvents() {
		 
		 dialog = new ProgressDialog(eventpicker.this);
	     dialog.setCancelable(true);
		 dialog.setMessage("Contacting Server");
	     dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

	     dialog.setProgress(0);
	     dialog.setMax(100);
	     dialog.show();
	     // Message 2 is sent even when Data is null, so the list is then simply reloaded from the
	     // existing cache.
	     final Thread background = new Thread(new Runnable() {
				  
				 public void run() {
					 progressHandler.sendEmptyMessage(1);
					 // Data is null until the service has connected, and after it disconnects.
					 if(Data != null)
						 Data.getEventList();
					 progressHandler.sendEmptyMessage(2);
				
			    }
			  }
			);
			
			 background.start();  
	 }
    public void openEvent(View v){
		// Walks up from the tapped view to its parent, takes that parent's child at index 1 as a
		// RelativeLayout, and reads its first child as the text. A row layout with any other
		// structure throws a ClassCastException here.
		TextView msgid=(TextView) ((RelativeLayout)(((RelativeLayout)v.getParent()).getChildAt(1))).getChildAt(0);
	
		String location=msgid.getText().toString();
		
		Intent openEvent = new Intent(eventpicker.this, eventmanager.class);
		Bundle b = new Bundle();
		b.putString("location", location);

		openEvent.putExtras(b);
        // The row text is handed to the event manager under the "location" key.
        startActivityForResult(openEvent, ACTIVITY_CREATE);

	}

}
