package com.velvivia.baseactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvivia.Harness;
import com.velvivia.glview.JetCarStuntsView;
import com.velvivia.stubs.Engine;

import org.junit.Test;

import java.util.List;

public class BaseActivityTest extends Harness {

    private JetCarStuntsBaseActivity activity() {
        return (JetCarStuntsBaseActivity) controller.get();
    }

    @Test
    public void launchGivesTheEngineScreenVarsAndFilesPathThenResumesUnderTheGlView() {
        launch(JetCarStuntsBaseActivity.class, false);

        assertEquals(List.of("setScreenVars", "setUserFilesPath", "onResume"), engineCalls());
        assertEquals(List.of(activity().getFilesDir().getPath(), activity().getPackageCodePath()),
                List.of(Engine.calls("setUserFilesPath").get(0).args));
        assertTrue(view() instanceof JetCarStuntsView);
    }
}
