/*
 * Stand-in for the audio device behind AudioTrack: a Robolectric shadow of its 16-bit write that
 * keeps each block written, with its track, and takes as long as the samples last at the track's
 * rate, as a device that plays them would.
 */
package com.velvivia.stubs;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(AudioTrack.class)
public class ShadowAudioDevice extends ShadowAudioTrack {

    /**
     * One block of samples written to a track.
     */
    public static class Block {
        public final AudioTrack track;
        public final short[] samples;

        Block(AudioTrack track, short[] samples) {
            this.track = track;
            this.samples = samples;
        }
    }

    private static final List<Block> sBlocks = new ArrayList<Block>();

    @RealObject
    private AudioTrack mTrack;

    /**
     * format and isBlocking are ignored: each write reports every short written and waits out the
     * block's playing time, while a real non-blocking AudioTrack write returns at once and may
     * write fewer.
     */
    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format,
            boolean isBlocking) {
        synchronized (sBlocks) {
            sBlocks.add(new Block(mTrack, Arrays.copyOfRange(audioData, offsetInShorts, offsetInShorts + sizeInShorts)));
        }
        long frames = sizeInShorts / mTrack.getChannelCount();
        try {
            Thread.sleep(frames * 1000 / mTrack.getSampleRate());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return sizeInShorts;
    }

    /**
     * The blocks written so far, in order.
     */
    public static List<Block> blocks() {
        synchronized (sBlocks) {
            return new ArrayList<Block>(sBlocks);
        }
    }

    public static void clear() {
        synchronized (sBlocks) {
            sBlocks.clear();
        }
    }
}
