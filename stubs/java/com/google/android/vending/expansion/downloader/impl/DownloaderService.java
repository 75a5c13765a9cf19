// Replacement of Google Play's expansion downloader library, written from the game's callers.
// Started, it asks the licence server (a stand-in that always refuses) for the files' URLs, so it
// ends in STATE_FAILED_UNLICENSED and fetches nothing.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service
{
	private int m_state = 0;			// 0: not started yet
	private Messenger m_client = null;

	// Receives the client's report (onClientUpdated) and answers with the current state
	private final Messenger m_messenger = new Messenger(new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == DownloaderServiceMarshaller.MSG_CLIENT_UPDATED)
			{
				m_client = msg.replyTo;
				sendState();
			}
		}
	});

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		setState(IDownloaderClient.STATE_FETCHING_URL);
		String[] urls = LicenceServer.requestFileUrls(getPackageName());
		if (urls == null)
		{
			// Refused: nothing is fetched. The service stays up so a client can still learn the state.
			setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return m_messenger.getBinder();
	}

	private void setState(int state)
	{
		m_state = state;
		sendState();
	}

	private void sendState()
	{
		if (m_client == null || m_state == 0)
		{
			return;
		}
		try
		{
			m_client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_STATE_CHANGED, m_state, 0));
		}
		catch (RemoteException e)
		{
			m_client = null;	// the client is gone
		}
	}
}
