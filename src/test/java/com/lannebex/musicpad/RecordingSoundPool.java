/*
 * Replaces SoundPool in tests so MainActivityTest can read each call back through Shadow.extract.
 * load keeps the asset's start offset, play keeps the sound id and left volume, and stop keeps the
 * stream id; the other arguments are ignored. Ids returned are 1-based positions in these lists,
 * so plays.get(stream - 1)[0] is the sound a stream played.
 */
package com.lannebex.musicpad;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Test-only shadow of SoundPool: Robolectric's records nothing for load(AssetFileDescriptor, int).
 * This one numbers the loaded files and records each play and stop.
 */
@Implements(SoundPool.class)
public class RecordingSoundPool extends ShadowSoundPool {
    /** Where each loaded file starts in the package; a sound's id is its place here plus 1. */
    final List<Long> loaded = new ArrayList<>();
    /** The sound id and volume of each play; a stream's id is its place here plus 1. */
    final List<float[]> plays = new ArrayList<>();
    /**
     * Stream ids in the order stop was called; a stream stopped twice appears twice.
     */
    final List<Integer> stoppedStreams = new ArrayList<>();

    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) {
        loaded.add(afd.getStartOffset());
        return loaded.size();
    }

    @Implementation
    protected int play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate) {
        plays.add(new float[] {soundID, leftVolume});
        return plays.size();
    }

    @Implementation
    protected void stop(int streamID) {
        stoppedStreams.add(streamID);
    }
}
