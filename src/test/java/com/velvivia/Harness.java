package com.velvivia;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.velvivia.baseactivity.JetCarStuntsBaseActivity;
import com.velvivia.stubs.Engine;
import com.velvivia.stubs.ShadowAudioDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Runs an activity as Android does, with the engine and audio device stand-ins, and plays the
 * player and the GL thread. State that one sandbox shares between tests is cleared first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

    protected ActivityController<? extends Activity> controller;
    private boolean resumed;

    @Before
    public void clearShared() {
        Engine.clear();
        ShadowAudioDevice.clear();
        ReflectionHelpers.setStaticField(com.velvivia.jetcarstuntslite.AccelerometerManager.class, "supported", null);
        ReflectionHelpers.setStaticField(com.velvivia.accelerometer.AccelerometerManager.class, "supported", null);
        JetCarStuntsBaseActivity.bSoftKeysHidden = false;
    }

    /** Pauses a resumed activity, which ends its audio stream. */
    @After
    public void pauseLeftOver() {
        if (resumed)
            pause();
    }

    protected void launch(Class<? extends Activity> activityClass, boolean accelerometer) {
        if (accelerometer)
            shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        controller = Robolectric.buildActivity(activityClass).setup();
        resumed = true;
    }

    protected void pause() {
        controller.pause();
        resumed = false;
    }

    protected void resume() {
        controller.resume();
        resumed = true;
    }

    protected static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    protected GLSurfaceView view() {
        return (GLSurfaceView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Waits until the GL thread has run every event queued before this call. */
    protected void awaitGl() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        view().queueEvent(done::countDown);
        assertTrue(done.await(5, SECONDS));
    }

    /** A touch event on the view; pointers are given as id, x, y triples. */
    protected void touch(int action, int... pointers) {
        int count = pointers.length / 3;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = pointers[3 * i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointers[3 * i + 1];
            coords[i].y = pointers[3 * i + 2];
        }
        view().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The names of the engine's calls, in order, leaving out the audio stream's. */
    protected static List<String> engineCalls() {
        List<String> names = new ArrayList<String>();
        for (Engine.Call call : Engine.calls())
            if (!call.name.equals("fillAudioBuffer"))
                names.add(call.name);
        return names;
    }

    /** The engine's touch calls, each as its name and int arguments after the activity. */
    protected static String touches() {
        StringBuilder text = new StringBuilder();
        for (Engine.Call call : Engine.calls())
            if (call.name.startsWith("touch"))
                text.append(call.name).append(List.of(call.args).subList(1, 5)).append(' ');
        return text.toString().trim();
    }
}
