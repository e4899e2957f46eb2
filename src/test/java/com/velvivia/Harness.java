/*
 * Base for the activity tests. launch, pause, resume and destroy drive a Robolectric
 * ActivityController, and the resumed flag tracks whether the @After hook still has to pause.
 * Shared statics are reset before each test, and after it the audio streams are awaited through
 * AsyncTask's serial executor. The protected assert methods hold the checks both activities share:
 * each subclass test launches its activity and calls one of them, and results are read from
 * Engine's recorded calls and ShadowAudioDevice's written blocks.
 */
package com.velvivia;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * Runs an activity as Android does, with the engine and audio device stand-ins, and plays the
 * player and the GL thread. State that one sandbox shares between tests is cleared first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

    /**
     * Set by launch; every other helper assumes a launch has already happened.
     */
    protected ActivityController<? extends Activity> controller;
    /**
     * True while the activity is resumed, so endAudio pauses only an activity that is still
     * playing audio.
     */
    private boolean resumed;

    @Before
    public void clearShared() {
        Engine.clear();
        ShadowAudioDevice.clear();
        // Clearing the cached sensor check makes each launch look for an accelerometer again, so a
        // sensor added for one test does not carry over to the next.
        ReflectionHelpers.setStaticField(com.velvivia.jetcarstuntslite.AccelerometerManager.class, "supported", null);
        ReflectionHelpers.setStaticField(com.velvivia.accelerometer.AccelerometerManager.class, "supported", null);
        // This flag is static, so without the reset it would keep the previous test's value.
        JetCarStuntsBaseActivity.bSoftKeysHidden = false;
    }

    /** Pauses a resumed activity, which ends its audio stream, and waits until the streams end. */
    @After
    public void endAudio() throws InterruptedException {
        if (resumed)
            pause();
        // Waiting here keeps a stream that is still winding down from writing blocks into the next
        // test.
        awaitStreamsEnded();
    }

    /** Waits until every audio stream started so far has ended: they run one after another. */
    private static void awaitStreamsEnded() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // A task on the serial executor starts only after every task queued before it has
        // finished, so its countDown marks the end of all earlier streams; the 5 seconds bounds
        // the wait.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(5, SECONDS));
    }

    protected void launch(Class<? extends Activity> activityClass, boolean accelerometer) {
        // The sensor must exist before setup() so the activity finds it while it is created and
        // resumed.
        if (accelerometer)
            shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // setup() runs create, start, postCreate and resume and makes the window visible, which
        // leaves the activity resumed.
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

    /** Destroys the activity as the system may, without pausing it first. */
    protected void destroy() {
        controller.destroy();
        resumed = false;
    }

    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 500 tries, about 5 seconds, then asserts once more, so a
        // condition that is never met fails the test instead of returning quietly.
        for (int tries = 0; tries < 500 && !condition.getAsBoolean(); tries++)
            Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    protected static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    protected GLSurfaceView view() {
        // The activity's GL view is expected as the first child of android.R.id.content.
        return (GLSurfaceView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Waits until the GL thread has run every event queued before this call. */
    protected void awaitGl() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // queueEvent runs events on the GL thread in the order they were queued, so the latch
        // falls only after the earlier touch and key events have reached Engine.
        view().queueEvent(done::countDown);
        assertTrue(done.await(5, SECONDS));
    }

    /** A touch event on the view; pointers are given as id, x, y triples. */
    protected void touch(int action, int... pointers) {
        // Integer division drops an incomplete trailing triple; for example, touch(ACTION_DOWN, 0,
        // 10, 20) builds one pointer with id 0 at (10, 20).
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
        // Both times are 0. The arguments after coords are meta state, button state, x and y
        // precision, device id, edge flags, source and flags, all 0 except the two precisions of
        // 1.
        view().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The names of the engine's calls, in order, leaving out the audio stream's. */
    protected static List<String> engineCalls() {
        List<String> names = new ArrayList<String>();
        // The audio stream calls fillAudioBuffer at its own pace, so counting it would make the
        // order of the other calls unpredictable.
        for (Engine.Call call : Engine.calls())
            if (!call.name.equals("fillAudioBuffer"))
                names.add(call.name);
        return names;
    }

    /** The engine's touch calls, each as its name and int arguments after the activity. */
    protected static String touches() {
        StringBuilder text = new StringBuilder();
        // args[0] is the activity, so subList(1, 5) keeps x, y, id and numTaps, giving for example
        // touchBegan[10, 20, 0, 1].
        for (Engine.Call call : Engine.calls())
            if (call.name.startsWith("touch"))
                text.append(call.name).append(List.of(call.args).subList(1, 5)).append(' ');
        return text.toString().trim();
    }

    // The jobs that both activities share, run on a launched activity.

    /** Plays the GL thread: a surface, then two frames some time apart. */
    protected void assertFrameLoopHandsOnTheSurfaceSizeAndStepsByTheTimePassed() throws InterruptedException {
        // The test thread plays the GL thread here, calling the callbacks in the order
        // GLSurfaceView would.
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) view();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        renderer.onDrawFrame(null);
        // The gap is measured inside the interval between the two draws, so the second step's
        // microseconds must be at least this gap. A 30 ms sleep gives a gap of at least 30,000,000
        // ns and so a step of at least 30,000.
        long before = System.nanoTime();
        Thread.sleep(30);
        long between = System.nanoTime() - before;
        renderer.onDrawFrame(null);

        assertEquals(List.of(controller.get(), 800, 480), List.of(Engine.calls("onSurfaceChanged").get(0).args));
        List<Engine.Call> steps = Engine.calls("step");
        assertEquals(2, steps.size());
        assertTrue((Integer) steps.get(1).args[1] >= between / 1000);
    }

    protected void assertTwoFingersReachTheEngineOnTheGlThread() throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, 0, 10, 20);
        // Pointer index 1 is placed in the action's index bits to mark which pointer went down.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 10, 20, 1, 30, 40);
        // There are no index bits here, so the pointer at index 0, id 0, is the one lifting.
        touch(MotionEvent.ACTION_POINTER_UP, 0, 10, 20, 1, 30, 40);
        touch(MotionEvent.ACTION_MOVE, 1, 50, 60);
        awaitGl();
        // In the expected trace, the second finger's arrival also moves the first with a count of
        // 2. The lift ends id 0 and moves the other finger, and from then on the remaining finger
        // is reported with 0 in the id place.
        assertEquals("touchBegan[10, 20, 0, 1] touchMoved[10, 20, 0, 2] touchBegan[30, 40, 1, 2] "
                + "touchEnded[10, 20, 0, 1] touchMoved[30, 40, 0, 1] touchMoved[50, 60, 0, 1]", touches());
    }

    protected void assertHighPointersAndFingersHeldAcrossAPauseAreDropped() throws InterruptedException {
        // Pointer id 5 must produce no engine call, and the id 0 finger's up after pause and
        // resume must not end it, which leaves only its touchBegan.
        touch(MotionEvent.ACTION_DOWN, 5, 10, 20);
        touch(MotionEvent.ACTION_DOWN, 0, 10, 20);
        pause();
        resume();
        touch(MotionEvent.ACTION_UP, 0, 10, 20);
        awaitGl();
        assertEquals("touchBegan[10, 20, 0, 1]", touches());
    }

    protected void assertBackGoesToTheEngineAndOtherKeysDoNot() throws InterruptedException {
        Activity activity = controller.get();
        // onKeyUp returns true for back and false for another key. The engine call itself is
        // queued to the GL thread, so awaitGl runs before counting.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        awaitGl();
        assertEquals(List.of(activity), List.of(Engine.calls("MenuGoBack").get(0).args));
        assertEquals(1, Engine.calls("MenuGoBack").size());
    }

    private static void tilt(float x, float y, float z) {
        // Delivers one accelerometer sample straight to the registered listeners.
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, z}).build());
    }

    private static Object[] lastTilt() {
        List<Engine.Call> updates = Engine.calls("sensorUpdate");
        return updates.get(updates.size() - 1).args;
    }

    /** Launched with an accelerometer: the display's rotation is 0, which turns (x, y) to (y, -x). */
    protected void assertTiltIsFilteredToTheEngineUntilPause() {
        assertEquals(1, shadowOf(sensorManager()).getListeners().size());
        // Twenty equal samples let the filter settle. (3, 0, 4) has length 5, so the settled
        // values have magnitudes 0.6, 0 and 0.8.
        for (int i = 0; i < 20; i++)
            tilt(3, 0, 4);
        Object[] steady = lastTilt();
        assertEquals(-0.6f, (Float) steady[0], 1e-4f);
        assertEquals(0f, (Float) steady[1], 1e-4f);
        assertEquals(-0.8f, (Float) steady[2], 1e-4f);
        // A single sample pointing straight up moves the values only partway, which shows they are
        // smoothed rather than replaced.
        tilt(0, 0, 5);
        Object[] smoothed = lastTilt();
        assertTrue((Float) smoothed[0] < -0.01f && (Float) smoothed[2] > -0.99f);

        // After pause, a sample must add no sensorUpdate and the listener must be unregistered.
        int updates = Engine.calls("sensorUpdate").size();
        pause();
        tilt(0, 0, 5);
        assertEquals(updates, Engine.calls("sensorUpdate").size());
        assertTrue(shadowOf(sensorManager()).getListeners().isEmpty());
    }

    private static List<AudioTrack> tracks() {
        List<AudioTrack> tracks = new ArrayList<AudioTrack>();
        // Lists the distinct tracks in the order they first wrote, so index 1 is the stream
        // started after resume.
        for (ShadowAudioDevice.Block block : ShadowAudioDevice.blocks())
            if (!tracks.contains(block.track))
                tracks.add(block.track);
        return tracks;
    }

    protected void assertAudioStreamsTheEngineUntilPauseAndAgainAfterResume() throws InterruptedException {
        // More than one block shows that the stream keeps looping rather than writing once.
        waitUntil(() -> ShadowAudioDevice.blocks().size() > 1);
        ShadowAudioDevice.Block block = ShadowAudioDevice.blocks().get(0);
        assertEquals(22050, block.track.getSampleRate());
        assertEquals(1, block.track.getChannelCount());
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, block.track.getAudioFormat());
        // Each block holds exactly the iSize samples the engine was asked to fill, and at least
        // one sample is non-zero.
        assertEquals(Engine.calls("fillAudioBuffer").get(0).args[1], block.samples.length);
        assertFalse(Arrays.equals(new short[block.samples.length], block.samples));

        pause();
        AudioTrack first = block.track;
        // Pause must release the first track, which leaves it in STATE_UNINITIALIZED.
        waitUntil(() -> first.getState() == AudioTrack.STATE_UNINITIALIZED);
        int written = ShadowAudioDevice.blocks().size();
        resume();
        waitUntil(() -> tracks().size() == 2);
        // The new track's first block sits at index written, so the old stream wrote nothing after
        // its track was released.
        assertEquals(written, ShadowAudioDevice.blocks().indexOf(ShadowAudioDevice.blocks().stream()
                .filter(b -> b.track != first).findFirst().get()));

        // Destroying without a pause must still release the second track.
        destroy();
        AudioTrack second = tracks().get(1);
        waitUntil(() -> second.getState() == AudioTrack.STATE_UNINITIALIZED);
    }

    /** A stream cancelled while it plays, then told to quit, releases its track once and ends. */
    protected static void assertACancelledStreamEndsCleanly(AsyncTask<Object, ?, ?> stream, Runnable quit)
            throws InterruptedException {
        // Clearing first makes block 0 belong to this stream.
        ShadowAudioDevice.clear();
        stream.execute();
        waitUntil(() -> !ShadowAudioDevice.blocks().isEmpty());
        // cancel(true) interrupts the stream while it is writing, and quit runs only after that;
        // this order is what the check covers.
        stream.cancel(true);
        quit.run();
        awaitStreamsEnded();
        // Idling the main looper delivers the task's completion callbacks, which run there, before
        // the track's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioTrack.STATE_UNINITIALIZED, ShadowAudioDevice.blocks().get(0).track.getState());
    }

    protected void assertEngineFollowsPauseAndResumeAndDestroyEndsTheProcess() {
        // The last three engine calls must be onResume from the launch, then onPause and onResume.
        pause();
        resume();
        assertEquals(List.of("onResume", "onPause", "onResume"), engineCalls().subList(engineCalls().size() - 3, engineCalls().size()));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        pause();
        // The process was not killed by pause and resume; it is killed only once destroy is
        // reached through stop.
        controller.stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    protected static void assertAssetIsFoundByNameAndAMissingOneLogged(Function<String, AssetFileDescriptor> getAsset)
            throws IOException {
        AssetFileDescriptor fd = getAsset.apply("name");
        byte[] head = new byte[4];
        fd.createInputStream().read(head);
        // The first four bytes and the length of 73 identify the file found under that name.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, head);
        assertEquals(73, fd.getLength());

        // A missing name returns null and logs an error, checked as the first log under the
        // jetcarstunts tag.
        assertNull(getAsset.apply("missing"));
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("jetcarstunts").get(0).type);
    }

    protected void assertNoChallengesThenBuyLinkThenExit(Runnable getChallengeStats, Runnable buyLink, Runnable exitApplication) {
        getChallengeStats.run();
        // No challenges are known, so the engine is told there are 0 new ones.
        assertEquals(List.of(controller.get(), 0), List.of(Engine.calls("OnlineConnectivitySetNewChallenges").get(0).args));

        buyLink.run();
        // buyLink opens the store page as an ACTION_VIEW intent for this package's details URI.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.velvivia.jetcarstunts", intent.getDataString());

        exitApplication.run();
        // exitApplication ends the process itself.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
