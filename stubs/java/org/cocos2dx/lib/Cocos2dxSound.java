// Stand-in for the cocos2d-x engine's Java classes (the engine is not rebuilt): called members only.
package org.cocos2dx.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the cocos2d-x engine's sound effects: one SoundPool, each asset loaded once per
 * path, and the stream ids of each path's plays.
 */
public class Cocos2dxSound
{
	private final Context mContext;
	private final SoundPool mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	private final HashMap<String, Integer> mPathSoundIDMap = new HashMap<String, Integer>();
	private final HashMap<String, ArrayList<Integer>> mPathStreamIDsMap = new HashMap<String, ArrayList<Integer>>();

	public Cocos2dxSound(Context context)
	{
		mContext = context;
	}

	public int playEffect(String path, boolean loop)
	{
		Integer soundID = mPathSoundIDMap.get(path);
		if (soundID == null)
		{
			try
			{
				soundID = mSoundPool.load(mContext.getAssets().openFd(path), 0);
			}
			catch (IOException e)
			{
				Log.e("Cocos2dxSound", "cannot load " + path + ": " + e);
				return 0;
			}
			mPathSoundIDMap.put(path, soundID);
			mPathStreamIDsMap.put(path, new ArrayList<Integer>());
		}
		int streamID = mSoundPool.play(soundID, 1f, 1f, 1, loop ? -1 : 0, 1f);
		mPathStreamIDsMap.get(path).add(streamID);
		return streamID;
	}
}
