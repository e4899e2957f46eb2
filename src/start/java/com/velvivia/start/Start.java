/*
 * Runs one activity class under Robolectric from creation to destruction. setup() takes it through
 * create, start and resume, and then the test thread plays the GL thread's part by calling the
 * renderer's surface and frame callbacks by hand. Every call Engine recorded is printed, and the
 * run ends with pause, stop and destroy. Engine is cleared first because its recorded calls
 * persist from one run to the next.
 */
package com.velvivia.start;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.velvivia.baseactivity.JetCarStuntsBaseActivity;
import com.velvivia.jetcarstuntslite.JetCarStuntsActivity;
import com.velvivia.stubs.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: launches an activity as Android does (the application first, then create, start and
 * resume), plays the GL thread's part once, prints the calls that the engine stand-in received,
 * then pauses and destroys the activity. Run one method of it with the README's start commands.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void lite() throws Exception {
        run(JetCarStuntsActivity.class);
    }

    @Test
    public void base() throws Exception {
        run(JetCarStuntsBaseActivity.class);
    }

    private static void run(Class<? extends Activity> activityClass) throws Exception {
        Engine.clear();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The GL view is the content's only child and is its own renderer, so this cast reaches
        // the callbacks directly.
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) content.getChildAt(0);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        for (int frame = 0; frame < 2; frame++) {
            // Sleeping between frames keeps each step's microsecond count well above zero, for
            // example about 16000.
            Thread.sleep(16);
            renderer.onDrawFrame(null);
        }
        System.out.println(activityClass.getSimpleName() + ": the engine received");
        for (Engine.Call call : Engine.calls())
            System.out.println("  " + call);
        // Pausing before stop and destroy follows the order Android itself uses.
        controller.pause().stop().destroy();
    }
}
