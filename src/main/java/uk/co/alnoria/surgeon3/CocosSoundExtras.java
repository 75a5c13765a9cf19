/*
 * Reaches into Cocos2d-x's private sound state by reflection so the game can set per-stream pitch
 * and volume and measure how long a sound lasts. Init must run first: it copies references to the
 * engine's SoundPool and its path-to-ID maps into static fields that every other method reads.
 * GetDurationInMs maps an ID back to an asset path through the stream map, then opens that asset
 * with a short-lived MediaPlayer to read its length. Destroy only drops these references; the
 * objects themselves stay with the engine.
 */
package uk.co.alnoria.surgeon3;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxSound;

public class CocosSoundExtras
{
	private static Context m_context = null;
	private static SoundPool m_soundPool = null;
	/**
	 * These are the engine's own map objects, not copies, so entries the engine adds to them after
	 * Init are seen here.
	 */
	private static HashMap<String,Integer> m_pathSoundIDMap = null;
	private static HashMap<String,ArrayList<Integer>> m_pathStreamIDsMap = null;

	public static void Destroy()
	{
		m_context = null;
		m_soundPool = null;
		m_pathSoundIDMap = null;
		m_pathStreamIDsMap = null;
	}

	public static int GetDurationInMs( int soundID )
	{
		MTLog.Debug("MT JNI", "GetDurationInMs soundId: " + soundID);
		int duration = 0;

		// An ID with no match gives an empty path, which skips the MediaPlayer step and returns 0.
		String strSoundPath = GetKeyFromValue(soundID);

		MTLog.Debug("MT JNI", "Sound path: " + strSoundPath);

		if (!strSoundPath.equals(""))
		{
			MediaPlayer mp = new MediaPlayer();

			try (AssetFileDescriptor fd = m_context.getAssets().openFd(strSoundPath))
			{
			  mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			  mp.prepare();
			  duration = mp.getDuration();
			}

			catch (IOException ex) { ex.printStackTrace(); }
			finally { mp.release(); }
		}
		return duration;
	}

	/**
	 * Scans every path's stream ID list and returns the first path whose list holds the ID, or an
	 * empty string when none does.
	 */
	private static String GetKeyFromValue(Integer soundID)
	{
		Iterator<String> it = m_pathStreamIDsMap.keySet().iterator();
		while (it.hasNext())
		{
			String key = it.next();
			ArrayList<Integer> soundIDArray = m_pathStreamIDsMap.get(key);
			if(soundIDArray.contains(soundID))
			{
			  MTLog.Debug("found sound effect from keyset", "" + soundID);
				return key;
			}
		}
		MTLog.Error("MT JNI", "Key could not be found for value: " + soundID.toString() + " in the map m_pathSoundIDMap");
		return "";
	}

	public static void Init(Context context)
	{
		MTLog.Debug("MT JNI x", "CocosSoundExtras.Init");

		m_context = context;

		Field privateSoundField = null;
		Field privateSoundPoolField = null;
		Field privateSoundIDMap = null;
		Field privateStreamIDsMap = null;
		try
		{
			privateSoundField = Cocos2dxHelper.class.getDeclaredField("sCocos2dSound");
			privateSoundPoolField = Cocos2dxSound.class.getDeclaredField("mSoundPool");
			privateSoundIDMap = Cocos2dxSound.class.getDeclaredField("mPathSoundIDMap");
			privateStreamIDsMap = Cocos2dxSound.class.getDeclaredField("mPathStreamIDsMap");

			privateSoundField.setAccessible(true);
			privateSoundPoolField.setAccessible(true);
			privateSoundIDMap.setAccessible(true);
			privateStreamIDsMap.setAccessible(true);

			Cocos2dxSound thisSound = (Cocos2dxSound)privateSoundField.get(new Cocos2dxHelper());

			m_soundPool = (SoundPool)privateSoundPoolField.get(thisSound);
			m_pathSoundIDMap = (HashMap<String,Integer>)privateSoundIDMap.get(thisSound);
			m_pathStreamIDsMap = (HashMap<String,ArrayList<Integer>>)privateStreamIDsMap.get(thisSound);

			MTLog.Debug("MT JNI", "sound id map size: " + m_pathSoundIDMap.size());
			MTLog.Debug("MT JNI", "Stream id map size: " + m_pathStreamIDsMap.size());
		}

		catch (NoSuchFieldException e)
		{
			// A failed lookup is only printed, and the static references then stay null.
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
	}

	public static void SetPitch( int streamID, float pitch )
	{
		MTLog.Debug("MT JNI", "CocosSoundExtras.SetPitch soundId: " + streamID + " volume: " + pitch);
		// setRate changes the playback speed of a stream that is already playing, which shifts its
		// pitch.
		m_soundPool.setRate(streamID, pitch);
	}

	public static void SetVolume( int streamID, float fVolume )
	{
	  // The same gain goes to the left and right channels.
	  m_soundPool.setVolume(streamID, fVolume, fVolume);
	}
}
