/*
 * Starts the launcher screen, then clicks its team manager, scouter, whiteboard and checklist
 * buttons in turn, checking after each click that a known view of the opened screen exists.
 */
package com.cyvarex.www.timestamper;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher screen; running this test alone starts the app in its host. */
public class TimeStamperTest extends AppTest {

	@Test
	public void theMenuOpensEachScreen() {
		// Robolectric's setupActivity takes the activity through create, start and resume, so its
		// buttons exist before the first click.
		TimeStamper menu = Robolectric.setupActivity(TimeStamper.class);

		click(menu, R.id.teamManagerButton);
		assertNotNull(opened(menu, teammanager.class).findViewById(R.id.Blogin));
		click(menu, R.id.scouter);
		assertNotNull(opened(menu, eventpicker.class).findViewById(R.id.eventlistUpdate));
		click(menu, R.id.whiteBoard);
		assertNotNull(opened(menu, draw.class).theBar);
		click(menu, R.id.checklistmanager);
		assertNotNull(opened(menu, checklistmanager.class).findViewById(R.id.createChecklist));
	}
}
