package com.galberel.strmekolesnice.position;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * All state is static, so one location source is shared app-wide. initLocation must run first,
 * because requestLocationUpdates and removeLocationUpdates use locationManager and provider
 * without checks.
 */
public class MyLocation {
	protected static final String TAG = "MyLocation";
	
	//najvecja dovoljna starost in najmanjsa natancnost lokacije
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	/**
	 * Updates arrive at most every 5000 ms and only after a move of 5 m.
	 */
	protected static final int GPS_UPDATE_TIME_INTERVAL = 5000;
	protected static final int GPS_UPDATE_DISTANCE_INTERVAL = 5;
	
	
	//location manager
	private static LocationManager locationManager;
	private static Criteria criteria;
	private static String provider;
	private static Location location;
	
	public static void initLocation(Context mContext)
	{
		locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired( true);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// Only enabled providers are considered. The result is null when none is enabled, and
		// location then stays unset.
		provider = locationManager.getBestProvider(criteria, true);
		
		// Initialize the location fields
		if (provider != null)
		{
			// Seeds location with the last fix, which may be null or arbitrarily old.
			location = getLastKnownLocation();
		}		
	}
	
	public static boolean isThereAProvider()
	{
		if (provider != null)
		{
			return true;
		}
		else return false;
		
	}
	
	public static Location getLocation()
	{
		return location;
	}
	
	//vrne zadnjo vrenost lokacije
	public static Location getLastKnownLocation()
	{
		if (provider != null)
		{
			return locationManager.getLastKnownLocation(provider);
		}
		else
		{
			return null;
		}
	}
    
	// vzpostavimo posljusanje GPS-a
    public static  void requestLocationUpdates()
    {
        locationManager.requestLocationUpdates(provider, GPS_UPDATE_TIME_INTERVAL, GPS_UPDATE_DISTANCE_INTERVAL, myLocationListener);       
    }
    
    // odstranimo poslusanje
    public static  void removeLocationUpdates()
    {
        locationManager.removeUpdates(myLocationListener);
    }
        
    /**
     * Null fixes are ignored, so the last good location is kept.
     */
    public static void updateWithNewLocation(Location _location)
    {
        if (_location != null)
    	{
            location = _location;           
    	}
    }
     
    //listener dogodkov ob spremembi koordinat
    private static LocationListener myLocationListener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		
		@Override
		public void onProviderEnabled(String provider) {
            if (locationManager != null)
            {    
            		//keep findings the best provider
            		MyLocation.provider = locationManager.getBestProvider(criteria, true);
            }			
		}
		
		@Override
		public void onProviderDisabled(String provider) {
            if (locationManager != null)
            {	
            	//keep finding the best provider
            	MyLocation.provider = locationManager.getBestProvider(criteria, true);
            }
		}
		
		@Override
		public void onLocationChanged(Location _location) {
			//v kolikor se je kljub vsemu	pocutila sprememba koordinat
			updateWithNewLocation(_location);			
		}
	};
	
	// doloci ali je trenutna lokacija boljša od prejšnje
	protected static boolean isBetterLocation(Location location, Location currentBestLocation) {
	    // location must be non-null whenever currentBestLocation is non-null. Time decides first:
	    // a fix more than two minutes newer always wins, and one more than two minutes older
	    // always loses.
	    if (currentBestLocation == null) {
	        // A new location is better than no location
	        return location != null;
	    }

	    // Check whether the new location fix is newer or older
	    long timeDelta = location.getTime() - currentBestLocation.getTime();
	    boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
	    boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
	    boolean isNewer = timeDelta > 0;

	    // podatek je cisto zagotovo novejsi
	    if (isSignificantlyNewer) {
	        return true;
	    // podatek zagotovo ni natancnejsi	
	    } else if (isSignificantlyOlder) {
	        return false;
	    }

	    // ali je novejsi podatek natancen
	    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	    boolean isLessAccurate = accuracyDelta > 0;
	    boolean isMoreAccurate = accuracyDelta < 0;
	    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

	    // proveri se, ce je podatek z isteka ponudnika
	    boolean isFromSameProvider = isSameProvider(location.getProvider(),
	            currentBestLocation.getProvider());

	    // Determine location quality using a combination of timeliness and accuracy
	    if (isMoreAccurate) {
	        return true;
	    } else if (isNewer && !isLessAccurate) {
	        return true;
	    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
	        return true;
	    }
	    return false;
	}
	

	/**
	 * Two null provider names count as equal.
	 */
	private static boolean isSameProvider(String provider1, String provider2) {
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}
	
	/**
	 * Re-picks the best enabled provider before subscribing. Nothing is registered when none is
	 * enabled.
	 */
	public static void registerLocationListener()
	{
		if (locationManager != null)
		{
            provider = locationManager.getBestProvider(criteria, true);
            if (provider != null)
            {
            	locationManager.requestLocationUpdates(provider, GPS_UPDATE_TIME_INTERVAL, GPS_UPDATE_DISTANCE_INTERVAL, myLocationListener);
            }
		}		
	}
	
	public static void unregisterLocationListener()
	{
		if (locationManager != null)
		{
        	locationManager.removeUpdates(myLocationListener);
		}		
	}	
}
