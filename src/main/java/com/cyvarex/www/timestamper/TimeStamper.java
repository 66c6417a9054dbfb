/*
 * Serves as the app's menu screen: it hides the title bar, shows the selector layout and attaches
 * a click listener to each of four buttons. Each listener opens a different screen class with
 * startActivityForResult, all under the same request code.
 */
package com.cyvarex.www.timestamper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class TimeStamper extends Activity{

	/**
	 * All four launches pass this same value, so the request code alone cannot tell which screen
	 * returned.
	 */
	public int ACTIVITY_CREATE = 0;
	Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.selector);

		//get the Team Manager Button
		Button teammanager = (Button) findViewById(R.id.teamManagerButton);
		// Each listener builds an explicit Intent naming the target screen class directly.
		teammanager.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				Intent profile = new Intent(TimeStamper.this, teammanager.class);
				startActivityForResult(profile, ACTIVITY_CREATE);
			}
		});

		//get the Scouting Button
		Button scout = (Button) findViewById(R.id.scouter);
		scout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				Intent profile = new Intent(TimeStamper.this, eventpicker.class);
				startActivityForResult(profile, ACTIVITY_CREATE);
			}
		});

		//get the Whiteboard Button
		Button whiteboard = (Button) findViewById(R.id.whiteBoard);
		whiteboard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				Intent profile = new Intent(TimeStamper.this, draw.class);
				startActivityForResult(profile, ACTIVITY_CREATE);
			}
		});


		//get the Checklist Manager Button
		Button checklistmanager = (Button) findViewById(R.id.checklistmanager);
		checklistmanager.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				Intent profile = new Intent(TimeStamper.this, checklistmanager.class);
				startActivityForResult(profile, ACTIVITY_CREATE);
			}
		});

	}


	@Override
	protected void onResume()
	{
		// Nothing is refreshed here, so the menu looks the same on every return.
		super.onResume();  // Always call the superclass method first

	}


}
