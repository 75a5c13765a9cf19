/*
 * Robolectric tests of ExpansionDownloader create main expansion files under the save paths that
 * Helpers derives from the app and a version, then launch the game. Results are read from the
 * started services, the log and LaunchTest.nativeCalls. tearDown ends the game and deletes the
 * files for versions 1, 5 and 15, the only ones these tests create, and then their directory.
 */
package uk.co.alnoria.surgeon3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpansionDownloaderTest
{
	private ActivityController<Surgeon3> controller;
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown()
	{
		LaunchGame.end(controller);
		for (int v : new int[] { 1, 5, 15 })
		{
			mainFile(v).delete();
		}
		// The directory is taken from version 0's path, which holds only while every version
		// shares one parent; File.delete removes it only once it is empty.
		mainFile(0).getParentFile().delete();
	}

	private File mainFile(int version)
	{
		return new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, version)));
	}

	private void putMainFiles(int... versions) throws Exception
	{
		for (int v : versions)
		{
			mainFile(v).getParentFile().mkdirs();
			// createNewFile returns false for a file that already exists, so a file left over from
			// an earlier run fails the test here.
			assertTrue(mainFile(v).createNewFile());
		}
	}

	/** Drains the started services; returns the last one for ExpansionDownloaderService. */
	private Intent startedDownloader()
	{
		Intent found = null;
		// Each call removes one started intent, so the loop empties the queue and keeps the last
		// intent aimed at ExpansionDownloaderService, or null when there was none.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
		{
			if (new ComponentName(app, ExpansionDownloaderService.class).equals(i.getComponent()))
			{
				found = i;
			}
		}
		return found;
	}

	@Test
	public void startDownloadRunsTheServiceAndPassesItsStateToNative() throws Exception
	{
		LaunchTest.nativeCalls.clear();
		controller = LaunchGame.launch();
		assertFalse(ExpansionDownloader.IsExpansionFilesPresent());
		ExpansionDownloader.StartDownload();
		Intent started = startedDownloader();
		assertNotNull(started);
		// The service is built by hand from the started intent, and its binder is registered so
		// that the game's bind to that intent reaches this same instance.
		ServiceController<ExpansionDownloaderService> sc = Robolectric.buildService(ExpansionDownloaderService.class, started);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ExpansionDownloaderService.class),
				new ComponentName(app, ExpansionDownloaderService.class), sc.get().onBind(started));
		sc.create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The state 15 that the service reports is both logged and passed on to native.
		assertEquals(1, LaunchTest.logged("onDownloadStateChanged 15"));
		assertTrue(LaunchTest.nativeCalls.contains("ExpansionDownloader.jniOnStatusChanged(15)"));

		Field f = ExpansionDownloader.class.getDeclaredField("m_instance");
		f.setAccessible(true);
		((ExpansionDownloader) f.get(null)).onDownloadProgress(new DownloadProgressInfo(200, 50));
		assertTrue(LaunchTest.nativeCalls.contains("ExpansionDownloader.jniOnDownloadProgress(50, 200)"));
		Thread t = new Thread(ExpansionDownloader::StartDownload);
		t.start();
		t.join();
		// StartDownload was called from another thread and joined, then Destroy runs before the
		// looper idles; Init restores the instance for the tearDown that follows.
		ExpansionDownloader.Destroy();
		shadowOf(Looper.getMainLooper()).idle();
		ExpansionDownloader.Init(controller.get());
	}

	@Test
	public void mainFileOfInstalledVersionNeedsNoDownload() throws Exception
	{
		putMainFiles(1);
		controller = LaunchGame.launch();
		ExpansionDownloader.StartDownload();
		assertNull(startedDownloader());
	}

	@Test
	public void filesAreFoundInStepsOfTenBelowTheInstalledVersionOnMountedStorage() throws Exception
	{
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 25;
		putMainFiles(15, 5);
		controller = LaunchGame.launch();
		// With version code 25 the search steps down by ten, so version 15 is found before 5; once
		// 15 is gone, 5 is used.
		assertTrue(ExpansionDownloader.IsExpansionFilesPresent());
		assertEquals(mainFile(15).getPath(), ExpansionDownloader.GetMainExpansionPath());
		mainFile(15).delete();
		assertTrue(ExpansionDownloader.IsExpansionFilesPresent());
		assertEquals(mainFile(5).getPath(), ExpansionDownloader.GetMainExpansionPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Unmounted storage reports no files even though version 5 is still on disk.
		assertFalse(ExpansionDownloader.IsExpansionFilesPresent());
	}
}
