// Stand-in for the PlayHaven ad SDK (no server): what a content view reports to its window's owner.
package com.playhaven.android.view;

import android.os.Bundle;

import com.playhaven.android.PlayHavenException;

public interface PlayHavenListener
{
	void viewDismissed( PlayHavenView view, PlayHavenView.DismissType type, Bundle data );

	void viewFailed( PlayHavenView view, PlayHavenException exception );
}
