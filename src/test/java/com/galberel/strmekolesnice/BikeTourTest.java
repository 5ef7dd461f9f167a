/*
 * Robolectric tests of the tour screen and its two tabs, run against the local server. open()
 * replaces the stored tour with one detail record and builds BikeTour into the field tour, which
 * tab() reads, so open() must come first. tab() then starts a tab's activity from the intent in
 * its TabSpec. The tests cover the general tab's text, the map-scan download and cache, the
 * failure message, panning and pinch-zoom limits, and the menu items that both tabs share.
 */
package com.galberel.strmekolesnice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galberel.strmekolesnice.data.BikeToursDB;
import com.galberel.strmekolesnice.singles.About;
import com.galberel.strmekolesnice.tabs.MapScan;
import com.galberel.strmekolesnice.tabs.TourGeneralTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BikeTourTest extends TourServerTestBase {
	/**
	 * The tail fields hold an HTML summary, a description, the map-scan URL, notes, and bike
	 * services separated by '|'. The general tab renders these as plain text, with one service per
	 * line.
	 */
	private static final String POKLJUKA = "101*1*2*Pokljuka plateau*4*Forest tracks*32.5*850*4*x*Round <b>trip</b>*Climb*"
			+ "http://localhost:8765/strmekolesnice/mapscan_101.png*Snow in May*Bike shop|Bike wash";

	private BikeTour tour;

	/** Stores the tour as a fetch does, and opens BikeTour on it. */
	private BikeTour open(String record) {
		BikeToursDB db = new BikeToursDB(RuntimeEnvironment.getApplication());
		db.open();
		// Removing first leaves the new record as the only stored tour.
		db.removeTour();
		db.addTour1Part(record);
		db.close();
		// setup() runs the activity through create, start and resume, so its tabs exist when tab()
		// reads them.
		return tour = Robolectric.buildActivity(BikeTour.class).setup().get();
	}

	/** Starts a tab's activity from the intent that BikeTour gave its TabSpec. */
	private <T extends Activity> T tab(Class<T> type, String tag) {
		TabHost.TabSpec spec = shadowOf(tour.getTabHost()).getSpecByTag(tag);
		return start(type, shadowOf(spec).getContentAsIntent());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void generalTabShowsTheStoredTour() {
		open(POKLJUKA);
		TourGeneralTab general = tab(TourGeneralTab.class, "general_info");
		// This record gives its number, two non-breaking spaces, the name, then a line of four
		// U+2217 marks.
		assertEquals("1\u00a0\u00a0Pokljuka plateau\n\u2217\u2217\u2217\u2217", text(general, R.id.general_tab_name));
		// The "<b>" tags are rendered away, and trim() drops the whitespace around the text.
		assertEquals("Round trip", text(general, R.id.general_tab_tour_summary).trim());
		assertEquals("Climb", text(general, R.id.general_tab_description).trim());
		assertEquals("Notes", text(general, R.id.general_tab_tour_notes_label).trim());
		assertEquals("Snow in May", text(general, R.id.general_tab_notes).trim());
		// The split cuts on each newline and the whitespace around it, which turns "Bike shop|Bike
		// wash" back into two entries.
		assertArrayEquals(new String[] { "Bike shop", "Bike wash" }, text(general, R.id.general_tab_bike_services).trim().split("\\s*\n\\s*"));

		// This record ends right after the link, so its notes are empty and it has no services;
		// both notes views are then GONE.
		open("103*3*3*Sabotin*3*Trenches*18*520*2*x*s*d*link*");
		general = tab(TourGeneralTab.class, "general_info");
		assertEquals(View.GONE, general.findViewById(R.id.general_tab_tour_notes_label).getVisibility());
		assertEquals(View.GONE, general.findViewById(R.id.general_tab_notes).getVisibility());
	}

	@Test
	public void mapScanIsDownloadedOnceThenTakenFromTheCache() {
		open(POKLJUKA);
		// button1 downloads the scan and switches to tab 1, so the test polls until the switch has
		// happened.
		tour.findViewById(R.id.button1).performClick();
		await(() -> tour.getTabHost().getCurrentTab() == 1);
		assertTrue(tour.getFileStreamPath("mapScan.jpg").exists());

		// With the server stopped, the second switch can only succeed from the cached mapScan.jpg.
		server.stop();
		tour.getTabHost().setCurrentTab(0);
		tour.findViewById(R.id.button1).performClick();
		await(() -> tour.getTabHost().getCurrentTab() == 1);
	}

	@Test
	public void generalTabFetchesTheStoredToursMapScan() {
		open(POKLJUKA);
		TourGeneralTab general = tab(TourGeneralTab.class, "general_info");
		general.getMapScan();
		assertEquals(MapScan.class.getName(), awaitStarted(general).getComponent().getClassName());
		assertTrue(general.getFileStreamPath("mapScan.jpg").exists());
	}

	@Test
	public void failedMapScanDownloadShowsItsMessage() {
		// The server does not serve this scan, so the failure message shows and the screen stays
		// on tab 0.
		open(POKLJUKA.replace("mapscan_101", "mapscan_999"));
		tour.findViewById(R.id.button1).performClick();
		assertEquals(tour.getString(R.string.get_data_unsuccessful), awaitMessage());
		assertEquals(0, tour.getTabHost().getCurrentTab());
	}

	/**
	 * Builds an event with one pointer per x,y pair and pointer ids 0, 1 and so on. For example,
	 * touch(ACTION_MOVE, 0, 100, 1000, 100) gives two pointers 1000 apart. Times, meta state,
	 * device, edge flags, source and flags are all 0, and the precisions are 1.
	 */
	private static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * The nine values are read by Matrix constants such as MSCALE_X and MTRANS_Y.
	 */
	private static float[] matrix(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values;
	}

	@Test
	public void mapScanFitsTheWidthPansWithinItsEdgesAndZooms() {
		open(POKLJUKA);
		tour.findViewById(R.id.button1).performClick();
		await(() -> tour.getTabHost().getCurrentTab() == 1);
		MapScan map = tab(MapScan.class, "tour_map_scan");
		ImageView view = (ImageView) map.findViewById(R.id.imageView);
		// Scaled to fit the width, a 640 x 800 scan on a 480-pixel-wide screen has fit 0.75 and
		// shows as 480 x 600.
		float width = map.getWindowManager().getDefaultDisplay().getWidth();
		float height = map.getWindowManager().getDefaultDisplay().getHeight() - 90;
		float fit = width / 640; // the server's map scans are 640 x 800
		assertEquals(fit, matrix(view)[Matrix.MSCALE_X], 1e-4);

		// A drag right and down stays at the left and top edges; one far up and left stops at the bottom edge
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// A drag of (+50, +60) would pull the scan away from its left and top edges, so both
		// translations stay at 0.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 160));
		assertEquals(0, matrix(view)[Matrix.MTRANS_X], 1e-3);
		assertEquals(0, matrix(view)[Matrix.MTRANS_Y], 1e-3);
		// At fit scale the scan's width equals the screen's, so x stays at 0; y stops where the
		// scan's bottom meets the bottom of the height used above.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -900, -900));
		assertEquals(0, matrix(view)[Matrix.MTRANS_X], 1e-3);
		assertEquals(height - 800 * fit, matrix(view)[Matrix.MTRANS_Y], 1e-3);
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -900, -900));

		// A wide pinch stops at 3x, a narrow one at the screen's width
		int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		view.dispatchTouchEvent(touch(second, 100, 100, 200, 100));
		// The fingers go from 100 apart to 1000 apart, a 10x spread, which the view clamps to 3x.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 100, 1000, 100));
		assertEquals(3f, matrix(view)[Matrix.MSCALE_X], 1e-4);
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 100, 1000, 100));
		view.dispatchTouchEvent(touch(second, 0, 100, 1000, 100));
		// The fingers close from 1000 apart to 20 apart, a 50x shrink, which stops at the
		// fit-to-width scale.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 120, 100));
		assertEquals(fit, matrix(view)[Matrix.MSCALE_X], 1e-4);
	}

	@Test
	public void menusOfBothTabsShareNoteAboutAndSos() {
		open(POKLJUKA);
		tour.findViewById(R.id.button1).performClick();
		await(() -> tour.getTabHost().getCurrentTab() == 1);
		// Each menu test below runs on both tabs. For share and notes, the started intent wraps
		// the real one in EXTRA_INTENT, as a chooser does.
		for (Activity tab : new Activity[] { tab(TourGeneralTab.class, "general_info"), tab(MapScan.class, "tour_map_scan") }) {
			shadowOf(tab).clickMenuItem(R.id.menu_share);
			Intent share = shadowOf(tab).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("text/plain", share.getType());
			// The shared text is built from the name, the summary, the height difference and the
			// difficulty.
			assertEquals("Bike tour: Pokljuka plateau\nForest tracks\nHeight difference: 850m\nDifficulty: 4 – demanding",
					share.getStringExtra(Intent.EXTRA_TEXT));

			shadowOf(tab).clickMenuItem(R.id.menu_notes);
			Intent notes = shadowOf(tab).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("message/rfc822", notes.getType());
			assertArrayEquals(new String[] { tab.getString(R.string.email) }, notes.getStringArrayExtra(Intent.EXTRA_EMAIL));
			assertEquals("Notes on the tour: Pokljuka plateau", notes.getStringExtra(Intent.EXTRA_SUBJECT));

			shadowOf(tab).clickMenuItem(R.id.menu_about);
			assertEquals(About.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
			shadowOf(tab).clickMenuItem(R.id.menu_sos_call);
			// The SOS item dials the URI parsed from the sos_call_number resource.
			assertEquals(Uri.parse(tab.getString(R.string.sos_call_number)), shadowOf(tab).getNextStartedActivity().getData());
		}
	}
}
