/*
 * Opens registration from the team manager's sign-up button and fills its form, checking the
 * refusals that appear in errormsg and the result that the manager is given after a successful
 * registration. The team search popup is checked separately: typed text brings up suggestions, and
 * picking one or pressing search copies a group name into the form. Every wait runs the main
 * looper until background work has updated the screen.
 */
package com.cyvarex.www.timestamper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Registration from the team manager's sign-in page, and its team search, against the stand-in. */
public class RegistrationTest extends AppTest {
	teammanager manager;

	/**
	 * The manager is kept in a field so a test can hand it the registration screen's result
	 * afterwards.
	 */
	registration openRegistration() {
		manager = Robolectric.setupActivity(teammanager.class);
		click(manager, R.id.signup);
		return opened(manager, registration.class);
	}

	/**
	 * The last name and both password fields are the same on every call, and the two passwords
	 * match, so only email, first name and group can cause a refusal.
	 */
	static void fill(registration form, String email, String firstName, String group) {
		type(form, R.id.email, email);
		type(form, R.id.regFirstName, firstName);
		type(form, R.id.regLastName, "Engineer");
		type(form, R.id.regGroupName, group);
		type(form, R.id.password1, "secret9");
		type(form, R.id.password2, "secret9");
		click(form, R.id.registeruser);
	}

	@Test
	public void aNewGroupIsRegisteredAndItsAdministratorSignsIn() {
		registration form = openRegistration();
		// nanoTime makes the address and group name differ on each run, so earlier registrations
		// do not clash with this one.
		String email = "erin" + System.nanoTime() + "@team.example";
		fill(form, email, "Erin", "Gear Heads " + System.nanoTime());
		waitFor(form::isFinishing);
		// Robolectric does not deliver the finished form's result, so it is passed to the manager
		// by hand, which then shows the new-administrator alert.
		shadowOf(manager).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertTrue(alertShows("You created a new group and are now Administrator. Login to manage the account."));

		teammanager reopened = Robolectric.setupActivity(teammanager.class);
		// A new manager shows the registered email in the username field, and signing in with it
		// loads the list.
		assertEquals(email, text(reopened.getWindow().getDecorView(), R.id.username));
		click(reopened, R.id.Blogin);
		TeamManagerTest.waitForList(reopened);
	}

	@Test
	public void aTooShortFirstNameIsRefused() {
		registration form = openRegistration();
		// A two-letter first name is refused with the first-name message, even though the group
		// name is long enough.
		fill(form, "al" + System.nanoTime() + "@team.example", "Al", "Steel Hawks");
		waitFor(() -> text(form.getWindow().getDecorView(), R.id.errormsg).equals("First Name must be greater than 1 characters"));
	}

	/** Types into the team search and waits for its first suggestion. */
	static Dialog search(registration form, String typed, String first) {
		click(form, R.id.searchGroup);
		Dialog search = latestDialog();
		type(search, R.id.searchBox, typed);
		// Suggestions come from a background search, so the test runs the looper until the first
		// one reads as expected.
		waitFor(() -> text(search.getWindow().getDecorView(), R.id.suggest1).equals(first));
		return search;
	}

	@Test
	public void theTeamSearchFillsInAPickedGroup() {
		registration form = openRegistration();
		click(search(form, "steel", "Steel Hawks"), R.id.suggest1);
		assertEquals("Steel Hawks", text(form.getWindow().getDecorView(), R.id.regGroupName));
	}

	@Test
	public void textTypedWhileASearchRunsIsSearchedToo() {
		registration form = openRegistration();
		click(form, R.id.searchGroup);
		Dialog search = latestDialog();
		type(search, R.id.searchBox, "robo");
		// The second text is typed without waiting for the first search, and the suggestions must
		// still end up matching it.
		type(search, R.id.searchBox, "gear");
		waitFor(() -> text(search.getWindow().getDecorView(), R.id.suggest1).equals("Gear Grinders"));
	}

	@Test
	public void theTeamSearchShowsThreeMatches() {
		// One search for robo fills all three suggestion slots, the third made visible.
		View box = search(openRegistration(), "robo", "Robo Raiders").getWindow().getDecorView();
		assertEquals("Robot Rangers", text(box, R.id.suggest2));
		assertEquals("Robotic Eagles", text(box, R.id.suggest3));
		assertEquals(View.VISIBLE, box.findViewById(R.id.suggest3).getVisibility());
	}

	@Test
	public void aTooShortGroupNameIsRefused() {
		registration form = openRegistration();
		// A three-letter group name is refused, while the first name and email pass.
		fill(form, "bo" + System.nanoTime() + "@team.example", "Bob", "Bot");
		waitFor(() -> text(form.getWindow().getDecorView(), R.id.errormsg).equals("Group Name must be greater than 3 characters"));
	}

	@Test
	public void theSearchButtonFillsInTheTypedGroup() {
		registration form = openRegistration();
		// The search button copies the typed text itself into the form's group field.
		click(search(form, "Gear Grinders", "Gear Grinders"), R.id.doSearch);
		assertEquals("Gear Grinders", text(form.getWindow().getDecorView(), R.id.regGroupName));
	}
}
