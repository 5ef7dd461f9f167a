/*
 * Builds an email intent for sending notes about the first tour in the bikeTour table. It is
 * addressed to the app's email resource and opens and closes the database within the call.
 */
package com.galberel.strmekolesnice.menus;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;

import com.galberel.strmekolesnice.R;
import com.galberel.strmekolesnice.data.BikeToursDB;

public class TourNotes {

	public static Intent getTourIntent(Context mContext)
	{
		Resources res = mContext.getResources();

		BikeToursDB bikeDBAdapter = new BikeToursDB(mContext);
		bikeDBAdapter.open();
		
		Cursor bikeTourCursor = bikeDBAdapter.getBikeTour(); 
		
        String subject;
        String text;
        // With no stored tour, the subject and body are both empty, but the intent still carries
        // the recipient.
        if (!bikeTourCursor.moveToFirst()) {
        	subject="";
        	text="";
        }
        else
        {
        	subject = res.getString(R.string.email_body_label)+bikeTourCursor.getString(bikeTourCursor.getColumnIndex(BikeToursDB.TOUR_NAME));
    		text = res.getString(R.string.notes_body_text);
        }

        // Close the cursor and the database
    	bikeTourCursor.close();
    	bikeDBAdapter.close();		
		
		Intent myIntent = new Intent(Intent.ACTION_SEND);
  	  	// This MIME type narrows the chooser to apps that handle email messages.
  	  	myIntent.setType("message/rfc822");
  	  	myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String [] {res.getString(R.string.email)});
  	  	myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
  	  	myIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
  	  	return myIntent;
	}
}
