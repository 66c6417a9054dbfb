package com.cyvarex.www.timestamper;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class scouter extends Activity {
	public int ACTIVITY_CREATE=0;
	private int eventID = 0;
	private int matchNumber = 0;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); //removes title bar
		setContentView(R.layout.eventpicker); //sets content of the main screen to eventpicker.xml
		
		}
}
