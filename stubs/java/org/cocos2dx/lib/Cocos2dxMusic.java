// Stand-in for the cocos2d-x engine's Java classes (the engine is not rebuilt): called members only.
package org.cocos2dx.lib;

import android.content.Context;

/**
 * Stand-in for the cocos2d-x engine's background music (no audio is decoded here): it keeps the
 * track, whether it plays, and its volume.
 */
public class Cocos2dxMusic
{
	private String mCurrentPath;
	private boolean mPlaying = false;
	private boolean mPaused = false;
	private float mVolume = 0.5f;

	public Cocos2dxMusic(Context context)
	{
	}

	public void preloadBackgroundMusic(String path)
	{
		mCurrentPath = path;
	}

	public void playBackgroundMusic(String path, boolean loop)
	{
		mCurrentPath = path;
		mPlaying = true;
		mPaused = false;
	}

	public void stopBackgroundMusic()
	{
		mPlaying = false;
		mPaused = false;
	}

	public void pauseBackgroundMusic()
	{
		mPaused = mPlaying;
		mPlaying = false;
	}

	public void resumeBackgroundMusic()
	{
		mPlaying = mPaused;
		mPaused = false;
	}

	public boolean isBackgroundMusicPlaying()
	{
		return mPlaying;
	}

	public float getBackgroundVolume()
	{
		return mVolume;
	}

	public void setBackgroundVolume(float volume)
	{
		mVolume = volume;
	}
}
