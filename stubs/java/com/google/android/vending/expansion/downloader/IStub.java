// Replacement of Google Play's expansion downloader library, written from the game's callers.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub
{
	// Binds the downloader service
	void connect(Context c);

	// Unbinds the downloader service, so it sends nothing more
	void disconnect(Context c);

	// The messenger the service sends state changes and progress to
	Messenger getMessenger();
}
