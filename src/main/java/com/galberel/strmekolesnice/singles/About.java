/*
 * Fills the about layout's two text views from string resources when the activity is created; the
 * version line joins label, number, year and producer as "label number, year producer".
 */
package com.galberel.strmekolesnice.singles;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.galberel.strmekolesnice.R;

/**
 * Shows the application's version and its web page.
 */
public class About extends Activity {
	protected static final String TAG = "About";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before the findViewById calls below, or they find no views and
		// return null.
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.version_text) + " "
				+ getString(R.string.version) + ", " + getString(R.string.version_year) + " "
				+ getString(R.string.producer));
		((TextView) findViewById(R.id.about_web_page)).setText(getString(R.string.web_page));
	}
}
