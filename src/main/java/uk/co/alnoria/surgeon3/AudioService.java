/*
 * Handles music-stream audio focus through a static singleton. Init builds it, and the constructor
 * immediately requests focus. RequestAudioFocus and ReleaseAudioFocus forward to the instance, and
 * Destroy gives up focus only if it is held. The focus-change listener keeps m_hasAudioFocus
 * current and tells native code about gains and losses. A request is refused without asking the
 * system while another source's music is playing.
 */
package uk.co.alnoria.surgeon3;

import android.content.Context;
import android.media.AudioManager;

public class AudioService
{
	private static AudioService 				instance 			= null;
	private 	   String							TAG		     		= "AudioListener";
    /**
     * True only after a granted request or an AUDIOFOCUS_GAIN callback. Release or loss sets it
     * back to false.
     */
    private 	   boolean 						m_hasAudioFocus		= false;
    private 	   boolean 						m_waitingForFocusBack =	false;
	private        AudioManager                 m_am;
    private 	   AudioManager.OnAudioFocusChangeListener 	m_afChangeListener;

	public AudioService( Context c )
	{
        m_am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        m_hasAudioFocus = false;
        _getAudioFocus();
	}

	public static void Init( Context c )
	{
		instance = new AudioService(c);
	}

	public static void Destroy()
	{
		instance._destroy();
		instance = null;
	}

	public static void ReleaseAudioFocus()
	{
		instance._releaseAudioFocus();
	}

	public static boolean RequestAudioFocus()
	{
		return instance._getAudioFocus();
	}


	native private void onAudioFocusGained( );
	native private void onAudioFocusLost( );

	public void _destroy()
	{
		if (m_hasAudioFocus)
		{
			m_am.abandonAudioFocus(m_afChangeListener);
		}
		m_am = null;
		m_afChangeListener = null;
	}

	public boolean _getAudioFocus()
	{
		MTLog.Debug(TAG, "audio_focus_requested");
		
		// The early return stops a repeat request from replacing the registered listener.
		if (m_hasAudioFocus)
		{
			MTLog.Debug(TAG, "Already have music focus");
			return m_hasAudioFocus;
		}
		
		// check if Music is used from other apps
		if (m_am.isMusicActive())
		{
			MTLog.Debug(TAG, "Music is playing, focus denied");
			return false;
		}
	
		// assign listener
		m_afChangeListener = new AudioManager.OnAudioFocusChangeListener()
		{
			@Override
			public void onAudioFocusChange(int focusChange) 
			{
				if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
				{
					MTLog.Debug(TAG, "Music focus gained");
					m_hasAudioFocus = true;
					onAudioFocusGained();
				}
				else if ( (focusChange == AudioManager.AUDIOFOCUS_LOSS) || (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) )
				{
					MTLog.Debug(TAG, "Music focus lost");
					_releaseAudioFocus();
					onAudioFocusLost();
				}
			}
		};
	
		// check if we obtained focus
		int value = m_am.requestAudioFocus(m_afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (value == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
		{
			MTLog.Debug(TAG, "Music focus granted");
			m_hasAudioFocus = true;
		}
		else
		{
			MTLog.Debug(TAG, "Music focus denied");
		}
	
		return m_hasAudioFocus;
	}

	public void _releaseAudioFocus()
	{
		m_hasAudioFocus = false;
		m_am.abandonAudioFocus(m_afChangeListener);
	}

}
