// Stand-in for the PlayHaven ad SDK (no server): a dialog that shows a PlayHavenView for its
// placement. The back button ends the content with BackButton; each ending closes the dialog and
// goes to the window's listener and to the placement's listener.
package com.playhaven.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.playhaven.android.Placement;
import com.playhaven.android.PlacementListener;
import com.playhaven.android.PlayHavenException;

public class Windowed extends Dialog
{
	private final PlayHavenListener m_listener;
	private Placement               m_placement = null;
	private PlayHavenView           m_view      = null;

	public Windowed( Activity activity, PlayHavenListener listener )
	{
		super(activity);
		m_listener = listener;
	}

	public void setPlacement( Placement placement )
	{
		m_placement = placement;
	}

	@Override
	public void show()
	{
		m_view = new PlayHavenView(getContext(), m_placement, new PlayHavenListener()
		{
			@Override
			public void viewDismissed( PlayHavenView view, PlayHavenView.DismissType type, Bundle data )
			{
				onContentEnded(view, type, data);
			}

			@Override
			public void viewFailed( PlayHavenView view, PlayHavenException exception )
			{
				m_listener.viewFailed(view, exception);
			}
		});
		setContentView(m_view);
		super.show();
	}

	// Back button and other cancels end the shown content instead of only closing the dialog.
	@Override
	public void cancel()
	{
		if( m_view != null )
		{
			m_view.dismiss(PlayHavenView.DismissType.BackButton, new Bundle());
		}
		else
		{
			super.cancel();
		}
	}

	private void onContentEnded( PlayHavenView view, PlayHavenView.DismissType type, Bundle data )
	{
		// A view replaced by a later show is no longer this window's content.
		if( view != m_view )
		{
			return;
		}
		m_view = null;
		// Closed first, so a listener may show new content in this window.
		dismiss();
		m_listener.viewDismissed(view, type, data);
		PlacementListener placementListener = view.getPlacement().getListener();
		if( placementListener != null )
		{
			placementListener.contentDismissed(view.getPlacement(), type, data);
		}
	}
}
