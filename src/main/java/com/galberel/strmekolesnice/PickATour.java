/*
 * A search screen for bike tours: the user sets filters with spinners and two number fields, and
 * the matching list is fetched from a web server on a background thread. When the chosen region
 * equals the GPS label, a first thread polls MyLocation once a second until a fix arrives, and the
 * result is posted to the UI thread through handler, which then starts the tour fetch with those
 * coordinates. The fetch thread builds a query URL, reads the reply, saves two ad images to
 * private files, rewrites the local tour database and sets the static error code. doHandler_rides
 * reads that code on the UI thread to show a dialog or open the list screen. The static
 * thread_stopped flag is set by the progress dialog's cancel button, read by both threads and both
 * handlers, and reset before each run.
 */
package com.galberel.strmekolesnice;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.galberel.strmekolesnice.data.BikeToursDB;
import com.galberel.strmekolesnice.position.MyLocation;
import com.galberel.strmekolesnice.singles.About;
import com.galberel.strmekolesnice.utils.Utils;
import com.galberel.strmekolesnice.utils.WebUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PickATour extends Activity {

	private Spinner regionSpinner;
	private Spinner difficulty_r_Spinner; 
	private Spinner difficulty_Spinner;
	private Spinner height_r_Spinner;
	private EditText heightEditText;
	private Spinner length_r_Spinner;
	private EditText lengthEditText;
	private Button pick_Button;
	/**
	 * Reused for every spinner in setAdapters; the length relation spinner gets the same instance
	 * as the height relation spinner.
	 */
	private ArrayAdapter<CharSequence> adapter;
	
	/**
	 * These filter values are filled from the widgets when the button is pressed, then read on the
	 * background thread by composeBikeTourListParam.
	 */
	private String region;
	private int height;
	private float length;
	private String height_r;
	private String length_r;
	private String diff;
	private String diff_r;
	
	/**
	 * Third part of the ad string from the server, passed to BikeTourList as the "commUrl" extra;
	 * it is null when any ad step fails.
	 */
	private String commURL;
		
	/**
	 * Written by the location thread and read by doHandler_location; cleared before each GPS
	 * search so an old fix is not reused.
	 */
	private Location location = null;
	private String param;
	
	/**
	 * A single progress dialog serves both waits; its message and cancel button are set again
	 * before each show.
	 */
	private ProgressDialog pd;
	/**
	 * Static, so one flag is shared by every instance; true once the user presses cancel, and
	 * checked by the loops and handlers to drop the result.
	 */
	private static boolean thread_stopped = false;

	protected static final String TAG = "BikeSlo";
	
	Thread threadGetLocation;
	
	/**
	 * Stay 0.0 until a GPS fix arrives, and are sent as loc_lat/loc_lng in every request, so a
	 * non-GPS search reuses the last fix or 0.0.
	 */
	double lat = 0.0, lng = 0.0; 
	private Context context;
	
	/**
	 * The poll loop sleeps 1000 ms per pass, so 60 passes give roughly a one-minute wait.
	 */
	protected static final int GET_LOCATION_TIMEOUT = 60; // [s]
	/**
	 * Entered values at or above these caps are clamped to them, both on the keyboard action and
	 * on the button press.
	 */
	protected static final int MAX_HEIGHT = 3000; 
	protected static final int MAX_LENGTH = 100;  
	
	/**
	 * Result of the last fetch: set to 1 at start, -1 for an empty reply, a cancel or a failed ad,
	 * 0 for "None", 2 for "Upgrade"; doHandler_rides treats any other value as success.
	 */
	private static long error = 0;  
	
	private Resources res;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// set globals
		context = this;
        res = context.getResources();
        
        // initialize progress dialog
		pd = new ProgressDialog(context);

        setContentView(R.layout.pick_a_tour);
    	
    	// Keeps the keyboard hidden when the screen opens, so it does not pop up over the
    	// spinners.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	
    	// get all the view components
    	findViews();
    	
    	// set the visual elements
        setAdapters();
        
        // set all the listeners
        setListeners();  
        
        // start the GPS
        MyLocation.initLocation(context);
        
        // Prefills the length field; a tap clears it through its click listener.
        lengthEditText.setText(R.string.pick_a_tour_length_init);
        lengthEditText.clearFocus();      
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onPause unregisters the listener, so it is set up again on each return to the screen.
		MyLocation.initLocation(context);
	}
	
	@Override
	public void onPause() {
		// Location updates stop while the screen is not visible.
		MyLocation.unregisterLocationListener();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		MyLocation.unregisterLocationListener();
		super.onDestroy();
    }
	
	@Override
	public void onBackPressed (){
	    super.onBackPressed();
	    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	private void findViews(){
		
		regionSpinner = (Spinner) findViewById(R.id.pick_a_tour_region_spinner);        
		difficulty_r_Spinner = (Spinner) findViewById(R.id.pick_a_tour_difficulty_r_spinner);        
		difficulty_Spinner = (Spinner) findViewById(R.id.pick_a_tour_difficulty_spinner);        
		height_r_Spinner = (Spinner) findViewById(R.id.pick_a_tour_height_diff_r_spinner);
		heightEditText = (EditText) findViewById(R.id.pick_a_tour_height_diff_edittext);
		length_r_Spinner = (Spinner) findViewById(R.id.pick_a_tour_length_r_spinner);        
		lengthEditText = (EditText) findViewById(R.id.pick_a_tour_length_edittext);
		
		pick_Button = (Button) findViewById(R.id.pick_a_tour_button);
	}
	
	private void setAdapters(){
		
		// setup regions adapter
	    adapter = ArrayAdapter.createFromResource(this, R.array.regions, android.R.layout.simple_spinner_item);  
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
	    regionSpinner.setAdapter(adapter);  
	    // Index 0 selects the first entry of each resource array as the default.
	    regionSpinner.setSelection(0);
	    
	    // setup difficulties relations adapter
	    adapter = ArrayAdapter.createFromResource(this, R.array.relation_3, android.R.layout.simple_spinner_item);  
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
	    difficulty_r_Spinner.setAdapter(adapter);
	    difficulty_r_Spinner.setSelection(0);
	    
	    // setup height difference relations adapter
	    adapter = ArrayAdapter.createFromResource(this, R.array.relation_2, android.R.layout.simple_spinner_item);  
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
	    height_r_Spinner.setAdapter(adapter);
	    height_r_Spinner.setSelection(0);
	    
	    // setup tour length relations adapter
	    length_r_Spinner.setAdapter(adapter);
	    length_r_Spinner.setSelection(0);
	    
	    // setup tour difficulties adapter
	    adapter = ArrayAdapter.createFromResource(this, R.array.tour_difficulty, android.R.layout.simple_spinner_item);  
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
	    difficulty_Spinner.setAdapter(adapter);
	    difficulty_Spinner.setSelection(0);		
	}
	
	private void setListeners(){
	    heightEditText.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Tapping clears the field so a new number can be typed without deleting the old
				// one.
				heightEditText.setText("");
			}
		});
	    
	    heightEditText.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// On a keyboard action, an empty field gets its initial text back and height
				// becomes 0; text that does not parse becomes MAX_HEIGHT. For example, "4500"
				// parses, is clamped to 3000 and the field is rewritten as "3000".
				if (heightEditText.getText().length() == 0){
					heightEditText.setText(R.string.pick_a_tour_height_init);
					height = 0;
				} else {
					try {
						height = Integer.parseInt(heightEditText.getText().toString());
					} catch (NumberFormatException e){
						height = MAX_HEIGHT;
					}
				}
				
				if (height >= MAX_HEIGHT){
					height = MAX_HEIGHT;
					heightEditText.setText(String.valueOf(height));
				}
				
				// Returning false leaves the action unconsumed, so the system's default handling
				// of the key still runs.
				return false;
			}
		});
	    
	    lengthEditText.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				lengthEditText.setText("");
			}
		});
	    
	    lengthEditText.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if (lengthEditText.getText().length() == 0){
					lengthEditText.setText(R.string.pick_a_tour_length_init);
					length = 0;
				} else {
					try {
						// Parsed as a float, so "250.5" becomes 250.5, is clamped to 100.0 and
						// shown as "100.0" because String.valueOf is given a float.
						length = Float.parseFloat(lengthEditText.getText().toString());						
					} catch (NumberFormatException e){
						length = MAX_LENGTH;
					}
				}
				
				if (length >= MAX_LENGTH){
					length = MAX_LENGTH;
					lengthEditText.setText(String.valueOf(length));
				}
				
				return false;
			}
		});
	    
	    // button listener
		pick_Button.setOnClickListener(new OnClickListener() {		
			
			@Override
			public void onClick(View v) {
				
				// get height difference relation from spinner
				height_r = height_r_Spinner.getSelectedItem().toString();
				// height
				try {
					// Text that does not parse, such as an empty field, gives height 0 and
					// replaces the relation with the relation_greater_equal_to_label string, so
					// the request compares against 0 with that relation.
					height = Integer.parseInt(heightEditText.getText().toString());
				} catch (NumberFormatException e){
					height = 0;
					height_r = res.getString(R.string.relation_greater_equal_to_label);
				}	
				if (height >= MAX_HEIGHT){
					height = MAX_HEIGHT;
					heightEditText.setText(String.valueOf(height));					
				}
				
				// get length relation from spinner
				length_r = length_r_Spinner.getSelectedItem().toString();				
				// length
				try {
					length = Float.parseFloat(lengthEditText.getText().toString());
				} catch (NumberFormatException e){
					length = 0;
					length_r = res.getString(R.string.relation_greater_equal_to_label);
				}				
				if (length >= MAX_LENGTH){
					length = MAX_LENGTH;
					lengthEditText.setText(String.valueOf(length));					
				}
				
				// region
				region = regionSpinner.getSelectedItem().toString();

				// difficulty
				diff_r = difficulty_r_Spinner.getSelectedItem().toString();
				diff = difficulty_Spinner.getSelectedItem().toString();
				
				// The GPS region first waits for a fix and calls getRides from doHandler_location;
				// any other region fetches at once with the current lat and lng.
				if (region.contentEquals(res.getString(R.string.region_gps_label))){
					getLocation();
				} else {
					getRides();
				}				
			}
		});
	}
	
	private void getLocation(){
		   	
    	// Created every time, but started only when a provider exists; otherwise
    	// doHandler_location is posted at once with location null and shows the failure dialog.
    	threadGetLocation = new Thread(null, doBackgroundThreadGetLocation, "BackgroundLocation"); 
    	
    	pd.setMessage(getResources().getString(R.string.gps_waiting_text));
    	pd.setIndeterminate(true);
    	// The dialog can't be dismissed with the back key; the negative button only sets the flag,
    	// and the thread sees it on its next check.
    	pd.setCancelable(false);
    	pd.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				thread_stopped = true;
			}
		});
    	pd.show();
    	// The old fix and any earlier cancel are cleared before the listener is registered, so the
    	// new poll starts clean.
    	location = null;
    	thread_stopped = false;
    	    	
    	// init location listener
    	MyLocation.registerLocationListener();
    	
    	if (MyLocation.isThereAProvider())
    		threadGetLocation.start();
    	else 
    		handler.post(doHandler_location);
	}
	
	private void getRides(){
		    	
    	Thread threadGetRides = new Thread(null, doBackgroundThreadGetRides, "Background"); 
    	
    	// Reset here as well, because getRides is also called directly from doHandler_location
    	// after a GPS search.
    	thread_stopped = false;
    	pd.setMessage(getResources().getString(R.string.server_data_waiting_text));
    	pd.setIndeterminate(true);
    	pd.setCancelable(false);
    	pd.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				thread_stopped = true;
			}
		});
    	pd.show();
    	
    	threadGetRides.start();	
	}
	
	private Runnable doBackgroundThreadGetLocation = new Runnable() {
		   
	    @Override
	    public void run() {
    	
			int timeout = 0;
			
			// Each pass reads the location, sleeps one second, then stops early on a fix, a cancel
			// or a lost provider; otherwise it ends after GET_LOCATION_TIMEOUT passes.
			while (timeout < GET_LOCATION_TIMEOUT){        				
				
				location = MyLocation.getLocation();
		    	
				try {					
			        Thread.sleep(1000);
			    } catch (InterruptedException e) {
			        // An interrupt is only printed and the loop goes on counting.
			        e.printStackTrace();
			    }
				
		    	if (location != null || thread_stopped == true || MyLocation.isThereAProvider() == false) 
					break;
		    	
		    	timeout++;
	    	}
					
			// try last known location
			if (location == null && thread_stopped == false)
				location = MyLocation.getLastKnownLocation();

	    	// show result to the user
	    	handler.post(doHandler_location);
	    }
	};
	
	private Runnable doBackgroundThreadGetRides = new Runnable() {
		
		private String[] webStringParts;
		
	    @Override
	    public void run() {
	    		    	
	    	// 1 stands for success unless a branch below changes it.
	    	error = 1;
	    	
	    	// compose commands    	
	    	param = composeBikeTourListParam();
	    	    			
	    	// receive list of bike tours from server
	    	String webString = WebUtils.readStringFromNetwork(param);
	    	
	    	// empty response or cancelled by the user
	    	if ("".equals(webString) || thread_stopped == true) error = -1;
	    	// no tours in tours db on server
	    	else if (webString.contentEquals("None")) error = 0;
	    	else if (webString.contentEquals("Upgrade")) error = 2;
	    	else {
	    		// get just the commercials part of the string, first part to appear
	    		webStringParts = Utils.split(webString, "|");
	    		// receive commercials from server
		    	commURL = getCommercials(webStringParts[0]);
		    	// A failed ad download or a cancel during it ends the fetch as an error, and the
		    	// tour database is left as it was.
		    	if (commURL == null || thread_stopped == true) error = -1;
				else
					// recreate the list of bike tours in db
		    		makeTourList(webString);					
			}
	    	
	    	// show result to the user
	    	handler.post(doHandler_rides);
	    }
	};
	
	private Runnable doHandler_location = new Runnable() {
	    @Override
	    public void run() {	    		    	
	    	
	    	// Dismissed first so the wait dialog is gone before any message dialog or the next
	    	// wait.
	    	pd.dismiss();
	    	
	    	// whether the user interrupted the data fetching
	    	if (thread_stopped == false){	    		
		    	// No fix was found: the user is told and location updates stop.
		    	if (location == null) {
		    		// notify the user
		    		final Dialog d = new Dialog(PickATour.this);
					Window window = d.getWindow();
		   			window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, 
		                       WindowManager.LayoutParams.FLAG_BLUR_BEHIND);    				
		   			d.setTitle(R.string.warning);
		   			d.setContentView(R.layout.message_dialog);
		   			((TextView) d.findViewById(R.id.dialog_text_view)).setText(R.string.get_location_unsuccessful);
		   			Button button_confirm;
		   			button_confirm = (Button) d.findViewById(R.id.dialog_button_confirm);
		   			button_confirm.setOnClickListener(new OnClickListener() {			
		   				@Override
		   				public void onClick(View v) {
		   					d.dismiss();		   					
		   				}
		   			});
		   			d.show();		    		
		    		
		    		MyLocation.unregisterLocationListener();
		    	} else{
		            // The fix is stored for composeBikeTourListParam, and getRides reuses pd with
		            // the server wait message.
		            lat = location.getLatitude();
		            lng = location.getLongitude();
		            getRides();
		    	}
	    	} else {
	    		// The search was cancelled, so only the location listener is released.
	    		MyLocation.unregisterLocationListener();	    		
	    	} 	    	
	    }
	};	
	
	/**
	 * Created with the activity on the main thread, so every runnable posted to it runs on the UI
	 * thread.
	 */
	private Handler handler = new Handler();
	
	private Runnable doHandler_rides = new Runnable() {
	    @Override
	    public void run() {	    			    	

			// After a cancel nothing is shown and no screen is opened.
			if (thread_stopped == false){
		    	pd.dismiss();
		    	
		    	if (error == -1){
		    		// display error to user
		    		final Dialog d = new Dialog(PickATour.this);
					Window window = d.getWindow();
		   			window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, 
		                       WindowManager.LayoutParams.FLAG_BLUR_BEHIND);    				
		   			d.setTitle(R.string.warning);
		   			
		   			// check if there is any tour data
		   			if (isTourDataEmpty() == false){
			   			d.setContentView(R.layout.message_dialog_dual_button);

			   			((TextView) d.findViewById(R.id.dialog_text_view)).setText(R.string.get_data_unsuccessful_use_old_data);
			   			Button button_y;
		   				button_y = (Button) d.findViewById(R.id.dialog_button_confirm);
		   				button_y.setText(R.string.yes_text);
		   				button_y.setOnClickListener(new OnClickListener() {			
			   				@Override
			   				public void onClick(View v) {			   					
			   					d.dismiss();
			   					// show the BikeTour activity
			   					startActivity(new Intent(PickATour.this, BikeTour.class));
			   				}
		   				});
		   				Button button_n;
		   				button_n = (Button) d.findViewById(R.id.dialog_button_cancel);
		   				button_n.setVisibility(View.VISIBLE);
		   				button_n.setOnClickListener(new OnClickListener() {			
			   				@Override
			   				public void onClick(View v) {			   					
			   					d.dismiss();
			   				}
		   				});	   				
		   			} else {
		   				d.setContentView(R.layout.message_dialog);

		   				((TextView) d.findViewById(R.id.dialog_text_view)).setText(R.string.get_data_unsuccessful);
		   				Button button_y;
		   				button_y = (Button) d.findViewById(R.id.dialog_button_confirm);
		   				button_y.setOnClickListener(new OnClickListener() {			
		   					@Override
		   					public void onClick(View v) {
		   						d.dismiss();		   		
		   					}
		   				});
		   			}
		   			d.show();		    			    		
		    	} else if (error == 0){
		    		// tell the user there is no tour to show
		    		final Dialog d = new Dialog(PickATour.this);
					Window window = d.getWindow();
		   			window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, 
		                       WindowManager.LayoutParams.FLAG_BLUR_BEHIND);		   			
		   			d.setContentView(R.layout.message_dialog);
		   			((TextView) d.findViewById(R.id.dialog_text_view)).setText(R.string.no_tour_to_show);
		   			Button button_y;
	   				button_y = (Button) d.findViewById(R.id.dialog_button_confirm);
	   				button_y.setOnClickListener(new OnClickListener() {			
	   					@Override
	   					public void onClick(View v) {
	   						d.dismiss();		   		
	   					}
	   				});
		   			d.show();
		    		
	    		} else	if (error == 2){
		    		// ask the user to upgrade the application
		    		final Dialog d = new Dialog(PickATour.this);
					Window window = d.getWindow();
		   			window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, 
		                       WindowManager.LayoutParams.FLAG_BLUR_BEHIND);		   			
		   			d.setContentView(R.layout.message_dialog);
		   			((TextView) d.findViewById(R.id.dialog_text_view)).setText(R.string.upgrade_aplication);
		   			Button button_y;
	   				button_y = (Button) d.findViewById(R.id.dialog_button_confirm);
	   				button_y.setOnClickListener(new OnClickListener() {			
	   					@Override
	   					public void onClick(View v) {
	   						d.dismiss();		   		
	   					}
	   				});
		   			d.show();
		    		
	    		} else {
		    		// Any other code, in practice 1, means the ads and tours were saved, so the
		    		// list screen opens with the ad URL.
		    		Intent intent = new Intent(PickATour.this, BikeTourList.class);
		    		// send the URL for the commercial
		    		intent.putExtra("commUrl", commURL);
		    		startActivity(intent);
		    	}
	    	}
	    }		   
	};	
	
	protected String composeBikeTourListParam(){
		
		// Each spinner choice is sent as its index in its string array, read through
		// Utils.getStringArrayIndex; the difficulty index has 1 added, the others are sent as they
		// are. Numbers are added by Java string conversion, so length 12.5f appears as
		// "length=12.5" and an unset lat as "loc_lat=0.0".
		String url = "http://"+res.getString(R.string.web_page)+"/"+res.getString(R.string.app_dir)
						+"/"+res.getString(R.string.php_get_bike_tour_list)+"?"+
						"ver="+res.getString(R.string.version)+"&"+
						"lang="+res.getString(R.string.language)+"&"+
						"region="+Utils.getStringArrayIndex(context, R.array.regions, region)+"&"+
						"loc_lat="+lat+"&"+
						"loc_lng="+lng+"&"+
						"diff_r="+Utils.getStringArrayIndex(context, R.array.relation_3, diff_r)+"&"+
 						"diff="+(Utils.getStringArrayIndex(context, R.array.tour_difficulty, diff)+1)+"&"+
						"height_r="+Utils.getStringArrayIndex(context, R.array.relation_3, height_r)+"&"+
						"height="+height+"&"+
						"length_r="+Utils.getStringArrayIndex(context, R.array.relation_3, length_r)+"&"+
						"length="+length;
		
		return url;		
	}
	
	private String getCommercials(String com_string){
		
		Bitmap image;
		
		// get three strings with commercial URL's
		String[] commercials = Utils.split(com_string, "*");
		
		// download offline commercial
		image = WebUtils.DownloadImage(commercials[0]);
		
		// A failed download returns null, which makes the fetch thread set error to -1.
		if (image == null) return null;
		else {
			
			// save the image as commercial offline
			FileOutputStream fos;				
	        try {
	            // MODE_PRIVATE overwrites the earlier file, so only the newest ad image is kept.
	            fos = PickATour.this.openFileOutput("commOff.jpg", Context.MODE_PRIVATE);
	            try {
	                image.compress(Bitmap.CompressFormat.JPEG, 90, fos);
	                fos.flush();
	            } finally {
	                // Closed in finally, so the stream is released even if compress or flush
	                // throws.
	                fos.close();
	            }
	        }
	        catch (FileNotFoundException e) {
	        	e.printStackTrace();
	        	return null;
	        }
	        catch (IOException e) {
	        	e.printStackTrace();
	            return null;
	        }
		}
		
		// download online commercial
		image = WebUtils.DownloadImage(commercials[1]);
		
		// Same steps as the first image, saved under a second file name.
		if (image == null) return null;
		else {
			
			// save the image as commercial online
			FileOutputStream fos;			
	        try {
	            fos = PickATour.this.openFileOutput("commOn.jpg", Context.MODE_PRIVATE);
	            try {
	                image.compress(Bitmap.CompressFormat.JPEG, 90, fos);
	                fos.flush();
	            } finally {
	                fos.close();
	            }
	        }
	        catch (FileNotFoundException e) {
	        	e.printStackTrace();
	        	return null;
	        }
	        catch (IOException e) {
	        	e.printStackTrace();
	            return null;
	        }
		}
		
		// An empty third part counts as a failure just as a failed image does.
		if (commercials[2].length() == 0)
			return null;
		
		return commercials[2];
	}
	
	private void makeTourList (String webstring){
			
		// db for bike tours
		BikeToursDB bikeToursDB = new BikeToursDB(this);	
		
		// init data base
		bikeToursDB.open();
		
		// empty the data base
		bikeToursDB.removeToursShort();
		
		// put the bike tours short into bike tours data base
		bikeToursDB.addToursShort(webstring);
		
		bikeToursDB.close();
	}
	
	private boolean isTourDataEmpty(){
		
		boolean list_empty = false;
		
		// db for bike tours
		BikeToursDB bikeToursDB = new BikeToursDB(this);
				
		// init db
		bikeToursDB.open();
		
		Cursor cursor = bikeToursDB.getBikeTour();
		// The activity takes over the cursor's lifecycle, since it is not closed here.
		startManagingCursor(cursor);
		
		// The list is empty only when the cursor has no first row.
		if (cursor.moveToFirst() == false)
			list_empty = true;
		
		bikeToursDB.close();
		
		return list_empty;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// hide the menu options not used here
    	MenuItem item;
    	// The shared menu resource has items this screen does not use; they are hidden each time
    	// the menu is prepared.
    	item = menu.findItem(R.id.menu_notes);
    	item.setVisible(false);
    	item = menu.findItem(R.id.menu_share);
    	item.setVisible(false);
    	return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		
	    switch (item.getItemId()) {
	    case R.id.menu_about:
	    	startActivity(new Intent(this,About.class));	    	
	    	return true;	    	
	    case R.id.menu_sos_call:
	    	// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
	    	startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(getString(R.string.sos_call_number))));
	    	return true;	    
	    // Does nothing here, and the item is hidden in onPrepareOptionsMenu anyway.
	    case R.id.menu_notes:
	    	return true;	    	
	    default:
	    	// Returning false leaves any other item unhandled.
	    	return false;
	    }
	}

}
