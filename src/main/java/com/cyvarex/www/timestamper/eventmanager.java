/*
 * Shows match data for the event location passed in the "location" extra, as either a schedule
 * list or a rankings list. The Schedule button is wired once a schedule is cached locally, and
 * Rankings once matches are recorded as played. updateStats fetches both from the bound
 * dataService on a background thread and posts step codes to progressHandler. progressHandler
 * advances a progress dialog and, at the end, shows the schedule and rechecks both buttons. Both
 * lists reuse eventcache, closing the old cursor before opening a new one.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import libraries.RankingList;
import libraries.ScheduleList;

public class eventmanager extends ListActivity {
	boolean mIsBound;
	dataService Data;
	DBAdapter DB;
	String eventlocation;
	/**
	 * Progress dialog of the latest updateStats call; progressHandler updates whichever dialog is
	 * current.
	 */
	ProgressDialog dialog;
	/**
	 * Cursor currently backing the list, replaced by showSchedule and showRanks.
	 */
	Cursor eventcache;
	public int ACTIVITY_CREATE = 0;
	ScheduleList  sList;
	RankingList   rList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DB = new DBAdapter(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eventsmanager);
		doBindService();
		Bundle extras = getIntent().getExtras();
		eventlocation = extras.getString("location");
		TextView location=(TextView)  findViewById(R.id.eventsMatchLocation);
		location.setText(eventlocation);
		ImageButton reloadData=(ImageButton) findViewById(R.id.eventsMatchreloadData);
		reloadData.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				updateStats();

			}
		});
		ImageButton reloadData2=(ImageButton) findViewById(R.id.eventsMatchreloadData1);
		reloadData2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				updateStats();
			}
		});
		DB.open();
		// On create, button state comes only from the local cache; the server is contacted only
		// through updateStats.
		if(DB.eventScheduleCached(eventlocation))
		{
			Button schedule =(Button) findViewById(R.id.eventsMatchSchedule);
			schedule.setEnabled(true);
			schedule.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					showSchedule();

				}
			});
			if(DB.eventMatchesPlayed(DB.eventID(eventlocation)))
			{
				Button results =(Button) findViewById(R.id.eventsMatchRankings);
	        	results.setOnClickListener(new View.OnClickListener() {
				
	        		public void onClick(View v) {
	        			showRanks();						
	        		}
	        	});

	        	results.setEnabled(true);
			}
			Toast.makeText(this, "Stats updated Successfully", Toast.LENGTH_SHORT).show();
		}
		else
		{
			ImageButton reloadData1=(ImageButton) findViewById(R.id.eventsMatchreloadData1);
			reloadData1.setOnClickListener(new View.OnClickListener() 
			{

				public void onClick(View v) 
				{
					updateStats(); 
				}
			});
		}
		

		DB.close();
		  	
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Only "_id" is mapped to R.id.avatar; ScheduleList builds each row from the cursor. Any
	 * exception is swallowed, and the list then keeps its previous adapter.
	 */
	private void showSchedule()
	{
		try
		{
			DB.open();
			if(eventcache != null)
				eventcache.close();
			eventcache = DB.getScheduleCache(DB.eventID(eventlocation));
			String [] from = new String [] {"_id"};
			int [] to = new int [] {R.id.avatar};
	    	sList = new ScheduleList(this, R.layout.matchschedule, eventcache, from, to);
	        ListView lists = getListView(); 
	        lists.setAdapter(sList);
		}
		catch (Exception e)
		{
			
		}
		DB.close();
	}
	
	/**
	 * Works the same way as showSchedule, but uses the rank cache and RankingList with the same
	 * matchschedule row layout.
	 */
	private void showRanks()
	{
		try
		{
			DB.open();
			if(eventcache != null)
				eventcache.close();
			eventcache = DB.getEventRankCache(DB.eventID(eventlocation));
			String [] from = new String [] {"_id"};
			int [] to = new int [] {R.id.avatar};
	    	rList = new RankingList(this, R.layout.matchschedule, eventcache, from, to);
	        ListView lists = getListView(); 
	        lists.setAdapter(rList);
		}
		catch (Exception e)
		{
			
		}
		DB.close();
	}


	/**
	 * Creates a new cancelable dialog on each call, then runs the fetches on a new thread. The
	 * background work touches the UI only through progressHandler messages.
	 */
	private void updateStats()
	{
		dialog = new ProgressDialog(this);
		dialog.setCancelable(true);
		dialog.setMessage("Contacting Server");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setProgress(0);
		dialog.setMax(100);
		dialog.show();
		Thread background;
		final Runnable serverRun = new Runnable()
		{
			public void run() 
			{
				DB.open();
				int eid=DB.eventID(eventlocation);
				DB.close();
				// An eid of 0 means the location is unknown, and Data is null while the service is
				// not connected. Either way the fetches are skipped and only the final message is sent.
				if(eid!=0 && Data!=null)
				{
					progressHandler.sendEmptyMessage(1);				
					// Rankings are fetched only when the schedule fetch returns true; otherwise
					// the thread goes straight to message 4.
					if(Data.getEventSchedule(eid))
					{
						progressHandler.sendEmptyMessage(2);
						Data.getEventRank(eid);
						progressHandler.sendEmptyMessage(3);
					}
				}
				progressHandler.sendEmptyMessage(4);	
			}
		};
		background = new Thread(serverRun);
		background.start();

	}
	
	/**
	 * Created during field initialisation on the main thread, so its messages run there. Codes 1
	 * to 3 set the dialog text and progress to 10, 50 and 90. Code 4 closes the dialog and shows
	 * the schedule.
	 */
	Handler progressHandler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 1:
				dialog.setMessage("Contacting Server");
				dialog.setProgress(10);
				break;
			case 2:
				dialog.setMessage("Downloading Data");
				dialog.setProgress(50);
				break;
			case 3:
				dialog.setMessage("Saving Data");
				dialog.setProgress(90);
				break;
			case 4:
				dialog.setProgress(100);
				dialog.dismiss();
				showSchedule();
			{
				// Schedule is enabled after every refresh, even when the fetch was skipped.
				Button schedule =(Button) findViewById(R.id.eventsMatchSchedule);
				schedule.setEnabled(false);
    			schedule.setEnabled(true);
    			schedule.setOnClickListener(new View.OnClickListener() 
    			{
        
    				public void onClick(View v)
    				{ 
    					showSchedule();
    				}
    			});
    			// Rankings is enabled only if the event now has played matches in the local
    			// database.
    			DB.open();
				if(DB.eventMatchesPlayed(DB.eventID(eventlocation)))
				{
					Button results =(Button) findViewById(R.id.eventsMatchRankings);
    				results.setOnClickListener(new View.OnClickListener() {
    			
    					public void onClick(View v)
    					{
    						showRanks();						
    					}
    				});

    				results.setEnabled(true);
				}
				DB.close();
			}	
    			break;
			}
		}
	};
	
	/**
	 * Only stores the service reference. updateStats checks Data for null, because a reload can
	 * start before the connection arrives.
	 */
	private ServiceConnection mConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			Data = ((dataService.LocalBinder)service).getService();
        }
		
		public void onServiceDisconnected(ComponentName className)
		{
	        Data = null;
	    }
	};
	
	/**
	 * mIsBound is set only when bindService succeeds, so onDestroy unbinds only what was bound.
	 */
	void doBindService()
	{
	    if(bindService(new Intent(this, dataService.class), mConnection, Context.BIND_AUTO_CREATE))
	    	mIsBound = true;
	}
	
	void doUnbindService()
	{
	    if(mIsBound)
	    {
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
