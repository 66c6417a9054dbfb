package com.cyvarex.www.timestamper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests share: Android's part of binding to dataService, which Robolectric leaves to
 * the test, and waiting for the app's background threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String ADMIN = "admin@team.example", ADMIN_PASSWORD = "secret1";

	Application application;

	@Before
	public void bindDataService() {
		application = RuntimeEnvironment.getApplication();
		dataService service = Robolectric.setupService(dataService.class);
		shadowOf(application).setComponentNameAndServiceForBindService(
				new ComponentName(application, dataService.class), service.onBind(null));
	}

	/** Runs the main looper until the condition holds, while background threads do their work. */
	static void waitFor(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity that the given one has just started, as Android would start it. */
	static <T extends Activity> T opened(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	static void type(Object screen, int id, String text) {
		View view = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
		((TextView) view).setText(text);
		idle();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Whether an alert with this message is on screen. */
	static boolean alertShows(String message) {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
				return true;
		return false;
	}

	/** Row i of a list, made by its adapter as the list would make it. */
	static View row(ListView list, int i) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(i, null, list);
	}
}
