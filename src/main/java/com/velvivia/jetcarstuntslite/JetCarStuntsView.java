/*
 * Runs the same frame loop as the glview package's view, but for JetCarStuntsActivity: that
 * activity goes to JetCarStuntsLib on each surface change and each frame step, and steps are timed
 * in microseconds from System.nanoTime.
 */
package com.velvivia.jetcarstuntslite;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's surface, and its own renderer. The renderer runs on the GL thread: it hands the
 * surface size to JetCarStuntsLib and steps the game once a frame.
 */
public class JetCarStuntsView extends GLSurfaceView implements GLSurfaceView.Renderer
{
    private JetCarStuntsActivity mActivity;
    private long                 mLastStepNanos = 0;

    public JetCarStuntsView(Context context, JetCarStuntsActivity activity)
    {
        super(context);
        mActivity = activity;
        // Starts the GL thread in continuous mode; onSurfaceChanged comes before the first
        // onDrawFrame, so mLastStepNanos is set before any step is measured.
        setRenderer(this);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
    }

    public void onSurfaceChanged(GL10 gl, int w, int h)
    {
        JetCarStuntsLib.onSurfaceChanged(mActivity, w, h);
        // Time is counted from here, so the first step after a new surface does not span a pause.
        mLastStepNanos = System.nanoTime();
    }

    public void onDrawFrame(GL10 gl)
    {
        long now = System.nanoTime();
        // Microseconds since the previous step, as JetCarStuntsLib.step expects.
        JetCarStuntsLib.step(mActivity, (int) ((now - mLastStepNanos) / 1000));
        mLastStepNanos = now;
    }
}
