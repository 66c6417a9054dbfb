/*
 * A screen for creating a new user or, when the launching intent carries extras, editing the user
 * named by its "uid" extra. onCreate only starts binding to dataService. All button wiring and
 * form filling happen in mConnection.onServiceConnected, because the create and update actions
 * call the service's registerUser. The integer that call returns is posted to the Handler, which
 * turns known codes into dialogs; several of these end the activity with a result code for the
 * caller. A camera capture or a barcode scan returns through onActivityResult and fills the avatar
 * bitmap or the badge ID field.
 */
package com.cyvarex.www.timestamper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import net.iharder.Base64;

public class createuser extends Activity {
	/**
	 * Bound service instance, set in onServiceConnected and cleared in onServiceDisconnected, so
	 * it is null before the connection is made.
	 */
	dataService Data;
	DBAdapter DB;
	boolean mIsBound;
	/**
	 * Id of the user being edited, parsed from the "uid" extra; it stays null in create mode.
	 */
	Long uid;
	private Handler handler;
	/**
	 * Request code for the camera intent; onActivityResult treats any other request code as a
	 * barcode scan result.
	 */
	final int TAKE_PICTURE = 0;
	private Uri imageUri;
	/**
	 * Message codes switched on by the handler. registerUser's return value is posted to the
	 * handler unchanged, so only a return equal to one of these cases shows a dialog.
	 */
	final int NOT_LOGGED_IN=-1;
	final int USER_CREATED_SUCCESSFULLY=1;
	final int MISSING_FIELDS=2;
	final int INVALID_USER_LEVEL=3;
	final int SENDING_REGISTRATION=4;
	final int REGISTRATION_DONE=5;
	/**
	 * Result codes passed to setResult for the launching activity; Cancel, Back and the security
	 * error all use CANCEL_CREATE.
	 */
	final int CANCEL_CREATE=13;
	final int LOGIN_SCREEN=14;
	final int USER_CREATED_SUCCESS=24;
	
	int sharedSecret;
	String sharedWord="dominate";
	byte[] image =null;
	ImageView imageView;
	/**
	 * Avatar to send with the registration: the scaled camera photo or the decoded stored image,
	 * and null if neither has been set.
	 */
	private Bitmap userimage;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.createuser);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        imageView = (ImageView) findViewById(R.id.avatar);
        DB = new DBAdapter(this);
        doBindService();  
        
        // Runs on the main thread and maps each message code to a dialog; codes with no case, such
        // as SENDING_REGISTRATION, produce nothing.
        handler= new Handler(){ 
    		@Override
    		public void handleMessage(Message msg) {
    			ProgressDialog dialog=new ProgressDialog(createuser.this);
    			AlertDialog alertDialog;	 
    			switch(msg.what){
   				// Closing this dialog ends the activity with LOGIN_SCREEN as its result.
   				case NOT_LOGGED_IN:
   					alertDialog= new AlertDialog.Builder(createuser.this).create();
		            alertDialog.setTitle("User Not Logged In");
		            alertDialog.setMessage("You have been logged in on another device or have logged out. Please login again to complete this request.");
		            alertDialog.setButton("close", new DialogInterface.OnClickListener()
		            {
		            	@Override
		            	public void onClick(DialogInterface dialog, int which)
		            	{
		            		Intent data=new Intent();
		            		setResult(LOGIN_SCREEN, data);
		            		finish();
		            	}
		            });
		            alertDialog.setIcon(R.drawable.noimage);
		            alertDialog.show();
   				break;				    	
		         case USER_CREATED_SUCCESSFULLY:
		         if(dialog.isShowing()){
		         	dialog.dismiss();	
		         	}		
		         alertDialog= new AlertDialog.Builder(createuser.this).create();
		         alertDialog.setTitle("Success");
		         alertDialog.setMessage("User Created Successfully");
		         alertDialog.setButton("close", new DialogInterface.OnClickListener()
		         {
		           @Override
		           public void onClick(DialogInterface dialog, int which)
		           {
		        	   Intent data=new Intent();
		        	   setResult(USER_CREATED_SUCCESS, data);
		        	   finish();
			       }
			       });
		         alertDialog.setIcon(R.drawable.noimage);
		         alertDialog.show();
		         break;
		         // Unlike the other error cases, closing this dialog leaves the screen open, so
		         // the form can still be edited and resubmitted.
		         case MISSING_FIELDS:
				 if(dialog.isShowing()){
				 dialog.dismiss();	
				 }				
				 alertDialog= new AlertDialog.Builder(createuser.this).create();
			     alertDialog.setTitle("Error processing your request");
				 alertDialog.setMessage("A field is missing information");
				 alertDialog.setButton("close", new DialogInterface.OnClickListener()
				 {
				 	@Override
				 	public void onClick(DialogInterface dialog, int which)
				 	{
				 	}
				 });
				 alertDialog.setIcon(R.drawable.noimage);
				 alertDialog.show();
				 break;				    	
		         // Closing this dialog ends the activity with CANCEL_CREATE, the same result as
		         // the Cancel button.
		         case INVALID_USER_LEVEL:
		         alertDialog= new AlertDialog.Builder(createuser.this).create();
		         alertDialog.setTitle("Security Error");
		         alertDialog.setMessage("You do not have an access level that allows creating new users. Please contact your Team Administrator.");
		         alertDialog.setButton("close", new DialogInterface.OnClickListener()
		         {
		           @Override
		           public void onClick(DialogInterface dialog, int which)
		           {
		        	   Intent data=new Intent();
		        	   setResult(CANCEL_CREATE, data);
		        	   finish();
			       }
			       });
		         alertDialog.setIcon(R.drawable.noimage);
		         alertDialog.show();
		         break;
			 case REGISTRATION_DONE:
			 if(dialog.isShowing()){
	         dialog.dismiss();	
	         	}
			 break;
    		 } 
    		 
    		 }
    	 };  
    }
    
    /**
     * Asks a camera app to write the full-size photo to Pic.jpg in the external storage root and
     * keeps that file's Uri in imageUri. onActivityResult reads the image back from the file
     * rather than from the result intent. Each capture overwrites the same file.
     */
    public void takePhoto(View view) {

	    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
	    File photo = new File(Environment.getExternalStorageDirectory(),  "Pic.jpg");
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
	    imageUri = Uri.fromFile(photo);
	    startActivityForResult(intent, TAKE_PICTURE);

	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    { 

    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode)
    	{
    	case TAKE_PICTURE:

	    	    // A cancelled capture leaves both the shown avatar and userimage unchanged.
	    	    if (resultCode == Activity.RESULT_OK) {
	    	        Uri selectedImage = imageUri;
	    	        getContentResolver().notifyChange(selectedImage, null);
	    	        ContentResolver cr = getContentResolver();
	    	        Bitmap bitmap;
	    	        try {
	    	             bitmap = MediaStore.Images.Media.getBitmap(cr, selectedImage);
	    	            // The photo is scaled to a fixed 100x125 whatever its aspect ratio.
	    	            // Passing false as the filter flag turns off bilinear filtering.
	    	            int imagex = 100;
	    	             int imagey = 125;
	    	             bitmap= Bitmap.createScaledBitmap(bitmap, imagex, imagey, false);
	    	             imageView.setImageBitmap(bitmap);	    	             
	    	             Toast.makeText(this, selectedImage.toString(), Toast.LENGTH_LONG).show();
	    	             userimage=bitmap;

	    	        } catch (Exception e) {
	    	            Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
	    	            Log.e("Camera", e.toString());
	    	        }
	    	    }
	    	    break;
    	// Every request code other than TAKE_PICTURE is handed to the ZXing parser, since the scan
    	// is started by the loadBarCode button. A null parse result writes "No Response" into the
    	// badge field.
    	default:
	    	TextView response = (TextView) findViewById(R.id.badgeID);
	        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

	        if (scanResult != null) {

	        response.setText(scanResult.getContents());
	        } else {

	        response.setText("No Response");

	        }
    	}
    }
    
    /**
     * Everything that needs Data is set up here rather than in onCreate. The mode is chosen from
     * the launching intent: no extras means create, and any extras mean edit of the user given by
     * "uid".
     */
    private ServiceConnection mConnection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className, IBinder service){
	    	Data = ((dataService.LocalBinder)service).getService();
	        	Bundle extras = getIntent().getExtras();
	        	Button loadBarcode= (Button) findViewById(R.id.loadBarCode);
	        	loadBarcode.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						IntentIntegrator integrator = new IntentIntegrator(createuser.this);
						// Start the scanner
						integrator.initiateScan();						
					}
				});
	        	
	        	Button cancel= (Button) findViewById(R.id.cancel);
	        	cancel.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						Intent data=new Intent();
	        			setResult(CANCEL_CREATE, data);
						finish();						
					}
				});

	        	Button captureImage=(Button) findViewById(R.id.captureImage);
	        	captureImage.setOnClickListener(new View.OnClickListener() 
	        	{
	        		
					public void onClick(View v) 
					{
						takePhoto(v);						
					}
				});

	        	if(extras==null)
	        	{ 
	        		final Button createUser= (Button) findViewById(R.id.create);
	        		createUser.setOnClickListener(new View.OnClickListener() {
	        			
	        			public void onClick(View v) {
	        				TextView firstname;
	        				TextView lastname;
	        				TextView badgeid;
	        				Spinner userLevel;
	        			firstname= (TextView) findViewById(R.id.firstName);
	        			lastname= (TextView) findViewById(R.id.lastName);
	        			badgeid=(TextView) findViewById(R.id.badgeID);
	        			userLevel=(Spinner) findViewById(R.id.userLevel);
	        			// Maps the spinner label to a level string: 7, 5, 3 or 1 from highest to
	        			// lowest. A label that matches none of the branches leaves "0".
	        			String uLevel="0";
	        			if(userLevel.getSelectedItem().toString()=="Super Administrator")
	        			{
	        				uLevel="7";
	        			}
	        			else if (userLevel.getSelectedItem().toString()=="Administrator")
	        			{
	        				uLevel="5";
	        			}
	         			else if (userLevel.getSelectedItem().toString()=="Site Manager")
	        			{
	        				uLevel="3";
	        			}
	        			else if (userLevel.getSelectedItem().toString()=="Teammate")
	        			{
	        				uLevel="1";
	        			}
	        			
	        			// All three messages are queued from the click on the main thread.
	        			// registerUser therefore runs synchronously inside this listener, and the
	        			// handler processes the three codes in order after the listener returns.
	        			// Create mode passes false and 0 as the last two arguments.
	        			handler.sendEmptyMessage(SENDING_REGISTRATION);
	        			handler.sendEmptyMessage(Data.registerUser(firstname.getText().toString(), lastname.getText().toString(), badgeid.getText().toString(), userimage, uLevel, false, 0L));
	        			handler.sendEmptyMessage(REGISTRATION_DONE);
	        			}
	        		});
	        		// Labels are listed from highest to lowest level. Index 3, Teammate, is the
	        		// default for a new user.
	        		String[] items = {"Super Administrator", "Administrator","Site Manager", "Teammate"};
	        		Spinner spinner = (Spinner) findViewById(R.id.userLevel);
	        		ArrayAdapter<String> adapter=new ArrayAdapter<String>(createuser.this, android.R.layout.simple_spinner_item, items);
	        		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	        spinner.setAdapter(adapter);
        	        spinner.setSelection(3, true);	
	        	}
	        	else
	        	{
	        		uid=new Long(extras.getString("uid"));
	        		// Only a return of 4 from getUserInfo leads to loading the stored user from
	        		// the local database and wiring the Update action. Any other return does
	        		// nothing further.
	        		switch(Data.getUserInfo(uid))
	        		{
	        		case 4:
	        			DB.open();
	        			Cursor c=DB.getUserInfo(uid);  
	        			if(c.moveToFirst())
	        			{
	        				TextView firstname= (TextView) findViewById(R.id.firstName);
	        				firstname.setText(c.getString(c.getColumnIndex("firstname")));
	        				TextView lastname= (TextView) findViewById(R.id.lastName);
	        				lastname.setText(c.getString(c.getColumnIndex("lastname")));
	        				TextView badgeid=(TextView) findViewById(R.id.badgeID);
	        				badgeid.setText(c.getString(c.getColumnIndex("badgeId")));
	        				String[] item2 = {"Super Administrator", "Administrator","Site Manager", "Teammate"};
	        				Spinner spinner = (Spinner) findViewById(R.id.userLevel);
	        	    		ArrayAdapter<String> adapter2=new ArrayAdapter<String>(createuser.this, android.R.layout.simple_spinner_item, item2);
	        	    		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	            	        spinner.setAdapter(adapter2);
	        	        	// Maps the stored level back to a spinner index, the reverse of the
	        	        	// click mapping. For example, level 5 selects index 1, Administrator.
	        	        	// Any other level keeps the adapter's default selection.
	        	        	switch(c.getInt(c.getColumnIndex("level")))
	        	        	{
	        	        	case 7:
	        	        		spinner.setSelection(0, true);
	        	        		break;
	        	        	case 5:
	        	        		spinner.setSelection(1, true);
	        	        		break;
	        	        	case 3:
	        	        		spinner.setSelection(2, true);
	        	        		break;
	        	        	case 1:
	        	        		spinner.setSelection(3, true);
	        	        		break; 
	        	        	}
	        	        	String uImage=c.getString(c.getColumnIndex("image"));
	        			  	// An empty value or "DEFAULT" means there is no stored photo, so the
	        			  	// app icon is shown instead.
	        			  	if(!uImage.isEmpty() && !uImage.equals("DEFAULT"))
	        					{
	        						try
	        						{
	        							// The stored image is Base64 text. The decoded bytes are
	        							// scaled to 60x80 and also kept in userimage, so an update
	        							// without a new photo sends this image back.
	        							byte[] image=Base64.decode(uImage);
	        							if(image!=null && image.length> 0)
	        							{
	        								
	        								int imagex = 60;
	        								int imagey = 80;
	        								Bitmap user=BitmapFactory.decodeByteArray(image, 0, image.length);
	        								user= Bitmap.createScaledBitmap(user, imagex, imagey, false);
	        								imageView.setImageBitmap(user);
	        								userimage=user;
	        							}
	        						}
	        						
	        						catch (IOException e)
	        						{
	        							
	        							// If decoding fails, the icon is shown and userimage keeps
	        							// its previous value.
	        							e.printStackTrace();
	        							imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon));
	        						}	
	        					
	        				}
	        				
	        				else
	        				{
	        					
	        					imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon));
	        				}
	        			}
	        			// The cursor and the DB are closed whether or not a row was found.
	        			c.close();
	        			DB.close();
	        			// Reuses the create button with a new label. The listener repeats the
	        			// create mapping but passes true and uid to registerUser.
	        			final Button updateuser= (Button) findViewById(R.id.create);
	        			updateuser.setText("Update");
	        			updateuser.setOnClickListener(new View.OnClickListener() {
	        			
	        			public void onClick(View v) {
	        				TextView firstname;
	        				TextView lastname;
	        				TextView badgeid;
	        				Spinner userLevel;
	        			firstname= (TextView) findViewById(R.id.firstName);
	        			lastname= (TextView) findViewById(R.id.lastName);
	        			badgeid=(TextView) findViewById(R.id.badgeID);
	        			userLevel=(Spinner) findViewById(R.id.userLevel);
	        			String uLevel="0"; 
	        			if(userLevel.getSelectedItem().toString()=="Super Administrator")
	        			{
	        				uLevel="7";
	        			}
	        			else if (userLevel.getSelectedItem().toString()=="Administrator")
	        			{
	        				uLevel="5";
	        			}
	         			else if (userLevel.getSelectedItem().toString()=="Site Manager")
	        			{
	        				uLevel="3";
	        			}
	        			else if (userLevel.getSelectedItem().toString()=="Teammate")
	        			{
	        				uLevel="1";
	        			}
	        			
	        			handler.sendEmptyMessage(SENDING_REGISTRATION);
	        			handler.sendEmptyMessage(Data.registerUser(firstname.getText().toString(), lastname.getText().toString(), badgeid.getText().toString(), userimage, uLevel, true, uid));
	        			handler.sendEmptyMessage(REGISTRATION_DONE);
	        			}
	        		
	        		});

	        	break;
	        	default:
	        		break;
	        		}
	        	}  	
	        }  	
	    // Clears Data when the service connection is lost.
	    public void onServiceDisconnected(ComponentName className){
	        Data = null;
	    }
	};
	
	/**
	 * mIsBound records only a successful bind request, so doUnbindService skips unbindService when
	 * binding never started.
	 */
	void doBindService(){
	    if(bindService(new Intent(this, dataService.class), mConnection, Context.BIND_AUTO_CREATE))
	    	mIsBound = true;
	}
	void doUnbindService(){
	    if(mIsBound){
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
	 * Back sets CANCEL_CREATE and finishes before the default handling runs, so the caller gets
	 * the same result as from the Cancel button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent data=new Intent();
			setResult(CANCEL_CREATE, data);
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
}
