/*
 * Shows the general page of the current tour from the database and fetches the tour's map image
 * for MapScan. setViews reads the first cursor row into the text views and keeps the map link,
 * which getMapScan later hands to a worker thread. That thread loads the saved map file, or
 * downloads and saves it. It then posts back to the UI thread through handler to either open
 * MapScan or show a failure dialog, unless the user cancelled the progress dialog meanwhile.
 */
package com.galberel.strmekolesnice.tabs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galberel.strmekolesnice.BikeTour;
import com.galberel.strmekolesnice.R;
import com.galberel.strmekolesnice.data.BikeToursDB;
import com.galberel.strmekolesnice.menus.SocialNetworks;
import com.galberel.strmekolesnice.menus.TourNotes;
import com.galberel.strmekolesnice.singles.About;
import com.galberel.strmekolesnice.utils.Utils;
import com.galberel.strmekolesnice.utils.WebUtils;

import java.io.FileOutputStream;

public class TourGeneralTab extends Activity {
	
	BikeToursDB bikeDBAdapter;
	Cursor bikeTourCursor;
	/**
	 * URL of the tour map, set in setViews; the worker downloads from it when no local file
	 * exists.
	 */
	String link;
	Bitmap mapScan;
	private FileOutputStream fos;
	/**
	 * Created along with the activity on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	final Handler handler = new Handler();
	/**
	 * Set by the progress dialog's cancel button and read on the UI thread to drop the result
	 * instead of showing it.
	 */
	boolean thread_stopped;
	ProgressDialog pd;	
	
	// Logger tag
	protected static final String TAG = "TourGeneralTab";
	
	//Called when the activity is first created.
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.tour_general_tab);
			
			setViews();

	 	}	
		
		
		private void setViews() {
			
  			Resources res = getResources();
  			
  			bikeDBAdapter = new BikeToursDB(this);
			// Opened here; it is closed after the row is read and again in onDestroy.
			bikeDBAdapter.open();
					
		    // Get the tour from the database
    		bikeTourCursor = bikeDBAdapter.getBikeTour();
    		String tmp_string;
    		int stars;
    		// Only the first row is used; with no rows the views keep their layout defaults and
    		// link stays null.
    		if (bikeTourCursor.moveToFirst()) {
    			link = bikeTourCursor.getString(bikeTourCursor.getColumnIndex("tour_map_link"));
    			stars = bikeTourCursor.getInt(bikeTourCursor.getColumnIndex("tour_stars"));
    			
    			tmp_string = "";
    			int i;
    			// Adds one HTML entity per star, shown under the name on a new line; 3 stars gives
    			// three entities.
    			for (i=0; i < stars; i++) {
    				tmp_string = tmp_string + "&#8727;";
    			}    			
    			
    		    ((TextView)findViewById(R.id.general_tab_name)).setText(Html.fromHtml(
    		    		bikeTourCursor.getInt(bikeTourCursor.getColumnIndex("tour_no")) + "&#160;&#160;" + bikeTourCursor.getString(bikeTourCursor.getColumnIndex("tour_ride_name")) +
    		    		"<br />" + tmp_string));
    				
    		    tmp_string = bikeTourCursor.getString(bikeTourCursor.getColumnIndex("tour_summary"));
    			
    			TextView summary = (TextView)findViewById(R.id.general_tab_tour_summary); 
    			summary.setText(Html.fromHtml(tmp_string));
    			   			
    			TextView desc = (TextView)findViewById(R.id.general_tab_description);
    			desc.setText(Html.fromHtml(bikeTourCursor.getString(bikeTourCursor.getColumnIndex("tour_description"))));
    				
 
    			tmp_string = bikeTourCursor.getString(bikeTourCursor.getColumnIndex("tour_notes")); 
    			// Empty notes hide both the label and the text, so no blank heading is left.
    			if (tmp_string.length() != 0) {        	 	
    				TextView notesLabel = (TextView)findViewById(R.id.general_tab_tour_notes_label); 
    				notesLabel.setText(Html.fromHtml("<u>" + res.getString(R.string.tour_notes_label) +"</u>"));
    				TextView notes = (TextView)findViewById(R.id.general_tab_notes);
    				notes.setText(Html.fromHtml(tmp_string));
    			} else {
    				TextView notesLabel = (TextView)findViewById(R.id.general_tab_tour_notes_label);
    				notesLabel.setVisibility(View.GONE);
    				TextView notes = (TextView)findViewById(R.id.general_tab_notes);
    				notes.setVisibility(View.GONE);
    			}
    			
    			tmp_string = bikeTourCursor.getString(bikeTourCursor.getColumnIndex("tour_bike_service")); 
    			// A null service column leaves that section as the layout defines it.
    			if (tmp_string != null) { 
    				TextView bikeServiceLabel = (TextView)findViewById(R.id.general_tab_bike_services_label);
    				bikeServiceLabel.setText(Html.fromHtml("<u>" + res.getString(R.string.bike_services_label) + "</u>"));
    				TextView bikeServicesText = (TextView)findViewById(R.id.general_tab_bike_services);
    				// Each piece split on '|' is followed by an empty paragraph, so the services
    				// show as separate blocks.
    				String[] st = Utils.split(tmp_string, "|");
    				tmp_string = "";
    				for(i=0;i<st.length;i++)
    					 tmp_string += st[i]+"<p></p>";
    				
    				bikeServicesText.setText(Html.fromHtml(tmp_string));
    			}
    			
				bikeDBAdapter.close();
    		}
    		bikeTourCursor.close();
			
		}
	    
		// Loads the map scan from the local file, or downloads and stores it when missing
		private Runnable BackgroundThreadGetMapScan = new Runnable(){			
			public void run() {
				try {
					// Runs off the UI thread, so neither the decode nor the download below blocks
					// it; a missing file gives null and falls through to the download.
					mapScan = BitmapFactory.decodeFile(getFileStreamPath("mapScan.jpg").getPath());
				} catch(Exception e) {
					System.out.println("Exc="+e);
				}
					
				if (mapScan == null) {
					mapScan = WebUtils.DownloadImage(link);
					try {
						if (mapScan != null) {
							// Saves the image as JPEG at quality 90 under the name MapScan reads,
							// so later opens skip the download.
							fos = openFileOutput("mapScan.jpg", MODE_PRIVATE);
				    		try {
				    			mapScan.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				    			fos.flush();
				    		} finally {
				    			// Closed in finally even if compressing or flushing throws.
				    			fos.close();
				    		}
						}
					} catch (Exception e) {
						System.out.println("Exc="+e);
						e.printStackTrace();
					} 
				}				

				// UI work has to go back to the main thread. The cancel flag is only checked
				// there, so a cancelled load still saves the file but shows nothing.
				handler.post(new Runnable() {
					public void run() {
						if (!thread_stopped) {
							pd.dismiss();
							// Null here means both the local read and the download failed.
							if (mapScan == null) {
								final Dialog d = new Dialog(TourGeneralTab.this);
								Window window = d.getWindow();
								window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, 
										WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			
								d.setTitle(R.string.warning);
								d.setContentView(R.layout.message_dialog);
					    
								TextView dialog_text_view = (TextView) d.findViewById(R.id.dialog_text_view);
								dialog_text_view.setText(R.string.get_data_unsuccessful);
								
								Button b = (Button) d.findViewById(R.id.dialog_button_confirm);
			
								b.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
									d.dismiss();
			
									}
								});
			
					d.show();
							} else {
								// MapScan reads the saved file again itself instead of receiving
								// this bitmap.
								startActivity(new Intent(TourGeneralTab.this, MapScan.class));
							}
						}
					}
				});
			}
		};
		
		/**
		 * Resets the cancel flag and builds pd before starting the thread, because the posted
		 * result reads both.
		 */
		public void getMapScan() {
			Thread threadGetMapScan = new Thread(null, BackgroundThreadGetMapScan, "BackgroundGetMapScan");
			
			thread_stopped = false;
			pd = new ProgressDialog(TourGeneralTab.this);
			pd.setMessage(getResources().getString(R.string.data_reading_text));
			pd.setIndeterminate(true);
			// Back and outside touches can't dismiss it; only the cancel button discards the
			// result, and that button doesn't stop the thread.
			pd.setCancelable(false);
			pd.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					thread_stopped = true;
				}
			});
			pd.show();
		
			threadGetMapScan.start();
	 }
	 			
	 //Runs when the system is about to start resuming a previous activity.
	 @Override	
	 public void onResume() {
	 	super.onResume();
	 	// Calls the BikeTour hook for this tab each time the activity comes to the front.
	 	BikeTour.setGeneralTabButton();
	 }
		

	   // Called when your activity's options menu needs to be created.
		@Override 
		public boolean onCreateOptionsMenu(Menu menu) {
	    	super.onCreateOptionsMenu(menu);
	    	MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.menu, menu);
		return true;
		} 
		
	   @Override 
		public boolean onPrepareOptionsMenu (Menu menu) {
	   		super.onPrepareOptionsMenu(menu);
	    
	   		MenuItem notes = menu.findItem(R.id.menu_notes);
	   		notes.setVisible(true);
	   		MenuItem share = menu.findItem(R.id.menu_share);
	   		share.setVisible(true);
		
	   		// Unlike MapScan, also forces the about and SOS entries visible.
	   		MenuItem about = menu.findItem(R.id.menu_about);
	   		about.setVisible(true);
	   		MenuItem sos_call = menu.findItem(R.id.menu_sos_call);
	   		sos_call.setVisible(true);
	   		return true;
	   }
		  
	   @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			super.onOptionsItemSelected(item);
			boolean result = false;
			
			// Same dispatch as MapScan: a chooser for notes and share, the About screen, and the
			// dialer for SOS; only those four return true.
			switch (item.getItemId()) {
			case R.id.menu_notes:
				startActivity(Intent.createChooser(TourNotes.getTourIntent(TourGeneralTab.this), 
						getResources().getString(R.string.app_name_short)));
				result = true;
				break;
			case R.id.menu_share: 
				startActivity(Intent.createChooser(SocialNetworks.getSocialNetworkIntent(TourGeneralTab.this), 
						getResources().getString(R.string.app_name_short)));
				result = true;
				break;
			case R.id.menu_about:
				startActivity(new Intent(this, About.class));
				result = true;
				break;
			case R.id.menu_sos_call:
		   		this.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(getString(R.string.sos_call_number))));
		   		result = true;
		   		break;
			default:
					break;
			}	
			
			 return result;
		} 


		@Override
		public void onDestroy(){
		    super.onDestroy();
		    // Closes the adapter opened in setViews when the activity is destroyed.
		    bikeDBAdapter.close();
		}		

}
