// Stand-in for the PlayHaven ad SDK (no server): keeps the log level and the credentials given to
// configure, and logs them.
package com.playhaven.android;

import android.content.Context;
import android.util.Log;

public class PlayHaven
{
	private static final String TAG = "PlayHaven";

	private static int    s_logLevel = Log.INFO;
	private static String s_token    = null;
	private static String s_secret   = null;

	public static void setLogLevel( int level )
	{
		s_logLevel = level;
	}

	public static void configure( Context context, String token, String secret ) throws PlayHavenException
	{
		s_token  = token;
		s_secret = secret;
		Log.d(TAG, "configure (no server) token: " + s_token + " log level: " + s_logLevel);
	}
}
