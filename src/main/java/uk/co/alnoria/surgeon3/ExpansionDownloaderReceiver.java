/*
 * Named by the download service as its alarm receiver; it only logs each broadcast.
 */
package uk.co.alnoria.surgeon3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ExpansionDownloaderReceiver extends BroadcastReceiver
{
  public void onReceive(Context context, Intent intent)
  {
    MTLog.Debug( "MT Expansion Downloader",  "On Receive" );
  }
}
