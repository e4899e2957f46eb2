/*
 * Declares the callback that receives filtered accelerometer readings.
 */
package com.velvivia.jetcarstuntslite;

public interface AccelerometerListener 
{

	public void onAccelerationChanged(float x, float y, float z);
}
