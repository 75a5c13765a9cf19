// Replacement of Google Play's expansion downloader library, written from the game's callers.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

public class DownloaderClientMarshaller
{
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;
	public static final int DOWNLOAD_REQUIRED = 2;

	// Service -> client: arg1 is the state
	public static final int MSG_STATE_CHANGED = 10;
	// Service -> client: data holds KEY_TOTAL and KEY_PROGRESS (longs)
	public static final int MSG_PROGRESS = 11;
	public static final String KEY_TOTAL = "overallTotal";
	public static final String KEY_PROGRESS = "overallProgress";
	// Start intent extra: the PendingIntent that reopens the game
	public static final String EXTRA_PENDING_INTENT = "pendingIntent";

	public static int startDownloadServiceIfRequired(Context c, PendingIntent notificationClient, Class<?> serviceClass)
		throws NameNotFoundException
	{
		int versionCode = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
		String name = Helpers.getExpansionAPKFileName(c, true, versionCode);
		if (new File(Helpers.generateSaveFileName(c, name)).exists())
		{
			return NO_DOWNLOAD_REQUIRED;
		}
		Intent intent = new Intent(c, serviceClass);
		intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
		c.startService(intent);
		return LVL_CHECK_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass)
	{
		return new IStub()
		{
			// Delivers the service's messages to the client on the main thread
			private final Messenger m_messenger = new Messenger(new Handler(Looper.getMainLooper())
			{
				@Override
				public void handleMessage(Message msg)
				{
					if (msg.what == MSG_STATE_CHANGED)
					{
						client.onDownloadStateChanged(msg.arg1);
					}
					else if (msg.what == MSG_PROGRESS)
					{
						client.onDownloadProgress(new DownloadProgressInfo(
							msg.getData().getLong(KEY_TOTAL), msg.getData().getLong(KEY_PROGRESS)));
					}
				}
			});

			private final ServiceConnection m_connection = new ServiceConnection()
			{
				public void onServiceConnected(ComponentName name, IBinder binder)
				{
					client.onServiceConnected(new Messenger(binder));
				}

				public void onServiceDisconnected(ComponentName name)
				{
				}
			};

			private boolean m_bound = false;

			// Binds from the main looper's queue: the connection comes later anyway, and whoever
			// plays the device (a test) can first set up the service that StartDownload started.
			public void connect(final Context c)
			{
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					public void run()
					{
						m_bound = c.bindService(new Intent(c, serviceClass), m_connection, Context.BIND_AUTO_CREATE);
					}
				});
			}

			public void disconnect(Context c)
			{
				if (m_bound)
				{
					c.unbindService(m_connection);
					m_bound = false;
				}
			}

			public Messenger getMessenger()
			{
				return m_messenger;
			}
		};
	}
}
