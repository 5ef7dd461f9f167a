package com.galberel.strmekolesnice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import tourserver.TourServer;

/** Runs the tour server stand-in on the port that R.string.web_page names, for each test. */
public abstract class TourServerTestBase {
	protected TourServer server;

	@Before
	public void startServer() throws Exception {
		server = startServer("1.0");
		// A missing file then decodes to null, as on a device
		ShadowBitmapFactory.setAllowInvalidImageData(false);
	}

	protected static TourServer startServer(String minVersion) throws Exception {
		return TourServer.start(8765, minVersion, Paths.get("stubs/server/tours.txt"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, as background work posts to it. */
	protected static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}

	/** Waits for the activity to start another one, and gives its intent. */
	protected static Intent awaitStarted(Activity activity) {
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Waits for a message dialog and gives its text. */
	protected static String awaitMessage() {
		await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.dialog_text_view) != null;
		});
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_view)).getText().toString();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		assertTrue(intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The items of a tour list, each as its title, features and properties. */
	@SuppressWarnings("unchecked")
	protected static List<String> items(BikeTourList list) {
		ListView view = list.getListView();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			Map<String, String> item = (Map<String, String>) view.getAdapter().getItem(i);
			items.add(item.get("Title") + "|" + item.get("Description") + "|" + item.get("Properties"));
		}
		return items;
	}
}
