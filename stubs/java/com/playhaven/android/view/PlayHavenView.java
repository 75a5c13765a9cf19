// Stand-in for the PlayHaven ad SDK (no server): an empty view for one placement's content. The
// content ends through dismiss, which is reported once to the window that shows it.
package com.playhaven.android.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.playhaven.android.Placement;

public class PlayHavenView extends FrameLayout
{
	// Native code gets the ordinal, so keep this order.
	public enum DismissType
	{
		BackButton,	// closed with the back button
		Purchase	// content ended with a purchase
	}

	private final Placement         m_placement;
	private final PlayHavenListener m_listener;
	private boolean                 m_dismissed = false;

	PlayHavenView( Context context, Placement placement, PlayHavenListener listener )
	{
		super(context);
		m_placement = placement;
		m_listener  = listener;
	}

	public String getPlacementTag()
	{
		return m_placement.getPlacementTag();
	}

	Placement getPlacement()
	{
		return m_placement;
	}

	// Ends the content; only the first call is reported.
	public void dismiss( DismissType type, Bundle data )
	{
		if( m_dismissed )
		{
			return;
		}
		m_dismissed = true;
		m_listener.viewDismissed(this, type, data != null ? data : new Bundle());
	}
}
