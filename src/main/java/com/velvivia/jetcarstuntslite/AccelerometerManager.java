/*
 * Reads the device accelerometer and turns each raw sample into a smoothed, unit-length tilt
 * vector for one registered AccelerometerListener. Initialise records the display rotation and
 * isSupported checks that a sensor exists. startListening registers the shared static
 * SensorEventListener, which normalises each sample, rotates the axes when the rotation is 0,
 * filters the result and forwards it. All state is static, so there is one sensor registration and
 * one listener per process, and stopListening removes that registration.
 */
package com.velvivia.jetcarstuntslite;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.List;

public class AccelerometerManager 
{
	/**
	 * Set from registerListener's return value in startListening and cleared first in
	 * stopListening; isListening reports it.
	 */
	private static boolean running = false;	
    /**
     * Display rotation read by Initialise; only the value 0 changes the axis mapping in
     * onSensorChanged. It starts at 1, so before Initialise runs the axes are not rotated.
     */
    private static int s_nOrientation = 1;
       
	private static Sensor sensor;
	private static SensorManager sensorManager;
	// you could use an OrientationListener array instead
	// if you plans to use more than one listener
	private static AccelerometerListener listener;

	/** indicates whether or not Accelerometer Sensor is supported */
	private static Boolean supported;

	/**
	 * Its x, y and z fields carry the previous filtered output from one event to the next, and
	 * stopListening or startListening never reset them.
	 */
	private static SensorEventListener sensorEventListener = new SensorEventListener() 
	{		
        private long now = 0;
        private long timeDiff = 0;
        private long lastUpdate = 0;
        private long lastShake = 0;

        private double x = 0;
        private double y = 0;
        private double z = 0;

        // The new sample is weighted 0.9 against the previous output; changes in vector length are
        // measured in steps of 0.02, and inside that band the weight is divided by 3.0 down to
        // 0.3.
        private final double kFilteringFactor = 0.9;
        private final double kAccelerometerMinStep = 0.02;
        private final double kAccelerometerNoiseAttenuation = 3.0;
	
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	
		public void onSensorChanged(SensorEvent event) 
		{
            // This time stamp's nanoseconds of when the event/sensor output occurred.
            now = event.timestamp;
                        	                                 
            double accel_x = event.values[0];
            double accel_y = event.values[1];
            double accel_z = event.values[2];
 
            // normalise the reading, guarding against a zero vector
            double n = Norm( accel_x, accel_y, accel_z );
            if ( n <= 1e-33f ) n = 1.0;
            accel_x /= n;
            accel_y /= n;
            accel_z /= n;
            // With rotation 0 the axes turn a quarter: x takes y and y takes minus x, so (0.6,
            // 0.8, 0) becomes (0.8, -0.6, 0).
            if(s_nOrientation == 0)
            {
                double fTmp = accel_x;
                accel_x = accel_y;
                accel_y = -fTmp;
            }
                             
            // low-pass filtered value from the new reading and the previous output
            double baseValuex = accel_x * kFilteringFactor + x * (1.0 - kFilteringFactor);
            double baseValuey = accel_y * kFilteringFactor + y * (1.0 - kFilteringFactor);
            double baseValuez = accel_z * kFilteringFactor + z * (1.0 - kFilteringFactor);
 
            // A normalised sample has length 1, so this measures how far the base value's length
            // strays from 1, counted in steps of 0.02, minus one. A gap of 0.02 or less gives 0,
            // 0.04 or more gives 1, and 0.03 gives 0.5. On the first event x, y and z are 0, so
            // the base length is 0.9, the gap is 0.1 and the factor is 1.
            double fadeFactor = Clamp( absf( Norm( baseValuex, baseValuey, baseValuez ) - Norm( accel_x, accel_y, accel_z ) ) / kAccelerometerMinStep - 1.0, 0.0, 1.0 );

            // small changes are attenuated as noise, large changes follow the reading
            double alpha = (1.0 - fadeFactor) * kFilteringFactor / kAccelerometerNoiseAttenuation + kFilteringFactor * fadeFactor;
                             
            // alpha runs from 0.3 when fadeFactor is 0 to 0.9 when it is 1, and fadeFactor 0.5
            // gives 0.15 + 0.45 = 0.6. Expanding the blend, alpha 0.3 keeps 7% of the previous
            // output and alpha 0.9 keeps 1%.
            x = accel_x * alpha + (1.0 - alpha) * baseValuex;
            y = accel_y * alpha + (1.0 - alpha) * baseValuey;
            z = accel_z * alpha + (1.0 - alpha) * baseValuez;

            // The listener receives the filtered y as its x, the filtered x as its y, and z
            // negated.
            listener.onAccelerationChanged((float)y, (float)x, (float)-z);
		}    
    };
    
    /**
     * Prefers a getRotation method found by reflection on the default display's runtime class.
     * getDeclaredMethods lists only the methods that class itself declares, so when none is found
     * there the older getOrientation value is used instead.
     */
    public static void Initialise(Activity app)
    {
        Method mthd = null;
        WindowManager windowManager = (WindowManager)app.getSystemService(Context.WINDOW_SERVICE);
        Class displayClass = windowManager.getDefaultDisplay().getClass();
        Method[] dispMethods = displayClass.getDeclaredMethods();               
        String rotFnName = "getRotation";               
        for (Method method : dispMethods) 
        { 
            if (method.getName().equals(rotFnName))
            {
                mthd = method;
                break;
            }
        }
 
        Display display = windowManager.getDefaultDisplay();
        if (mthd != null)
        {
            try              
            {
                // A failure of the reflective call is swallowed and leaves s_nOrientation at its
                // earlier value, which is 1 if no earlier call succeeded.
                s_nOrientation = ((Integer)mthd.invoke(display)).intValue();
            }
            catch (Exception ex)
            {
            }
        }
        else
        {
            s_nOrientation = display.getOrientation();
        }       
    }
	
	/**
	 * Returns true if the manager is listening to accelerometer changes
	 */
	public static boolean isListening() 
	{
		return running;
	}

	/**
	 * Unregisters listeners
	 */
	public static void stopListening() 
	{
		// running is cleared before unregistering, so isListening reports false even when
		// unregisterListener throws and the empty catch swallows it.
		running = false;
		try {
			if (sensorManager != null && sensorEventListener != null) 
			{
				sensorManager.unregisterListener(sensorEventListener);
			}
		} catch (Exception e) {}
	}

	/**
	 * Returns true if at least one Accelerometer sensor is available
	 */
	public static boolean isSupported() 
	{
		// Computed once and cached in supported, as FALSE when no activity context exists yet; the
		// branch that does query also leaves sensorManager set.
		if (supported == null) 
		{
			if (JetCarStuntsActivity.getContext() != null) 
			{
				sensorManager = (SensorManager) JetCarStuntsActivity.getContext().
						getSystemService(Context.SENSOR_SERVICE);
				List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
				supported = Boolean.valueOf(sensors.size() > 0);
			} else {
				supported = Boolean.FALSE;
			}
		}
		return supported;
	}

	/**
	 * Registers a listener and start listening
	 * @param accelerometerListener
	 * 			 callback for accelerometer events
	 */
	public static void startListening(AccelerometerListener accelerometerListener) 
	{
		// Precondition: JetCarStuntsActivity.getContext must already return the activity, which
		// its onCreate stores.
		sensorManager = (SensorManager) JetCarStuntsActivity.getContext().
				getSystemService(Context.SENSOR_SERVICE);
		
		// Take all sensors in device and filter only acceleration
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		
		// With no accelerometer nothing is registered, and running keeps its previous value.
		if (sensors.size() > 0) 
		{
			// Only the first accelerometer in the list is used, and SENSOR_DELAY_GAME requests the
			// platform's game-rate delivery.
			sensor = sensors.get(0);			
			running = sensorManager.registerListener(sensorEventListener,sensor, SensorManager.SENSOR_DELAY_GAME);
			listener = accelerometerListener;
		}
	}
	
	private static double Norm(double X, double Y, double Z)
    {
        return Math.sqrt(X * X + Y * Y + Z * Z);
    }

    private static double Clamp(double X, double A, double B)
    {
        // Returns A below the range, B above it and X otherwise, so Clamp(1.5, 0, 1) is 1.
        return (X < A) ? (A) : ((X > B) ? (B) : (X));
    }
    
    private static double absf(double a) { return (a < 0.0) ? -a : a; }

}
