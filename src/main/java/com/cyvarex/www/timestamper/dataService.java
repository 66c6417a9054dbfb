/*
 * An Android bound service that sends form-encoded POSTs to a PHP endpoint through
 * JSONClient.persistantData, reads the JSON replies and copies the results into local DBAdapter
 * tables. loginMethod has to run first. It reads the stored credentials and, on response 1, stores
 * the user id and the integer seed sharedSecret. The account, news and user calls send that seed,
 * encrypted with SimpleCrypto, as a "token" over the HTTPS client pair, and add one to it after a
 * reply parses. The event, schedule, rank and search calls use the plain HTTP pair with no token.
 * Activities reach the running instance through LocalBinder.
 */
package com.cyvarex.www.timestamper;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import libraries.SimpleCrypto;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class dataService extends Service {
	
	/**
	 * Holds the last parsed reply; each request method except resetPassword overwrites it.
	 */
	JSONObject jsonResponse;
	/**
	 * Set to true only by a successful login and never reset in this class.
	 */
	boolean loggedIn;
	HttpClient httpclient;
	HttpPost httppost;
	HttpClient httpsclient;
	HttpPost httpspost;
	JSONClient connection;
	public DBAdapter DB;
	/**
	 * Server-side id parsed from the login reply; BigInteger accepts ids of any length.
	 */
	BigInteger userid;
	int damageDone;
	
	String sharedWord = "dominate";
	// Seed received at login; the encrypted value is sent as a token and advanced after each accepted request
	int sharedSecret;
	String SERVER_HOST = "www.server.example/team1323";
	/**
	 * Used by httpspost for login, password reset and every token-bearing call.
	 */
	String Saddress = "https://"+SERVER_HOST+"/index.php";
	/**
	 * Used by httppost for the event, schedule, rank and search calls, which send no token.
	 */
	String address = "http://"+SERVER_HOST+"/index.php";
	/**
	 * Filled in onCreate. loginMethod reads versionName from it, so login depends on that lookup
	 * having succeeded.
	 */
	public PackageInfo pinfo;
	
	/**
	 * Assigned in getUserCache; loginMethod uses a local of the same name instead.
	 */
	SharedPreferences preferences;
	/**
	 * Private-mode file that holds tsUserName, tsPassword and the loggedin flag written on login.
	 */
	public static final String PREF_FILE_NAME = "preferences";
	
    @Override
    public void onCreate() {
    	
    	// Only a 3000 ms connection timeout is set, and both clients share it; no socket read
    	// timeout is configured here.
    	HttpParams httpParameters = new BasicHttpParams();
    	int timeoutConnection = 3000;
    	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    	
        showNotification();
        // Each client and post pair is built once and reused for every request of its kind.
        httpclient = new DefaultHttpClient(httpParameters);
    	httppost = new HttpPost(address);
    	httpsclient = new DefaultHttpClient(httpParameters);
    	httpspost = new HttpPost(Saddress);
    	connection = new JSONClient();
        DB = new DBAdapter(this);
        try {
			// Flags 0 ask only for basic package data, which is enough for versionName.
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        // START_STICKY asks the system to recreate the service after it is killed; on such a
        // restart the intent may be null, and only the log line uses it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
       
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder, so all clients share one service instance and its seed.
        return mBinder;
    }

    public class LocalBinder extends Binder {
    	/**
    	 * Returns the outer instance directly, so this works only for callers in the same process.
    	 */
    	public dataService getService() {
            return dataService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    private void showNotification() {

     
    }
    
    /**
     * Returns the lowercase 32-character hex MD5 of the input's default-charset bytes, or null if
     * MD5 is unavailable.
     */
    public static String getMd5Hash(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            // Signum 1 makes the digest a positive number, so toString(16) has no minus sign but
            // drops leading zero nibbles.
            BigInteger number = new BigInteger(1, messageDigest);
            String md5 = number.toString(16);

            // Restores the dropped zeros; for example, a digest whose first byte is 0x0a prints as
            // 31 characters and gets one "0" prepended.
            while (md5.length() < 32)
                md5 = "0" + md5;

            return md5;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
    
    /**
     * Returns the server's response code: 1 on success with session state stored, the raw code for
     * other replies, and 5 when the reply lacks the expected JSON.
     */
    public int loginMethod(){
      SharedPreferences preferences = getSharedPreferences(PREF_FILE_NAME,0);
      // getString returns the "" default when a key is absent, so missing credentials are posted
      // as empty strings rather than taking the response-0 branch.
      String username = preferences.getString("tsUserName","");
      String password = preferences.getString("tsPassword","");
      int response;
      if(username != null && password != null){
    	  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
    	  nameValuePairs.add(new BasicNameValuePair("username", username));
    	  nameValuePairs.add(new BasicNameValuePair("password", password));
    	  // Sends the installed versionName, read from pinfo, with the login request.
    	  nameValuePairs.add(new BasicNameValuePair("version", pinfo.versionName.toString()));
    	  nameValuePairs.add(new BasicNameValuePair("action", "login"));
	      JSONClient connection = new JSONClient();
	      jsonResponse = connection.persistantData(httpsclient, httpspost, nameValuePairs);
	      
	      try {
	    	  JSONArray menuObject = jsonResponse.getJSONArray("userdata");
	    	  // The code is parsed from a string field of the first userdata element; a
	    	  // non-numeric value throws NumberFormatException, which is not caught here.
	    	  response = Integer.parseInt(menuObject.getJSONObject(0).getString("response")); 
	    	  switch(response){
		    	  case 1:
		    		  String cid = menuObject.getJSONObject(0).getString("id");
		    		  // Seed for all later tokens; it must be set before any token-bearing call.
		    		  sharedSecret = menuObject.getJSONObject(0).getInt("tSeed");
		    		  String firstname = menuObject.getJSONObject(0).getString("firstname");
		    		  String lastname = menuObject.getJSONObject(0).getString("lastname");
		    		  userid = new BigInteger(cid);
		    		  DB.open();
		    		  // Stores the logged-in user's names in the local database; the DB is opened
		    		  // and closed around this one update.
		    		  DB.updateUserData(userid,firstname,lastname);
		    		  DB.close();
		    		  loggedIn = true;
		    		  SharedPreferences.Editor editor = preferences.edit();
					  // commit writes synchronously, so the loggedin flag is on disk when the
					  // method returns.
					  editor.putInt("loggedin",1);
					  editor.commit();
		    		  break;
		    	  // Codes 0, 4 and any others change no state and are returned unchanged.
		    	  case 0:
		    		  break; 
		    	  case 4:
		    		  break;
		    	  default:
		    		  break;  
	    	  }
	      } catch (JSONException e) {
			e.printStackTrace();
			response = 5;
		  }
      }else{ response = 0;}
      return response;
   }
    
    
    final int NOT_LOGGED_IN = -1;
    final int LOAD_SUCCESSFUL = 8;
    final int LOAD_FAILED = 9;
    
    /**
     * Maps the reply to 25 when the first userdata response string is exactly "Success"; any other
     * value, a JSON parse failure or a null username gives 26.
     */
    public Integer resetPassword(String username) throws JSONException{
		Integer exit = 0;
		 if(username != null){
    	  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
    	  nameValuePairs.add(new BasicNameValuePair("email", username));
    	  nameValuePairs.add(new BasicNameValuePair("action", "resetPassword"));
    	  // Stores the reply in a local, so this call leaves the shared jsonResponse field
    	  // untouched.
    	  JSONObject jsonResponse = connection.persistantData(httpsclient, httpspost, nameValuePairs);
    	  
    	  try {
    		  String jsonResult = jsonResponse.getJSONArray("userdata").getJSONObject(0).getString("response"); 
	    	  if(jsonResult.equals("Success")){
	    		  exit = 25;
	    	  }else{ exit = 26;}
	      } catch (JSONException e) {
	    	  exit = 26;
	    	  e.printStackTrace();
		  }
		}else{ exit = 26;}
		return exit;
    }
    
    /**
     * Type 1 sends checkinUser and any other type sends checkoutUser for the given cuid. Returns
     * the server code, or -1 if the reply cannot be read.
     */
    public int userCheckin(int type, String cuid) {

		int responseCode;
		DB.open();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
		try {
			// If encryption throws, the failure is only logged and the request goes out without a
			// token.
			nameValuePairs.add(new BasicNameValuePair("token",SimpleCrypto.encryptString(Integer.toString(sharedSecret),true)));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The DB is opened only to read the local uid and is closed before the network call, so it
		// is not held during the request.
		nameValuePairs.add(new BasicNameValuePair("uid", Long.toString(DB.getUID())));
		if (type == 1) {
			nameValuePairs.add(new BasicNameValuePair("action", "checkinUser"));
		}else {
			nameValuePairs.add(new BasicNameValuePair("action","checkoutUser"));
		}
		nameValuePairs.add(new BasicNameValuePair("cuid", cuid));
		DB.close();
		jsonResponse = connection.persistantData(httpsclient, httpspost,
				nameValuePairs);

		try {
			JSONArray resultData = jsonResponse.getJSONArray("userdata");

			int arrayLength = resultData.length();

			// Reads the last element of userdata. An empty array gives index -1, which throws and
			// is caught as -1.
			responseCode = Integer.parseInt(resultData.getJSONObject(
					arrayLength - 1).getString("response"));
			// The seed advances only after a reply parses. On failure it stays unchanged, and the
			// next call sends the same token.
			sharedSecret += 1;

		} catch (Exception e) {
			responseCode = -1;

		}
		return responseCode;
	}
    
    /**
     * Same token, uid and seed pattern as userCheckin, but sends leftEarly and reads the "results"
     * array. Any failure returns -1.
     */
    public int userLeftEarly(String cuid) {

		DB.open();
		int response;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
		try {
			nameValuePairs.add(new BasicNameValuePair("token",SimpleCrypto.encryptString(Integer.toString(sharedSecret),true)));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		nameValuePairs.add(new BasicNameValuePair("uid", Long.toString(DB.getUID())));
		nameValuePairs.add(new BasicNameValuePair("action", "leftEarly"));
		nameValuePairs.add(new BasicNameValuePair("cuid", cuid));
		DB.close();

		jsonResponse = connection.persistantData(httpsclient, httpspost,
				nameValuePairs);

		try {
			JSONArray resultData = jsonResponse.getJSONArray("results");
			int arrayLength = resultData.length();

			response = Integer.parseInt(resultData.getJSONObject(
					arrayLength - 1).getString("response"));
			sharedSecret += 1;

		} catch (Exception e) {
			response = -1;

		}

		return response;

	}
    
    /**
     * Sends signOutAll with only the token and uid. Returns the last result's code, or -2 on any
     * failure.
     */
    public int signOutAll() {

		int responseCode;
		DB.open();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
		try {
			nameValuePairs.add(new BasicNameValuePair("token",SimpleCrypto.encryptString(Integer.toString(sharedSecret), true)));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		nameValuePairs.add(new BasicNameValuePair("uid", Long.toString(DB.getUID())));
		nameValuePairs.add(new BasicNameValuePair("action", "signOutAll"));
		DB.close();

		jsonResponse = connection.persistantData(httpsclient, httpspost,nameValuePairs);

		try {
			JSONArray resultData = jsonResponse.getJSONArray("results");

			int arrayLength = resultData.length();

			responseCode = Integer.parseInt(resultData.getJSONObject(arrayLength - 1).getString("response"));
			sharedSecret += 1;

		} catch (Exception e) {
			responseCode = -2;

		}
		return responseCode;
	}
    
	/**
	 * Refreshes the cached rows for one user id. Code 4 replaces those rows and advances the seed.
	 * Code -1 becomes 1, other codes are returned as is, and any exception gives 3.
	 */
	public int getUserInfo(Long cuid) {

		int responseCode;
		DB.open();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		try {
			nameValuePairs.add(new BasicNameValuePair("token", SimpleCrypto.encryptString(Integer.toString(sharedSecret), true)));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		nameValuePairs.add(new BasicNameValuePair("uid", Long.toString(DB.getUID())));
		nameValuePairs.add(new BasicNameValuePair("action", "getUser"));
		nameValuePairs.add(new BasicNameValuePair("userid", Long.toString(cuid)));
		DB.close();
		jsonResponse = connection.persistantData(httpsclient, httpspost,nameValuePairs);
		try {

				JSONArray resultData = jsonResponse.getJSONArray("results");

				int arrayLength = resultData.length();

				responseCode = Integer.parseInt(resultData.getJSONObject(
						arrayLength - 1).getString("response"));
				switch (responseCode) {
				case 4:

					// The user rows are nested as results[last].users.userData.
					JSONObject users = resultData.getJSONObject(arrayLength - 1);
					JSONObject userData = users.getJSONObject("users");
					JSONArray info = userData.getJSONArray("userData");

					String firstname;
					String lastname;
					String uid;
					String avatar;
					String badgeId;
					int level;
					int checkedin;
					DB.open();
					int i = info.length();

					// Existing rows for this id are removed first, so a repeated fetch does not
					// leave duplicates.
					DB.deleteFromCache(cuid.toString());

					// Walks the array from the end. With three entries, indices 2, 1 and 0 are
					// inserted in that order.
					while (i > 0) {

						firstname = info.getJSONObject(i - 1).getString(
								"firstname");
						lastname = info.getJSONObject(i - 1).getString(
								"lastname");
						uid = info.getJSONObject(i - 1).getString("uid");
						avatar = info.getJSONObject(i - 1).getString("avatar");
						badgeId = info.getJSONObject(i - 1).getString("badgeid");
						level = Integer.parseInt(info.getJSONObject(i - 1).getString("level"));
						checkedin = Integer.parseInt(info.getJSONObject(i - 1).getString("checkedin"));
						DB.addToUserCache(firstname, checkedin, lastname,
								avatar, uid, badgeId,level);

						i--;
					}

					DB.close();
					// Only this branch advances the seed; a -1 or other code leaves it as it was.
					sharedSecret += 1;

					break;
				case -1:
					responseCode = 1;
					break;
				default:
					break;
				}

			
		} catch (Exception e) {
			responseCode = 3;

		}
		return responseCode;

	}
    
	/**
	 * Replaces the whole user cache with one page of users after the id in last. Returns 2 after a
	 * refresh, 1 for a -1 reply and 3 on any exception.
	 */
	public int getUserCache(Long last) {

		int responseCode;
		DB.open();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		try {
			nameValuePairs.add(new BasicNameValuePair("token",
					SimpleCrypto.encryptString(Integer.toString(sharedSecret),
							true)));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		nameValuePairs.add(new BasicNameValuePair("uid", Long.toString(DB
				.getUID())));
		nameValuePairs.add(new BasicNameValuePair("action", "userCache"));
		preferences     = getSharedPreferences(PREF_FILE_NAME,0);
	    // The page size comes from the default preferences file, not PREF_FILE_NAME, and falls
	    // back to "10".
	    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	    String loadLimit = sharedPrefs.getString("tsLoadLimit","10");
		nameValuePairs.add(new BasicNameValuePair("limit", loadLimit));
		nameValuePairs.add(new BasicNameValuePair("last", last
				.toString()));
		DB.close();
		jsonResponse = connection.persistantData(httpsclient, httpspost,
				nameValuePairs);

		try {
			JSONArray resultData = jsonResponse.getJSONArray("results");
			int arrayLength = resultData.length();

			responseCode = Integer.parseInt(resultData.getJSONObject(
					arrayLength - 1).getString("response"));
			switch (responseCode) {
			case -1:
				responseCode = 1;
				break;
			// Every code except -1 is treated as carrying user data, and the method returns 2
			// whatever the original code was.
			default:
				JSONObject users = resultData.getJSONObject(arrayLength - 1);
				JSONObject userData = users.getJSONObject("users");
				JSONArray info = userData.getJSONArray("userData");

				String firstname;
				String lastname;
				String uid;
				String avatar;
				String badgeId;
				int level;
				int checkedin;
				DB.open();
				int i = info.length();

				// The whole cache is cleared before inserting. A parse error part-way through the
				// loop leaves only the rows inserted so far and returns 3.
				DB.deleteCache();

				while (i > 0) {

					firstname = info.getJSONObject(i - 1)
							.getString("firstname");
					lastname = info.getJSONObject(i - 1).getString("lastname");
					uid = info.getJSONObject(i - 1).getString("uid");
					avatar = info.getJSONObject(i - 1).getString("avatar");
					badgeId = info.getJSONObject(i - 1).getString("badgeid");
					level = Integer.parseInt(info.getJSONObject(i - 1).getString("level"));
					checkedin = Integer.parseInt(info.getJSONObject(i - 1).getString("checkedin"));
					DB.addToUserCache(firstname, checkedin, lastname, avatar, uid, badgeId,level);

					i--;
				}

				DB.close();
				sharedSecret += 1;
				responseCode = 2;
				break;
			}

		} catch (Exception e) {
			responseCode = 3;

		}
		return responseCode;

	}
	
	
	/**
	 * Fetches news after the id in last and replaces the news cache. Returns -1 for a -1 reply, 1
	 * for 0, 2 after a refresh and 3 on any exception.
	 */
	public int getNewsCache(Long last) {

			int responseCode;
		
			DB.open();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			try {
				nameValuePairs.add(new BasicNameValuePair("token",
						SimpleCrypto.encryptString(Integer.toString(sharedSecret),true)));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			nameValuePairs.add(new BasicNameValuePair("uid", Long.toString(DB.getUID())));
			nameValuePairs.add(new BasicNameValuePair("action", "getNews"));
			
			// The limit is fixed at one item per request, unlike the user cache, which reads
			// tsLoadLimit.
			nameValuePairs.add(new BasicNameValuePair("limit", "1"));
			nameValuePairs.add(new BasicNameValuePair("last",last.toString()));
			DB.close();
			jsonResponse = connection.persistantData(httpsclient, httpspost,nameValuePairs);
			
			try {
				JSONArray resultData = jsonResponse.getJSONArray("results");
				int arrayLength = resultData.length();
				
				responseCode = Integer.parseInt(resultData.getJSONObject(arrayLength - 1).getString("response"));
				    switch (responseCode){
				    case -1:
				    	responseCode = -1;
				    	break;
				    case 0:
				    	responseCode = 1;
				    	break;
				    default:
				    	// News rows are nested as results[last].news.newsData and are inserted
				    	// from last to first.
				    	JSONObject users = resultData.getJSONObject(
								arrayLength - 1).getJSONObject("news");
						JSONArray info = users.getJSONArray("newsData");

						String title;
						String news;
						String createdby;
						String datecreated;
						DB.open();
						int i = info.length();

						DB.deleteNewsCache();

						while (i > 0) {

							title = info.getJSONObject(i - 1).getString(
									"title");
							news = info.getJSONObject(i - 1).getString("news");
							createdby = info.getJSONObject(i - 1).getString(
									"createdby");
							datecreated = info.getJSONObject(i - 1).getString(
									"datecreated");
							
							DB.addToNewsCache(title, news, createdby, datecreated);

							i--;
						}

						DB.close();
						// The seed advances only when the news cache was rebuilt.
						sharedSecret += 1;
						responseCode = 2;
				    }
			} catch (Exception e) {
				responseCode = 3;
			}

			return responseCode;

		}
	
	/**
	 * isUpdate selects updateUser and sends userid; otherwise createuser is sent and userid is
	 * ignored. Returns the integer response of the first result, or 0 on a JSON failure.
	 */
	public int registerUser(String fname, String lname, String badgeId, Bitmap avatar, String access, boolean isUpdate, Long userid) {

		int responseCode;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(9);
		DB.open();
		try {
			nameValuePairs.add(new BasicNameValuePair("token",
					SimpleCrypto.encryptString(Integer.toString(sharedSecret),
							true)));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		nameValuePairs
				.add(new BasicNameValuePair("uid", Long.toString(DB.getUID())));
		if (isUpdate) {
			nameValuePairs.add(new BasicNameValuePair("action", "updateUser"));
			nameValuePairs.add(new BasicNameValuePair("userid", Long
					.toString(userid)));
		} else
			nameValuePairs.add(new BasicNameValuePair("action", "createuser"));
		// The DB is closed once the uid has been read; the remaining fields do not need it.
		DB.close();
		nameValuePairs.add(new BasicNameValuePair("firstname", fname));
		nameValuePairs.add(new BasicNameValuePair("lastname", lname));
		nameValuePairs.add(new BasicNameValuePair("password", lname));
		nameValuePairs.add(new BasicNameValuePair("badgeid", badgeId));
		nameValuePairs.add(new BasicNameValuePair("level", access));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (avatar != null) {
			// The avatar is sent as a JPEG at quality 100. Base64.DEFAULT wraps the output with
			// line breaks, and these travel inside the form field.
			avatar.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] b = baos.toByteArray();
			nameValuePairs.add(new BasicNameValuePair("avatar", new String(Base64
					.encode(b, Base64.DEFAULT))));
		} else {
			// With no bitmap, the literal "DEFAULT" is sent in place of image data.
			nameValuePairs.add(new BasicNameValuePair("avatar", "DEFAULT"));
		}
		jsonResponse = connection.persistantData(httpsclient, httpspost,
				nameValuePairs);

		try {
			JSONArray resultData = jsonResponse.getJSONArray("results");
			// Unlike the other account calls, this reads the first result element, as an int.
			responseCode = resultData.getJSONObject(0).getInt("response");
			sharedSecret += 1;

		} catch (JSONException e) {
			e.printStackTrace();
			responseCode = 0;

		}

		return responseCode;
	}
    
	/**
	 * Replaces the local event list from the plain HTTP endpoint. It sends no token and does not
	 * touch the seed. Any failure is swallowed and the caller gets no signal.
	 */
	public void getEventList(){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("action", "getEvents"));
		jsonResponse = connection.persistantData(httpclient, httppost, nameValuePairs);	
		try {
			JSONArray resultData = jsonResponse.getJSONArray("results");
			JSONObject events = resultData.getJSONObject(resultData.length() - 1).getJSONObject("events");
			JSONArray info = events.getJSONArray("eventData");
			DB.open();
			int i = info.length();
			// Events are cleared only after the nested events.eventData array has been found, so a
			// reply without it keeps the old list.
			DB.deleteEvents();
			while (i > 0) {

				String eventname;
				String eventlocation;
				String startdate;
				String enddate;
				int week;
				int teams;
				int title;
				int eid;
				
									
				eventname = info.getJSONObject(i-1).getString("eventname");
				eventlocation = info.getJSONObject(i-1).getString("eventlocation");
				startdate = info.getJSONObject(i-1).getString("startdate");
				enddate = info.getJSONObject(i-1).getString("enddate");
				week = Integer.parseInt(info.getJSONObject(i-1).getString("week"));
				teams = Integer.parseInt(info.getJSONObject(i-1).getString("teams"));
				title = Integer.parseInt(info.getJSONObject(i-1).getString("title"));
				eid = Integer.parseInt(info.getJSONObject(i-1).getString("eid"));
				DB.addToEventCache(eventname, eid, eventlocation, startdate, enddate, week, teams, title);
				
				i--;
			}

			DB.close();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Rebuilds the stored schedule for one event. Returns true after all rows are inserted and
	 * false on any exception.
	 */
	public boolean getEventSchedule(int eid){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("action", "getEventSchedule"));
		nameValuePairs.add(new BasicNameValuePair("eid", Integer.toString(eid)));
		jsonResponse = connection.persistantData(httpclient, httppost, nameValuePairs);	
		try {
			JSONArray resultData = jsonResponse.getJSONArray("results");
			JSONObject events = resultData.getJSONObject(resultData.length() - 1).getJSONObject("matches");
			JSONArray info = events.getJSONArray("matchData");
			DB.open();
			int i = info.length();
			// Only rows for this eid are deleted, so other events' schedules stay cached.
			DB.deleteEventSchedule(eid);
			while (i > 0) {
								
				String starttime;
				int bteam1;
				int bteam2;
				int bteam3;
				int rteam1;
				int rteam2;
				int rteam3;
				int bteamscore;
				int rteamscore;
				int matchnumber;
				int played;
				starttime = info.getJSONObject(i-1).getString("starttime");
				bteam1 = Integer.parseInt(info.getJSONObject(i-1).getString("bteam1"));
				bteam2 = Integer.parseInt(info.getJSONObject(i-1).getString("bteam2"));
				bteam3 = Integer.parseInt(info.getJSONObject(i-1).getString("bteam3"));
				rteam1 = Integer.parseInt(info.getJSONObject(i-1).getString("rteam1"));
				rteam2 = Integer.parseInt(info.getJSONObject(i-1).getString("rteam2"));
				rteam3 = Integer.parseInt(info.getJSONObject(i-1).getString("rteam3"));
				bteamscore = Integer.parseInt(info.getJSONObject(i-1).getString("bteamscore"));
				rteamscore = Integer.parseInt(info.getJSONObject(i-1).getString("rteamscore"));
				matchnumber = Integer.parseInt(info.getJSONObject(i-1).getString("matchnumber"));
				// Each row's eid is parsed and the result dropped, so a non-numeric value still
				// aborts the refresh. Rows are stored under the eid argument.
				Integer.parseInt(info.getJSONObject(i-1).getString("eid"));
				played = Integer.parseInt(info.getJSONObject(i-1).getString("played"));
				// played is passed before matchnumber, the reverse of the order in which they are
				// read.
				DB.addToEventSchedule(starttime, eid, bteam1, bteam2, bteam3, rteam1, rteam2, rteam3, bteamscore, rteamscore , played, matchnumber);
				
				
				i--;
			}

			DB.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Rebuilds the stored ranking for one event from ranks.rankData. Returns true on success and
	 * false on any exception.
	 */
	public boolean getEventRank(int eid){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("action", "getEventRank"));
		nameValuePairs.add(new BasicNameValuePair("eid", Integer.toString(eid)));
		jsonResponse = connection.persistantData(httpclient, httppost, nameValuePairs);	
		try {
			JSONArray resultData = jsonResponse.getJSONArray("results");
			JSONObject events = resultData.getJSONObject(resultData.length() - 1).getJSONObject("ranks");
			JSONArray info = events.getJSONArray("rankData");
			DB.open();
			int i = info.length();
			DB.deleteEventRank(eid);
			while (i > 0) {
								
				String record;
				int team;
				int qs;
				int hp;
				int bp;
				int tp;
				int cp;
				int dq;
				int played;
				int qualRank;
				record = info.getJSONObject(i-1).getString("record");
				team = Integer.parseInt(info.getJSONObject(i-1).getString("team"));
				qs = Integer.parseInt(info.getJSONObject(i-1).getString("qs"));
				hp = Integer.parseInt(info.getJSONObject(i-1).getString("hp"));
				bp = Integer.parseInt(info.getJSONObject(i-1).getString("bp"));
				tp = Integer.parseInt(info.getJSONObject(i-1).getString("tp"));
				cp = Integer.parseInt(info.getJSONObject(i-1).getString("cp"));
				dq = Integer.parseInt(info.getJSONObject(i-1).getString("dq"));
				played = Integer.parseInt(info.getJSONObject(i-1).getString("played"));
				// The JSON key "rank" feeds qualRank, which is passed ninth, after cp and before
				// dq.
				qualRank = Integer.parseInt(info.getJSONObject(i-1).getString("rank"));
				DB.addToEventRank(record, eid, team, qs, hp, bp, tp, cp, qualRank, dq, played);				
				
				
				i--;
			}

			DB.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Sends the search text and returns the server's positive response code after replacing the
	 * search cache with the returned team names. Zero, negative codes and JSON failures give 0.
	 */
	public int searchResults(String s_strMatch) {

		int result = 0;

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("action", "searchTeams"));
		nameValuePairs.add(new BasicNameValuePair("match", s_strMatch));
		// connecting to index.php side
		jsonResponse = connection.persistantData(httpclient, httppost,
				nameValuePairs);

		try {
			JSONArray userData = jsonResponse.getJSONArray("results");
			int arrayLength = userData.length();
			result = Integer.parseInt(userData.getJSONObject(arrayLength - 1)
					.getString("response"));
			// Only a positive code touches the cache; on other codes the old search results stay
			// in place.
			if (result > 0) {
				JSONArray teams = userData.getJSONObject(arrayLength - 1)
						.getJSONObject("teams").getJSONArray("teamData");

				arrayLength = teams.length();
				DB.open();
				// The old results are cleared first, and names are added from the last entry of
				// teamData to the first.
				DB.deleteSearchCache();

				while (arrayLength > 0) {

					String temp;

					temp = teams.getJSONObject(arrayLength - 1).getString(
							"teamname");

					DB.addToSearchCache(temp);
					arrayLength--;
				}
				DB.close();
			} else {
				DB.close();
				result = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			DB.close();
			result = 0;
		}

		return result;
	}
}
