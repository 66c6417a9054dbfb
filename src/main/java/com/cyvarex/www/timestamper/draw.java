/*
 * Hosts a DrawView inside the letter_bar RelativeLayout and stores the display size in static
 * fields that other code can read without a reference to this activity.
 */
package com.cyvarex.www.timestamper;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.IOException;

public class draw extends Activity implements View.OnClickListener{
	public DrawView theBar;
	public RelativeLayout game_screen;
	public SurfaceHolder holder;
	public static int width;
	public static int height;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
	try{
		theBar=new DrawView(this);
		}
	catch(IOException e)
		{
		e.printStackTrace();
		}
	// width and height are assigned only after the DrawView constructor has run, so that
	// constructor sees the previous values, or 0 on first launch.
	Display display =  getWindowManager().getDefaultDisplay(); 
	width = display.getWidth();
	height = display.getHeight();
 	setContentView(R.layout.draw);
 	game_screen=(RelativeLayout) findViewById(R.id.letter_bar);
 	game_screen.addView(theBar);
 
    }
 
   public void onClick(View v) {
    }

   
}
