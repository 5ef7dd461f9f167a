/*
 * Shows the locally stored map image at full width and lets the user pan it with one finger and
 * pinch-zoom it with two, by editing a Matrix that the ImageView draws with. onCreate decodes the
 * file, fits its width to the screen and registers the activity as the view's touch listener.
 * onTouch then works as a small state machine in mode: a finger going down saves the current
 * matrix, and each move rebuilds the matrix from that saved copy. Drags are clamped so the image
 * edges don't pull inside the screen, zoom is capped at maxZoom and at the display width, and
 * lifting a finger can snap stray edges back.
 */
package com.galberel.strmekolesnice.tabs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.galberel.strmekolesnice.BikeTour;
import com.galberel.strmekolesnice.R;
import com.galberel.strmekolesnice.menus.SocialNetworks;
import com.galberel.strmekolesnice.menus.TourNotes;
import com.galberel.strmekolesnice.singles.About;

public class MapScan extends Activity implements View.OnTouchListener {

	private final static String TAG = "MapScan";
			
	/**
	 * Decoded map; stays null when the file can't be read, in which case onCreate closes the
	 * activity.
	 */
	Bitmap mapScan;
	/**
	 * Transform the ImageView currently draws with; savedMatrix holds its value from the start of
	 * the current gesture step, so each move is computed from that base instead of piling up.
	 */
	Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Gesture state: DRAG after one finger goes down, ZOOM after a second finger lands more than 5
     * pixels from the first, NONE after any finger lifts.
     */
    int mode = NONE;
    // Remember some things for zooming
    PointF start = new PointF();
    /**
     * Point halfway between the first two fingers when the pinch began; zoom scales around it so
     * that spot stays put on screen.
     */
    PointF mid = new PointF();
    /**
     * Finger spacing when the second finger went down; it starts at 1, changes only when a second
     * finger lands, and keeps its last value after the gesture ends.
     */
    float oldDist = 1f;
    
    /**
     * Scratch buffer for reading the nine matrix entries (translation and scale) without
     * allocating on every touch event.
     */
    private float[] matrixValues = new float[9];
    /**
     * Area used for clamping, set in onCreate; the height is the display height less 90 pixels.
     */
    private float displayWidth;
    private float displayHeight;
    /**
     * Unscaled drawable size; multiplied by the matrix scale to get the on-screen size.
     */
    private float imageWidth;
    private float imageHeight;
    
	/**
	 * Upper bound on the total matrix scale during a pinch; the lower limit comes instead from
	 * keeping the image at least as wide as the display.
	 */
	private float maxZoom = 3.0f;
	private float minZoom = 1.0f;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "On Crate");
        setContentView(R.layout.mapscan);
        
        // Reads the map from the app's private files directory; TourGeneralTab writes a file under
        // the same name before starting this activity.
        mapScan = BitmapFactory.decodeFile(getFileStreamPath("mapScan.jpg").getPath());
        	
        if (mapScan != null) {
        	Log.d(TAG, "BitmapHeight = " + mapScan.getHeight());
        	Log.d(TAG, "BitmapWidth = " + mapScan.getWidth()); 
        	
			ImageView view = (ImageView) findViewById(R.id.imageView);
			view.setImageBitmap(mapScan);

			Log.d(TAG, "ViewMWidth = " + view.getMeasuredWidth());
			Log.d(TAG, "ViewWidth = " + view.getWidth());
			Log.d(TAG, "ViewRight = " + view.getRight());
			Log.d(TAG, "ViewLeft = " + view.getLeft());
			Display display = getWindowManager().getDefaultDisplay(); 
			displayWidth = display.getWidth();
			displayHeight = display.getHeight() - 90;
		    // Fits the width: a 1000-pixel-wide bitmap on a 480-pixel display gives 0.48, and the
		    // height scales by the same factor.
		    float scale = displayWidth/mapScan.getWidth();   
		    Log.d(TAG, "Scale = " + scale);
		    // MATRIX scale type is needed for the view to draw with setImageMatrix instead of its
		    // own fitting.
		    view.setScaleType(ImageView.ScaleType.MATRIX);   
		    matrix.postScale(scale,scale);
			view.setImageMatrix(matrix);
			imageHeight = view.getDrawable().getIntrinsicHeight();
			imageWidth = view.getDrawable().getIntrinsicWidth();
			view.setOnTouchListener(this);
        } else {
        	// Without a readable file there is nothing to show, so the activity closes.
        	finish();
        }
        
	}	

	@Override	
    public void onResume() {
    	super.onResume();
 		// Calls the BikeTour hook for this tab each time the activity comes to the front.
 		BikeTour.setMapScanTabButton();
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {		
	    ImageView view = (ImageView) v;
	    dumpEvent(event);
	    // Handle touch events here...
	    float newDist;
	    // Masking strips the pointer index, so multi-touch actions compare equal to their plain
	    // codes.
	    switch (event.getAction() & MotionEvent.ACTION_MASK) {
	    case MotionEvent.ACTION_DOWN:
	        // Base for the drag: every later move is applied to this copy using the total offset
	        // from start.
	        savedMatrix.set(matrix);
	        start.set(event.getX(), event.getY());
	        Log.d(TAG, "mode=DRAG" ); // write to LogCat
	        mode = DRAG;
	        break;
	    case MotionEvent.ACTION_UP:
	    case MotionEvent.ACTION_POINTER_UP:
			// Because oldDist changes only when a second finger lands, this snap-back runs only
			// after some two-finger touch wider than 5 pixels. It moves a left or top edge that
			// sits inside the screen back to 0, and a right or bottom edge that falls short of the
			// display back to the display edge.
			if (oldDist > 5f) { 
				// Snap the image back so that it doesn't leave empty space at the edges
				matrix.getValues(matrixValues);				
				float imgPosY = matrixValues[Matrix.MTRANS_Y];
				float imgPosX = matrixValues[Matrix.MTRANS_X];
				float scale = matrixValues[Matrix.MSCALE_X];
				// On-screen size at the current scale, e.g. 1000 × 0.72 = 720 pixels.
				float scaledImageWidth = imageWidth*scale;       	
				float scaledImageHeight = imageHeight*scale;
				
				float deltaX = 0;
				float deltaY = 0;
				
				if (imgPosX >= 0) deltaX = 0 - imgPosX;
  				if (imgPosX + scaledImageWidth < displayWidth) {
  					deltaX = 0 - (imgPosX + scaledImageWidth - displayWidth); 
  					if (deltaX > 0 - imgPosX) deltaX -= imgPosX;	
  				}
  				if (imgPosY >= 0) deltaY = 0 - imgPosY;
  				if (imgPosY + scaledImageHeight < displayHeight) {
  					deltaY = 0 - (imgPosY + scaledImageHeight - displayHeight);
  					if (deltaY > 0 - imgPosY) deltaY = 0 - imgPosY;	
  				}  
  				matrix.postTranslate(deltaX, deltaY);
			}				

			mode = NONE;
	        break;
	    case MotionEvent.ACTION_POINTER_DOWN:
	        // A spacing of 5 pixels or less is treated as too close to be a pinch, so mode stays
	        // DRAG.
	        oldDist = spacing(event);
	        Log.d(TAG, "oldDist=" + oldDist); // write to LogCat
	        if (oldDist > 5f) {
	            savedMatrix.set(matrix);
	            midPoint(mid, event);
	            mode = ZOOM;                
	        }
	        break;
	    case MotionEvent.ACTION_MOVE:

	        if (mode == DRAG) {
		        
		        // Rebuilds from the saved matrix so this move's offset replaces the previous one
		        // instead of adding to it.
		        matrix.set(savedMatrix);		        
		        matrix.getValues(matrixValues);
		        
		        float imageViewYPosition = matrixValues[Matrix.MTRANS_Y];
	        	float imageViewXPosition = matrixValues[Matrix.MTRANS_X];       	
		        
		        float currentScale = matrixValues[Matrix.MSCALE_X];
		        
	        	float scaledImageHeight = imageHeight*currentScale;
	        	float scaledImageWidth = imageWidth*currentScale;
		        
	        	float movX = event.getX() - start.x; // create the transformation in the matrix of points 
	            float movY = event.getY() - start.y;    
		      
	            // Dragging right may not carry the left edge past 0: at x −100, a 150-pixel move
	            // becomes 100, leaving the edge exactly at 0.
	            if (movX > 0 && imageViewXPosition + movX > 0) movX = 0 - imageViewXPosition; 
	            
	            if (movX < 0) {         		            	
	               if (scaledImageWidth > displayWidth) {
	                  // Dragging left stops at the right edge: with width 1000, display 480 and x
	                  // −400, a −200 move is cut to −120 so the right edge lands at 480. An image
	                  // narrower than the display is pinned to x 0 instead.
	                  if (imageViewXPosition + scaledImageWidth + movX <= displayWidth) movX = 0 - (imageViewXPosition + scaledImageWidth - displayWidth);
	               } else {
	            	   movX = 0 - imageViewXPosition;
	               }
	            }
	               
	            // Same clamping vertically, against displayHeight.
	            if (movY > 0 && imageViewYPosition + movY > 0) movY = 0 - imageViewYPosition;
	               
  	            if (movY < 0) {
  	               if (scaledImageHeight > displayHeight) {
  	            	   if (imageViewYPosition + scaledImageHeight + movY < displayHeight) movY = 0 - (imageViewYPosition + scaledImageHeight - displayHeight);
  	               } else {
  	            	   movY = 0 - imageViewYPosition;
  	               }	        
  	            }
  	            
  	          matrix.postTranslate(movX, movY);

			    
	        }
	        else if (mode == ZOOM) {
	            newDist = spacing(event);
	            Log.d(TAG, "newDist=" + newDist); // write to LogCat
	            // Ignores spacings of 10 pixels or less.
	            if (newDist > 10f) {
	                matrix.set(savedMatrix);
	                // Ratio of the current spacing to the starting one, e.g. 150 / 100 = 1.5,
	                // applied on top of the saved scale.
	                float scale = newDist / oldDist;
	                
	                float[] values = new float[9];
	                matrix.getValues(values);
	                float currentScale = values[Matrix.MSCALE_X];
	                // Caps the total scale: at currentScale 2.5 a 1.5 pinch would give 3.75, so
	                // scale becomes 3 / 2.5 = 1.2.
	                if (scale*currentScale > maxZoom) scale = maxZoom / currentScale;
	                Log.d(TAG, "ZOOM - scale=" + scale);
	                Log.d(TAG, "ZOOM - currentScale=" + currentScale);
	                // Don't zoom out below the display width
	                float wm = imageWidth*scale*currentScale;
	                // A result narrower than the display is replaced by one matching its width:
	                // width 1000 at 0.48 pinched by 0.5 gives 240, so scale becomes 480 / 480 = 1
	                // and the fitted width stays.
	                if (wm < displayWidth) {
	        	            float wcm = imageWidth * currentScale; 
	        		        scale = displayWidth/wcm;	        		           	                	
	                	}
	                matrix.postScale(scale, scale, mid.x, mid.y); 
	            }
	        }        
	        break;
	    }        

	    // Applied for every action, even when the matrix is unchanged; returning true keeps the
	    // rest of the gesture coming here.
	    view.setImageMatrix(matrix);

    	return true;
	}

	
	/** Show an event in the LogCat view, for debugging */
	private void dumpEvent(MotionEvent event) {
	   // Indexed by the masked action code, so the order must follow MotionEvent's action
	   // constants.
	   String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
	      "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
	   StringBuilder sb = new StringBuilder();
	   int action = event.getAction();
	   int actionCode = action & MotionEvent.ACTION_MASK;
	   sb.append("event ACTION_" ).append(names[actionCode]);
	   if (actionCode == MotionEvent.ACTION_POINTER_DOWN
	         || actionCode == MotionEvent.ACTION_POINTER_UP) {
	      // For pointer down and up, the bits above ACTION_POINTER_ID_SHIFT tell which pointer
	      // changed.
	      sb.append("(pid " ).append(action >>
	         MotionEvent.ACTION_POINTER_ID_SHIFT);
	      sb.append(")" );
	   }
	   sb.append("[" );
	   for (int i = 0; i < event.getPointerCount(); i++) {
	      sb.append("#" ).append(i);
	      sb.append("(pid " ).append(event.getPointerId(i));
	      sb.append(")=" ).append((int) event.getX(i));
	      sb.append("," ).append((int) event.getY(i));
	      if (i + 1 < event.getPointerCount())
	         sb.append(";" );
	   }
	   sb.append("]" );
	   Log.d(TAG, sb.toString());
	}	



     /** Determine the space between the first two fingers */
     private float spacing(MotionEvent event) {
        // Reads pointer indexes 0 and 1, so it needs two fingers down; it is only called on
        // pointer-down and on zoom moves.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
     }
     

     /** Calculate the mid point of the first two fingers */
     private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        // Writes into the passed point instead of returning one, so the mid field is reused.
        point.set(x / 2, y / 2);
     }
     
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
   		// Makes the notes and share entries from the shared menu resource visible on this screen.
   		notes.setVisible(true);
   		MenuItem share = menu.findItem(R.id.menu_share);
  		share.setVisible(true);
	
   		return true;
   }
      
   @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean result = false;
		
		// Notes and share open a chooser titled with the short app name; SOS opens the dialer with
		// the number from resources instead of placing the call. Only these four ids return true.
		switch (item.getItemId()) {
		case R.id.menu_notes:
			startActivity(Intent.createChooser(TourNotes.getTourIntent(MapScan.this), 
					getResources().getString(R.string.app_name_short)));
			result = true;
			break;
		case R.id.menu_share: 
			startActivity(Intent.createChooser(SocialNetworks.getSocialNetworkIntent(MapScan.this), 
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
	
}
