/*
 * Builds a plain-text share intent describing the first tour in the bikeTour table, read through
 * BikeToursDB. The cursor and database are closed before the intent is assembled.
 */
package com.galberel.strmekolesnice.menus;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;

import com.galberel.strmekolesnice.R;
import com.galberel.strmekolesnice.data.BikeToursDB;

public class SocialNetworks {

	public static Intent getSocialNetworkIntent(Context mContext)
	{
		Resources res = mContext.getResources();
		// Difficulty names are indexed from 0, while the stored difficulty is 1-based.
		CharSequence [] diff = res.getStringArray(R.array.tour_difficulty);

		BikeToursDB bikeDBAdapter = new BikeToursDB(mContext);
		bikeDBAdapter.open();
		
		Cursor bikeTourCursor = bikeDBAdapter.getBikeTour(); 
		
        String subject;
        String text;
        try {
	        // With an empty table, the subject is empty and EXTRA_TEXT holds only a newline.
	        if (!bikeTourCursor.moveToFirst()) {
	        	subject="";
	        	text="";
	        }
	        else
	        {
				subject = res.getString(R.string.sms_body_label) + bikeTourCursor.getString(bikeTourCursor.getColumnIndex(BikeToursDB.TOUR_NAME));
				// A stored difficulty of 3 picks diff[2]. A value of 0, or one above the array
				// length, throws ArrayIndexOutOfBoundsException.
				text = bikeTourCursor.getString(bikeTourCursor.getColumnIndex(BikeToursDB.TOUR_FEATURES)) + "\n" + 
						res.getString(R.string.tour_height_difference_label) + 
						": " + bikeTourCursor.getString(bikeTourCursor.getColumnIndex(BikeToursDB.TOUR_HEIGHT_DIFFERENCE)) + 
						res.getString(R.string.tour_height_unit) + "\n" +
						res.getString(R.string.tour_difficulty_label) + ": " + 
						diff[bikeTourCursor.getInt(bikeTourCursor.getColumnIndex(BikeToursDB.TOUR_DIFFICULTY))-1];
	        }
        } finally {
        	// Close the cursor and the database, also when reading the row throws
        	bikeTourCursor.close();
        	bikeDBAdapter.close();
        }
		
		Intent myIntent = new Intent(Intent.ACTION_SEND);
  	  	myIntent.setType("text/plain");
  	  	myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
  	  	// The body repeats the subject as its first line, followed by features, height difference
  	  	// and difficulty.
  	  	myIntent.putExtra(android.content.Intent.EXTRA_TEXT, subject + "\n" + text);
  	  	return myIntent;
	}
}
