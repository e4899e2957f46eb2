/*
 * Streams audio on an AsyncTask worker thread. It opens a 22050 Hz mono 16-bit AudioTrack, then
 * repeatedly has JetCarStuntsLib fill a short buffer and writes that buffer to the track until
 * quit is called. The blocking streaming write paces the loop.
 */
package com.velvivia.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.util.Log;

import com.velvivia.jetcarstunts.JetCarStuntsLib;

public class JetCarStuntsAudioThread extends AsyncTask
{
	private AudioTrack mAudioTrack = null;
	private short[] mAudioBuffer = null;
	/**
	 * Volatile so that a quit call from another thread is seen by the loop.
	 */
	private volatile boolean mShouldQuit = false;
	private int mBufferSize = 0;
	
	public JetCarStuntsAudioThread() {}
	
	public void quit()
	{
		mShouldQuit = true;
	}	
	
	private void initialise()
	{
		final int sampleRate = 22050;			
		final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;	
				
		final int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfiguration, audioEncoding);
		
		// Size in bytes, at least 4096 even if the platform minimum is smaller.
		mBufferSize = Math.max(minBufferSize, (4 * 1024));		

		Log.d("Audio", "Buffer size is: " + mBufferSize);
		
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfiguration, audioEncoding, mBufferSize, AudioTrack.MODE_STREAM);
		
		if(mAudioTrack == null)
		{
			Log.d("Audio", "ERROR: AudioTrack could not be created.");
			
			return;
		}
		
		mAudioBuffer = new short[getBufferSizeInSamples()];
				
		mAudioTrack.play();		
	}	
	
	private int getBufferSizeInSamples()
	{		
		// Each 16-bit sample takes two bytes, so 4096 bytes hold 2048 samples.
		return (mBufferSize / 2);
	}
	
	private void fillBuffer()
	{	
		JetCarStuntsLib.fillAudioBuffer(mAudioBuffer, getBufferSizeInSamples());
	}
	
	private void processBuffer()
	{
		fillBuffer();
			
		// In stream mode this write blocks until the track accepts the data, which keeps the loop
		// in step with playback.
		mAudioTrack.write(mAudioBuffer, 0, getBufferSizeInSamples());
	}
	
	protected Object doInBackground(Object... params)
	{
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);		
		
		initialise();
						
		while(mShouldQuit == false)
		{
			processBuffer();
		}
		
		cleanup();
		
		return null;
	}
	
	protected void onCancelled()
	{		
		Log.d("Audio", "Thread cancelled.");
		
		cleanup();
	}	
	
	protected void onPostExecute(Object result)
	{		
		Log.d("Audio", "Thread cleanup (normal termination).");
		
		cleanup();
	}
	
	/**
	 * Runs at the end of the loop and again in onCancelled or onPostExecute, so only the first
	 * call stops and releases the track.
	 */
	private void cleanup()
	{
		if(mAudioTrack == null)
			return;
		mAudioTrack.stop();
		mAudioTrack.release();				
		mAudioTrack = null;
	}
}
