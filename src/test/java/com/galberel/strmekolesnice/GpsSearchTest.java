/*
 * Robolectric tests of the search by position on the form, using the shadow location manager. A
 * fix sent while the progress dialog waits leads to the tour list. No enabled location service, or
 * the last provider turning off, shows the failure message, and cancel unregisters the listener
 * and starts nothing.
 */
package com.galberel.strmekolesnice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GpsSearchTest extends TourServerTestBase {

	/**
	 * JUnit makes a new instance per test, so each test gets a fresh form and its own location
	 * shadow.
	 */
	private final PickATour form = Robolectric.buildActivity(PickATour.class).setup().get();
	private final ShadowLocationManager locations = shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE));

	/** Starts the search by position: the progress dialog then waits for a fix. */
	private void searchByPosition() {
		((Spinner) form.findViewById(R.id.pick_a_tour_region_spinner)).setSelection(1);
		// Region position 1 selects the search by position.
		form.findViewById(R.id.pick_a_tour_button).performClick();
	}

	@Test
	public void fixDuringTheWaitListsTheToursNearIt() throws Exception {
		searchByPosition();
		// The fix is sent 1.5 s after the search starts, while the progress dialog is still
		// waiting.
		Thread.sleep(1500);
		Location bled = new Location(LocationManager.GPS_PROVIDER);
		bled.setLatitude(46.37);
		bled.setLongitude(14.11);
		locations.simulateLocation(bled);
		BikeTourList list = start(BikeTourList.class, awaitStarted(form));
		// Only the first '|' field of each row, with the number, name and region, is compared.
		assertEquals(Arrays.asList("1\nPokljuka plateau\n(Gorenjska)", "2\nJamnik ridge\n(Gorenjska)"),
				Arrays.asList(items(list).stream().map(i -> i.split("\\|")[0]).toArray()));
	}

	@Test
	public void noEnabledProviderShowsTheFailureAtOnce() {
		locations.setLocationEnabled(false);
		searchByPosition();
		// Running the main looper's pending tasks is enough for the failure dialog to show,
		// without waiting for a timeout.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(form.getString(R.string.get_location_unsuccessful),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_view)).getText().toString());
	}

	@Test
	public void lastProviderTurnedOffEndsTheWait() {
		// Turning passive off first leaves GPS as the only enabled provider, so turning it off is
		// the last provider going.
		locations.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		searchByPosition();
		long start = System.currentTimeMillis();
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertEquals(form.getString(R.string.get_location_unsuccessful), awaitMessage());
		// GET_LOCATION_TIMEOUT is in seconds: times 1000 gives milliseconds, and the failure must
		// come in under half of that.
		assertTrue(System.currentTimeMillis() - start < PickATour.GET_LOCATION_TIMEOUT * 1000 / 2);
	}

	@Test
	public void cancelShowsNothingAndUnregistersTheListener() {
		searchByPosition();
		// While the dialog waits, exactly one location listener is registered; cancelling must
		// remove it.
		assertEquals(1, locations.getLocationUpdateListeners().size());
		Dialog progress = ShadowDialog.getLatestDialog();
		((ProgressDialog) progress).getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
		await(() -> locations.getLocationUpdateListeners().isEmpty());
		// No later dialog has replaced the progress dialog, and the progress dialog is hidden.
		assertTrue(ShadowDialog.getLatestDialog() == progress && !progress.isShowing());
		assertNull(shadowOf(form).getNextStartedActivity());
	}
}
