/*
 * Shows a contents screen of nine buttons. Each of the first eight starts Intro with an int extra
 * "FILE" that selects which text to show, and the ninth opens PickATour. Intro switches on the
 * same INTRODUCTION to ADVISE constants to choose a raw resource, so both classes must use
 * identical values. The options menu inflates the shared menu resource, hides notes and share, and
 * offers about and an SOS dial.
 */
package com.galberel.strmekolesnice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.galberel.strmekolesnice.singles.About;

public class Contents extends Activity implements View.OnClickListener {
	protected static final String TAG = "Contents";
	Resources res;
	Context context;
    Button introButton;
    Button designButton;
    Button usageButton;
    Button regulationButton;
    Button natureButton;
    Button rulesButton;
    Button equipmentButton;
    Button adviseButton;
    Button toursButton;
    /**
     * Values sent in the "FILE" extra. They match the button numbers, so contents_button3 sends
     * REGULATIONS, which is 3.
     */
    protected static final int INTRODUCTION = 0;
    protected static final int DESIGN = 1;
    protected static final int USAGE = 2;
    protected static final int REGULATIONS = 3;
    protected static final int NATURE = 4;
    protected static final int RULES = 5;
    protected static final int EQUIPMENT = 6;
    protected static final int ADVISE = 7;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;        
        res = context.getResources();
        setContentView(R.layout.contents);
        introButton = (Button) findViewById(R.id.contents_button0);
        introButton.setText(R.string.contents_label_0);
        // The activity itself is the click listener for every button; onClick tells them apart by
        // view id.
        introButton.setOnClickListener(this);
        designButton = (Button) findViewById(R.id.contents_button1);
        designButton.setText(R.string.contents_label_1);
        designButton.setOnClickListener(this);
        usageButton = (Button) findViewById(R.id.contents_button2);
        usageButton.setText(R.string.contents_label_2);
        usageButton.setOnClickListener(this);
        regulationButton = (Button) findViewById(R.id.contents_button3);
        regulationButton.setText(R.string.contents_label_3);
        regulationButton.setOnClickListener(this);
        natureButton = (Button) findViewById(R.id.contents_button4);
        natureButton.setText(R.string.contents_label_4);
        natureButton.setOnClickListener(this);
        rulesButton = (Button) findViewById(R.id.contents_button5);
        rulesButton.setText(R.string.contents_label_5);
        rulesButton.setOnClickListener(this);
        equipmentButton = (Button) findViewById(R.id.contents_button6);
        equipmentButton.setText(R.string.contents_label_6);
        equipmentButton.setOnClickListener(this);
        adviseButton = (Button) findViewById(R.id.contents_button7);
        adviseButton.setText(R.string.contents_label_7);
        adviseButton.setOnClickListener(this);
        // The ninth button opens the tour picker instead of a text page.
        toursButton = (Button) findViewById(R.id.contents_button8);
        toursButton.setText(R.string.contents_label_8);
        toursButton.setOnClickListener(this);
    }
    /**
     * Button n from 0 to 7 starts Intro with FILE set to the matching constant. A click from any
     * other view id falls through the switch and does nothing.
     */
    public void onClick(View v){
    	switch (v.getId()) {
    	case R.id.contents_button0:
			// Each case makes a new Intent, so no extra carries over from an earlier click.
			Intent myIntent = new Intent(this, Intro.class);
    		myIntent.putExtra("FILE",INTRODUCTION);
    		startActivity(myIntent);
    		break;
    	case R.id.contents_button1:
    		myIntent = new Intent(this, Intro.class);
    		myIntent.putExtra("FILE",DESIGN);
    		startActivity(myIntent);
    		break; 
    	case R.id.contents_button2:
    		myIntent = new Intent(this, Intro.class);
    		myIntent.putExtra("FILE",USAGE);
    		startActivity(myIntent);
    		break;
    	case R.id.contents_button3:
    		myIntent = new Intent(this, Intro.class);
    		myIntent.putExtra("FILE",REGULATIONS);
    		startActivity(myIntent);
    		break;
    	case R.id.contents_button4:
    		myIntent = new Intent(this, Intro.class);
    		myIntent.putExtra("FILE",NATURE);
    		startActivity(myIntent);
    		break;
    	case R.id.contents_button5:
    		myIntent = new Intent(this, Intro.class);
    		myIntent.putExtra("FILE",RULES);
    		startActivity(myIntent);
    		break;
    	case R.id.contents_button6:
    		myIntent = new Intent(this, Intro.class);
    		myIntent.putExtra("FILE",EQUIPMENT);
    		startActivity(myIntent);
    		break;
    	case R.id.contents_button7:
    		myIntent = new Intent(this, Intro.class);
    		myIntent.putExtra("FILE",ADVISE);
    		startActivity(myIntent);
    		break;
    	case R.id.contents_button8:
    		// No "FILE" extra here; PickATour is started with a plain intent.
    		startActivity(new Intent(this, PickATour.class));
    		break;
    	}
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Inflates the same menu resource that BikeTourList uses.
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
        // Notes returns true without any action, marking the selection as handled.
        case R.id.menu_notes:
            return true;
        case R.id.menu_about:
            // About opens its own activity.
            startActivity(new Intent(this, About.class));
            return true;
        case R.id.menu_sos_call:
            // ACTION_DIAL fills the dialer with the SOS number from resources and leaves the call
            // to the user.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(getString(R.string.sos_call_number))));
        	return true;
        default:
            // Any other item returns false, so the selection is not treated as handled.
            return false;
        }
    }

}
