/*
 * Shows one bike tour in two tabs, general info and a scanned map, switched by two image buttons
 * above the tab host. Pressing the map button reads the tour's map link from the database, and
 * getMapScan then shows a progress dialog and starts a background thread. That thread loads
 * mapScan.jpg from app storage, or downloads and caches it, and hands the result to the UI thread
 * through handler. The UI thread then opens the map tab or shows a warning, unless the user
 * pressed Cancel. The static buttons, resources and tab host are set in onCreate and used by the
 * static icon setters, so those setters must only run after onCreate.
 */
package com.galberel.strmekolesnice;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.galberel.strmekolesnice.data.BikeToursDB;
import com.galberel.strmekolesnice.tabs.TourGeneralTab;
import com.galberel.strmekolesnice.utils.WebUtils;

import java.io.FileOutputStream;

public class BikeTour extends TabActivity {
	protected static final String TAG = "BikeTour";	
	/**
	 * Created on the UI thread, so runnables the download thread posts to it run on the UI thread.
	 */
	final Handler handler = new Handler();
	private static final int TAB_INDEX_GENERAL_INFO = 0;

	private static final int TAB_INDEX_MAPSCAN = 1;
	/**
	 * Static so the static setGeneralTabButton and setMapScanTabButton can reach them; they hold
	 * the views from the latest onCreate.
	 */
	private static ImageButton myButton0;
	private static ImageButton myButton1;
	ProgressDialog pd;
	
	private String webString;
	private FileOutputStream fos;
	static TabHost tabHost;
	BikeToursDB bikeDBAdapter;
	private static Resources res;
	Cursor bikeTourCursor;
	
	String link;
	Bitmap mapScan;
	
	int tourID;
	int runIndex;
	
	/**
	 * Set false before each download and true by the dialog's Cancel button. Cancel does not stop
	 * the thread; the result callback only skips its UI work when this is true.
	 */
	Boolean thread_stopped;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.bike_tour);
	    res = getResources();
	    myButton0 = (ImageButton) findViewById(R.id.button0);
	    myButton1 = (ImageButton) findViewById(R.id.button1);
	    
		pd = new ProgressDialog(this);
		bikeDBAdapter = new BikeToursDB(this);
	    
	    myButton0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {  
				tabHost.setCurrentTab(TAB_INDEX_GENERAL_INFO);
			}
		});

	    myButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {  
		        
				// The database is opened just for this read and closed afterwards. Only the first
				// row is used, and with no row no download starts.
				bikeDBAdapter.open();
				bikeTourCursor = bikeDBAdapter.getBikeTour();
				if (bikeTourCursor.moveToFirst()) {
					link = bikeTourCursor.getString(bikeTourCursor.getColumnIndex("tour_map_link"));
					
					getMapScan();
				}
				bikeTourCursor.close();
				bikeDBAdapter.close();
			}
		});
	    
	    
	    // Tabs are added in the order the TAB_INDEX constants expect: general info at index 0, map
	    // scan at index 1.
	    tabHost = getTabHost();
	    Intent intent; 
	    TabHost.TabSpec spec;
	    // Tab - Splošno
	    intent = new Intent().setClass(this, TourGeneralTab.class);
	    spec = tabHost.newTabSpec("general_info").setIndicator("test", null).setContent(intent);
	    tabHost.addTab(spec);
	 // Tab - MapScan
	    intent = new Intent().setClass(this, com.galberel.strmekolesnice.tabs.MapScan.class);
	    spec = tabHost.newTabSpec("tour_map_scan").setIndicator("test", null).setContent(intent);
	    tabHost.addTab(spec);
	    tabHost.setCurrentTab(TAB_INDEX_GENERAL_INFO);
	    myButton0.setImageDrawable(res.getDrawable(R.drawable.info));
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	public void switchTab(int tab) {
		tabHost.setCurrentTab(tab);
	}

	
	/**
	 * A new dialog is made on each call and stored in pd, which the posted result callback later
	 * dismisses. setCancelable(false) keeps the back key from closing it, so the Cancel button is
	 * the only way out. The thread starts only after the dialog is shown.
	 */
	public void getMapScan(){
		Thread threadGetMapScan = new Thread(null, BackgroundThreadGetMapScan, "BackgroundGetMapScan");
	 	thread_stopped = false;
		pd = new ProgressDialog(this);
		pd.setMessage(this.getResources().getString(R.string.data_reading_text));
	    pd.setIndeterminate(true);
	    pd.setCancelable(false);
	    pd.setButton(DialogInterface.BUTTON_NEGATIVE, this.getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                thread_stopped = true;
            }
        });
	    pd.show();
	    threadGetMapScan.start();
	}
	
	private Runnable BackgroundThreadGetMapScan = new Runnable() {
		public void run() {
			// Use the cached map scan if there is one, otherwise download and cache it
			try {
				// The cached file is tried first. If the file is missing or cannot be decoded,
				// decodeFile gives null and the download branch below runs.
				mapScan = BitmapFactory.decodeFile(getFileStreamPath("mapScan.jpg").getPath());
			}
			catch (Exception e) {
				System.out.println("Exc=" + e);
			}
			
			if (mapScan == null) {
				// A successful download is written as JPEG at quality 90 to private storage, so
				// the next call reads the cache instead of the network. A null download writes
				// nothing and later triggers the warning dialog.
				mapScan = WebUtils.DownloadImage(link);
				try {
					if (mapScan != null) {
						fos = openFileOutput("mapScan.jpg", Context.MODE_PRIVATE);
						try {
							mapScan.compress(Bitmap.CompressFormat.JPEG, 90, fos);
							fos.flush();
						} finally {
							fos.close();
						}
					}
				} catch (Exception e) {
					System.out.println("Exc=" + e);
					e.printStackTrace();
				}
			}

			// Dialogs and tab changes must happen on the UI thread, so the outcome is posted back
			// through handler.
			handler.post(new Runnable() {		
				public void run() {
					// After Cancel, the dialog's button has already closed it and nothing more is
					// shown.
					if (thread_stopped == false) {
						pd.dismiss(); 
						if (mapScan == null) {
							final Dialog d = new Dialog(BikeTour.this);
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
							tabHost.setCurrentTab(TAB_INDEX_MAPSCAN);
					}
				}
			});			
		}
	};
	
	/**
	 * Info icon on the first button, map icon on the second. Throws if called before onCreate has
	 * set res and the buttons.
	 */
	public static void setGeneralTabButton() {
	    myButton0.setImageDrawable(res.getDrawable(R.drawable.info));
	    myButton1.setImageDrawable(res.getDrawable(R.drawable.tab_icon_map));
		
	}

	/**
	 * The reverse pairing: general icon on the first button, earth icon on the second.
	 */
	public static void setMapScanTabButton() {
	    myButton0.setImageDrawable(res.getDrawable(R.drawable.tab_icon_general));
	    myButton1.setImageDrawable(res.getDrawable(R.drawable.earth));	
	}
	
}
