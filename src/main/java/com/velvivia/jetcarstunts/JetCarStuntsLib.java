/*
 * Declares the native game engine's Java entry points, all implemented in the library loaded
 * below; most take the activity so the engine can call back into it. Rendering, input, audio,
 * lifecycle and online results all cross into native code through these methods.
 */
package com.velvivia.jetcarstunts;

import com.velvivia.baseactivity.JetCarStuntsBaseActivity;

/**
 * The native engine's entry points for JetCarStuntsBaseActivity, bound by their JNI names, so the
 * package, class and method names must stay as they are.
 */
public class JetCarStuntsLib {

    /**
     * usecs is the number of microseconds since the last call to step.
     */
    public native static void step(JetCarStuntsBaseActivity activity, int usecs);
    public native static void onSurfaceChanged(JetCarStuntsBaseActivity activity, int w, int h);
    public native static void onPause();
    public native static void onResume();

    /**
     * The display's refresh rate and the screen size class (0, 2 or 3).
     */
    public native static void setScreenVars(float fps, int deviceType);

    /**
     * Tells the native library where user files are stored and where the package is installed.
     */
    public native static void setUserFilesPath(String path, String packageCodePath);

    public native static void MenuGoBack(JetCarStuntsBaseActivity activity);

    public native static void OnlineConnectivitySetNewChallenges(
            JetCarStuntsBaseActivity activity, int NewChallenges);

    public native static void sensorUpdate(float x, float y, float z);
    public native static void touchMoved(JetCarStuntsBaseActivity activity,
            int x, int y, int id, int numTaps);
    public native static void touchBegan(JetCarStuntsBaseActivity activity,
            int x, int y, int id, int numTaps);
    public native static void touchEnded(JetCarStuntsBaseActivity activity,
            int x, int y, int id, int numTaps);

    /**
     * iSize is the number of samples to fill, and it matches the length of each block later
     * written to audio.
     */
    public native static void fillAudioBuffer(short[] buffer, int iSize);

    static {
        // Runs when the class is first used, so the library is loaded before any native method can
        // run; without it each call fails with UnsatisfiedLinkError.
        System.loadLibrary("jetcarstunts");
    }
}
