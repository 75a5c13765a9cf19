// Stand-in for the PlayHaven ad SDK (no server): the SDK's checked exception.
package com.playhaven.android;

public class PlayHavenException extends Exception
{
	public PlayHavenException( String message )
	{
		super(message);
	}
}
