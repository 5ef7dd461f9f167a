/*
 * Lists the stored bike tours and opens BikeTour for the one tapped. If the local lookup by id
 * finds no row, the tour is first fetched from a web server. onCreate turns each cursor row into a
 * map in addTour for a SimpleAdapter. It also sets up a banner that alternates between two cached
 * images every 3 seconds while the activity is resumed. getRide shows a progress dialog and runs
 * BackgroundThreadGetRide, which downloads the tour text and stores it through Ride2DbPart1, then
 * reports back on the UI thread. bikeDBAdapter stays open from onCreate until onDestroy.
 */
package com.galberel.strmekolesnice;

import android.app.Dialog;
import android.app.ListActivity;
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.galberel.strmekolesnice.data.BikeToursDB;
import com.galberel.strmekolesnice.singles.About;
import com.galberel.strmekolesnice.utils.WebUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class BikeTourList extends ListActivity {


	BikeToursDB bikeDBAdapter; 
	protected static final String TAG = "BikeTourList";
	/**
	 * Backing list for the adapter; each map holds the string keys Title, ID, Description and
	 * Properties.
	 */
	ArrayList<HashMap<String, String>> bike_tours = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter sa;
	private int bikeID;
	Runnable mUpdateTimeTask;
	Cursor bikeToursCursor;
	/**
	 * True while the banner shows commOff, false while it shows commOn.
	 */
	private boolean commOffIsOn;
	private ProgressDialog pd;
	private Handler mTimeHandler = new Handler();
	private long mStartTime = 0;
	private String webString;
	private Handler handler = new Handler();
	/**
	 * Static flag shared by the Cancel button and the download thread; it is reset to false at the
	 * start of each getRide.
	 */
	private static boolean thread_stopped;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AdRequest adRequest = new AdRequest();
		adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		adRequest.addTestDevice("556705DA8276EFA5B342F297F8822146");
		pd = new ProgressDialog(this);

		bikeDBAdapter = new BikeToursDB(this);

		bikeDBAdapter.open();
	   
        // The keys are bound by position to the view ids: Title, ID, Description and Properties go
        // to the title, id, features and properties views.
        sa = new SimpleAdapter(this, bike_tours,
                R.layout.bike_tour_list_item,
                new String[] {
                    "Title", "ID", "Description", "Properties"},
                    new int[] {R.id.bike_tour_list_item_title, R.id.bike_tour_list_item_id, R.id.bike_tour_list_item_features, R.id.bike_tour_list_item_properties}
        );
		setListAdapter(sa);

        bikeID = 0;
		bikeToursCursor = bikeDBAdapter.getBikeToursList(); 
		startManagingCursor(bikeToursCursor);
		// The do-while below builds the first item before testing moveToNext, so it relies on the
		// cursor having at least one row.
		bikeToursCursor.moveToFirst();

		setContentView(R.layout.bike_tour_list);

		// The commercial banner starts offline and swaps every 3 s; a tap opens its link
		final ImageView commercial = (ImageView) findViewById(R.id.bike_tours_list_commercial);
		// Tapping the banner opens the URL passed in the "commUrl" extra with ACTION_VIEW.
		final String commUrl = getIntent().getStringExtra("commUrl");
		commOffIsOn = true;
		final Bitmap commOff = BitmapFactory.decodeFile(getFileStreamPath("commOff.jpg").getPath());
		final Bitmap commOn = BitmapFactory.decodeFile(getFileStreamPath("commOn.jpg").getPath());
		commercial.setImageBitmap(commOff);
		commercial.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(commUrl)));
			}
		});
		// Each run flips the flag, shows the matching image and reposts itself 3000 ms later, so
		// the banner keeps alternating until removeCallbacks stops it.
		mUpdateTimeTask = new Runnable() {
			public void run() {
				commOffIsOn = !commOffIsOn;
				commercial.setImageBitmap(commOffIsOn ? commOff : commOn);
				mTimeHandler.postDelayed(this, 3000);
			}
		};
		
		do {
			addTour();
		} while (bikeToursCursor.moveToNext());

        ListView lv = getListView();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick (AdapterView adapterView, View view, int position, long id) {
                // Take the tour id out of the item's map text
                SimpleAdapter adapter = (SimpleAdapter) adapterView.getAdapter();
                // The item's map is printed as text and the id is cut from it. For text containing
                // "ID=12, ", start lands just past "ID=" and end at the next comma, which gives
                // "12".
                String item = adapter.getItem(position).toString();
                int start = item.indexOf("ID=") + 3;
                int end = item.indexOf(",", start);
                String i_id = item.substring(start, end);
            	
                bikeID = Integer.decode(i_id);
                // Replaces the list cursor with a lookup for this id; it is managed too, so the
                // activity closes it.
                bikeToursCursor = bikeDBAdapter.getBikeTourID(bikeID);
        		startManagingCursor(bikeToursCursor);
        		
                // A tour found locally opens directly; otherwise getRide downloads and stores it
                // before opening BikeTour.
                if(bikeToursCursor.moveToFirst())
                	startActivity(new Intent(BikeTourList.this, BikeTour.class));
                else
                	getRide();
            }
        });
	}

	    @Override
	    public void onResume() {
	    	mStartTime = System.currentTimeMillis();
	    	// Removing any pending run first means repeated resumes never queue two banner tasks.
	    	mTimeHandler.removeCallbacks(mUpdateTimeTask);
	    	mTimeHandler.postDelayed(mUpdateTimeTask, 3000);
	    	super.onResume();
	    }
	    
	    @Override
	    public void onPause() {
	    	super.onPause();
	    	// Stops the banner while the activity is not in front.
	    	mTimeHandler.removeCallbacks(mUpdateTimeTask);
	    	mStartTime = 0;
	    }
	    
		@Override
		public void onDestroy() {
			super.onDestroy();
			bikeDBAdapter.close();
		}
		
		/**
		 * Builds one list item from the cursor's current row, so the cursor must already point at
		 * a valid row. tour_region is a 0-based index into the regions array. tour_difficulty is
		 * 1-based, so difficulty 1 reads diff[0] and 3 reads diff[2].
		 */
		private void addTour() {
	        // Adding tour variables 
	        Resources res = getResources();
	        CharSequence[] diff = res.getStringArray(R.array.tour_difficulty);
	        CharSequence[] reg = res.getStringArray(R.array.regions);

	        HashMap<String, String> item = new HashMap<String, String>();
	        
			// Title spans three lines: the tour number, the ride name, then the region in
			// parentheses.
			item.put("Title", 
					new StringBuilder	(String.valueOf(bikeToursCursor.getString(bikeToursCursor.getColumnIndex("tour_no"))))
							.append("\n")
							.append(bikeToursCursor.getString(bikeToursCursor.getColumnIndex("tour_ride_name"))).append("\n")
							.append("(").append(reg[bikeToursCursor.getInt(bikeToursCursor.getColumnIndex("tour_region"))]).append(")")
					.toString()
					);
			item.put("ID", 
					bikeToursCursor.getString(bikeToursCursor.getColumnIndex("id"))
					);
	
			item.put("Description", 
						new StringBuilder().append("\"").append(bikeToursCursor.getString(bikeToursCursor.getColumnIndex("tour_features"))).append("\"")
					.toString()
					);
			// Properties spans three lines, each "label: value unit", except difficulty, which has
			// no unit.
			item.put("Properties", 
					new StringBuilder	(getString(R.string.tour_length_label)).append(": ")
							.append(bikeToursCursor.getFloat(bikeToursCursor.getColumnIndex("tour_length"))).append(" ")
							.append(getString(R.string.tour_length_unit)).append("\n")
					.append(getString(R.string.tour_height_difference_label)).append(": ")
							.append(bikeToursCursor.getInt(bikeToursCursor.getColumnIndex("tour_height_difference"))).append(" ")
							.append(getString(R.string.tour_height_unit)).append("\n")
					.append(getString(R.string.tour_difficulty_label)).append(": ")
							.append(diff[(bikeToursCursor.getInt(bikeToursCursor.getColumnIndex("tour_difficulty")))-1])
					.toString()
					);

		// Adding latest articles list
		bike_tours.add(item);
		
		// Notify the SimpleAdapter whenever new data arrives
		sa.notifyDataSetChanged();
	}

/**
 * Reuses the pd dialog made in onCreate, setting its message and a Cancel button that only sets
 * thread_stopped.
 */
private void getRide(){
	Thread threadGetRide = new Thread(null, BackgroundThreadGetRide, "BackgroundGetRide");

 	thread_stopped = false;
    pd.setMessage(getResources().getString(R.string.server_data_waiting_text));
    pd.setIndeterminate(true);
    pd.setCancelable(false);
    pd.setButton(DialogInterface.BUTTON_NEGATIVE, this.getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
			thread_stopped = true;
       }
    });
    pd.show();
    threadGetRide.start();
}

    private String composeBikeTourParam() {
    	String mString = "";
    	Resources res = getResources();
    	
    	mString += "http://" + res.getString(R.string.web_page);
    	mString += "/" + res.getString(R.string.app_dir);
    	mString += "/" + res.getString(R.string.php_get_bike_tour);
    	mString += "?id=" + bikeID;
    	return mString;
    }

	private Runnable BackgroundThreadGetRide = new Runnable() {
		public void run() {
            String param = composeBikeTourParam();
			webString = WebUtils.readStringFromNetwork(param);
			// An empty response means failure. A failed store also empties webString, so both
			// cases end in the warning dialog. When the user has cancelled, nothing is stored.
			if (webString != "")
				if (thread_stopped == false) {
					if (!Ride2DbPart1(webString))
						webString = "";
				}
			handler.post(new Runnable() {		
		         public void run() {
		         	// Once cancelled, the dialog's button has already closed it, and neither the
		         	// warning nor BikeTour is shown.
		         	if (thread_stopped == false) {
		        		pd.dismiss(); 
		        		if (webString == "") {
		        			final Dialog d = new Dialog(BikeTourList.this);
							Window window = d.getWindow();
							window.setFlags(
									WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
									WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
					        
							d.setTitle(R.string.warning);
							d.setContentView(R.layout.message_dialog);
	
							TextView text = (TextView) d.findViewById(R.id.dialog_text_view);
							text.setText(R.string.get_data_unsuccessful);
	
							Button button_confirm = (Button) d.findViewById(R.id.dialog_button_confirm);
							button_confirm.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v){
									d.dismiss();
								}
							});
							d.show();
		        		}
						else
							startActivity(new Intent(BikeTourList.this, BikeTour.class));
		        		
		        	}
		         }
			});			
		}
	};

	/**
	 * Returns the result of addTour1Part. It uses its own database adapter, opened and closed
	 * here, because it runs on the download thread.
	 */
	private boolean Ride2DbPart1(String string) {
		boolean added = true;
		// 1. Delete previous mapScan.jpg if any
		try {
			// Deletes the old cached map first, because BikeTour reads mapScan.jpg before
			// downloading and would otherwise show the previous tour's map. If no file exists,
			// delete just returns false.
			File myFile = getFileStreamPath("mapScan.jpg");
			myFile.delete();
		}
		catch (Exception e) {
		}
		
		// 2. Parse web stream to data
		BikeToursDB bikeToursDB = new BikeToursDB(this);
		bikeToursDB.open();
		// 2.1. Delete possible previous tour
		bikeToursDB.removeTour();
		// 2.2. Add new tour
		added = bikeToursDB.addTour1Part(string);
		bikeToursDB.close();
	return added;
}

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.menu, menu);
        return true;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)  {
    	// Runs each time the menu is shown: notes and share are hidden, about and SOS are visible.
    	super.onPrepareOptionsMenu(menu);
    	MenuItem menuItem;
    	menuItem = menu.findItem(R.id.menu_notes);
        menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.menu_share);
        menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.menu_about);
        menuItem.setVisible(true);
        menuItem = menu.findItem(R.id.menu_sos_call);
        menuItem.setVisible(true);
        return true;
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	super.onOptionsItemSelected(item);
        // Handle item selection
        switch (item.getItemId()) {
        // Notes is consumed without doing anything.
        case R.id.menu_notes:
            return true;
        case R.id.menu_about:
            startActivity(new Intent(this, About.class));
            return true;
        case R.id.menu_sos_call:
            // ACTION_DIAL opens the dialer with the number from resources already filled in; it
            // does not place the call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(getString(R.string.sos_call_number))));
        	return true;
        default:
            // Unhandled items return false so other handlers may process them.
            return false;
        }
    }


}
