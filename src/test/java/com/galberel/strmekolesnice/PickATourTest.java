/*
 * Robolectric tests of the search form against the local server. search() presses the button,
 * takes the started list intent, checks that it carries commUrl and that both banner images were
 * saved, and opens the list. The tests cover the unfiltered search, the relation and value
 * filters, input that is not a number, the messages for no match, upgrade and failure, the offer
 * of the stored tour, and the clearing and clamping of the height and length fields.
 */
package com.galberel.strmekolesnice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.galberel.strmekolesnice.data.BikeToursDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PickATourTest extends TourServerTestBase {

	/**
	 * Each test gets a new form, since JUnit makes a new instance per test.
	 */
	private PickATour form = Robolectric.buildActivity(PickATour.class).setup().get();

	private void select(int spinner, int position) {
		((Spinner) form.findViewById(spinner)).setSelection(position);
	}

	private EditText field(int id) {
		return (EditText) form.findViewById(id);
	}

	private BikeTourList search() {
		form.findViewById(R.id.pick_a_tour_button).performClick();
		Intent list = awaitStarted(form);
		// Every successful search also gives the banner link and downloads both banner images.
		assertEquals("http://localhost:8765/strmekolesnice/commercial.html", list.getStringExtra("commUrl"));
		assertTrue(form.getFileStreamPath("commOff.jpg").exists() && form.getFileStreamPath("commOn.jpg").exists());
		return start(BikeTourList.class, list);
	}

	@Test
	public void defaultFormListsEveryTour() {
		// The default form filters nothing, so all eight tours of the server are listed.
		assertEquals(8, items(search()).size());
	}

	@Test
	public void regionRelationsAndValuesListJustTheMatchingTours() {
		select(R.id.pick_a_tour_region_spinner, 2); // Gorenjska
		select(R.id.pick_a_tour_difficulty_r_spinner, 1); // <=
		select(R.id.pick_a_tour_difficulty_spinner, 2); // 3
		field(R.id.pick_a_tour_height_diff_edittext).setText("500"); // >= 500
		select(R.id.pick_a_tour_length_r_spinner, 1); // <=
		field(R.id.pick_a_tour_length_edittext).setText("30");
		// Only Jamnik ridge passes all the filters: Gorenjska, difficulty 3 <= 3, height 600 >=
		// 500 and length 24 <= 30.
		assertEquals(Arrays.asList("2\nJamnik ridge\n(Gorenjska)|\"Meadows below Jelovica\"|"
				+ "Length: 24.0 km\nHeight difference: 600 m\nDifficulty: 3 – moderate"), items(search()));
	}

	@Test
	public void textThatIsNoNumberPutsNoLimitOnTheSearch() {
		select(R.id.pick_a_tour_height_diff_r_spinner, 1); // <=
		// Neither "high" nor "" is a number, so neither limit applies and all eight tours come
		// back.
		field(R.id.pick_a_tour_height_diff_edittext).setText("high");
		select(R.id.pick_a_tour_length_r_spinner, 1); // <=
		field(R.id.pick_a_tour_length_edittext).setText("");
		assertEquals(8, items(search()).size());
	}

	@Test
	public void noneAndUpgradeShowTheirMessages() throws Exception {
		// No tour matches this region with difficulty exactly 7, which gives the no-tour message.
		select(R.id.pick_a_tour_region_spinner, 10); // Prekmurje
		select(R.id.pick_a_tour_difficulty_r_spinner, 2); // =
		select(R.id.pick_a_tour_difficulty_spinner, 6); // 7
		form.findViewById(R.id.pick_a_tour_button).performClick();
		assertEquals(form.getString(R.string.no_tour_to_show), awaitMessage());
		ShadowDialog.getLatestDialog().dismiss();

		server.stop();
		// A server started with "2.0" makes the form ask for an upgrade and start no activity.
		server = startServer("2.0");
		form.findViewById(R.id.pick_a_tour_button).performClick();
		assertEquals(form.getString(R.string.upgrade_aplication), awaitMessage());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void failedRequestOffersTheStoredTourWhenThereIsOne() {
		// With the server down and no stored tour, only the plain failure shows. Once tour 103 is
		// stored, the failure offers it, and "yes" opens BikeTour.
		server.stop();
		form.findViewById(R.id.pick_a_tour_button).performClick();
		assertEquals(form.getString(R.string.get_data_unsuccessful), awaitMessage());
		ShadowDialog.getLatestDialog().dismiss();

		BikeToursDB db = new BikeToursDB(form);
		db.open();
		db.addTour1Part("103*3*3*Sabotin*3*Trenches*18*520*2*x*s*d*http://localhost:8765/strmekolesnice/mapscan_103.png*");
		db.close();
		form.findViewById(R.id.pick_a_tour_button).performClick();
		assertEquals(form.getString(R.string.get_data_unsuccessful_use_old_data), awaitMessage());
		Button yes = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm);
		assertEquals(form.getString(R.string.yes_text), yes.getText().toString());
		yes.performClick();
		assertEquals(BikeTour.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void heightAndLengthFieldsClearRestoreAndClamp() {
		EditText height = field(R.id.pick_a_tour_height_diff_edittext);
		EditText length = field(R.id.pick_a_tour_length_edittext);
		for (EditText f : new EditText[] { height, length }) {
			// A click empties the field, and Done on an empty field writes "0" back.
			f.performClick();
			assertEquals("", f.getText().toString());
			f.onEditorAction(EditorInfo.IME_ACTION_DONE);
			assertEquals("0", f.getText().toString());
		}
		// 4500 clamps to MAX_HEIGHT; a length of 250 clamps to 100, shown as the decimal "100.0".
		height.setText("4500");
		height.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(String.valueOf(PickATour.MAX_HEIGHT), height.getText().toString());
		length.setText("250");
		length.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("100.0", length.getText().toString());
	}
}
