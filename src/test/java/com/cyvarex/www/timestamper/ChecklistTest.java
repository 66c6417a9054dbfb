/*
 * Drives the checklist manager and viewer screens through their create popups, list rows and tick
 * boxes, and checks what the rows show afterwards. Lists are created through a popup that either
 * closes or stays open with an error, and a list is opened by clicking its row, which the manager
 * turns into a started viewer. The viewer's result is handed back to the manager by hand, after
 * which the manager's counts are read again. The sign-in popup and the password reset screen it
 * leads to are checked through the indicator image and the reset's toast.
 */
package com.cyvarex.www.timestamper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Checklists and their items, kept on the device, and the checklist screen's sign-in popup. */
public class ChecklistTest extends AppTest {

	/** Fills in and confirms the create popup that the button opens. */
	static Dialog create(Activity screen, int button, String name) {
		click(screen, button);
		// The popup the button just opened is returned after confirming, so callers can check
		// whether it closed or kept an error.
		Dialog popup = latestDialog();
		type(popup, R.id.createCheckListName, name);
		click(popup, R.id.createCheckListConfirm);
		return popup;
	}

	static void refused(Dialog popup, String error) {
		// A refused name keeps the popup on screen and writes the reason into
		// createCheckListError.
		assertEquals(error, text(popup.getWindow().getDecorView(), R.id.createCheckListError));
		assertTrue(popup.isShowing());
	}

	static checklistviewer openedList(checklistmanager lists, int position) {
		// The row is built by the adapter, so its click listener is the one CheckListNames set,
		// which sends the handler the list's id; the test expects that to start the viewer.
		row(lists.getListView(), position).performClick();
		idle();
		return opened(lists, checklistviewer.class);
	}

	static CheckBox item(checklistviewer items, int position) {
		// row passes no recycled view, so each call builds a new row whose tick comes from the
		// cursor's isdone column rather than from a CheckBox kept from an earlier call.
		return (CheckBox) row(items.getListView(), position).findViewById(R.id.checklistItem1);
	}

	@Test
	public void aListIsCreatedUnlessItsNameIsBlankOrTaken() {
		checklistmanager lists = Robolectric.setupActivity(checklistmanager.class);
		// Blank is refused first, then Pit is created with no items, then a second Pit is refused
		// because the name is taken.
		refused(create(lists, R.id.createChecklist, ""), "Error: Name Is Blank");
		assertFalse(create(lists, R.id.createChecklist, "Pit").isShowing());
		assertEquals("Pit", text(row(lists.getListView(), 0), R.id.checklistname));
		assertEquals("0/0", text(row(lists.getListView(), 0), R.id.checklistAmount));
		refused(create(lists, R.id.createChecklist, "Pit"), "Error: Name Already Exists");
	}

	@Test
	public void aListIsOpenedAndDeleted() {
		checklistmanager lists = Robolectric.setupActivity(checklistmanager.class);
		create(lists, R.id.createChecklist, "Pit");
		create(lists, R.id.createChecklist, "Queue");
		// The second list is opened before anything is deleted, so deletion is checked on a
		// manager that has already started the viewer.
		openedList(lists, 1);

		// Deleting row 0, Pit, leaves Queue as the only row.
		row(lists.getListView(), 0).findViewById(R.id.checkListdeleteItem).performClick();
		ListView left = lists.getListView();
		assertEquals(1, left.getAdapter().getCount());
		assertEquals("Queue", text(row(left, 0), R.id.checklistname));
	}

	@Test
	public void itemsAreAddedTickedAndDeleted() {
		checklistmanager lists = Robolectric.setupActivity(checklistmanager.class);
		create(lists, R.id.createChecklist, "Pit");
		checklistviewer items = openedList(lists, 0);
		refused(create(items, R.id.createChecklistItem, ""), "Error: Name Is Blank");
		create(items, R.id.createChecklistItem, "Battery");
		create(items, R.id.createChecklistItem, "Bumpers");
		refused(create(items, R.id.createChecklistItem, "Battery"), "Error: Name Already Exists");

		item(items, 0).performClick();
		// Robolectric does not hand the viewer's result back by itself; passing it as a cancel
		// lets the manager show one done of two items, 1/2.
		shadowOf(lists).receiveResult(items.getIntent(), Activity.RESULT_CANCELED, null);
		assertEquals("1/2", text(row(lists.getListView(), 0), R.id.checklistAmount));

		// Deleting row 1, Bumpers, leaves Battery first and still ticked from before.
		row(items.getListView(), 1).findViewById(R.id.checklistItemdelete).performClick();
		assertEquals(1, items.getListView().getAdapter().getCount());
		assertEquals("Battery", item(items, 0).getText().toString());
		assertTrue(item(items, 0).isChecked());
	}

	@Test
	public void aTickShowsWhenItsRowIsMadeAgain() {
		checklistmanager lists = Robolectric.setupActivity(checklistmanager.class);
		create(lists, R.id.createChecklist, "Pit");
		checklistviewer items = openedList(lists, 0);
		create(items, R.id.createChecklistItem, "Battery");
		// The click ticks Battery; the next item call builds its row again, so the tick it shows
		// must have been stored in the cursor's data.
		item(items, 0).performClick();
		assertTrue(item(items, 0).isChecked());
	}

	@Test
	public void signingInFromThePopupTurnsTheIndicatorGreen() {
		checklistmanager lists = Robolectric.setupActivity(checklistmanager.class);
		// On a manager that is not signed in, the sync button opens the sign-in popup.
		click(lists, R.id.sync);
		Dialog popup = latestDialog();
		type(popup, R.id.username, ADMIN);
		type(popup, R.id.password, ADMIN_PASSWORD);
		click(popup, R.id.Blogin);
		assertFalse(popup.isShowing());
		ImageView indicator = (ImageView) lists.findViewById(R.id.loggedin);
		// A successful sign-in closes the popup and sets the indicator from R.drawable.green.
		assertEquals(R.drawable.green, shadowOf(indicator.getDrawable()).getCreatedFromResId());
	}

	static String reset(String email) {
		checklistmanager lists = Robolectric.setupActivity(checklistmanager.class);
		click(lists, R.id.sync);
		click(latestDialog(), R.id.forgotPassword);
		Forgotpassword reset = opened(lists, Forgotpassword.class);
		type(reset, R.id.usernameForgot, email);
		click(reset, R.id.forgotPasswordSend);
		// The reset runs on loadingThread, so the test checks that the thread has been started,
		// then runs the main looper until its toast appears.
		assertNotEquals(Thread.State.NEW, reset.loadingThread.getState());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void forgotPasswordOpensTheResetScreenWhichSendsTheReset() {
		assertEquals("Check your email for reset instructions", reset(ADMIN));
	}

	@Test
	public void theResetScreenSaysSoWhenAnAddressIsUnknown() {
		// An unknown address gets the error toast instead of the instructions.
		assertEquals("Error prossesing your request!", reset("nobody@team.example"));
	}
}
