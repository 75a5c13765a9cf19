/*
 * Robolectric tests of Surgeon3's launch and lifecycle, plus two helpers that the other test
 * classes share. nativeCalls collects lines printed with the libgame prefix, and logged counts log
 * messages that match exactly. Each test empties nativeCalls first and ends the game in tearDown.
 */
package uk.co.alnoria.surgeon3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	/** The lines that the native stand-in printed; each test clears it before it launches. */
	static final List<String> nativeCalls = new ArrayList<String>();

	static
	{
		// System.out is replaced once per JVM with an auto-flushing stream over the old one. Only
		// println(String) is overridden, so other print calls are not collected.
		System.setOut(new PrintStream(System.out, true)
		{
			@Override
			public void println(String line)
			{
				if (line.startsWith("libgame "))
				{
					// The prefix "libgame " is eight characters long, so substring(8) keeps just
					// the call, such as "Surgeon3.onStopJNI()".
					nativeCalls.add(line.substring(8));
				}
				super.println(line);
			}
		});
	}

	private ActivityController<Surgeon3> controller;

	static long logged(String msg)
	{
		// Counts exact message matches across every tag.
		return ShadowLog.getLogs().stream().filter(l -> l.msg.equals(msg)).count();
	}

	@Before
	public void setUp()
	{
		nativeCalls.clear();
	}

	@After
	public void tearDown()
	{
		LaunchGame.end(controller);
	}

	@Test
	public void launchRestoresDataShowsToastAndCountsActivities()
	{
		controller = LaunchGame.launch();
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof ApplicationAS3);
		assertEquals("Android-1.com", ShadowToast.getTextOfLatestToast());
		// The launch writes the Cocos2dx preferences file under /data/data on this host, and
		// LaunchGame.end deletes it again.
		assertTrue(new File("/data/data/" + app.getPackageName() + "/shared_prefs/Cocos2dxPrefsFile.xml").isFile());
		assertEquals(1, logged("no. activites resumed: 1 no. paused: 0"));
		assertEquals(1, logged("CocosSoundExtras.Init"));
	}

	@Test
	public void pauseStopsNativeAndLaterResumeStartsIt()
	{
		controller = LaunchGame.launch();
		// The launch makes no native calls; pause then adds onStopJNI and resume adds onStartJNI,
		// in that order.
		assertEquals(List.of(), nativeCalls);
		controller.pause();
		assertEquals(List.of("Surgeon3.onStopJNI()"), nativeCalls);
		controller.resume();
		assertEquals(List.of("Surgeon3.onStopJNI()", "Surgeon3.onStartJNI()"), nativeCalls);
	}

	@Test
	public void secondLauncherInstanceThatIsNotRootStopsEarly()
	{
		controller = LaunchGame.launch();
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<Surgeon3> second = Robolectric.buildActivity(Surgeon3.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		shadowOf(second.get()).setIsTaskRoot(false);
		second.create();
		assertEquals(1, logged("Main Activity is not the root. Not launching."));
		// The second instance is not the task root, so it logs, finishes, and does not run
		// CocosSoundExtras.Init a second time.
		assertEquals(1, logged("CocosSoundExtras.Init"));
		assertTrue(second.get().isFinishing());
		second.destroy();
		assertFalse(AmbientPlayer.IsPlaying());
	}

	@Test
	public void screenOffRaisesTheLockScreenFlag() throws Exception
	{
		controller = LaunchGame.launch();
		Field flag = Surgeon3.class.getDeclaredField("m_isOnLockScreen");
		flag.setAccessible(true);
		// The flag is static and outlives the activity, so it is cleared before the broadcast and
		// again after the check to keep other tests unaffected.
		flag.set(null, false);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue((Boolean) flag.get(null));
		flag.set(null, false);
	}

	@Test
	public void destroyEndsEverySubsystemAndTheGameLaunchesAgain()
	{
		LaunchGame.launch().pause().stop().destroy();
		ThrowingRunnable[] calls = { PaymentService::HasInternetConnection, () -> AdUtils.TrackIAPPurchase("x", 0),
				ExpansionDownloader::IsExpansionFilesPresent, UIUtils::ShowCloseAppDialog, AudioService::RequestAudioFocus,
				AmbientPlayer::IsPlaying, MusicPlayer::StopAll, () -> CocosSoundExtras.SetVolume(1, 1f) };
		for (ThrowingRunnable call : calls)
		{
			// After destroy, the static instance of each listed subsystem is gone, so every one of
			// these calls throws NullPointerException.
			assertThrows(NullPointerException.class, call);
		}
		controller = LaunchGame.launch();
		assertFalse(AmbientPlayer.IsPlaying());
		// A fresh launch brings them all back.
		assertTrue(PaymentService.HasInternetConnection());
	}
}
