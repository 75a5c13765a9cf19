// Replacement of Google Play's expansion downloader library, written from the game's callers.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

public class Helpers
{
	// "main.<versionCode>.<package>.obb", or "patch..." when not main
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
	{
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	// <external storage>/Android/obb/<package>/<fileName>
	public static String generateSaveFileName(Context c, String fileName)
	{
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName() + "/" + fileName;
	}

	public static boolean isExternalMediaMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
