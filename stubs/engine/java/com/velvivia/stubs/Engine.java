/*
 * Stand-in for the native engine (libjetcarstunts), which is not here. The shadows of both
 * JetCarStuntsLib classes record each call and its arguments here, in order, for the tests and the
 * start to read, and fill audio buffers with a waveform of their own.
 */
package com.velvivia.stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Engine {

    /**
     * One call into the engine: the method's name and its arguments.
     */
    public static class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                if (i > 0)
                    text.append(", ");
                if (arg instanceof byte[])
                    text.append(Arrays.toString((byte[]) arg));
                else if (arg instanceof short[])
                    text.append("short[").append(((short[]) arg).length).append(']');
                else if (arg instanceof String)
                    text.append('"').append(arg).append('"');
                else if (arg != null && !(arg instanceof Number))
                    text.append(arg.getClass().getSimpleName());
                else
                    text.append(arg);
            }
            return text.append(')').toString();
        }
    }

    private static final List<Call> sCalls = new ArrayList<Call>();
    private static long sSamples = 0;

    static void record(String name, Object... args) {
        synchronized (sCalls) {
            sCalls.add(new Call(name, args));
        }
    }

    /**
     * The calls received so far, in order.
     */
    public static List<Call> calls() {
        synchronized (sCalls) {
            return new ArrayList<Call>(sCalls);
        }
    }

    /**
     * The calls of one method, in order.
     */
    public static List<Call> calls(String name) {
        List<Call> found = new ArrayList<Call>();
        for (Call call : calls())
            if (call.name.equals(name))
                found.add(call);
        return found;
    }

    public static void clear() {
        synchronized (sCalls) {
            sCalls.clear();
        }
    }

    /**
     * Fills the first size samples with a 440 Hz tone at 22050 Hz that runs on from the last
     * buffer.
     */
    static synchronized void fillAudioBuffer(short[] buffer, int size) {
        record("fillAudioBuffer", buffer, size);
        for (int i = 0; i < size; i++, sSamples++)
            buffer[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sSamples / 22050));
    }
}
