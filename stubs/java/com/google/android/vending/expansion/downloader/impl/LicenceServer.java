// Stand-in for Google Play's licence server, which the expansion downloader library asks for the
// expansion files' URLs. That server cannot be had here, so this one always refuses.
package com.google.android.vending.expansion.downloader.impl;

public class LicenceServer
{
	// The files' URLs for this app, or null: not licensed
	public static String[] requestFileUrls(String packageName)
	{
		return null;
	}
}
