/*
 * Checks the team manager screen end to end: signing in, the news and members lists, checking
 * members in and out by badge or by row, and creating or editing members through createuser.
 * Helpers sign in, wait for the list, switch it to members and pull it down the way a finger
 * would, and read a member's row by first name. Results of the screens the manager starts are
 * handed back by hand, since Robolectric does not deliver them. The tests also cover a scanner
 * result filling the badge field, a camera photo written to the file the app asked for, and the
 * token's encrypt and decrypt round trip.
 */
package com.cyvarex.www.timestamper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;

import libraries.SimpleCrypto;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The team manager against the server stand-in: sign-in, news, members and their check-in. */
public class TeamManagerTest extends AppTest {

	static teammanager signIn(String email, String password) {
		teammanager manager = Robolectric.setupActivity(teammanager.class);
		type(manager, R.id.username, email);
		type(manager, R.id.password, password);
		// Only starts the sign-in; callers wait for the list or an alert, since the answer arrives
		// from a background thread.
		click(manager, R.id.Blogin);
		return manager;
	}

	static ListView lists(Activity manager) {
		// The list only exists once a signed-in view is shown, so this can return null before
		// that.
		return (ListView) manager.findViewById(R.id.lists);
	}

	static void waitForList(Activity manager) {
		// Checks for null first, since the list view appears only after sign-in has succeeded.
		waitFor(() -> lists(manager) != null && lists(manager).getAdapter() != null);
	}

	static teammanager signedIn() {
		teammanager manager = signIn(ADMIN, ADMIN_PASSWORD);
		waitForList(manager);
		return manager;
	}

	/** Pulls the list down past its header and lets go, as a finger would. */
	static void pull(ListView list) {
		long now = SystemClock.uptimeMillis();
		// Down at y 5 with the first row visible sets downY to 5; up at y 300 gives 300 - 5 = 295,
		// which triggers a refresh while the header is shorter than that.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 5, 0));
		// The move in between sets the header to its release label, as a real drag would.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 50, 300, 0));
		idle();
	}

	/** The members screen, fetched from the server by pulling the list. */
	static void showMembers(teammanager manager) {
		// userCache switches the list to members, and the pull fetches them.
		click(manager, R.id.userCache);
		pull(lists(manager));
		// The header counts as a row in the adapter, so more than one row means members have
		// arrived.
		waitFor(() -> lists(manager).getAdapter().getCount() > 1);
	}

	static View member(teammanager manager, String firstName) {
		ListView list = lists(manager);
		// Starting after the header views keeps the header from being read as a member row.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
			if (text(row(list, i), R.id.ulFirstName).equals(firstName))
				return row(list, i);
		throw new AssertionError(firstName + " is not listed");
	}

	static String status(teammanager manager, String firstName) {
		// Pulls the members again first, so the status shown is the latest one.
		showMembers(manager);
		return text(member(manager, firstName), R.id.userStatus);
	}

	@Test
	public void signInShowsTheNews() {
		teammanager manager = signedIn();
		// Row 0 is the refresh header, so the first news item is row 1.
		assertEquals("Regional", text(row(lists(manager), 1), R.id.newsTitle));
	}

	@Test
	public void signInWithoutAnEmailAlerts() {
		signIn("", "secret1");
		waitFor(() -> alertShows("You are missing your email address"));
	}

	@Test
	public void aWrongPasswordAlerts() {
		signIn(ADMIN, "wrong");
		waitFor(() -> alertShows("You have entered an invalid username/password"));
	}

	@Test
	public void aRefusedSignInClosesItsProgress() {
		teammanager manager = signIn(ADMIN, "wrong");
		waitFor(() -> alertShows("You have entered an invalid username/password"));
		// The progress bar is dismissed even when the sign-in is refused.
		assertFalse(manager.progressBar.isShowing());
	}

	@Test
	public void reopeningSignsInWithTheStoredAccount() {
		signedIn();
		// A new manager loads its list without anything being typed, using the account stored by
		// the earlier sign-in.
		waitForList(Robolectric.setupActivity(teammanager.class));
	}

	@Test
	public void theTeamNumberFromTheSettingsShowsAsTitle() {
		teammanager manager = Robolectric.setupActivity(teammanager.class);
		shadowOf(manager).clickMenuItem(R.id.settingsMenu);
		// The settings screen opened from the menu holds the teamNumber preference, which the
		// manager reads when it builds the title.
		Preferences settings = opened(manager, Preferences.class);
		((EditTextPreference) settings.findPreference("teamNumber")).setText("1323");

		type(manager, R.id.username, ADMIN);
		type(manager, R.id.password, ADMIN_PASSWORD);
		click(manager, R.id.Blogin);
		waitForList(manager);
		// After sign-in the title is "Team " followed by the stored number.
		assertEquals("Team 1323", text(manager.getWindow().getDecorView(), R.id.teamTitle));
	}

	@Test
	public void membersComeFromTheServerWhenTheListIsPulled() {
		teammanager manager = signedIn();
		showMembers(manager);
		assertEquals("Admin", text(member(manager, "Alex"), R.id.ulLastName));
		for (String name : new String[] {"Bea", "Cal", "Dee"})
			member(manager, name);
	}

	@Test
	public void tappingTheListsHeaderRefreshesIt() {
		teammanager manager = signedIn();
		click(manager, R.id.userCache);
		ListView list = lists(manager);
		// Before any pull, the members list holds only its header.
		assertEquals(1, list.getAdapter().getCount());
		// row 0 is the header itself, so clicking it calls its refresh listener and fetches the
		// members.
		row(list, 0).performClick();
		idle();
		member(manager, "Alex");
	}

	@Test
	public void theCheckInDialogChecksInAndOutByBadge() {
		teammanager manager = signedIn();
		click(manager, R.id.checkinUser);
		Dialog box = latestDialog();
		type(box, R.id.checkInUserId, "C300");
		// Checking out first, then in, shows both answers work for badge C300; the member list
		// then reports Cal as IN.
		click(box, R.id.checkoutuser);
		assertEquals("user checked-out successfully", ShadowToast.getTextOfLatestToast());
		click(box, R.id.checkuserin);
		assertEquals("user checked-in successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("IN", status(manager, "Cal"));

		// The same box stays usable after the members list was refreshed, and checking out turns
		// Cal to OUT.
		click(box, R.id.checkoutuser);
		assertEquals("user checked-out successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("OUT", status(manager, "Cal"));

		type(box, R.id.checkInUserId, "nobody");
		click(box, R.id.checkuserin);
		// An unknown badge gets the alert instead of a toast.
		assertTrue(alertShows("User doesn't exist or belongs to another group."));
	}

	@Test
	public void signOutAllChecksEveryoneOut() {
		teammanager manager = signedIn();
		click(manager, R.id.checkinUser);
		Dialog box = latestDialog();
		type(box, R.id.checkInUserId, "A100");
		click(box, R.id.checkuserin);
		assertEquals("IN", status(manager, "Alex"));

		// With the sign-out-all box ticked, checkout clears every member regardless of the badge
		// field.
		box.findViewById(R.id.signoutallbox).performClick();
		click(box, R.id.checkoutuser);
		// The rows are read as they stand, without pulling again.
		for (String name : new String[] {"Alex", "Bea", "Cal", "Dee"})
			assertEquals("OUT", text(member(manager, name), R.id.userStatus));
	}

	@Test
	public void signOutAllClosesItsProgressOnceAnswered() {
		teammanager manager = signedIn();
		click(manager, R.id.checkinUser);
		Dialog box = latestDialog();
		box.findViewById(R.id.signoutallbox).performClick();
		click(box, R.id.checkoutuser);
		// The progress bar has closed by the time the click and the looper have run.
		assertFalse(manager.progressBar.isShowing());
	}

	@Test
	public void aScannedBadgeFillsTheCheckInField() {
		teammanager manager = signedIn();
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "CaptureActivity";
		// Registers a scanner for the SCAN intent so the app finds one to start for the badge.
		shadowOf(manager.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);

		click(manager, R.id.checkinUser);
		Dialog box = latestDialog();
		click(box, R.id.getUserId);
		Intent scan = shadowOf(manager).getNextStartedActivityForResult().intent;
		// Handing back a SCAN_RESULT of D400 puts it in the badge field.
		shadowOf(manager).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "D400"));
		assertEquals("D400", text(box.getWindow().getDecorView(), R.id.checkInUserId));
	}

	@Test
	public void aMemberRowChecksInAndOut() {
		teammanager manager = signedIn();
		showMembers(manager);
		// Each member call builds the row again, so the status is read after the check-in's effect
		// on the data.
		member(manager, "Dee").findViewById(R.id.checkUserIn).performClick();
		assertEquals("user checked-in successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("IN", text(member(manager, "Dee"), R.id.userStatus));

		member(manager, "Dee").findViewById(R.id.checkUserOut).performClick();
		assertEquals("user checked-out successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("OUT", text(member(manager, "Dee"), R.id.userStatus));
	}

	@Test
	public void aMemberRowChecksOutEarly() {
		teammanager manager = signedIn();
		showMembers(manager);
		member(manager, "Bea").findViewById(R.id.checkUserIn).performClick();
		member(manager, "Bea").findViewById(R.id.userLeftEarly).performClick();
		// Leaving early asks first; the positive button confirms and checks Bea out.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to check this user out early?", String.valueOf(shadowOf(confirm).getMessage()));
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		assertEquals("user checked-out successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("OUT", status(manager, "Bea"));
	}

	@Test
	public void aMemberIsEditedAndUpdated() {
		teammanager manager = signedIn();
		showMembers(manager);
		// Tapping a member's first name opens createuser filled with that member's details and
		// level.
		member(manager, "Cal").findViewById(R.id.ulFirstName).performClick();
		createuser editor = opened(manager, createuser.class);
		assertEquals("Coder", text(editor.getWindow().getDecorView(), R.id.lastName));
		assertEquals("C300", text(editor.getWindow().getDecorView(), R.id.badgeID));
		assertEquals("Site Manager", ((Spinner) editor.findViewById(R.id.userLevel)).getSelectedItem());

		type(editor, R.id.lastName, "Coder-Smith");
		click(editor, R.id.create);
		// After the update, the members list shows the new last name.
		finishWithClose(manager, editor);
		assertEquals("Coder-Smith", text(member(manager, "Cal"), R.id.ulLastName));
	}

	/** Closes the success alert, and hands the screen's result back to the team manager. */
	static void finishWithClose(teammanager manager, createuser screen) {
		assertTrue(alertShows("User Created Successfully"));
		// The positive button on the success alert is what finishes the screen.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		// The screen's result is handed back by hand, and the members are pulled again so the new
		// data shows.
		shadowOf(manager).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		showMembers(manager);
	}

	/** The device's media store, which Android asks to scan the file that it hands to the camera. */
	public static class MediaStoreProvider extends ContentProvider {
		public Bundle call(String method, String path, Bundle extras) {
			// Whatever the method, the file at path is answered as a file Uri under
			// Intent.EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() {
			// Returning true marks the provider as loaded.
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Nothing is stored, so queries return no cursor and writes change no rows.
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static createuser newMember(teammanager manager) {
		// The create-user button opens createuser, which opened checks and builds.
		click(manager, R.id.createUser);
		return opened(manager, createuser.class);
	}

	static void fillIn(createuser creator, String firstName, String lastName, String badge) {
		type(creator, R.id.firstName, firstName);
		type(creator, R.id.lastName, lastName);
		type(creator, R.id.badgeID, badge);
		// Create is clicked straight after the fields, so any refusal shows at once as an alert.
		click(creator, R.id.create);
	}

	@Test
	public void aMemberIsCreatedWithAPhoto() throws Exception {
		// Registers MediaStoreProvider under the media store's authority so the app's calls to it
		// are answered.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		teammanager manager = signedIn();
		createuser creator = newMember(manager);
		click(creator, R.id.captureImage);
		Intent camera = shadowOf(creator).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 200 by 250 JPEG to the path the app asked the camera to use, as a camera would.
		try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
			Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The photo is already in the file, so the result carries no data.
		shadowOf(creator).receiveResult(camera, Activity.RESULT_OK, null);

		fillIn(creator, "Fay", "Fixer", "F600");
		finishWithClose(manager, creator);
		ImageView image = (ImageView) member(manager, "Fay").findViewById(R.id.ulUserImage);
		// A photo was stored, so the member's image comes from something other than
		// R.drawable.noimage.
		assertNotEquals(R.drawable.noimage, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void creatingAMemberWithAFieldMissingAlerts() {
		teammanager manager = signedIn();
		// The missing first name is refused with an alert.
		fillIn(newMember(manager), "", "Fixer", "F601");
		assertTrue(alertShows("A field is missing information"));
	}

	@Test
	public void afterTheMemberFormFromTheNewsAPullFetchesTheMembers() {
		teammanager manager = signedIn();
		createuser creator = newMember(manager);
		click(creator, R.id.cancel);
		// The cancelled form's result is handed back before the pull, and the pull still brings
		// the members.
		shadowOf(manager).receiveResult(creator.getIntent(), shadowOf(creator).getResultCode(), shadowOf(creator).getResultIntent());
		pull(lists(manager));
		waitFor(() -> lists(manager).getAdapter().getCount() > 1);
		member(manager, "Alex");
	}

	@Test
	public void aTeammateMayNotCreateMembers() {
		// Bea signs in with her own account, whose level is refused when creating members.
		teammanager manager = signIn("bea@team.example", "secret2");
		waitForList(manager);
		fillIn(newMember(manager), "Gil", "Guard", "G700");
		assertTrue(alertShows("You do not have an access level that allows creating new users. Please contact your Team Administrator."));
	}

	@Test
	public void theForgotPasswordDialogSendsTheReset() {
		teammanager manager = Robolectric.setupActivity(teammanager.class);
		click(manager, R.id.forgotPassword);
		Dialog dialog = latestDialog();
		type(dialog, R.id.usernameForgot, ADMIN);
		click(dialog, R.id.forgotPasswordSend);
		// The reset starts loadingThread, and the test then waits on the looper for its toast.
		assertNotEquals(Thread.State.NEW, manager.loadingThread.getState());
		waitFor(() -> "Check your email for reset instructions".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The token sent with each request decrypts to the number it was made from, in either form. */
	@Test
	public void theTokenDecryptsToWhatWasEncrypted() throws Exception {
		// Round trips with the flag set, for a plain number and for a string with a non-ASCII
		// letter.
		for (String secret : new String[] {"4242", "\u00c9quipe 1323"})
			assertEquals(secret, SimpleCrypto.decryptString(SimpleCrypto.encryptString(secret, true), true));
		// The same round trip with the flag clear, for the number.
		assertEquals("4242", SimpleCrypto.decryptString(SimpleCrypto.encryptString("4242", false), false));
	}
}
