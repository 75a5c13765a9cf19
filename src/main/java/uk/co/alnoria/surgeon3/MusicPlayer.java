/*
 * Keeps one MediaPlayer per sound path in a singleton map, so music tracks can be loaded, paused,
 * resumed and stopped by name. Init creates the singleton and must run before any static call;
 * each static method forwards to the matching instance method. PlayMusic only creates, prepares
 * and stores a player with its looping set, and start is called by Resume or ResumeAll. Stop and
 * StopAll release players and remove them from the map, so the same path can be loaded again
 * afterwards.
 */
package uk.co.alnoria.surgeon3;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class MusicPlayer
{
    private static MusicPlayer instance = null;
    private static String TAG = "MT MusicPlayer";

    /**
     * Pairs a player with its last set volume; new players start at half volume on both channels.
     */
    private class PlayerInfo
    {
        private float m_volume = 0.5f;
        public MediaPlayer m_mediaPlayer = null;

        public PlayerInfo( MediaPlayer p_mediaPlayer )
        {
            m_mediaPlayer = p_mediaPlayer;
            m_mediaPlayer.setVolume(m_volume, m_volume);
        }

        public void setVolume( float p_volume )
        {
            m_volume = p_volume;
            m_mediaPlayer.setVolume(m_volume, m_volume);
        }

    };

    private Context m_context = null;
    private HashMap<String, PlayerInfo> m_playerInfoMap = new HashMap<String, PlayerInfo>();

    public MusicPlayer( Context context )
    {
        m_context = context;
    }

    static public void Destroy()
    {
        instance = null;
    }

    static public void Init( Context p_context )
    {
        instance = new MusicPlayer( p_context );
    }

    static public void Pause( String p_sound )
    {
        // Asserts run only when assertions are enabled; otherwise a missing Init shows up as a
        // NullPointerException.
        assert( instance != null );
        instance._pause( p_sound );
    }

    static public void PauseAll()
    {
        assert( instance != null );
        instance._pauseAll();
    }

    static public void PlayMusic( String p_sound, boolean p_loop )
    {
        assert( instance != null );
        instance._playMusic( p_sound, p_loop );
    }

    static public void Resume( String p_sound )
    {
        assert( instance != null );
        instance._resume( p_sound );
    }

    static public void ResumeAll()
    {
        assert( instance != null );
        instance._resumeAll();
    }

    static public void Stop( String p_sound, boolean p_loop )
    {
        assert( instance != null );
        instance._stop( p_sound );
    }

    static public void StopAll()
    {
        assert( instance != null );
        instance._stopAll();
    }

    private void _pause( String p_sound )
    {
        PlayerInfo pi = m_playerInfoMap.get( p_sound );
        // p_sound must already have been loaded by PlayMusic, because an unknown path gives null
        // here.
        assert( pi != null );

        pi.m_mediaPlayer.pause();
    }

    private void _pauseAll()
    {
        MTLog.Error( TAG, "_pauseAll" );
        for (Map.Entry<String, PlayerInfo> entry : m_playerInfoMap.entrySet() )
        {
            PlayerInfo pi = entry.getValue();
            pi.m_mediaPlayer.pause();
        }
    }

    private void _playMusic( String p_sound, boolean p_loop )
    {
        PlayerInfo pi = m_playerInfoMap.get( p_sound );
        // A path already in the map is left alone, so a second call neither restarts the track nor
        // changes its looping.
        if ( pi == null )
        {
            pi = new PlayerInfo( createMediaPlayer( p_sound ) );
            pi.m_mediaPlayer.setLooping( p_loop );
            m_playerInfoMap.put(p_sound, pi);
        }
        else
        {
            MTLog.Error(TAG, "_playMusic: already exists: "+p_sound );
        }
    }

    private void _resume( String p_sound )
    {
        PlayerInfo pi = m_playerInfoMap.get( p_sound );
        assert( pi != null );

        pi.m_mediaPlayer.start();
    }

    private void _resumeAll()
    {
        MTLog.Error( TAG, "_resumeAll" );
        for (Map.Entry<String,PlayerInfo> entry : m_playerInfoMap.entrySet() )
        {
            PlayerInfo pi = entry.getValue();
            pi.m_mediaPlayer.start();
        }
    }

    private void _stop( String p_sound )
    {
        MTLog.Error( TAG, "_stop: "+p_sound );
        // Removal goes through the iterator so the map can be changed while it is being walked.
        Iterator< Map.Entry <String,PlayerInfo> > i = m_playerInfoMap.entrySet().iterator();
        while( i.hasNext() )
        {
            Map.Entry<String,PlayerInfo> entry = i.next();
            if ( entry.getKey().equals(p_sound) )
            {
                PlayerInfo pi = entry.getValue();
                // A released player cannot be reused, so its entry is removed and a later
                // PlayMusic builds a fresh one.
                pi.m_mediaPlayer.stop();
                pi.m_mediaPlayer.release();
                i.remove();
            }
        }
    }

    private void _stopAll()
    {
        MTLog.Error( TAG, "_stopAll" );
        Iterator< Map.Entry <String,PlayerInfo> > i = m_playerInfoMap.entrySet().iterator();
        while( i.hasNext() )
        {
            Map.Entry<String,PlayerInfo> entry = i.next();
            PlayerInfo pi = entry.getValue();
            pi.m_mediaPlayer.stop();
            pi.m_mediaPlayer.release();
            i.remove();
        }
    }

    private MediaPlayer createMediaPlayer( String p_sound )
    {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try
        {
            // Paths starting with "/" are read from the file system; any other path is opened as
            // an asset.
            if(p_sound.startsWith("/"))
            {
                try (FileInputStream inputStream = new FileInputStream(p_sound))
                {
                    mediaPlayer.setDataSource(inputStream.getFD());
                }
            }
            else
            {
                try (AssetFileDescriptor assetFileDescriptor = this.m_context.getAssets().openFd(p_sound))
                {
                    mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                }
            }
            // prepare runs synchronously, so the player is ready to start when this returns.
            mediaPlayer.prepare();
        }

        catch (Exception e)
        {
            // On any failure the half-built player is released and null is returned.
            mediaPlayer.release();
            mediaPlayer = null;
            MTLog.Error(TAG, "error: "+e.getMessage() );
            e.printStackTrace();
        }

        return mediaPlayer;
    }
}
