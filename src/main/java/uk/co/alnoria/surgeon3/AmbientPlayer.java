/*
 * Static wrapper around one Cocos2dxMusic instance for background music. Init must run before any
 * other call, since every method asserts the instance exists. Destroy stops playback and then
 * drops the instance. The mute state is kept in m_volume, so it outlasts track changes.
 */
package uk.co.alnoria.surgeon3;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxMusic;

class AmbientPlayer
{
    private static Cocos2dxMusic m_cc2dxMusic       = null;

    /**
     * Only Mute (0.0) and Unmute (1.0) change this. Play applies it again to each new track.
     */
    private static float 		 m_volume		    = 1.0f;

    public static void Init( Context context )
    {
		m_cc2dxMusic = new Cocos2dxMusic(context);

    }

    public static void Destroy()
    {
    	// Goes through Stop, which asserts, so calling Destroy before Init fails that assertion.
    	Stop();
		m_cc2dxMusic = null;
    }

    public static void Play( String pszFilePath, boolean bLoop )
    {
    	assert( m_cc2dxMusic != null );
    	m_cc2dxMusic.playBackgroundMusic(pszFilePath, bLoop);
    	// Set after starting playback, so a track started while muted stays silent.
    	m_cc2dxMusic.setBackgroundVolume( m_volume );
    }

    public static void Preload( String pszFilePath )
    {
    	assert( m_cc2dxMusic != null );
    	m_cc2dxMusic.preloadBackgroundMusic(pszFilePath);
    }

    public static void Stop()
    {
    	assert( m_cc2dxMusic != null );
		m_cc2dxMusic.stopBackgroundMusic();
    }

    public static void Pause()
    {
    	assert( m_cc2dxMusic != null );
    	m_cc2dxMusic.pauseBackgroundMusic();
    }

    public static void Resume()
    {
	assert( m_cc2dxMusic != null );
    	m_cc2dxMusic.resumeBackgroundMusic();
    }

    public static void Mute()
    {
    	assert( m_cc2dxMusic != null );
	m_volume = 0.0f;
	m_cc2dxMusic.setBackgroundVolume(m_volume);
    }

    public static void Unmute()
    {
       	assert( m_cc2dxMusic != null );
	m_volume = 1.0f;
	m_cc2dxMusic.setBackgroundVolume(m_volume);
    }

    public static boolean IsPlaying()
    {
    	assert( m_cc2dxMusic != null );
		return m_cc2dxMusic.isBackgroundMusicPlaying();
    }
}
