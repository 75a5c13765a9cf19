/*
 * Wraps the expansion-file download library behind static calls from the game. Init builds the
 * single instance, which reads the installed version code and scans storage for an existing main
 * expansion file, settling the version that GetMainExpansionPath uses. StartDownload asks the
 * library's service to fetch missing files, with a pending intent that reopens this activity from
 * the notification. When a download is needed, it connects a client stub on the UI thread.
 * Progress and state callbacks from the service go to native code through the JNI methods. Destroy
 * disconnects the stub and clears the instance.
 */
package uk.co.alnoria.surgeon3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;

public class ExpansionDownloader implements IDownloaderClient
{
	/**
	 * Starts as the installed version code; _isExpansionFilesPresent rewrites it to the version
	 * whose expansion file it checks or finds, and path lookups use it.
	 */
	private int							m_versionCodePresent;
	private PackageInfo					m_pInfo;
	private IDownloaderService			mRemoteService;
	private static long					k_mainFileSize = 104091648L;
	private Context						m_context;
	private static ExpansionDownloader	m_instance = null;
	private IStub						m_DownloaderClientStub;

	public ExpansionDownloader( Context context)
	{
		m_context = context;
		try
		{
			m_pInfo				= m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0);
			m_versionCodePresent	= m_pInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			MTLog.Error("MT ExpansionDownloader", "ExpansionDownloader");
			 e.printStackTrace();
			assert(false);
		}

		// Scanning here settles m_versionCodePresent before any path is requested.
		_isExpansionFilesPresent();
	}

	public static void Destroy()
	{
		// Init must have run, since m_instance is used without a check. The stub exists only after
		// a download was started and its UI-thread task has run.
		if (m_instance.m_DownloaderClientStub != null)
		{
			m_instance.m_DownloaderClientStub.disconnect(m_instance.m_context);
		}
		// A cleared context makes a still-pending stub-creation task return early.
		m_instance.m_context = null;
		m_instance = null;
	}

	public static String GetMainExpansionPath( )
	{
		MTLog.Debug( "MT ExpansionDownloader", "GetMainExpansionPath: " + m_instance._getMainExpansionFilePath() );
		return m_instance._getMainExpansionFilePath();
	}

	public static void Init(Context context)
	{
		MTLog.Debug("MT ExpansionDownloader", "Init");
		assert(m_instance == null);

		m_instance = new ExpansionDownloader(context);
	}

	public static boolean IsExpansionFilesPresent()
	{
		return m_instance._isExpansionFilesPresent();
	}

	public static void StartDownload( )
	{
		m_instance._startDownload();
	}

	private String _getMainExpansionFilePath( )
	{
		return _getMainExpansionFilePath(m_versionCodePresent);
	}

	private String _getMainExpansionFilePath(int versionCode)
	{
		// true selects the main expansion file name for that version; generateSaveFileName places
		// that name in the library's save directory.
		String expansionAPKFileName = Helpers.getExpansionAPKFileName(m_context, true, versionCode);
		String mainFilePath 		= Helpers.generateSaveFileName(m_context, expansionAPKFileName);
		MTLog.Debug("MT ExpansionDownloader", "_getMainExpansionFilePath " + mainFilePath);
		return mainFilePath;
	}

	private boolean _isExpansionFilesPresent()
	{
		boolean bMainFileExists	= false;
		MTLog.Debug("MT ExpansionDownloader", "_isExpansionFilesPresent");
		if (Helpers.isExternalMediaMounted())
		{
			// Steps back ten version codes at a time: from 35 it checks 35, 25, 15 and 5, then
			// stops once v is no longer positive. If no file is found, m_versionCodePresent ends
			// as the last version checked, 5 here.
			int v = m_versionCodePresent;
			while (v > 0)
			{
				String expansionAPKFileName = Helpers.getExpansionAPKFileName(m_context, true, v);

				File file = new File(_getMainExpansionFilePath(v));
				if (file.exists())
				{
					bMainFileExists = true;
					m_versionCodePresent = v;
					MTLog.Debug("MT ExpansionDownloader", "_isExpansionFilesPresent " + expansionAPKFileName + " exists: yes");
					break;
				}
				else
				{
					MTLog.Debug("MT ExpansionDownloader", "_isExpansionFilesPresent " + expansionAPKFileName + " exists: no");
				}

				m_versionCodePresent = v;
				v -= 10;
			}
		}
		else
		{
			MTLog.Debug("MT ExpansionDownloader", "_isExpansionFilesPresent: External media not mounted! :-(" );

		}

		return bMainFileExists;
	}

	private void _startDownload( )
	{
		try
		{

			// The stored context must be an Activity. Its launch action and categories are copied
			// so the notification reopens it the same way.
			Activity activity 			= (Activity)m_context;

			Intent launchIntent 		= activity.getIntent();
			Intent intentToLaunchThisActivityFromNotification = new Intent(m_context, m_context.getClass());
			intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

			if(launchIntent.getCategories() != null)
			{
				for(String cat : launchIntent.getCategories())
				{
					intentToLaunchThisActivityFromNotification.addCategory(cat);
				}
			}

			// FLAG_UPDATE_CURRENT reuses a matching pending intent with request code 0 and
			// refreshes it rather than creating a second one.
			PendingIntent pendingIntent = PendingIntent.getActivity(m_context, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);

			// Request to start the download
			int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(m_context, pendingIntent, ExpansionDownloaderService.class);

			MTLog.Debug("MT Expansion Downloader", "StartDownload " + startResult);

			// The DownloaderService has started downloading the files, show progress
			if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
			{
				// Setup our DownloaderClientStub
				MTLog.Debug("MT Expansion Downloader", "Create stub " + startResult);
				// The stub is created and connected on the UI thread, and onServiceConnected later
				// relies on it being set.
				final Runnable r = new Runnable()
				{
					public void run()
					{
						// Destroy may have run since this was posted.
						if (m_context == null)
						{
							return;
						}
						m_DownloaderClientStub = DownloaderClientMarshaller.CreateStub(m_instance, ExpansionDownloaderService.class);
						m_DownloaderClientStub.connect(m_context);
					}
				};

				activity.runOnUiThread(r);
			}

		}
		catch (PackageManager.NameNotFoundException e)
		{
			 // startDownloadServiceIfRequired declares this exception for when the package
			 // information cannot be read.
			 MTLog.Error("MT Expansion Downloader", "ERROR!");
			 e.printStackTrace();
		}
	}

	/**
	 * Implemented in native code; the library's state codes and byte counts are passed through
	 * unchanged.
	 */
	private native void jniOnStatusChanged(int _newState);
	private native void jniOnDownloadProgress(long p_overallProgress, long p_overallTotal);

	public void onDownloadProgress( DownloadProgressInfo progress)
	{
		MTLog.Debug("MT Expansion Downloader", "StartDownload progress: " + progress.mOverallProgress + " / " + progress.mOverallTotal);
		// The overall bytes done and the total, across all files.
		jniOnDownloadProgress(progress.mOverallProgress, progress.mOverallTotal);
	}

	public void onDownloadStateChanged(final int _status)
	{
		MTLog.Debug("MT Expansion Downloader", "onDownloadStateChanged " + _status);

		// If SDK level < 14 arbitrarily wait 150ms before calling jniOnStatusChanged
		// I am doing this because this method appears to sometimes be called before the GL Context 
		// has had time to be created and this appears to cause a crash in it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			MTLog.Debug("MT Expansion Downloader", "arbitrary wait of 150ms before calling jniOnStatusChanged on SDK < 14 to prevent GL Context crash");

			// The Handler binds to the calling thread's Looper, so the delayed call runs on that
			// same thread.
			final Handler h = new Handler();
			h.postDelayed(new Runnable()
			{
				public void run()
				{
				   MTLog.Debug("MT Expansion Downloader", "Calling jniOnStatusChanged" );
				   jniOnStatusChanged(_status);
				}
			}, 150);
		}
		else
		{
			jniOnStatusChanged(_status);
		}
	}

	public void onServiceConnected( Messenger m )
	{
		MTLog.Debug("MT ExpansionDownloader", "onServiceConnected " + m.toString());
		// Wraps the service messenger in a proxy and registers this client's messenger, so the
		// service sends updates here. This needs the stub set in _startDownload.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(m_DownloaderClientStub.getMessenger());
	}
}
