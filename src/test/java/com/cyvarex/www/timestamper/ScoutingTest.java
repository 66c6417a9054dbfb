/*
 * Refreshes the event list and one event's stats through the scouting screens, waiting for
 * background work to fill their lists. An event is opened by clicking inside its row, and its
 * schedule and rankings buttons stay disabled until the reload has finished. The schedule and
 * rankings tests read single rows through their adapters, and one test makes the data service
 * unbindable to check that both screens still close their progress dialogs.
 */
package com.cyvarex.www.timestamper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Event scouting: the event list, an event's stats, schedule and rankings from the stand-in. */
public class ScoutingTest extends AppTest {

	static eventpicker refreshedEvents() {
		eventpicker events = Robolectric.setupActivity(eventpicker.class);
		click(events, R.id.eventlistUpdate);
		// The list is filled in the background, so the test waits until its adapter holds both
		// events.
		waitFor(() -> events.getListView().getAdapter().getCount() == 2);
		return events;
	}

	/** The event's screen, opened from its row and with its stats refreshed from the server. */
	static eventmanager refreshedEvent() {
		eventpicker events = refreshedEvents();
		View row = row(events.getListView(), 0);
		((RelativeLayout) row).getChildAt(1).performClick();
		eventmanager event = opened(events, eventmanager.class);
		assertEquals("Valley Regional", text(event.getWindow().getDecorView(), R.id.eventsMatchLocation));
		// Before a reload the schedule button is disabled, even though the event's location is
		// already shown.
		assertFalse(event.findViewById(R.id.eventsMatchSchedule).isEnabled());

		click(event, R.id.eventsMatchreloadData);
		// Rankings becoming enabled marks the reload as finished, since it is the last button
		// checked.
		waitFor(() -> event.findViewById(R.id.eventsMatchRankings).isEnabled());
		return event;
	}

	@Test
	public void theEventListIsRefreshedFromTheServer() {
		View row = row(refreshedEvents().getListView(), 1);
		assertEquals("Coast Championship", text(row, R.id.eventlistName));
		assertEquals("Coast Center", text(row, R.id.eventlistlocation));
		// The dates line is the start and end dates joined by " - ", as EventList builds it.
		assertEquals("2026-04-16 - 2026-04-18", text(row, R.id.eventdates));
	}

	@Test
	public void refreshingAnEventsStatsShowsItsSchedule() {
		eventmanager event = refreshedEvent();
		assertTrue(event.findViewById(R.id.eventsMatchSchedule).isEnabled());
		// Row 2 is the third match, and its first red team is read from the same cursor row.
		View match = row(event.getListView(), 2);
		assertEquals("3", text(match, R.id.matchMatchNumber));
		assertEquals("1323", text(match, R.id.matchRedTeam1));

		click(event, R.id.eventsMatchSchedule);
		// Clicking Schedule after the reload shows all three matches.
		assertEquals(3, event.getListView().getAdapter().getCount());
	}

	@Test
	public void refreshingWithoutTheServiceClosesItsProgress() {
		eventpicker events = refreshedEvents();
		// From here on, binding to dataService fails, so the next reloads run without the service.
		shadowOf(application).declareComponentUnbindable(new ComponentName(application, dataService.class));
		((RelativeLayout) row(events.getListView(), 0)).getChildAt(1).performClick();
		eventmanager event = opened(events, eventmanager.class);
		click(event, R.id.eventsMatchreloadData);
		// Both the event screen's reload and the event list's update must still dismiss their
		// progress dialogs.
		waitFor(() -> !event.dialog.isShowing());

		eventpicker unbound = Robolectric.setupActivity(eventpicker.class);
		click(unbound, R.id.eventlistUpdate);
		waitFor(() -> !unbound.dialog.isShowing());
	}

	@Test
	public void theRankingsListTheTeamsInOrder() {
		eventmanager event = refreshedEvent();
		click(event, R.id.eventsMatchRankings);
		ListView ranks = event.getListView();
		// Rankings are listed in rank order: row 0 holds the leader with its record, and row 2
		// holds rank 3.
		assertEquals(6, ranks.getAdapter().getCount());
		assertEquals("254", text(row(ranks, 0), R.id.matchTeamNumber));
		assertEquals("2-0-0", text(row(ranks, 0), R.id.matchRecord));
		assertEquals("3", text(row(ranks, 2), R.id.matchRank));
		assertEquals("1323", text(row(ranks, 2), R.id.matchTeamNumber));
	}
}
