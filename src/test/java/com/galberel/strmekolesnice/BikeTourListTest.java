/*
 * Robolectric tests of the tour list, run against the local tour server that the base class
 * starts. Most tests seed the database through list() with three short tour records and one detail
 * record, open the list, and check the rows, what a click starts or shows, the banner rotation,
 * and the tap on the banner. The last two tests use the database class alone: its two extra
 * queries and its helper's upgrade path.
 */
package com.galberel.strmekolesnice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.galberel.strmekolesnice.data.BikeToursDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.concurrent.TimeUnit;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BikeTourListTest extends TourServerTestBase {

	/**
	 * Each helper opens this database before its reads or writes and closes it afterwards, so it
	 * is closed between them.
	 */
	private final BikeToursDB db = new BikeToursDB(RuntimeEnvironment.getApplication());

	/** Three listed tours, as a search stores them: 107, 101 with its detail stored, and 999 that the server lacks. */
	private BikeTourList list() {
		db.open();
		// A leading field comes before the tour records and does not show in the list; each record
		// is split on '*'. For example, "107*7*9*Gorjanci*Vineyards*700*45*5" becomes the row
		// "7\nGorjanci\n(Koroška)", "\"Vineyards\"", then length 45.0 km, height 700 m and
		// difficulty 5.
		db.addToursShort("ads|107*7*9*Gorjanci*Vineyards*700*45*5|101*1*2*Pokljuka*Forest*850*32.5*4|999*9*2*Unknown*Meadows*600*24*3");
		// Only tour 101 gets a detail record, so the click on row 1 needs no request while the
		// clicks on rows 0 and 2 do.
		db.addTour1Part("101*1*2*Pokljuka*4*Forest*32.5*850*4*x*s*d*http://localhost:8765/strmekolesnice/mapscan_101.png*");
		db.close();
		// The banner tap must send this commUrl, as the banner test checks.
		return start(BikeTourList.class, new Intent(RuntimeEnvironment.getApplication(), BikeTourList.class)
				.putExtra("commUrl", "http://localhost:8765/ad"));
	}

	/**
	 * Joins the id of every stored detail row. With one stored tour this is its id, with none it
	 * is "", and with two, such as 101 and 107, it would be "101107".
	 */
	private String storedTourId() {
		db.open();
		Cursor c = db.getBikeTour();
		String ids = "";
		while (c.moveToNext())
			ids += c.getString(c.getColumnIndex(BikeToursDB.KEY_ID));
		c.close();
		db.close();
		return ids;
	}

	private void click(BikeTourList list, int position) {
		// The position is passed again as the row id.
		list.getListView().performItemClick(null, position, position);
	}

	@Test
	public void listShowsTheStoredToursInOrder() {
		// The rows keep the order in which the records were stored (7, 1, 9), not the order of
		// their numbers. Region 9 shows as Koroška and region 2 as Gorenjska, and a whole length
		// such as 45 shows as "45.0".
		assertEquals(Arrays.asList(
				"7\nGorjanci\n(Koroška)|\"Vineyards\"|Length: 45.0 km\nHeight difference: 700 m\nDifficulty: 5 – hard",
				"1\nPokljuka\n(Gorenjska)|\"Forest\"|Length: 32.5 km\nHeight difference: 850 m\nDifficulty: 4 – demanding",
				"9\nUnknown\n(Gorenjska)|\"Meadows\"|Length: 24.0 km\nHeight difference: 600 m\nDifficulty: 3 – moderate"),
				items(list()));
	}

	@Test
	public void tourThatIsNotStoredIsFetchedInPlaceOfTheFormerOne() throws Exception {
		BikeTourList list = list();
		// An empty cached map scan stands for the former tour's scan, which fetching another tour
		// must delete.
		new FileOutputStream(list.getFileStreamPath("mapScan.jpg")).close();
		click(list, 0);
		assertEquals(BikeTour.class.getName(), awaitStarted(list).getComponent().getClassName());
		// Tour 107 replaces 101; if both were kept, the result would be "101107".
		assertEquals("107", storedTourId());
		assertFalse("the former tour's map scan is deleted", list.getFileStreamPath("mapScan.jpg").exists());
	}

	@Test
	public void storedTourOpensWithoutRequest() {
		BikeTourList list = list();
		// With the server stopped, tour 101 can only open from the database, and the started
		// activity is checked at once, with no wait.
		server.stop();
		click(list, 1);
		assertEquals(BikeTour.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedFetchShowsItsMessageAndOpensNothing() {
		BikeTourList list = list();
		// Row 2 is tour 999, which the server lacks.
		click(list, 2);
		assertEquals(list.getString(R.string.get_data_unsuccessful), awaitMessage());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void bannerSwapsEveryThreeSecondsAndTapSendsTheLink() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The two banners differ only in width, 10 and 20 pixels, so the width tells which one is
		// shown.
		for (String name : new String[] { "commOff.jpg", "commOn.jpg" }) {
			FileOutputStream out = app.openFileOutput(name, Context.MODE_PRIVATE);
			Bitmap.createBitmap(name.equals("commOff.jpg") ? 10 : 20, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		BikeTourList list = list();
		ImageView banner = (ImageView) list.findViewById(R.id.bike_tours_list_commercial);
		int[] widths = new int[3];
		// Each sample is taken before three seconds of main-looper time pass, so the expected
		// widths are off, on, off.
		for (int i = 0; i < 3; i++) {
			widths[i] = ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth();
			ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		}
		assertArrayEquals(new int[] { 10, 20, 10 }, widths);
		banner.performClick();
		Intent view = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:8765/ad", view.getDataString());
	}

	@Test
	public void picturesAndPanoramaLayerQueriesRun() {
		db.open();
		// On a fresh database both queries return no rows; the test only shows that they run.
		assertEquals(0, db.getTourPictures().getCount());
		assertEquals(0, db.getPanoramaLayer().getCount());
		db.close();
	}

	@Test
	public void upgradeDropsAndRecreatesTheTables() throws Exception {
		db.open();
		db.addToursShort("x|5*12*2*A*B*300*24*2");
		db.close();
		// Reflection reaches the private nested helper. Opening "bike.db" with version 2 runs the
		// helper's upgrade on the database just written, and a total of 0 rows means the seeded
		// tour went with the dropped tables.
		Constructor<?> helper = Class.forName(BikeToursDB.class.getName() + "$bikeDBOpenHelper")
				.getDeclaredConstructor(Context.class, String.class, SQLiteDatabase.CursorFactory.class, int.class);
		helper.setAccessible(true);
		SQLiteDatabase upgraded = ((SQLiteOpenHelper) helper.newInstance(RuntimeEnvironment.getApplication(), "bike.db", null, 2)).getWritableDatabase();
		assertEquals(0, DatabaseUtils.queryNumEntries(upgraded, "bikeTours") + DatabaseUtils.queryNumEntries(upgraded, "bikeTour"));
		upgraded.close();
	}
}
