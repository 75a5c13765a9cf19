// Replacement of Google Play's expansion downloader library, written from the game's callers.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService
{
	// Tells the service where to send state changes and progress
	void onClientUpdated(Messenger clientMessenger);
}
