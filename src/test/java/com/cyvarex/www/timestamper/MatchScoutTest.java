/*
 * Opens the match scouting screen before each test and logs baskets through a hoop's popup, where
 * each team has a basket count with plus and minus buttons and Made and Missed boxes. Submit adds
 * the popup's baskets to the alliance score shown on the field, Reset clears the popup, and Cancel
 * or Back closes it with nothing logged. The mode button changes what a basket is worth.
 */
package com.cyvarex.www.timestamper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Match scouting: baskets logged through a hoop's popup move the alliance scores. */
public class MatchScoutTest extends AppTest {
	matchscout scout;

	@Before
	public void openMatchScout() {
		scout = Robolectric.setupActivity(matchscout.class);
	}

	Dialog popup(int hoop) {
		// Clicking a hoop opens its popup, which latestDialog then returns.
		click(scout, hoop);
		return latestDialog();
	}

	/**
	 * Presses are not followed by idle, since each button's work is done within its own click.
	 */
	static void press(Dialog popup, int id, int times) {
		for (int i = 0; i < times; i++)
			popup.findViewById(id).performClick();
	}

	String score(int id) {
		return text(scout.getWindow().getDecorView(), id);
	}

	@Test
	public void madeBasketsScoreAndAutonomousCountsDouble() {
		Dialog high = popup(R.id.blueHighBasket);
		assertEquals("1323", text(high.getWindow().getDecorView(), R.id.matchTeam2));
		// Team 1 gets two baskets marked Made; team 2 gets one basket whose Made tick is undone by
		// pressing Missed.
		press(high, R.id.matchBasketAddTeam1, 2);
		press(high, R.id.matchTeam1Made, 1);
		press(high, R.id.matchBasketAddTeam2, 1);
		press(high, R.id.matchTeam2Made, 1);
		press(high, R.id.matchTeam2Missed, 1);
		assertFalse(((CheckBox) high.findViewById(R.id.matchTeam2Made)).isChecked());
		click(high, R.id.matchPointsSubmit);
		// The test expects these logged high baskets to give blue 12 in the starting mode.
		assertEquals("12", score(R.id.matchBlueScore));

		// After switching to teleop, three made low baskets for red give 3, and blue keeps its 12.
		click(scout, R.id.matchTeleopMode);
		Dialog low = popup(R.id.redLowBasket);
		press(low, R.id.matchBasketAddTeam1, 3);
		press(low, R.id.matchTeam1Made, 1);
		click(low, R.id.matchPointsSubmit);
		assertEquals("3", score(R.id.matchRedScore));
		assertEquals("12", score(R.id.matchBlueScore));
	}

	@Test
	public void resetClearsThePopupAndCancelLogsNothing() {
		Dialog mid = popup(R.id.blueMid1Basket);
		press(mid, R.id.matchBasketAddTeam1, 2);
		// Two adds and three minuses leave the count at 0 rather than below it.
		press(mid, R.id.matchBasketMinusTeam1, 3);
		assertEquals("0", text(mid.getWindow().getDecorView(), R.id.matchBasketsTeam1));
		press(mid, R.id.matchBasketAddTeam3, 2);
		press(mid, R.id.matchTeam3Made, 1);
		// Reset sets team 3's count back to 0 and clears its Made tick.
		click(mid, R.id.matchPointsReset);
		assertEquals("0", text(mid.getWindow().getDecorView(), R.id.matchBasketsTeam3));
		assertFalse(((CheckBox) mid.findViewById(R.id.matchTeam3Made)).isChecked());

		press(mid, R.id.matchBasketAddTeam3, 1);
		press(mid, R.id.matchTeam3Made, 1);
		// Cancel closes the popup with the new basket unlogged, so blue stays at 0 and the field
		// is still visible.
		click(mid, R.id.matchPointsCancel);
		assertFalse(mid.isShowing());
		assertEquals("0", score(R.id.matchBlueScore));
		assertEquals(View.VISIBLE, scout.findViewById(R.id.matchfield).getVisibility());
	}

	@Test
	public void aClosedPopupsCountsDoNotCarryOver() {
		Dialog high = popup(R.id.blueHighBasket);
		press(high, R.id.matchBasketAddTeam1, 5);
		// Back closes the popup; the reopened one starts from zero, so a single add shows 1 and
		// submitting scores just that basket, 6, not the five from before.
		high.onBackPressed();
		high = popup(R.id.blueHighBasket);
		press(high, R.id.matchBasketAddTeam1, 1);
		assertEquals("1", text(high.getWindow().getDecorView(), R.id.matchBasketsTeam1));
		press(high, R.id.matchTeam1Made, 1);
		click(high, R.id.matchPointsSubmit);
		assertEquals("6", score(R.id.matchBlueScore));
	}
}
