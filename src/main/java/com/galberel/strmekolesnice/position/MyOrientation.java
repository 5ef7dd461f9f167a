/*
 * Tracks device orientation in two forms held in shared static state. A listener stores the latest
 * accelerometer, magnetic and orientation-sensor readings. Each orientation event triggers
 * updateOrientation, which derives heading, pitch and roll from the rotation matrix and,
 * separately, a shifted heading and roll from the orientation sensor. Each triple is smoothed by a
 * ten-sample moving average kept in its own table, and the getters return the last averaged whole
 * degrees. initSensorManager must run before registerSensorListener and before any getter, because
 * it allocates the arrays they use.
 */
package com.galberel.strmekolesnice.position;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class MyOrientation {
	protected static final String TAG = "MyOrientation";
	
	private static SensorManager sensorManager;
	private static float [] accelerometerValues;
	private static float [] magneticFieldValues;
	private static float [] orientationValues;
	
	private static float [] normalOrientValues;
	private static int [] normalOrientValuesInt;
	private static float [] xyOrientValues;
	private static int [] xyOrientValuesInt;
	
	/**
	 * Number of samples in each moving average and also its divisor, so results are truncated
	 * whole degrees.
	 */
	protected static final int AVERAGEREGISTERLENGTH = 10; 
	private static int [][] normalOrientTable; 
	private static int [][] xyOrientTable; 
	
	public static void initSensorManager(Context mContext)
	{
		normalOrientValues = new float[3]; 
		xyOrientValues = new float[3]; 
		normalOrientValuesInt = new int[3]; 
		xyOrientValuesInt = new int[3]; 
		// These tables are recreated on every init, so averages restart from zeros. After one
		// heading sample of 100, the average is 100/10 = 10, and it reaches 100 only after ten
		// samples outside the skip ranges.
		normalOrientTable = new int [3][AVERAGEREGISTERLENGTH]; 
		xyOrientTable = new int [3][AVERAGEREGISTERLENGTH]; 
		if (sensorManager == null)
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		
	}
	
	static final SensorEventListener sensorEventListener = new SensorEventListener() {
		
		@Override
		public void onSensorChanged(SensorEvent sensorEvent) {
			if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			{
				accelerometerValues = sensorEvent.values;
			}
			else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
			{
				magneticFieldValues = sensorEvent.values;
			}
			else
			{
				if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION)
				{
					orientationValues = sensorEvent.values;
				}
				
				// Only events from sensors other than the accelerometer and magnetometer reach
				// here. Outputs therefore refresh at the orientation sensor's rate, using
				// whichever accelerometer and magnetic values arrived last.
				updateOrientation();
			}
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
	};
	
	public static void updateOrientation()
	{
        float R[] = new float[9];

		// Nothing is computed until all three sensors have reported at least once. Until then, the
		// getters keep their previous values.
		if ((accelerometerValues != null) && (magneticFieldValues != null) && (orientationValues != null))
		{
            SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
            SensorManager.getOrientation(R, normalOrientValues);
            // Radians to degrees, with the heading from 0 to 360 as getAverageValue expects
            for (int i = 0; i < 3; i++)
                normalOrientValues[i] = (float) Math.toDegrees(normalOrientValues[i]);
            // Azimuth in degrees runs from -180 to 180. Adding 360 and taking the remainder maps
            // -90 to 270 and leaves 90 at 90.
            normalOrientValues[0] = (normalOrientValues[0] + 360) % 360;
            normalOrientValuesInt = getAverageValue(normalOrientTable, normalOrientValues);
            // A copy, since the correction changes the array it is given
            System.arraycopy(orientationValues, 0, xyOrientValues, 0, 3);
            xyOrientValuesInt = getAverageValue(xyOrientTable, xyOrientationCorrection(xyOrientValues));
		}
	}
    
    /**
     * Rotates the orientation-sensor heading by 90 degrees (300 becomes 30) and turns roll r into
     * -r-90 (0 becomes -90). It modifies and returns the same array.
     */
    private static float[] xyOrientationCorrection(final float[] _orientationDegrees)
    {
        //Bearing correction 0-360
        _orientationDegrees[0] = (_orientationDegrees[0] + 90+ 360) % 360;
        
        // Roll correction
        _orientationDegrees[2] = - _orientationDegrees[2] - 90;
        
        return _orientationDegrees;
    }

    /**
     * Averages a triple into _table. When the heading is within 10 degrees of 0 or 360, or the
     * roll is above 88 or below -268, the truncated raw values are returned and the table is left
     * untouched. Averaging across the wrap would mislead: 355 and 5 average to 180.
     */
    private static int[] getAverageValue(final int [][] _table, final float[] _values)
    {
    	int [] myValues = new int[3];
    	
    	//ignoriraj nihanje okoli 0 valov
    	if ((_values[0] >  350) || (_values[0] < 10) || (_values[2] > 88) || (_values[2] < -268) )
    	{
    		myValues[0] = (int)_values[0];
        	myValues[1] = (int)_values[1];
        	myValues[2] = (int)_values[2];    		
    	}
    	else
    	{
    		int i;
    		int j;
    		// shift table by one, dropping the oldest values
    		for (i = AVERAGEREGISTERLENGTH-1; i>0; i--)
    		{
    			_table[0][i] = _table[0][i-1];
    			_table[1][i] = _table[1][i-1];
    			_table[2][i] = _table[2][i-1];
    		}
    		
    		// add new values
			_table[0][0] = (int)_values[0];
			_table[1][0] = (int)_values[1];
			_table[2][0] = (int)_values[2];
    		
			for (i = 0; i<3; i++)
			{
				for (j = 0; j<AVERAGEREGISTERLENGTH; j++)
				{
					myValues[i] = myValues[i] + _table[i][j];
				}
				
				// Integer division truncates toward zero, so a sum of -95 gives -9.
				myValues[i] = myValues[i] / AVERAGEREGISTERLENGTH;				

			}
    	}

    	return myValues;
    }
    
	
	public static void registerSensorListener()
	{
		if (sensorManager != null)
		{
	        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	        Sensor magField = sensorManager.getDefaultSensor
	                (Sensor.TYPE_MAGNETIC_FIELD);
			// Registers the accelerometer and magnetometer at UI rate and the orientation sensor
			// at the slower normal rate. The method does nothing if initSensorManager has not run.
			sensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_UI);		
			sensorManager.registerListener(sensorEventListener, magField, SensorManager.SENSOR_DELAY_UI);	
	        Sensor orientField = sensorManager.getDefaultSensor
	                (Sensor.TYPE_ORIENTATION);
	        sensorManager.registerListener(sensorEventListener, orientField, SensorManager.SENSOR_DELAY_NORMAL);
		}		
	}
	
	public static void unregisterSensorListener()
	{
		// Expects initSensorManager to have run. One call removes the listener from all three
		// sensors.
		sensorManager.unregisterListener(sensorEventListener);
		Log.d(TAG, "SensorManager Unregistered");
	}
	
    /**
     * These getters return the last averaged values, or zeros if no update has happened since
     * init.
     */
    public static int getHeading() {
        return normalOrientValuesInt[0];
    }
    
    public static int getPitch() {
        return normalOrientValuesInt[1];
    }
    
    public static int getRoll() {
        return normalOrientValuesInt[2];
    }
    
    public static int getXYHeading() {
        return xyOrientValuesInt[0];
    }
    
    public static int getXYPitch() {
        return xyOrientValuesInt[1];
    }
    
    public static int getXYRoll() {
        return xyOrientValuesInt[2];
    }

}
