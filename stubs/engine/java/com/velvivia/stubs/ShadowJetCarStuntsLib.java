/*
 * Stand-in for the native engine behind the Lite edition's JetCarStuntsLib: a Robolectric shadow
 * of the natives that the Java code calls, each recorded in Engine.
 */
package com.velvivia.stubs;

import com.velvivia.jetcarstuntslite.JetCarStuntsActivity;
import com.velvivia.jetcarstuntslite.JetCarStuntsLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each shadowed static method of the Lite JetCarStuntsLib only appends its name and arguments to
 * Engine's call list, while fillAudioBuffer has Engine write a sine tone. That list and the sample
 * count are static and shared with the base shadow, so both editions' calls land together and the
 * tone continues across them.
 */
@Implements(JetCarStuntsLib.class)
public class ShadowJetCarStuntsLib {

    @Implementation
    protected static void step(JetCarStuntsActivity activity, int usecs) {
        Engine.record("step", activity, usecs);
    }

    @Implementation
    protected static void onSurfaceChanged(JetCarStuntsActivity activity, int w, int h) {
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
    protected static void GameViewReplay(JetCarStuntsActivity activity, byte[] data, String playerName) {
        Engine.record("GameViewReplay", activity, data, playerName);
    }

    @Implementation
    protected static void MenuGoBack(JetCarStuntsActivity activity) {
        Engine.record("MenuGoBack", activity);
    }

    @Implementation
    protected static void OnlineConnectivitySetNewChallenges(JetCarStuntsActivity activity, int NewChallenges) {
        Engine.record("OnlineConnectivitySetNewChallenges", activity, NewChallenges);
    }

    @Implementation
    protected static void OnlineConnectivitySetNumberOfFriends(JetCarStuntsActivity activity, int iNumberOfFriends) {
        Engine.record("OnlineConnectivitySetNumberOfFriends", activity, iNumberOfFriends);
    }

    @Implementation
    protected static void OnlineConnectivitySetFriendsScores(JetCarStuntsActivity activity, int iFriendsNumber,
            int iFriendsScore, String strFriendsName, String strFriendsPic, int iFriendsRank) {
        Engine.record("OnlineConnectivitySetFriendsScores", activity, iFriendsNumber, iFriendsScore,
                strFriendsName, strFriendsPic, iFriendsRank);
    }

    @Implementation
    protected static void OnlineConnectivityFriendsOffline(JetCarStuntsActivity activity) {
        Engine.record("OnlineConnectivityFriendsOffline", activity);
    }

    @Implementation
    protected static void sensorUpdate(float x, float y, float z) {
        Engine.record("sensorUpdate", x, y, z);
    }

    @Implementation
    protected static void touchMoved(JetCarStuntsActivity activity, int x, int y, int id, int numTaps) {
        Engine.record("touchMoved", activity, x, y, id, numTaps);
    }

    @Implementation
    protected static void touchBegan(JetCarStuntsActivity activity, int x, int y, int id, int numTaps) {
        Engine.record("touchBegan", activity, x, y, id, numTaps);
    }

    @Implementation
    protected static void touchEnded(JetCarStuntsActivity activity, int x, int y, int id, int numTaps) {
        Engine.record("touchEnded", activity, x, y, id, numTaps);
    }

    @Implementation
    protected static void setUserFilesPath(String path) {
        Engine.record("setUserFilesPath", path);
    }

    @Implementation
    protected static void fillAudioBuffer(short[] buffer, int iSize) {
        Engine.fillAudioBuffer(buffer, iSize);
    }
}
