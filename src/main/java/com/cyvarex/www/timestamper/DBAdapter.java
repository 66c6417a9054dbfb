package com.cyvarex.www.timestamper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Wraps the app's single SQLite database. Every query method uses db directly, so open() must have
 * succeeded before any of them is called.
 */
public class DBAdapter {

	private Context context;
	private SQLiteDatabase db;
	private OpenHelper oh;
	
 
	// Table names
	private static final String USERDATA = "user_data";
	private static final String DBCACHE = "cache"; 
	private static final String NEWS = "news";
	private static final String SEARCH = "search_cache";
	private static final String LIST_ITEMS = "checklistitems"; 
	private static final String LISTS = "checklists";
	private static final String EVENT_LIST = "eventlist";
	private static final String EVENT_SCHEDULE = "eventschedule";
	private static final String EVENT_RANK = "eventrank";
	private static final String EVENT_TEAMS = "eventteams";
	private static final String EVENT_RANKING = "eventranking";
	
	/**
	 * Raising this makes onUpgrade drop and recreate every table, so all cached rows on the device
	 * are lost.
	 */
	private static final int DATABASE_VERSION = 2;
	
	public DBAdapter(Context cxt){
		this.context = cxt;
		oh = new OpenHelper(context);
	}	
	
	
	/**
	 * This will open a database connection to be used for the application.
	 * @return
	 * This adapter.
	 */
	public DBAdapter open(){
		// An SQLException here reaches the caller rather than leaving db unopened.
		try{
			db = oh.getWritableDatabase();
		}catch(SQLException sqlE){
			throw sqlE;
		}
		return this;
	}
	
	/**
	 * This will update user table to enter data for newly 
	 * logged in user.
	 * @param id The user's ID number.
	 * @param first Their first name.
	 * @param last Their last name.
	 */
	public void updateUserData(BigInteger id,String first,String last){
		try{
			// There is no WHERE clause, so every row of user_data is overwritten. onCreate seeds
			// exactly one row, which keeps this a single-row update. id must be non-null. A null
			// name is stored as the text "null".
			db.execSQL("update "+USERDATA+" set user_id=?, firstname=? ,lastname=?",
					new Object[]{id.toString(), String.valueOf(first), String.valueOf(last)});
		}catch(SQLException sqlE){
		}
	}
	
	/**
	 * Returns the stored User ID number. If the user table
	 * has no row, it will return 0.
	 * @return
	 * A Long value containing the User's ID number.
	 */
	public Long getUID(){
		Long uid;
		// Only the first row is read, matching the single row that onCreate seeds.
		Cursor cursor = db.rawQuery("select user_id from "+USERDATA, null);
		if(cursor.moveToFirst()){
			uid = cursor.getLong(cursor.getColumnIndex("user_id"));
			cursor.close();
		}else{
			cursor.close();
			uid = 0L;
		}
		return uid;
	}
	
	/**
	 * checkes the event cache to see if there 
	 * is any data.
	 * 
	 * @return
	 * True if there are events.
	 * False if empty.
	 */
	public boolean eventsCached(){
		Cursor c = db.rawQuery("select _id from "+EVENT_LIST, null);
		if(c.moveToFirst()){
			c.close();
			return true;
		}else{
			c.close();
			return false;
		}
	}	
	
	/**
	 * Adds an event to the local event list.
	 * @param eventname
	 * @param eid
	 * @param eventlocation
	 * @param startdate
	 * @param enddate
	 * @param week
	 * @param teams
	 * @param title
	 */
	public void addToEventCache(String eventname, int eid, String eventlocation, String startdate, String
			enddate, int week, int teams, int title){
		// Duplicates are not filtered. Adding the same event twice gives two rows, and eventID
		// then returns the first match.
		db.execSQL("insert into "+EVENT_LIST+" (eventname,eid,eventlocation,startdate,"
				+ "enddate,week,teams,title) values(?,?,?,?,?,?,?,?)",
				new Object[]{String.valueOf(eventname), eid, String.valueOf(eventlocation),
						String.valueOf(startdate), String.valueOf(enddate), week, teams, title});
	}
	
	/**
	 * This function will delete all from the event cache.
	 */
	public void deleteEvents(){
		// A null WHERE removes every event row. Schedule and rank rows that share those eids are
		// left in place.
		db.delete(EVENT_LIST, null, null);
	}
	
	/**
	 * Deletes the schedule of an event.
	 * @param eid
	 * Event's ID number associated with event to be deleted.
	 */
	public void deleteEventSchedule(int eid){
		db.delete(EVENT_SCHEDULE, "eid=?", new String[]{String.valueOf(eid)});
	}
	
	/**
	 * Adds a match to the event schedule table.
	 * @param starttime
	 * @param eid
	 * @param bteam1
	 * @param bteam2
	 * @param bteam3
	 * @param rteam1
	 * @param rteam2
	 * @param rteam3
	 * @param bteamscore
	 * @param rteamscore
	 * @param played
	 * @param matchnumber
	 */
	public void addToEventSchedule(String starttime,int eid,int bteam1, int bteam2, int bteam3,
			int rteam1, int rteam2, int rteam3, int bteamscore, int rteamscore, int played, int 
			matchnumber){
		db.execSQL("insert into "+EVENT_SCHEDULE+" (eid, matchtime, bteam1, bteam2, bteam3, rteam1,"
  				+ " rteam2, rteam3, bteamscore, rteamscore, played, matchnumber) values(?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[]{eid, String.valueOf(starttime), bteam1, bteam2, bteam3, rteam1, rteam2,
						rteam3, bteamscore, rteamscore, played, matchnumber});
	}
	
	/**
	 * This returns all events in the local event list db.
	 * @return
	 * A Cursor of all the events stored in an event list.
	 */
	public Cursor getEventCache(){
		// Descending _id lists the most recently inserted event first.
		return db.rawQuery("select _id,eventname,eventlocation,startdate,enddate,week,teams,title"
				+ " from "+EVENT_LIST+" order by _id DESC", null);
	}
	
	/**
	 * Search local event list for an event with given eventname.
	 * @param event
	 * String holding the associated event name.
	 * @return
	 * The local eventID number associated with the eventname.
	 * Will return 0 if no entry is found.
	 */
	public int eventID(String event){
		// eventname is not unique, so the first matching row wins. A stored eid of 0 cannot be
		// told apart from "not found".
		Cursor c = db.rawQuery("select eid from "+EVENT_LIST+" where eventname=?", new String[]{String.valueOf(event)});
		if(c.moveToFirst()){
			int eid = c.getInt(c.getColumnIndex("eid"));
			c.close();
			return eid;
		}else{
			c.close();
			return 0;
		}
	}
	
	/**
	 * Deletes all team rankings for the associated eid parameter.
	 * @param eid
	 * The local eid associated with the particular event that's specified.
	 */
	public void deleteEventRank(int eid){
		db.delete(EVENT_RANK, "eid=?", new String[]{String.valueOf(eid)});
	}
	
	/**
	 * Inserts a team ranking into the local rank table.
	 * @param record
	 * @param eid
	 * @param team
	 * @param qs
	 * @param hp
	 * @param bp
	 * @param tp
	 * @param cp
	 * @param rank
	 * @param dq
	 * @param played
	 */
	public void addToEventRank(String record, int eid, int team,int qs, int hp, int bp,
			int tp, int cp, int rank, int dq, int played){
		db.execSQL("insert into "+EVENT_RANK+" (teamnumber, eid, rank, qs, hp, bp, tp, cp,"
				  + " record, dq, played) values(?,?,?,?,?,?,?,?,?,?,?)",
				new Object[]{team, eid, rank, qs, hp, bp, tp, cp, String.valueOf(record), dq, played});
	}
	
	public Cursor getRankCache(int event, int team){
		return db.rawQuery("select record, qs, hp, bp, tp, cp, dq, played,rank from "+EVENT_RANK+" where eid=?"
				+ " and teamnumber=? order by _id DESC", new String[]{String.valueOf(event), String.valueOf(team)});
	}
	
	public Cursor getEventRankCache(int event){
		// Lowest rank value comes first, so rank 1 heads the list. _id is selected because a
		// CursorAdapter needs that column.
		return db.rawQuery("select _id,record, qs, hp, bp, tp, cp, dq, played,rank,teamnumber from "+EVENT_RANK+" where eid=?"
				+ " order by rank ASC", new String[]{String.valueOf(event)});
	}
	/**
	 * Checkes to see if there are any played matches in the local schedule.
	 * @param event
	 * @return
	 * True if at least one match of the event is played.
	 */
	public boolean eventMatchesPlayed(int event){
		// Only rows with played exactly 1 count. Any other value is treated as unplayed.
		Cursor c = db.rawQuery("select _id from "+EVENT_SCHEDULE+" where played=1 and eid=?", new String[]{String.valueOf(event)});
		if(c.moveToFirst()){
			c.close();
			return true;
		}else{
			c.close();
			return false;
		}
	}
	
	public Cursor getScheduleCache(int event){
		return db.rawQuery("select _id,matchtime, bteam1, bteam2, bteam3, rteam1, rteam2, rteam3, bteamscore, rteamscore,"
				+ " played, matchnumber,eid from "+EVENT_SCHEDULE+" where eid=? order by matchnumber ASC", new String[]{String.valueOf(event)});
	}
	
	/**
	 * Get the associated eventname and find out if event(eid) exists in the db,
	 * then check the matches are populated.
	 * @param event
	 * @return
	 * True if matches are populated.
	 * False if either event doesn't exist in local db or matches aren't populated.
	 */
	public boolean eventScheduleCached(String event){
		boolean populated = false;
		// The event's eid is read into the second query's arguments before c is closed. Reordering
		// these lines would read from a closed cursor. Only the first event with this name is
		// checked.
		Cursor c = db.rawQuery("select eid from "+EVENT_LIST+" where eventname=?", new String[]{String.valueOf(event)});
		if(c.moveToFirst()){
			Cursor d = db.rawQuery("select _id from "+EVENT_SCHEDULE+" where eid=?"
					, new String[]{String.valueOf(c.getInt(c.getColumnIndex("eid")))});
			c.close();
			if(d.moveToFirst()){
				populated = true;
				d.close();
			}else{
				d.close();
			}
		}else{
			c.close();
		}
		return populated;
	}
	
	/**
	 * This function adds entry to the local user cache.
	 * 
	 * @param firstname
	 * @param checkedin
	 * @param lastname
	 * @param avatar
	 * @param uid
	 * @param badgeid
	 * @param level
	 */
	public void addToUserCache(String firstname,int checkedin,String lastname,String avatar,
			String uid,String badgeid, int level){
		// The values array follows the column list, not the parameter order: lastname comes before
		// checkedin here.
		db.execSQL("insert into "+DBCACHE+" (firstname,lastname,checkedin,image,uid,badgeId,level) values(?,?,?,?,?,?,?)",
				new Object[]{
				String.valueOf(firstname),
				String.valueOf(lastname),
				checkedin,
				String.valueOf(avatar),
				String.valueOf(uid),
				String.valueOf(badgeid),
				level});
	}
	
	/**
	 * This method will update the checked in status of a user.
	 * @param uid
	 * This will be used as the WHERE clause.
	 * @param status
	 * The new status of the user.
	 */
	public void updateUserStatus(String uid, int status){
		try{
			// uid is compared as text, because the column is TEXT and the argument is a string.
			db.execSQL("update "+DBCACHE+" set checkedin=? where uid=?", new Object[]{status, String.valueOf(uid)});
		}catch(SQLException sqlE){
		}
	}
	
	/**
	 * Returns the users in the local cache, please note this returns  a cursor.
	 * @return
	 * This will return all records in the local DB.
	 */
	public Cursor getUserCache(){
		return db.rawQuery("select _id,firstname,lastname,checkedin,image,uid from "
				+DBCACHE+" order by  _id DESC", null);
	}
	
	/**
	 * Returns details of single user.
	 * @param uid
	 * @return
	 * Returns cursor of user details.
	 */
	public Cursor getUserInfo(Long uid){
		// The Long is turned into decimal text, so a row matches only when its uid is stored as
		// that plain number. A null uid is searched for as "null".
		return db.rawQuery("select _id,firstname,lastname,checkedin,image,uid,level,badgeId"
				+ " from "+DBCACHE+" where uid=?", new String[]{String.valueOf(uid)});
	}
	
	/**
	 * This function will delete all the entries in the local user cache.
	 */
	public void deleteCache(){
		try{
		db.delete(DBCACHE, null, null);
		}catch(SQLException sqlE){
		}
	}
	
	public void deleteFromCache(String uid){
		try{
			db.delete(DBCACHE, "uid=?", new String[]{String.valueOf(uid)});
		}catch(SQLException sqlE){
			
		}
	}
	
	
	/**
	 * This method will delete all news entries from the local DB.
	 */
	public void deleteNewsCache(){
		try{
			db.delete(NEWS, null, null);
		}catch(SQLException sqlE){
		}
	}
	
	/**
	 * This deletes all entries of the search cache.
	 */
	public void deleteSearchCache(){
		try{
			db.delete(SEARCH, null, null);
		}catch(SQLException sqlE){
		}
	}
	
	/**
	 * This returns the contents of the search cache db
	 * to populate the recent search.
	 * @return
	 * Cursor represents the contents of the search_cache db
	 * table.
	 */
	public Cursor getSearchCache(){
		return db.rawQuery("select _id,teamname from "+SEARCH+" order by  _id DESC", null);
	}
	
	/**
	 * This inserts a search result into the search cache db.
	 * This will create a recent search list.
	 * @param teamname
	 */
	public void addToSearchCache(String teamname){
		db.execSQL("insert into "+SEARCH+" (teamname) values(?)", new Object[]{
				String.valueOf(teamname)});
	}
	
	/**
	 * This will add an entry to the local news cache.
	 * @param title
	 * @param news
	 * @param createdby
	 * @param datecreated
	 */
	public void addToNewsCache(String title, String news,String createdby,String datecreated){
		db.execSQL("insert into "+NEWS+" (title,news,createdby,datecreated) values(?,?,?,?)", new Object[]{
				String.valueOf(title),
				String.valueOf(news),
				String.valueOf(createdby),
				String.valueOf(datecreated)});
	}
	
	
	/**
	 * This function will return the contents of the news cache.
	 * 
	 * @return
	 * Cursor represents the contents of the local news DB.
	 * 
	 */
	public Cursor getNewsCache(){
		return db.rawQuery("select _id,title,news,createdby,datecreated from "+NEWS+" order by  _id DESC", null);
	}

	/**
	 * This function will add a new check list to the checklists DB.
	 * @param listname
	 * Thus is the only info needed to create a new checklist, as the items
	 * will be added later via the checklistitems DB, using the index number
	 * from the _id column.
	 */
	public void addCheckList(String listname){
		db.execSQL("insert into "+LISTS+" (name) values(?)", new Object[]{String.valueOf(listname)});
	}

	/**
	 * This function returns the lists stored in the checklists, with the
	 * number of items and done items of each.
	 * @return
	 * Cursor represents the contents of the checklists tables containing
	 * the names of all the created checklists, or null on error.
	 */
	public Cursor getCheckLists(){
		Cursor cursor = null;
		try{
			// count() ignores NULL isdone values, and sum() gives NULL for a list with no items.
			// An empty list therefore reads items 0 and isdone NULL. Example: 3 items with 2 done
			// gives items 3, isdone 2. The method returns null when the query fails.
			cursor = db.rawQuery("select checklists._id,checklists.name"
					+ ",(select count(checklistitems.isdone) from checklistitems"
					+ " where checklists._id = checklistitems.checklistid) AS items,"
					+ "(select sum(checklistitems.isdone) from checklistitems"
					+ " where checklists._id = checklistitems.checklistid) AS isdone from"
					+ " "+LISTS+" order by _id ASC",null);
		}catch(SQLException sqlE){}
		return cursor;
	}
	
	/**
	 * This checks to see if the name in the list already exists. If returns true,
	 * if not returns false.
	 * @param name
	 * @return
	 * True if a checklist with this name exists.
	 */
	public boolean checklistExists(String name){
		// The match is exact and case-sensitive, because SQLite's default text comparison is
		// binary.
		Cursor c = db.rawQuery("select name from "+LISTS+" where name=?", new String[]{String.valueOf(name)});
		if(c.moveToFirst()){
			c.close();
			return true;
		}else{
			c.close();
			return false;
		}
	}
	
	/**
	 * This will inspect the db to see if the checklistitem already existed before.
	 * @param name
	 * @param checklistID
	 * @return
	 * True if the item exists in the given checklist.
	 */
	public boolean checklistItemExists(String name, int checklistID){
		Cursor c = db.rawQuery("select itemname from "+LIST_ITEMS+" where itemname=?"
				+ " and checklistid=?", new String[]{String.valueOf(name), String.valueOf(checklistID)});
		if(c.moveToFirst()){
			c.close();
			return true;
		}else{
			c.close();
			return false;
		}
	}
	
	/**
	 * This deletes a checklist with the given name, along with its items.
	 * @param name
	 * @return
	 * True if the deletion succeeded.
	 */
	public boolean deleteCheckList(String name){
		boolean success = false;
		try{
			// The id must be looked up before the list row is deleted, because it cannot be found
			// afterwards. An unknown name gives -1, which matches no items.
			int id = checklistID(name);
			deleteAllCheckListItems(id);
			db.delete(LISTS, "name=?", new String[]{String.valueOf(name)});
			success = true;
		}catch(SQLException sqlE){}
		return success;
	}
	
	/**
	 * This returns the checklist id/index value from the given name.
	 * @param name
	 * @return
	 * The ID value of the given list name.
	 * A value -1 is returned if no id matches given name value.
	 */
	public int checklistID(String name){
		// Auto-assigned _id values are positive, so -1 cannot collide with a real list.
		Cursor c = db.rawQuery("select _id from "+LISTS+" where name=?", new String[]{String.valueOf(name)});
		if(c.moveToFirst()){
			int id = c.getInt(c.getColumnIndex("_id"));
			c.close();
			return id;
		}else{
			c.close();
			return -1;
		}
	}
	
	/**
	 * This deletes all check list items for the given checklist ID, so when the checklist is
	 * delete all the corresponding checklistitems are also deleted.
	 * @param checklistID
	 */
	public void deleteAllCheckListItems(int checklistID){
		db.delete(LIST_ITEMS, "checklistid=?", new String[]{String.valueOf(checklistID)});
	}
	
	/**
	 * This function adds a particular item in a checklist. The itemID(checklistID) is needed to map the item to its
	 * corresponding checklist in the DB.
	 * @param listname
	 * @param checklistID
	 */
	public void addCheckListItem(String listname, int checklistID){
		// New items start with isdone 0 so that getCheckLists can sum the column as a count of
		// done items.
		db.execSQL("insert into "+LIST_ITEMS+" (itemname,checklistid,isdone) values(?"
				+ ",?,0)", new Object[]{String.valueOf(listname), checklistID});
	}
	
	/**
	 * This returns the items in a checklist, mapping using the given checklistID, which is the corresponding list ID. 
	 * @param checklistID
	 * @return
	 * A cursor containing all the items associated with the particular checklist ID.
	 */
	public Cursor getCheckListItems(int checklistID){
		return db.rawQuery("select _id,itemname,isdone from "+LIST_ITEMS+" where"
				+ " checklistid=? order by _id ASC", new String[]{String.valueOf(checklistID)});
	}
	
	/**
	 * This will select a checklistitems entry, singled out based on the checklist ID and the item name to 
	 * set is done value to true.
	 * @param itemname
	 * @param checklistID
	 */
	public void itemIsDone(String itemname, int checklistID){
		// NUMERIC affinity stores the quoted 1 as the integer 1, which getCheckLists sums. Every
		// item with this name in the list is updated.
		db.execSQL("update "+LIST_ITEMS+" set isdone="
				+ "\"1\" where checklistid=?"
				+ " and itemname=?", new Object[]{checklistID, String.valueOf(itemname)});
	}
	
	/**
	 * This will unset the isdone value of a checklistitems entry.
	 * @param itemname
	 * @param checklistID
	 */
	public void itemIsNotDone(String itemname, int checklistID){
		db.execSQL("update "+LIST_ITEMS+" set isdone="
				+ "\"0\" where checklistid=?"
				+ " and itemname=?", new Object[]{checklistID, String.valueOf(itemname)});
	}

	/**
	 * This closes the DAO connection to the local DB.
	 */
	public void close() {
		oh.close();
	}
	
	public void deleteChecklistItem(String itemname, int checklistID){
		// Removes every item with this name in the list, not just one.
		db.delete(LIST_ITEMS, "itemname=? and checklistid=?", new String[]{String.valueOf(itemname), String.valueOf(checklistID)});
	}
	
	/**
	 * Creates the database on the device from the bundled asset
	 * if it does not exist yet.
	 */
	public void createNewDatabase(){
		 // Copies the bundled database only if none exists yet, then opens and closes it once. A
		 // failed copy surfaces as an Error rather than an IOException.
		 try {		 
	        	oh.createDataBase(); 		 
		} catch (IOException ioe) {		 
	        	throw new Error("Unable to create database");	 
		}	 
		try {		 
			oh.openDataBase();	 
			oh.close();	 
			}catch(SQLException sqle){	 
			throw sqle;	 
		}
	}
	
	/*
	 * SQLiteOpenHelper class that will manage table creation.
	 */
	private static class OpenHelper extends SQLiteOpenHelper{
		
		 /**
		  * This path and DB_NAME must point to the same file that SQLiteOpenHelper opens. DB_NAME
		  * must also match the asset's file name.
		  */
		 private static String DB_PATH = "/data/data/com.cyvarex.www.timestamper/databases/";	

		 private static String DB_NAME = "madstamp";
		 
		 private SQLiteDatabase myDataBase; 
		 
		 private Context myContext = null;
		
		OpenHelper(Context context){
			super(context,DB_NAME,null,DATABASE_VERSION);
			myContext = context;
		}
		
		
		/**
		 * Creates a empty database on the system and rewrites it with your own database.
		 * */
		public void createDataBase() throws IOException{
	 
			boolean dbExist = checkDataBase();
	  
	    	if(!dbExist){
	 
	    		//By calling this method and empty database will be created into the default system path
	        	//of your application so we are going to be able to overwrite that database with our database.
	    		this.getReadableDatabase(); 	 
	        	try {	 
	        		copyDataBase(); 
	        	} catch (IOException e) {	 
	        		throw new Error("Error copying database");
	        	}
	    	}
		}
	 
		/**
		 * Check if the database already exists to avoid re-copying the file each time you open the application.
		 * @return true if it exists, false if it doesn't
		 */
		private boolean checkDataBase(){	 
			SQLiteDatabase checkDB = null;
	 
			try{
				String myPath = DB_PATH + DB_NAME;
				// Any SQLiteException, such as a missing or unreadable file, counts as "does not
				// exist".
				checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
				File DB = myContext.getDatabasePath(myPath);
				Log.w("Check", "db "+DB.toString()+" exist? "+DB.exists()+" readable "+DB.canRead());
	 
			}catch(SQLiteException e){ 
			}
			if(checkDB != null){
				checkDB.close();
			}
			return checkDB != null ? true : false;	 
		}
	 
		/**
		 * Copies your database from your local assets-folder to the just created empty database in the
		 * system folder, from where it can be accessed and handled.
		 * This is done by transferring bytestream.
		 * */
		private void copyDataBase() throws IOException{
			//Open your local db as the input stream
			InputStream myInput = myContext.getAssets().open(DB_NAME);
		 
			// Path to the just created empty db
			String outFileName = DB_PATH + DB_NAME;
			//Open the empty db as the output stream
			try{
				OutputStream myOutput = new FileOutputStream(outFileName);
			 
				//transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[1024];
				int length;
				// read() returns -1 at end of stream, which ends the loop. Each pass copies at
				// most 1024 bytes.
				while ((length = myInput.read(buffer))>0){	 
					myOutput.write(buffer, 0, length);	 	
				}
			 
				//Close the streams
				myOutput.flush();
				myOutput.close();
				myInput.close();	 
			}catch(IOException e){
				throw e;
			}

		}
	 
		public void openDataBase() throws SQLException{
	    	//Open the database
	        String myPath = DB_PATH + DB_NAME;
	    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		}
	 
		@Override
		public synchronized void close() { 
	    	    // myDataBase is set only by openDataBase, so it can be null here.
	    	    if(myDataBase != null)
	    		    myDataBase.close(); 
	    	    super.close();
		}


		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the file has no schema version yet.
			String cacheTable = "CREATE TABLE "+DBCACHE+" (_id INTEGER PRIMARY KEY,"
					+ " firstname TEXT, lastname TEXT, checkedin NUMERIC,"
					+ " image BLOB ,uid TEXT, badgeId TEXT, level NUMERIC)";			
			String userTable = "CREATE TABLE "+USERDATA+" (_id INTEGER PRIMARY KEY,"
					+ " user_id TEXT, firstname TEXT, lastname TEXT)";
			// Seeds the single user_data row that updateUserData rewrites and getUID reads.
			String userValue = "INSERT INTO "+USERDATA+" VALUES(1,\"none\",\"none\",\"none\")";
			String newsTable = "CREATE TABLE "+NEWS+" (_id INTEGER PRIMARY KEY, title TEXT,"
					+ " news TEXT, createdby TEXT, datecreated TEXT)";
			String searchTable = "CREATE TABLE "+SEARCH+" (_id INTEGER PRIMARY KEY, teamname TEXT)";
			String eventTable = "CREATE TABLE "+EVENT_LIST+" (_id INTEGER PRIMARY KEY,"
					+ " eid NUMERIC,eventname TEXT, eventlocation TEXT, startdate TEXT, "
					+ "enddate TEXT, week NUMERIC, teams NUMERIC, title NUMERIC)";
			String scheduleTable = "CREATE TABLE "+EVENT_SCHEDULE+" (_id INTEGER PRIMARY KEY, "
					+ "eid NUMERIC, matchtime TEXT, bteam1 NUMERIC, bteam2 NUMERIC, bteam3 NUMERIC,"
					+ " rteam1 NUMERIC, rteam2 NUMERIC, rteam3 NUMERIC, bteamscore NUMERIC, rteamscore NUMERIC,"
					+ " played NUMERIC, matchnumber NUMERIC)";
			String rankTable = "CREATE TABLE "+EVENT_RANK+" (_id INTEGER PRIMARY KEY," 
					+ " teamnumber NUMERIC, eid NUMERIC, rank NUMERIC, qs NUMERIC,"
					+ " hp NUMERIC, bp NUMERIC, tp NUMERIC,"
					+ " cp NUMERIC, record TEXT, dq NUMERIC, played NUMERIC)";
			String checklistItemsTable = "CREATE TABLE "+LIST_ITEMS+" (_id INTEGER PRIMARY KEY,"
					+ " isdone NUMERIC, itemname TEXT, checklistid NUMERIC)";
			String checklistTable = "CREATE TABLE "+LISTS+" (_id INTEGER PRIMARY KEY, name TEXT)";

			db.execSQL(cacheTable); // user cache db table
			db.execSQL(userTable); // user data db table
			db.execSQL(userValue); // user default info
			db.execSQL(newsTable); // news db storage
			db.execSQL(searchTable); // storage for recent searches
			db.execSQL(eventTable); // stores event list
			db.execSQL(scheduleTable); // stores schedule
			db.execSQL(rankTable); // stores rank for single team
			db.execSQL(checklistItemsTable);// stores checklist items
			db.execSQL(checklistTable); // stores checklists
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE if exists "+DBCACHE);
			db.execSQL("DROP TABLE if exists "+USERDATA);		
			db.execSQL("DROP TABLE if exists "+EVENT_LIST);		
			db.execSQL("DROP TABLE if exists "+EVENT_SCHEDULE);		
			db.execSQL("DROP TABLE if exists "+NEWS);
			db.execSQL("DROP TABLE if exists "+LIST_ITEMS);
			db.execSQL("DROP TABLE if exists "+LISTS);
			db.execSQL("DROP TABLE if exists "+SEARCH);
			// EVENT_RANKING is no longer created by onCreate. IF EXISTS lets this drop succeed
			// whether or not the table is present.
			db.execSQL("DROP TABLE if exists "+EVENT_RANKING);
			db.execSQL("DROP TABLE if exists "+EVENT_RANK);
			onCreate(db); //Recreate the dropped tables
		}
	}
}
