/*
 * Logs each broadcast's action and extras, and on a screen-off action raises the lock-screen flag
 * through Surgeon3.SetLockScreenFlag.
 */
package uk.co.alnoria.surgeon3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class IntentReceiver extends BroadcastReceiver
{
	private String TAG = "MT_IntentReceiver";

    @Override
    public void onReceive( Context context, Intent intent)
    {
    	Bundle extras 		= intent.getExtras();
        String action 		= intent.getAction();

        // Broadcasts without an action skip the screen-off check.
        if( action != null )
        {
        	MTLog.Debug(TAG, "action: " + intent.getAction());

        	if( action.equals(Intent.ACTION_SCREEN_OFF) )
        	{
        		Surgeon3.SetLockScreenFlag(true);
        	}
        }

        if( extras != null )
        {
        	MTLog.Debug(TAG, "extras: " + extras.toString());
        }

    }
}
