package com.mm.android.direct.gdmssphoneLite;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Plays short sounds (the snapshot click) from raw resources. Each sound is loaded once into a
 * numbered slot and played from there.
 */
public class MusicTool {
	private Context mContext;
	private SoundPool mSoundPool;
	/**
	 * Slot number -> sound id returned by SoundPool.load.
	 */
	private HashMap<Integer, Integer> mSoundMap = new HashMap<Integer, Integer>();

	public MusicTool(Context context) {
		mContext = context;
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}

	public void SetRes(int index, int rawId) {
		mSoundMap.put(index, mSoundPool.load(mContext, rawId, 1));
	}

	/**
	 * loop is the SoundPool repeat count: 0 plays once, -1 repeats until stopped.
	 */
	public void playSound(int index, int loop) {
		Integer soundId = mSoundMap.get(index);
		if (soundId == null) {
			return;
		}
		mSoundPool.play(soundId, 1f, 1f, 1, loop, 1f);
	}
}
