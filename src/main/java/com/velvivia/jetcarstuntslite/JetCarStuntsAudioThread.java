/*
 * Streams game audio from an AsyncTask background thread. doInBackground raises the thread's
 * priority and opens a 22050 Hz mono 16-bit AudioTrack in streaming mode. It then has
 * JetCarStuntsLib.fillAudioBuffer fill a short buffer and writes it to the track, repeating until
 * quit is called. A write to a streaming track blocks until there is room, which paces the loop to
 * playback. The track is stopped and released when the loop ends.
 */
package com.velvivia.jetcarstuntslite;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.util.Log;

public class JetCarStuntsAudioThread extends AsyncTask
{
    private AudioTrack mAudioTrack   = null;
    private short[]    mAudioBuffer  = null;
    /**
     * volatile because quit is called from the UI thread while the loop reads the flag on the
     * background thread. The flag is checked only between buffers, so the loop ends after the
     * current write returns.
     */
    private volatile boolean mShouldQuit = false;
    private int        mBufferSize   = 0;

    public JetCarStuntsAudioThread()
    {        
    }

    public void quit()
    {
        mShouldQuit = true;
    }

    private void initialise()
    {
        final int SAMPLE_RATE = 22050;
        final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        final int BITS_PER_SAMPLE = AudioFormat.ENCODING_PCM_16BIT;
        final int MIN_BUFFER_SIZE = 4096;
        final int AUDIO_STREAM = AudioManager.STREAM_MUSIC;
        final int MODE = AudioTrack.MODE_STREAM;

        // Size in bytes: the device minimum for this format, but never below 4096.
        mBufferSize = Math.max(AudioTrack.getMinBufferSize
                              (SAMPLE_RATE, CHANNEL_CONFIG, BITS_PER_SAMPLE),
                              MIN_BUFFER_SIZE);
        Log.d("Audio", "Buffer size is: " + mBufferSize);
        mAudioTrack = new  AudioTrack(AUDIO_STREAM, SAMPLE_RATE, CHANNEL_CONFIG, BITS_PER_SAMPLE, mBufferSize, MODE);
        if (mAudioTrack == null)
        {
            Log.d("Audio", "ERROR: AudioTrack could not be created.");
        }
        else
        {
            mAudioBuffer = new short[getBufferSizeInSamples()];
            mAudioTrack.play();
        }
    }

    private int getBufferSizeInSamples()
    {
        // Each 16-bit mono sample takes two bytes, so 4096 bytes hold 2048 samples.
        return mBufferSize/2;
    }

    private void fillBuffer()
    {
        JetCarStuntsLib.fillAudioBuffer(mAudioBuffer, getBufferSizeInSamples());
    }

    private void processBuffer()
    {
        // 1. Fill buffer.
        fillBuffer();

        // 2. Transfer a block of data to audio device.
        mAudioTrack.write(mAudioBuffer, 0, getBufferSizeInSamples());
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        // Runs at maximum thread priority so the track keeps being fed during play.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        initialise();

        while (!mShouldQuit)
        {
            // 1. Fill buffer.
            // 2. Transfer data to audio device.
            processBuffer();
        }

        // 3. Cleanup.
        cleanup();
        return null;
    }

    @Override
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
        if (mAudioTrack == null)
            return;
        mAudioTrack.stop();
        mAudioTrack.release();
        mAudioTrack = null;
    }
}
