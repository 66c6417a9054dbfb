package com.cyvarex.www.timestamper;

import android.app.Dialog;
import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import libraries.CheckListItems;

/**
 * Shows the items of one checklist, whose id arrives as the "list" extra. It never calls
 * setResult, so the caller sees result code 0 on return.
 */
public class checklistviewer extends ListActivity {
	
	public int ACTIVITY_CREATE = 0;
	
	DBAdapter DB;
	
	CheckListItems clist;
	
	Handler handler;
	
	Cursor checklistcache;
	
	Dialog dialog;
	
	/** Create the list display */
	ListView lists;

	/**
	 * Every item query and update is scoped by this id. Item names need to be unique only within
	 * one checklist.
	 */
	int checklistID;
	
	/**
	 * Must be started with extras. getExtras() returns null otherwise and reading "list" throws,
	 * while a missing "list" key yields id 0.
	 */
	public void onCreate(Bundle savedInstanceState) {
		/** Initialize the database */
		DB = new DBAdapter(this);

		/** Tell the OS to turn off the title bar */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		/** Set this view */
		setContentView(R.layout.checklistviewer);

		/** Load the window */
		super.onCreate(savedInstanceState);
		
		/** Retrieve extras sent to this activity */
		checklistID = getIntent().getExtras().getInt("list");

		/** Initialize the list view */
		lists = getListView();
		
		/** Set the create button */
		Button createItem = (Button) findViewById(R.id.createChecklistItem);

		/** Create a listener for the create button */
		createItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** Create the popup */
				dialog = new Dialog(checklistviewer.this);
				dialog.setContentView(R.layout.createchecklist);
				dialog.setTitle("Add Item");
				dialog.setCancelable(true);

				/** Create the confirm button inside of the popup */
				Button create = (Button) dialog.findViewById(R.id.createCheckListConfirm);

				/** Listen to when the user clicks the confirm button */
				create.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						/** Retrieve the name of the item */
						TextView listname = (TextView) dialog.findViewById(R.id.createCheckListName);

						// Only an exactly empty string is rejected. The name is also the item's
						// key for later done, not done and delete calls.
						String listName = listname.getText().toString();

						/** Check to see if the listName was left empty */
						if (!listName.equals("")) {
						
							// Opened before the duplicate check and kept open for updateList. The
							// close below runs on both branches.
							DB.open();
							
							/** Check to see if this item is already present */
							if (DB.checklistItemExists(listName, checklistID)) {

								/** Set the error message */
								TextView errorMessage = (TextView) dialog.findViewById(R.id.createCheckListError);
								// The popup stays open so another name can be tried.
								errorMessage.setVisibility(View.VISIBLE);
								errorMessage.setText("Error: Name Already Exists");

							} else {

								/** Item name is valid, add to the database */
								DB.addCheckListItem(listName, checklistID);

								/** Update the list */
								updateList();

								/** Close the dialog */
								dialog.dismiss();

							}
							
							/** Close database */
							DB.close();

						} else {

							/** Set the error message */
							TextView errorMessage = (TextView) dialog.findViewById(R.id.createCheckListError);
							errorMessage.setVisibility(View.VISIBLE);
							errorMessage.setText("Error: Name Is Blank");

						}
					}
				});

				/** Create the cancel button inside of the popup */
				Button cancel = (Button) dialog.findViewById(R.id.createCheckListCancel);

				/** Listen to when the user clicks the cancel button */
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();

			}
		});

		/** Open the database to update */
		DB.open();

		/** Update the table */
		updateList();

		/** Close database */
		DB.close();

	}

	/** Checkbox was pressed, store the item's done state */
	public void itemSelected(View v) {

		/**
		 * Traverse up to the parent and retrieve the first child. That should be
		 * the item's checkbox.
		 */
		CheckBox item = (CheckBox) ((LinearLayout) v.getParent()).getChildAt(0);

		/** Open the database to write to it */
		DB.open();

		/** Update the list database with the new status of the list item */
		if(item.isChecked())
			DB.itemIsDone(item.getText().toString(),checklistID);
		else
			DB.itemIsNotDone(item.getText().toString(),checklistID);
		updateList();

		/** Close the database */
		DB.close();
	}
	
	/** Delete the selected item */
	public void deleteItem(View v) {

		/**
		 * Traverse up to the parent and retrieve the first child. That should be
		 * the item's checkbox.
		 */
		CheckBox item = (CheckBox) ((LinearLayout) v.getParent()).getChildAt(0);

		/** Open the database to write to it */
		DB.open();

		/** Delete the item and refresh the list */
		DB.deleteChecklistItem(item.getText().toString(),checklistID);
		// Refreshes unconditionally while the database is still open. Item rows are found by
		// checkbox text, which is the first child of the row.
		updateList();

		/** Close the database */
		DB.close();
	}

	/** Update the item list */
	private void updateList() {

		/** Retrieve the cursor for a list of all of the items in this checklist, closing the one it replaces */
		if(checklistcache != null)
			checklistcache.close();
		checklistcache = DB.getCheckListItems(checklistID);

		/** Create an array to specify the fields we want to display in the list */
		String[] from = { "_id" };

		/**
		 * Create an array of views to determine where the values are stored in the
		 * layout
		 */
		int[] to = { R.id.avatar };

		/** Initialize the display adapter */
		clist = new CheckListItems(checklistviewer.this, R.layout.eventlist, checklistcache, from, to);
		clist.setHandler(handler);

		/** Update the list view to use the new adapter */
		lists.setAdapter(clist);

	}
}
