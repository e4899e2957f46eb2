/*
 * Static wrapper that reads the display rotation once, registers one accelerometer listener and
 * passes each sensor reading through a normalising, adaptive low-pass filter before forwarding it.
 * Initialise must run before startListening, which dereferences the stored activity, and before
 * isSupported, which otherwise caches false for good. The rotation captured at initialisation
 * decides whether the filter swaps the x and y axes. The filter state lives inside the single
 * anonymous listener, so it carries over between a stop and a later start.
 */
package com.velvivia.accelerometer;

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
	private static Activity m_activity = null;
	
	/**
	 * Defaults to 1 and keeps that value if invoking getRotation throws; only 0 changes the
	 * filter's axis mapping.
	 */
	private static int s_nOrientation = 1;
	
	public static void Initialise(Activity a_activity)
	{
		m_activity = a_activity;
		
		Method getRotationMethod = null;
		
		WindowManager wMgr = (WindowManager)m_activity.getSystemService(Context.WINDOW_SERVICE);
		Method[] methods = wMgr.getDefaultDisplay().getClass().getDeclaredMethods();
		String methodName = "getRotation";
		
		// Look up getRotation by reflection; fall back to getOrientation when absent.
		for(int i = 0, len = methods.length; i < len; i++)
		{
			// Only the first method with that name is taken, and its parameter list is not
			// checked.
			if (methods[i].getName().equals(methodName))
			{
				getRotationMethod = methods[i];
				break;
			}
		}
		
		Display display = wMgr.getDefaultDisplay();
		
		if (getRotationMethod != null)
		{
			try
			{
				Object value = getRotationMethod.invoke(display);
				s_nOrientation = (Integer)value;
			}
			catch (Exception e)
			{
			}
		}
		else
			s_nOrientation = display.getOrientation();
	}

	private static boolean running = false;

	public static boolean isListening()
	{
		return running;
	}

	public static void stopListening()
	{
		running = false;
		try
		{
			if (sensorManager != null && sensorEventListener != null)
			{
				sensorManager.unregisterListener(sensorEventListener);
			}
		}
		catch (Exception e) {}
	}

	private static Boolean supported;

	public static boolean isSupported()
	{
		// The first call fixes the answer for the life of the class and, as a side effect, stores
		// the sensor manager that stopListening later uses.
		if (supported == null)
		{
			if (m_activity != null)
			{
				sensorManager = (SensorManager) m_activity.getSystemService(Context.SENSOR_SERVICE);
				List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
				supported = Boolean.valueOf(sensors.size() > 0);
			}
			else
			{
				supported = Boolean.FALSE;
			}
		}
		return supported;
	}

	private static SensorManager sensorManager;
	private static Sensor sensor;

	public static void startListening(AccelerometerListener accelerometerListener)
	{
		sensorManager = (SensorManager) m_activity.getSystemService(Context.SENSOR_SERVICE);


		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

		// With no accelerometer nothing changes here; otherwise running holds what
		// registerListener reports, so it stays false if registration fails.
		if (sensors.size() > 0)
		{
			sensor = sensors.get(0);
			running = sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
			listener = accelerometerListener;
		}
	}

	private static double Norm(double ax, double ay, double az) 
	{
		return Math.sqrt(ax*ax + ay*ay + az*az);
	}

	private static double Clamp(double v, double min, double max)
	{
		if(v < min)
			return min;
		else if(v > max) 
			return max;

		return v;
	}

	private static double absf(double v)
	{
		if(v < 0)
			return -v;
		else
			return v;
	}

	private static SensorEventListener sensorEventListener = new SensorEventListener()
	{
		// Non-static members.
		private long now = 0;
		private long timeDiff = 0;
		private long lastUpdate = 0;
		private long lastShake = 0;
		private double x = 0;
		private double y = 0;
		private double z = 0;
		private final double kFilteringFactor = 0.9;
		private final double kAccelerometerMinStep = 0.02;
		private final double kAccelerometerNoiseAttenuation = 3.0;

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}

		public void onSensorChanged(SensorEvent event)
		{
			now = event.timestamp;
			
			double norm_Of_g = Norm(event.values[0], event.values[1], event.values[2]);
			
			// A near-zero reading would divide by zero, so the norm becomes 1 and the raw values
			// pass through unscaled.
			if(norm_Of_g <= 0.000000000000000000000000000000001f)
				norm_Of_g = 1.0;

			// Dividing by the length gives a unit vector, so only the direction of gravity is
			// filtered, not its magnitude.
			double xaccel = event.values[0] / norm_Of_g;
			double yaccel = event.values[1] / norm_Of_g;
			double zaccel = event.values[2] / norm_Of_g;

			// For rotation 0, (x, y) becomes (y, -x); for example (1, 0) maps to (0, -1).
			if(s_nOrientation == 0)
			{
				double tmp = -xaccel;
				xaccel = yaccel;
				yaccel = tmp;
			}

			// First pass blends 90% of the new reading with 10% of the previous output.
			double fX = xaccel * kFilteringFactor + x * (1.0 - kFilteringFactor);
			double fY = yaccel * kFilteringFactor + y * (1.0 - kFilteringFactor);
			double fZ = zaccel * kFilteringFactor + z * (1.0 - kFilteringFactor);

			double norm_Of_filtered = Norm(fX, fY, fZ);
			
			double norm_Of_unfiltered = Norm(xaccel, yaccel, zaccel);
			double diff_acc = absf(norm_Of_filtered - norm_Of_unfiltered);
			
			// Example: a diff of 0.03 gives 0.03 / 0.02 - 1 = 0.5; a diff at or below 0.02 clamps
			// to 0, and one at or above 0.04 clamps to 1.
			double adaptive_factor = Clamp(diff_acc/kAccelerometerMinStep - 1.0, 0.0, 1.0);
			// Factor 0 gives 0.9 / 3 = 0.3 for heavy smoothing of small changes, factor 1 gives
			// 0.9, and 0.5 gives 0.6, so larger jumps follow the new reading faster.
			double adaptive_kFilteringFactor = (1.0 - adaptive_factor) * kFilteringFactor / kAccelerometerNoiseAttenuation + adaptive_factor * kFilteringFactor;
			
			// Second blend between the raw unit vector and the first-pass result; the outcome is
			// kept as state for the next event.
			x = xaccel * adaptive_kFilteringFactor + fX * (1.0 - adaptive_kFilteringFactor);
			y = yaccel * adaptive_kFilteringFactor + fY * (1.0 - adaptive_kFilteringFactor);
			z = zaccel * adaptive_kFilteringFactor + fZ * (1.0 - adaptive_kFilteringFactor);
			// Delivered in the order (y, x, -z) as floats, to the listener that startListening
			// stored.
			listener.onAccelerationChanged((float)y, (float)x, -(float)z);
		}
	};

	private static AccelerometerListener listener;
}
