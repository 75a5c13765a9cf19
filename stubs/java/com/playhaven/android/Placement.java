// Stand-in for the PlayHaven ad SDK (no server): one ad placement by tag. With no ad server its
// content is ready at once, so preload posts contentLoaded to the main looper.
package com.playhaven.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Placement
{
	private final String      m_tag;
	private PlacementListener m_listener = null;

	public Placement( String tag )
	{
		m_tag = tag;
	}

	public String getPlacementTag()
	{
		return m_tag;
	}

	public void setListener( PlacementListener listener )
	{
		m_listener = listener;
	}

	// Used by the window to report a dismissal to this placement's listener.
	public PlacementListener getListener()
	{
		return m_listener;
	}

	public void preload( Context context )
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if( m_listener != null )
				{
					m_listener.contentLoaded(Placement.this);
				}
			}
		});
	}
}
