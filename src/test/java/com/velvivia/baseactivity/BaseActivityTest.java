/*
 * Tests JetCarStuntsBaseActivity under Robolectric. Each test launches it through Harness and then
 * either calls a shared assert method or checks what only this activity does: screen values, the
 * choice of storage path, window flags and immersive mode. Results come from Engine's recorded
 * calls and from the window's state.
 */
package com.velvivia.baseactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.display.DisplayManagerGlobal;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.View;
import android.view.WindowManager;

import com.velvivia.Harness;
import com.velvivia.audio.JetCarStuntsAudioThread;
import com.velvivia.glview.JetCarStuntsView;
import com.velvivia.stubs.Engine;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewConfiguration;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class BaseActivityTest extends Harness {

    /**
     * These are the full-screen flags expected on the decor view when the device has no permanent
     * menu key.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private JetCarStuntsBaseActivity activity() {
        return (JetCarStuntsBaseActivity) controller.get();
    }

    /**
     * Launches a fresh activity and returns the arguments of the first matching engine call.
     * Pausing right away ends that launch's audio stream, so several launches can share one test.
     */
    private List<Object> launchFor(String call) {
        // Cleared so that get(0) is this launch's call and not an earlier one's.
        Engine.clear();
        launch(JetCarStuntsBaseActivity.class, false);
        pause();
        return List.of(Engine.calls(call).get(0).args);
    }

    private int decorFlags() {
        return activity().getWindow().getDecorView().getSystemUiVisibility();
    }

    @Test
    public void launchGivesTheEngineScreenVarsAndFilesPathThenResumesUnderTheGlView() {
        launch(JetCarStuntsBaseActivity.class, false);

        // The order matters: the screen values and the files path reach the engine before
        // onResume.
        assertEquals(List.of("setScreenVars", "setUserFilesPath", "onResume"), engineCalls());
        // A default device gives 60 fps and screen size class 0.
        assertEquals(List.of(60.0f, 0), List.of(Engine.calls("setScreenVars").get(0).args));
        assertEquals(List.of(activity().getFilesDir().getPath(), activity().getPackageCodePath()),
                List.of(Engine.calls("setUserFilesPath").get(0).args));
        WindowManager.LayoutParams window = activity().getWindow().getAttributes();
        // The window keeps the screen on and sets brightness to full.
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(1f, window.screenBrightness, 0f);
        assertTrue(view() instanceof JetCarStuntsView);
    }

    @Test
    public void launchRules() {
        // The large qualifier gives size class 2 and xlarge gives 3. The display's refresh rate is
        // overridden first, so the fps sent differs from the default 60.
        RuntimeEnvironment.setQualifiers("+large");
        DisplayInfo display = DisplayManagerGlobal.getInstance().getDisplayInfo(Display.DEFAULT_DISPLAY);
        display.refreshRateOverride = 5f;
        ReflectionHelpers.callInstanceMethod(Shadow.extract(DisplayManagerGlobal.getInstance()), "changeDisplay",
                ClassParameter.from(int.class, Display.DEFAULT_DISPLAY), ClassParameter.from(DisplayInfo.class, display));
        assertEquals(List.of(60.4f, 2), launchFor("setScreenVars"));
        RuntimeEnvironment.setQualifiers("+xlarge");
        assertEquals(3, launchFor("setScreenVars").get(1));

        // When the package source is under either of these directories, the user files path moves
        // to the external files dir instead of getFilesDir.
        for (String place : new String[] {"/mnt/asec/", "/sdcard/"}) {
            RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = place + "base.apk";
            Application app = RuntimeEnvironment.getApplication();
            assertEquals(List.of(app.getExternalFilesDir(null).getPath(), app.getPackageCodePath()), launchFor("setUserFilesPath"));
        }
    }

    @Test
    public void immersiveModeWithoutAMenuKeyIsRestoredAfterResumeAndOnFocus() {
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        launch(JetCarStuntsBaseActivity.class, false);
        assertEquals(IMMERSIVE, decorFlags());

        // Clearing the flags mimics the system showing its bars; half a second of main-looper time
        // must bring immersive mode back.
        activity().getWindow().getDecorView().setSystemUiVisibility(0);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(IMMERSIVE, decorFlags());

        activity().getWindow().getDecorView().setSystemUiVisibility(0);
        // Regaining window focus must also restore the flags at once, without waiting on the
        // looper.
        activity().onWindowFocusChanged(true);
        assertEquals(IMMERSIVE, decorFlags());
    }

    @Test
    public void noImmersiveModeWithAMenuKey() {
        // With a menu key nothing sets the flags, not on focus and not after the looper runs.
        ShadowViewConfiguration.setHasPermanentMenuKey(true);
        launch(JetCarStuntsBaseActivity.class, false);
        activity().onWindowFocusChanged(true);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(0, decorFlags());
    }

    @Test
    public void frameLoopHandsOnTheSurfaceSizeAndStepsByTheTimePassed() throws Exception {
        launch(JetCarStuntsBaseActivity.class, false);
        assertFrameLoopHandsOnTheSurfaceSizeAndStepsByTheTimePassed();
    }

    @Test
    public void touch() throws Exception {
        launch(JetCarStuntsBaseActivity.class, false);
        assertTwoFingersReachTheEngineOnTheGlThread();
    }

    @Test
    public void touchRules() throws Exception {
        launch(JetCarStuntsBaseActivity.class, false);
        assertHighPointersAndFingersHeldAcrossAPauseAreDropped();
    }

    @Test
    public void backKey() throws Exception {
        launch(JetCarStuntsBaseActivity.class, false);
        assertBackGoesToTheEngineAndOtherKeysDoNot();
    }

    @Test
    public void tilt() {
        launch(JetCarStuntsBaseActivity.class, true);
        assertTiltIsFilteredToTheEngineUntilPause();
    }

    @Test
    public void noAccelerometerNoListener() {
        launch(JetCarStuntsBaseActivity.class, false);
        // Without an accelerometer the activity registers no sensor listener.
        assertTrue(shadowOf(sensorManager()).getListeners().isEmpty());
    }

    @Test
    public void audio() throws Exception {
        launch(JetCarStuntsBaseActivity.class, false);
        assertAudioStreamsTheEngineUntilPauseAndAgainAfterResume();
        // A new stream object, separate from the activity's, so cancelling it leaves the
        // activity's audio alone.
        JetCarStuntsAudioThread stream = new JetCarStuntsAudioThread();
        assertACancelledStreamEndsCleanly(stream, stream::quit);
    }

    @Test
    public void pauseResumeDestroy() {
        launch(JetCarStuntsBaseActivity.class, false);
        assertEngineFollowsPauseAndResumeAndDestroyEndsTheProcess();
    }

    @Test
    public void asset() throws Exception {
        launch(JetCarStuntsBaseActivity.class, false);
        // getAsset is passed as a function so that the shared check can serve both activities.
        assertAssetIsFoundByNameAndAMissingOneLogged(activity()::getAsset);
    }

    @Test
    public void challengeCountBuyLinkAndExit() {
        launch(JetCarStuntsBaseActivity.class, false);
        assertNoChallengesThenBuyLinkThenExit(activity()::getChallengeStats, activity()::buyLink, activity()::exitApplication);
    }
}
