/*
 * Callback contract through which the accelerometer manager delivers each filtered sample.
 */
package com.velvivia.accelerometer;

public interface AccelerometerListener
{
	void onAccelerationChanged(float x, float y, float z);
}
