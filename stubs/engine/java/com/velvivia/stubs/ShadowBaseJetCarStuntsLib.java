/*
 * Stand-in for the native engine behind the base activity's JetCarStuntsLib: a Robolectric shadow
 * of the natives that the Java code calls, each recorded in Engine.
 */
package com.velvivia.stubs;

import com.velvivia.baseactivity.JetCarStuntsBaseActivity;
import com.velvivia.jetcarstunts.JetCarStuntsLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each shadowed static method of the base activity's JetCarStuntsLib only appends its name and
 * arguments, in call order, to Engine's shared list, while fillAudioBuffer has Engine fill the
 * first iSize samples with a tone that continues from the last buffer.
 */
@Implements(JetCarStuntsLib.class)
public class ShadowBaseJetCarStuntsLib {

    @Implementation
    protected static void step(JetCarStuntsBaseActivity activity, int usecs) {
        Engine.record("step", activity, usecs);
    }

    @Implementation
    protected static void onSurfaceChanged(JetCarStuntsBaseActivity activity, int w, int h) {
        Engine.record("onSurfaceChanged", activity, w, h);
    }

    @Implementation
    protected static void onPause() {
        Engine.record("onPause");
    }

    @Implementation
    protected static void onResume() {
        Engine.record("onResume");
    }

    @Implementation
    protected static void setScreenVars(float fps, int deviceType) {
        Engine.record("setScreenVars", fps, deviceType);
    }

    @Implementation
    protected static void setUserFilesPath(String path, String packageCodePath) {
        Engine.record("setUserFilesPath", path, packageCodePath);
    }

    @Implementation
    protected static void MenuGoBack(JetCarStuntsBaseActivity activity) {
        Engine.record("MenuGoBack", activity);
    }

    @Implementation
    protected static void OnlineConnectivitySetNewChallenges(JetCarStuntsBaseActivity activity, int NewChallenges) {
        Engine.record("OnlineConnectivitySetNewChallenges", activity, NewChallenges);
    }

    @Implementation
    protected static void sensorUpdate(float x, float y, float z) {
        Engine.record("sensorUpdate", x, y, z);
    }

    @Implementation
    protected static void touchMoved(JetCarStuntsBaseActivity activity, int x, int y, int id, int numTaps) {
        Engine.record("touchMoved", activity, x, y, id, numTaps);
    }

    @Implementation
    protected static void touchBegan(JetCarStuntsBaseActivity activity, int x, int y, int id, int numTaps) {
        Engine.record("touchBegan", activity, x, y, id, numTaps);
    }

    @Implementation
    protected static void touchEnded(JetCarStuntsBaseActivity activity, int x, int y, int id, int numTaps) {
        Engine.record("touchEnded", activity, x, y, id, numTaps);
    }

    @Implementation
    protected static void fillAudioBuffer(short[] buffer, int iSize) {
        Engine.fillAudioBuffer(buffer, iSize);
    }
}
