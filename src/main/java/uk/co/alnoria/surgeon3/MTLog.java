/*
 * Forwards debug and error messages to Android's Log while the DOLOG switch is on.
 */
package uk.co.alnoria.surgeon3;

import android.util.Log;

public class MTLog
{
	private static boolean DOLOG=true;

	public static void Debug( String tag, String msg ){if(DOLOG){Log.d(tag, msg);}}
	public static void Error( String tag, String msg ){if(DOLOG){Log.e(tag, msg);}}

}
