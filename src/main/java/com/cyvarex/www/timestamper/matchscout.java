/*
 * Logs live scoring for a match between two alliances of three teams each and keeps a running
 * score for each alliance on screen. Each basket button on the field opens a popup for one hoop
 * level (1 low, 2 mid, 3 high) and one alliance. In the popup the user counts baskets for each
 * team and marks each team's baskets as made or missed. Submit turns those counts into points and
 * calls addBasketStats, which raises the alliance score, redraws its scoreboard and adds the shots
 * to that team's made or missed counter for the hoop. The autonomous and teleop buttons only flip
 * a flag that doubles the points of later submits.
 */
package com.cyvarex.www.timestamper;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class matchscout extends Activity{

	/**	
	 * Match Scouter allows the user to face scout the comp in real time
	 * The user can click each hoop and the match data will be logged.
	 * 
	 */
	
	static final int BLUE=1;             //Alliance Static
	/**
	 * BLUE and RED are the keys used by the alliance switches in addBasketStats and basketPopUp.
	 */
	static final int RED=2;
	public int ACTIVITY_CREATE=0;        //Activity ID
	private int matchNumber=0;
	/**
	 * Team slots 1 to 3 of each alliance match the team argument of addBasketStats and the rows of
	 * the popup. These numbers are only shown as row labels.
	 */
	private int blueTeam1=1;             //Blue Alliance team numbers
	private int blueTeam2=1323;
	private int blueTeam3=4232;
	private int redTeam1=1329;           //Red Alliance team numbers
	private int redTeam2=2839;
	private int redTeam3=2899;
	/**
	 * Running totals; only addBasketStats increases them.
	 */
	private int blueScore=0;             //Alliance Scores
	private int redScore=0;
	/**
	 * Basket counts for the open popup, one per listed team. Each popup starts them at 0, and reset
	 * sets them back to 0.
	 */
	int team1=0;                         //match panel scores
	int team2=0;
	int team3=0;
	/**
	 * One counter for each alliance, team slot, hoop level and outcome, all increased by the shots
	 * argument of addBasketStats.
	 */
	private int blueTeam1HighBasketMade=0; // Blue alliance data of baskets made and missed
	private int blueTeam1LowBasketsMade=0;
	private int blueTeam1MidBasketMade=0; 
	private int blueTeam1HighBasketMissed=0;
	private int blueTeam1LowBasketMissed=0;
	private int blueTeam1MidBasketMissed=0; 
	private int blueTeam2HighBasketsMade=0;
	private int blueTeam2LowBasketsMade=0;
	private int blueTeam2MidBasketMade=0; 
	private int blueTeam2HighBasketMissed=0;
	private int blueTeam2LowBasketMissed=0;
	private int blueTeam2MidBasketMissed=0; 
	private int blueTeam3HighBasketsMade=0;
	private int blueTeam3LowBasketsMade=0;
	private int blueTeam3MidBasketMade=0; 
	private int blueTeam3HighBasketMissed=0;
	private int blueTeam3LowBasketMissed=0;
	private int blueTeam3MidBasketMissed=0;
	private int redTeam1HighBasketsMade=0;
	private int redTeam1LowBasketsMade=0;
	private int redTeam1MidBasketMade=0; 
	private int redTeam1HighBasketMissed=0;
	private int redTeam1LowBasketMissed=0;
	private int redTeam1MidBasketMissed=0; 
	private int redTeam2HighBasketsMade=0;
	private int redTeam2LowBasketsMade=0;
	private int redTeam2MidBasketMade=0; 
	private int redTeam2HighBasketMissed=0;
	private int redTeam2LowBasketMissed=0;
	private int redTeam2MidBasketMissed=0; 
	private int redTeam3HighBasketsMade=0;
	private int redTeam3LowBasketsMade=0;
	private int redTeam3MidBasketMade=0; 
	private int redTeam3HighBasketMissed=0;
	private int redTeam3LowBasketMissed=0;
	private int redTeam3MidBasketMissed=0;

	protected TextView blueScoreboard;
	protected TextView redScoreboard;
	/**
	 * Starts true, so points are doubled until the teleop button is pressed.
	 */
	private boolean autonMode=true;
	/**
	 * Replaced by each basketPopUp call. The cancel and submit listeners read this field, so they
	 * act on the most recently opened popup.
	 */
	Dialog dialog; //match control panel
	
	public void onCreate(Bundle savedInstanceState) {
		
		  super.onCreate(savedInstanceState);
          requestWindowFeature(Window.FEATURE_NO_TITLE);
		  setContentView(R.layout.matchwatch);

		  	RelativeLayout field= (RelativeLayout) findViewById(R.id.matchfield); 
		    Display display = getWindowManager().getDefaultDisplay(); 
		    int curW = display.getWidth();
		    int curH = display.getHeight();
		    Bitmap temp= BitmapFactory.decodeResource(this.getResources(),
		    R.drawable.arena);
		    // Stretches the arena image to the full display width and height without keeping its
		    // aspect ratio.
		    Bitmap map= Bitmap.createScaledBitmap(temp, curW, curH, false);       
		    Drawable arena= new BitmapDrawable(map); 
		    field.setBackgroundDrawable(arena);

		    
		    blueScoreboard=(TextView) findViewById(R.id.matchBlueScore); //set up score boards
			redScoreboard=(TextView) findViewById(R.id.matchRedScore);
			
			///set scores
			blueScoreboard.setText(  Integer.toString(blueScore)  );
			redScoreboard.setText(  Integer.toString(redScore)  );
		
			////////////////////Onclick listeners	for match panel
		  Button blueTeamHigh=(Button) findViewById(R.id.blueHighBasket);
		  // The hoop value passed here picks the popup title and also multiplies the points: high
		  // is 3, low is 1 and both mid buttons are 2.
		  blueTeamHigh.setOnClickListener(new View.OnClickListener() {
			 
				@Override
				
				public void onClick(View v) {
				
				basketPopUp(3,BLUE);
				
				}
		  });
		  
		  Button blueTeamLow=(Button) findViewById(R.id.blueLowBasket);
		  blueTeamLow.setOnClickListener(new View.OnClickListener() {
			 
				@Override
				
				public void onClick(View v) {
				
				basketPopUp(1,BLUE);
				
				}
		  });
		  
		  Button blueTeamMid1=(Button) findViewById(R.id.blueMid1Basket);
		  blueTeamMid1.setOnClickListener(new View.OnClickListener() {
			 
				@Override
				
				public void onClick(View v) {
				
				basketPopUp(2,BLUE);
				
				}
		  });
		  
		  // Both mid buttons pass hoop 2, so their baskets are added to the same mid counters.
		  Button blueTeamMid2=(Button) findViewById(R.id.blueMid2Basket);
		  blueTeamMid2.setOnClickListener(new View.OnClickListener() {
			 
				@Override
				
				public void onClick(View v) {
				
				basketPopUp(2,BLUE);
				
				}
		  });
		  

		  Button redTeamHigh=(Button) findViewById(R.id.redHighBasket);
		  redTeamHigh.setOnClickListener(new View.OnClickListener() {
			 
				@Override
				
				public void onClick(View v) {
				
				basketPopUp(3,RED);
				
				}
		  });
		  
		  Button redTeamLow=(Button) findViewById(R.id.redLowBasket);
		  redTeamLow.setOnClickListener(new View.OnClickListener() {
			 
				@Override
				
				public void onClick(View v) {
				
				basketPopUp(1,RED);
				
				}
		  });
		  
		  Button redTeamMid1=(Button) findViewById(R.id.redMid1Basket);
		  redTeamMid1.setOnClickListener(new View.OnClickListener() {
			 
				@Override
				
				public void onClick(View v) {
				
				basketPopUp(2,RED);
				
				}
		  });
		  
		  Button redTeamMid2=(Button) findViewById(R.id.redMid2Basket);
		  redTeamMid2.setOnClickListener(new View.OnClickListener() {
			 
				@Override
				
				public void onClick(View v) {
				
				basketPopUp(2,RED);
				
				}
		  });
		  
		  // Changing the mode only affects later submits; points already added stay as they were.
		  Button auton=(Button) findViewById(R.id.matchAutonMode);
		  auton.setOnClickListener(new View.OnClickListener() {
			 
				@Override
				
				public void onClick(View v) {
				
				autonMode=true;
				
				}
		  });
		  

		  Button teleop=(Button) findViewById(R.id.matchTeleopMode);
		  teleop.setOnClickListener(new View.OnClickListener() {
			 
				@Override
				
				public void onClick(View v) {
				
				autonMode=false;
				
				}
		  });

		}//end oncreate

		@Override
		protected void onResume(){
			super.onResume();
		}
		
		/**
		 * Adds points to the alliance score before looking at team or hoop, so an unknown team or
		 * hoop still changes the score. An unknown alliance changes nothing. Example: BLUE, team
		 * 2, hoop 3, made, points 12, shots 2 raises blueScore by 12 and blueTeam2HighBasketsMade
		 * by 2.
		 */
		private void addBasketStats(int alliance,int team,int hoop,boolean made,int points,int shots){
			//logs basket hits and misses as well as adding points to the scoreboard
			switch(alliance){
			case BLUE:
			////////////	
			blueScore+=points;	
			// Redrawn once for each team entry that a submit logs.
			blueScoreboard.setText(  Integer.toString(blueScore)  );
		
			
			// The team slot picks the counter group, then the hoop level picks low, mid or high,
			// and made picks made or missed.
			switch(team){
			case 1:
				switch(hoop){
				case 1:
					if(made) blueTeam1LowBasketsMade+=shots;
					else blueTeam1LowBasketMissed+=shots;
					break;
				case 2:
					if(made) blueTeam1MidBasketMade+=shots;
					else blueTeam1MidBasketMissed+=shots;
					break;
					
				case 3:
					if(made) blueTeam1HighBasketMade+=shots;
					else blueTeam1HighBasketMissed+=shots;
					break;
				default:
					break;
				}		
				break;
			case 2:
				switch(hoop){
				case 1:
					if(made) blueTeam2LowBasketsMade+=shots;
					else blueTeam2LowBasketMissed+=shots;
					break;
				case 2:
					if(made) blueTeam2MidBasketMade+=shots;
					else blueTeam2MidBasketMissed+=shots;
					break;
				case 3:
					if(made) blueTeam2HighBasketsMade+=shots;
					else blueTeam2HighBasketMissed+=shots;
					break;
				default:
					break;
				}	
				break;
			case 3:
				
				switch(hoop){
				case 1:
					if(made) blueTeam3LowBasketsMade+=shots;
					else blueTeam3LowBasketMissed+=shots;
					break;
				case 2:
					if(made) blueTeam3MidBasketMade+=shots;
					else blueTeam3MidBasketMissed+=shots;
					break;
				case 3:
					if(made) blueTeam3HighBasketsMade+=shots;
					else blueTeam3HighBasketMissed+=shots;
					break;
				default:
					break;
				}	
				break;
			default:
				break;
			}
			break;
			case RED:
				///////////////
				redScore+=points;
				redScoreboard.setText(  Integer.toString(redScore)  );
			
				
				switch(team){
				
				case 1:
					switch(hoop){
					case 1:
						if(made) redTeam1LowBasketsMade+=shots;
						else redTeam1LowBasketMissed+=shots;
						break;
					case 2:
						if(made) redTeam1MidBasketMade+=shots;
						else redTeam1MidBasketMissed+=shots;
						break;
					case 3:
						if(made) redTeam1HighBasketsMade+=shots;
						else redTeam1HighBasketMissed+=shots;
						break;
					default:
						break;
					}
					break;
				case 2:
					switch(hoop){
					case 1:
						if(made) redTeam2LowBasketsMade+=shots;
						else redTeam2LowBasketMissed+=shots;
						break;
					case 2:
						if(made) redTeam2MidBasketMade+=shots;
						else redTeam2MidBasketMissed+=shots;
						break;
					case 3:
						if(made) redTeam2HighBasketsMade+=shots;
						else redTeam2HighBasketMissed+=shots;
						break;
					default:
						break;
					}
					break;
				case 3:
					switch(hoop){
					case 1:
						if(made) redTeam3LowBasketsMade+=shots;
						else redTeam3LowBasketMissed+=shots;
						break;
					case 2:
						if(made) redTeam3MidBasketMade+=shots;
						else redTeam3MidBasketMissed+=shots;
						break;
					case 3:
						if(made) redTeam3HighBasketsMade+=shots;
						else redTeam3HighBasketMissed+=shots;
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}	
				break;
			default:
				break;
				
			}
		}
		
		/**
		 * Builds a new popup for one hoop and one alliance. The hoop sets the title and scales the
		 * points, and the alliance sets the team labels and is passed to addBasketStats.
		 */
		private void basketPopUp(final int hoop,final int alliance){
			///give a new popup for each hoop to log stats
			
			// The shared counts are cleared here, so each popup starts from zero.
			team1=0;
			team2=0;
			team3=0;
			dialog = new Dialog(matchscout.this);
		    dialog.setContentView(R.layout.matchpointsadd);
		    // A hoop outside 1 to 3 leaves the title unset.
		    switch(hoop){
		    case 1:
		    	dialog.setTitle("Low Points");
		    	break;
		    case 2:
		    	dialog.setTitle("Mid Points");
		    	break;
		    case 3:
		    	dialog.setTitle("High Points");
		    	break;
		    default:
		    	break;
		    }

		 
		   // Popup rows 1 to 3 correspond to team slots 1 to 3.
		   final TextView team1number = (TextView) dialog.findViewById(R.id.matchTeam1);
		 final TextView team2number = (TextView) dialog.findViewById(R.id.matchTeam2);
		 final TextView team3number = (TextView) dialog.findViewById(R.id.matchTeam3);
		 
		 final TextView team1points = (TextView) dialog.findViewById(R.id.matchBasketsTeam1);
		 final TextView team2points = (TextView) dialog.findViewById(R.id.matchBasketsTeam2);
		 final TextView team3points = (TextView) dialog.findViewById(R.id.matchBasketsTeam3);

		 // For an unknown alliance the labels keep their layout text.
		 switch(alliance){
		 case RED:
			 team1number.setText(Integer.toString(redTeam1));
			 team2number.setText(Integer.toString(redTeam2));
			 team3number.setText(Integer.toString(redTeam3));
			 break;
		 case BLUE:
			 team1number.setText(Integer.toString(blueTeam1));
			 team2number.setText(Integer.toString(blueTeam2));
			 team3number.setText(Integer.toString(blueTeam3));
			 break;
		 default:
			 break;
		 }
		 
		 
		 
		 // Made and missed are kept mutually exclusive. A click has already toggled the box, so if
		 // the other box is checked it is cleared and this one stays checked; otherwise the calls
		 // below just keep the state the click produced. At most one box is checked, and both may
		 // be clear.
		 final CheckBox missed1=(CheckBox) dialog.findViewById(R.id.matchTeam1Missed);
		 final CheckBox made1=(CheckBox) dialog.findViewById(R.id.matchTeam1Made);
		 
		 missed1.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 if(made1.isChecked()){
					 
					 missed1.setChecked(true);
					 made1.setChecked(false);
				 }
				 else if(!missed1.isChecked()){
					 missed1.setChecked(false);
				 }
				 else{
					 missed1.setChecked(true);
				 }
			 }
		 });
		 made1.setOnClickListener(new View.OnClickListener() {

				  @Override
				  public void onClick(View v) {
					 if(missed1.isChecked()){
						 missed1.setChecked(false);
						 made1.setChecked(true);
					 }
					 else if(!made1.isChecked()){
						 made1.setChecked(false);
					 }
					 else{
						 made1.setChecked(true);
					 }
				  }
				 });
		 
		 // Same exclusive pair for team row 2.
		 final CheckBox missed2=(CheckBox) dialog.findViewById(R.id.matchTeam2Missed);
		 final CheckBox made2=(CheckBox) dialog.findViewById(R.id.matchTeam2Made);
		 missed2.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 if(made2.isChecked()){
					 
					 missed2.setChecked(true);
					 made2.setChecked(false);
				 }
				 else if(!missed2.isChecked()){
					 missed2.setChecked(false);
				 }
				 else{
					 missed2.setChecked(true);
				 }
			 }
		 });
		 made2.setOnClickListener(new View.OnClickListener() {

			  @Override
			  public void onClick(View v) {
				 if(missed2.isChecked()){
					 missed2.setChecked(false);
					 made2.setChecked(true);
				 }
				 else if(!made2.isChecked()){
					 made2.setChecked(false);
				 }
				 else{
					 made2.setChecked(true);
				 }
			  }
			 });
		 // Same exclusive pair for team row 3.
		 final CheckBox missed3=(CheckBox) dialog.findViewById(R.id.matchTeam3Missed);
		 final CheckBox made3=(CheckBox) dialog.findViewById(R.id.matchTeam3Made);
		 
		 missed3.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 if(made3.isChecked()){
					 missed3.setChecked(true);
					 made3.setChecked(false);
				 }
				 else if(!missed3.isChecked()){
					 missed3.setChecked(false);
				 }
				 else{
					 missed3.setChecked(true);
				 }
			 }
		 });
		 
		 made3.setOnClickListener(new View.OnClickListener() {

			  @Override
			  public void onClick(View v) {
				 if(missed3.isChecked()){
					 missed3.setChecked(false);
					 made3.setChecked(true);
				 }
				 else if(!made3.isChecked()){
					 made3.setChecked(false);
				 }
				 else{
					 made3.setChecked(true);
				 }
			  }
			 });
		 
		 // Clears every count and checkbox but leaves the popup open.
		 Button reset=(Button) dialog.findViewById(R.id.matchPointsReset);
		 reset.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 team1=0;
				 team2=0;
				 team3=0;
				 team1points.setText(Integer.toString(team1));
				 team2points.setText(Integer.toString(team2));
				 team3points.setText(Integer.toString(team3));
					
				 made1.setChecked(false);
				 missed1.setChecked(false);
				 made2.setChecked(false);
				 missed2.setChecked(false);
				 made3.setChecked(false);
				 missed3.setChecked(false);
			 }
		 });
		 
		 
		 // Plus has no upper bound.
		 Button team1plus=(Button) dialog.findViewById(R.id.matchBasketAddTeam1);
		 team1plus.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 team1++;
				
				 team1points.setText(Integer.toString(team1));
			 }
		 });
		 Button team2plus=(Button) dialog.findViewById(R.id.matchBasketAddTeam2);
		 team2plus.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 team2++;
			
				 team2points.setText(Integer.toString(team2));
			 }
		 });
         Button team3plus=(Button) dialog.findViewById(R.id.matchBasketAddTeam3);
		 team3plus.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 team3++;
	
				 team3points.setText(Integer.toString(team3));
			 }
		 });
		 
		 // Minus stops at 0, so counts never go negative.
		 Button team1minus=(Button) dialog.findViewById(R.id.matchBasketMinusTeam1);
		 team1minus.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 if(team1>0){
					 team1--;
	
					 team1points.setText(Integer.toString(team1));
				 }
			 }
		 });
		 Button team2minus=(Button) dialog.findViewById(R.id.matchBasketMinusTeam2);
		 team2minus.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 
				 if(team2>0){
					 team2--;
	
					 team2points.setText(Integer.toString(team2));
				 }
			 }
		 });
         Button team3minus=(Button) dialog.findViewById(R.id.matchBasketMinusTeam3);
		 team3minus.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 
				 if(team3>0){
					 team3--;
	
					 team3points.setText(Integer.toString(team3));
				 }
			 }
		 });
		 
		 Button submit=(Button) dialog.findViewById(R.id.matchPointsSubmit);
		 submit.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
			//submit data
				 
				 int team1ints=Integer.parseInt(team1points.getText().toString());
				 int team2ints=Integer.parseInt(team2points.getText().toString());
				 int team3ints=Integer.parseInt(team3points.getText().toString());
				 
				 int team1point;
				 int team2point;
				 int team3point;
				 
				 // Made points are hoop times count, doubled in autonomous mode. Example: high
				 // hoop 3 with 2 baskets gives 3*2*2 = 12 in autonomous and 6 in teleop. Missed
				 // adds 0 points but still logs the shots. If neither box is checked, that team is
				 // skipped even when its count is not zero.
				 if(made1.isChecked()){
					 if(autonMode){
						team1point=hoop*2*team1ints;
					 }
					 else{
						 team1point=hoop*team1ints;
					 }
					 addBasketStats(alliance,1,hoop,true,team1point,team1ints);
					
				 }
				 else if(missed1.isChecked())addBasketStats(alliance,1,hoop,false,0,team1ints);
				 
				 
				 // Same rule for team row 2.
				 if(made2.isChecked()){
					 if(autonMode){
						team2point=hoop*2*team2ints;
					 }
					 else{
						 team2point=hoop*team2ints;
					 }
				
					 addBasketStats(alliance,2,hoop,true,team2point,team2ints);
				 }
				 else if(missed2.isChecked())addBasketStats(alliance,2,hoop,false,0,team2ints);
				 
				
				 // Same rule for team row 3.
				 if(made3.isChecked()){
					 if(autonMode){
						team3point=hoop*2*team3ints;
					 }
					 else{
						 team3point=hoop*team3ints;
					 }
					 
					 addBasketStats(alliance,3,hoop,true,team3point,team3ints);
				 }
				 else if(missed3.isChecked())addBasketStats(alliance,3,hoop,false,0,team3ints);
				
				 // Closed only after all three rows have been handled.
				 dialog.dismiss();
			 }
		 });
		 

		 // Cancel discards the counts, so nothing is logged.
		 Button cancel=(Button) dialog.findViewById(R.id.matchPointsCancel);
		 cancel.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 dialog.cancel();
			 }
		 });
		 
		 // The back key closes the popup the same way Cancel does.
		 dialog.setCancelable(true);
		 dialog.show();
			
		}
	
}
