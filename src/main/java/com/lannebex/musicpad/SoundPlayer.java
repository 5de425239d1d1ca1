/*
 * A process-wide sound player over one SoundPool for music streams, allowing up to 256 streams at
 * once. initialize must run before getInstance returns anything but null. It remembers the latest
 * stream for each sound id, so playing a sound again stops its previous stream first. stop and
 * stopAll halt those remembered streams.
 */
package com.lannebex.musicpad;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;

class SoundPlayer {
	private final Context context;
	private static SoundPlayer instance;

	private final SoundPool soundPool;
	private HashMap<Integer, Integer> streamIds = new HashMap<Integer, Integer>();

	private SoundPlayer(Context context) {
		this.context = context;
		this.soundPool = new SoundPool(16*16, AudioManager.STREAM_MUSIC, 0);
	}

	static SoundPlayer getInstance() {
		return instance;
	}

	public static void initialize(Context context) {
		instance = new SoundPlayer(context);
	}

	int play(int soundID, float v) {
		if (streamIds.containsKey((Integer)soundID)) {
			int streamId = streamIds.get((Integer) soundID);
			soundPool.stop(streamId);
		}
		
		// Priority 10, no looping and normal rate, with the same volume on both channels.
		int streamId = soundPool.play(soundID, v, v, 10, 0, (float) 1);
		
		streamIds.put((Integer)soundID, (Integer)streamId);
		
		return streamId;
	}

	int loadSound(String fileName) {
		// -1 is returned when the asset cannot be opened.
		int soundID = -1;
		
		try {
			AssetFileDescriptor afd = context.getAssets().openFd(fileName);
			
			soundID = soundPool.load(afd, 1);
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return soundID;
	}

	public void stop(int id) {		
		if (streamIds.containsKey((Integer)id)) {
			int streamId = streamIds.get((Integer) id);
			soundPool.stop(streamId);
		}
	}

	public void stopAll() {
		for (int id : streamIds.values()) {           
			soundPool.stop(id);
		}
		
		streamIds.clear();
	}

}
