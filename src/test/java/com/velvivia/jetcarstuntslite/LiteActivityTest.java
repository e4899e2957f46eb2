/*
 * Tests JetCarStuntsActivity through the same Harness checks used for the base activity. Only the
 * launch check differs, because this activity sends setUserFilesPath and onResume but no
 * setScreenVars.
 */
package com.velvivia.jetcarstuntslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.velvivia.Harness;
import com.velvivia.stubs.Engine;

import org.junit.Test;

import java.util.List;

public class LiteActivityTest extends Harness {

    private JetCarStuntsActivity activity() {
        return (JetCarStuntsActivity) controller.get();
    }

    @Test
    public void launchGivesTheEngineTheFilesPathThenResumesUnderTheGlView() {
        launch(JetCarStuntsActivity.class, false);

        assertEquals(List.of("setUserFilesPath", "onResume"), engineCalls());
        // The path given is getFilesDir() as a string.
        assertEquals(activity().getFilesDir().toString(), Engine.calls("setUserFilesPath").get(0).args[0]);
        assertTrue(view() instanceof JetCarStuntsView);
    }

    @Test
    public void frameLoopHandsOnTheSurfaceSizeAndStepsByTheTimePassed() throws Exception {
        launch(JetCarStuntsActivity.class, false);
        assertFrameLoopHandsOnTheSurfaceSizeAndStepsByTheTimePassed();
    }

    @Test
    public void touch() throws Exception {
        launch(JetCarStuntsActivity.class, false);
        assertTwoFingersReachTheEngineOnTheGlThread();
    }

    @Test
    public void touchRules() throws Exception {
        launch(JetCarStuntsActivity.class, false);
        assertHighPointersAndFingersHeldAcrossAPauseAreDropped();
    }

    @Test
    public void backKey() throws Exception {
        launch(JetCarStuntsActivity.class, false);
        assertBackGoesToTheEngineAndOtherKeysDoNot();
    }

    @Test
    public void tilt() {
        launch(JetCarStuntsActivity.class, true);
        assertTiltIsFilteredToTheEngineUntilPause();
    }

    @Test
    public void noAccelerometerNoListener() {
        launch(JetCarStuntsActivity.class, false);
        // Confirming that resume ran means the empty listener list shows no listener was
        // registered, not one still waiting to be added.
        assertTrue(engineCalls().contains("onResume"));
        assertTrue(shadowOf(sensorManager()).getListeners().isEmpty());
    }

    @Test
    public void audio() throws Exception {
        launch(JetCarStuntsActivity.class, false);
        assertAudioStreamsTheEngineUntilPauseAndAgainAfterResume();
        // JetCarStuntsAudioThread here is the lite package's class, resolved without an import; a
        // fresh instance keeps the activity's own stream out of the cancel check.
        JetCarStuntsAudioThread stream = new JetCarStuntsAudioThread();
        assertACancelledStreamEndsCleanly(stream, stream::quit);
    }

    @Test
    public void pauseResumeDestroy() {
        launch(JetCarStuntsActivity.class, false);
        assertEngineFollowsPauseAndResumeAndDestroyEndsTheProcess();
    }

    @Test
    public void asset() throws Exception {
        launch(JetCarStuntsActivity.class, false);
        assertAssetIsFoundByNameAndAMissingOneLogged(activity()::getAsset);
    }
}
