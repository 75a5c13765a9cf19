/*
 * Robolectric tests of the game's UI, audio, file, time, touch and tracking helpers, each run
 * against a game launched through launch(). Private state is read by reflection through field().
 * Dialogs are fetched with dialog() and clicked with click(), and both idle the main looper so
 * queued UI work has run before anything is checked. tearDown ends the game whether or not a test
 * launched it.
 */
package uk.co.alnoria.surgeon3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxMusic;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class GameHelpersTest
{
	/**
	 * JUnit creates a new folder for each test and deletes it afterwards, so files made here never
	 * reach the next test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ActivityController<Surgeon3> controller;

	@After
	public void tearDown()
	{
		LaunchGame.end(controller);
	}

	private Surgeon3 launch()
	{
		// This is set before launch so that every media player, including any the launch makes,
		// reports a duration of 1234 ms and prepares with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1234, 0));
		LaunchTest.nativeCalls.clear();
		controller = LaunchGame.launch();
		return controller.get();
	}

	/**
	 * Reads a private field by reflection; pass null as of for a static field.
	 */
	private static Object field(Class<?> c, String name, Object of) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(of);
	}

	private static AlertDialog dialog()
	{
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog d, int button)
	{
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void closeDialogYesGoesHomeAndCancelStays()
	{
		Activity game = launch();
		UIUtils.ShowCloseAppDialog();
		AlertDialog d = dialog();
		assertEquals("Close application", shadowOf(d).getTitle());
		assertEquals("Are you sure?", shadowOf(d).getMessage());
		// Yes sits on the negative button and Cancel on the positive one, which is why the clicks
		// use those constants.
		assertEquals("Yes", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		click(d, AlertDialog.BUTTON_NEGATIVE);
		Intent home = shadowOf(game).getNextStartedActivity();
		// Yes leaves the game by starting the home screen with ACTION_MAIN and CATEGORY_HOME,
		// while Cancel below starts no activity.
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		UIUtils.ShowCloseAppDialog();
		d = dialog();
		assertEquals("Cancel", d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void alertDialogAndUrl() throws Exception
	{
		Activity game = launch();
		UIUtils.ShowAlertDialog("Title", "Message");
		AlertDialog d = dialog();
		assertEquals("Title", shadowOf(d).getTitle());
		assertEquals("Message", shadowOf(d).getMessage());
		assertEquals("OK", d.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		UIUtils.OpenURL("https://example.com/a");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/a", view.getDataString());
		Thread t = new Thread(() -> UIUtils.ShowAlertDialog("Late", "Message"));
		t.start();
		// The late alert is requested from another thread and joined, then UIUtils is destroyed
		// before the looper idles. The latest dialog is still d, which shows the queued alert
		// never appeared. Init restores UIUtils afterwards.
		t.join();
		UIUtils.Destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
		UIUtils.Init(game);
	}

	@Test
	public void progressDialogShowsAndDismissesAndDismissAloneIsNoOp()
	{
		launch();
		UIUtils.DismissProgressDialog();
		assertEquals(1, LaunchTest.logged("not doing _dismissProgressDialog"));
		UIUtils.ShowProgressDialog();
		AlertDialog d = dialog();
		assertTrue(d.isShowing());
		assertEquals("Connecting..", shadowOf(d).getMessage());
		UIUtils.DismissProgressDialog();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		// The count stays at 1, because only the dismiss with no dialog showing writes that line.
		assertEquals(1, LaunchTest.logged("not doing _dismissProgressDialog"));
	}

	@Test
	public void ambientPlayerPlaysPausesStopsAndMutes() throws Exception
	{
		launch();
		// The static music instance is held so the test can read the background volume that Mute
		// and Unmute set.
		Cocos2dxMusic music = (Cocos2dxMusic) field(AmbientPlayer.class, "m_cc2dxMusic", null);
		AmbientPlayer.Preload("bg.mp3");
		AmbientPlayer.Play("bg.mp3", true);
		assertTrue(AmbientPlayer.IsPlaying());
		AmbientPlayer.Pause();
		assertFalse(AmbientPlayer.IsPlaying());
		AmbientPlayer.Resume();
		assertTrue(AmbientPlayer.IsPlaying());
		AmbientPlayer.Stop();
		assertFalse(AmbientPlayer.IsPlaying());
		AmbientPlayer.Mute();
		AmbientPlayer.Play("bg.mp3", false);
		// Mute before Play leaves the new track at volume 0, and Unmute puts it back to 1.
		assertEquals(0f, music.getBackgroundVolume(), 0f);
		AmbientPlayer.Unmute();
		assertEquals(1f, music.getBackgroundVolume(), 0f);
	}

	@Test
	public void musicPlayerKeepsOnePlayerPerPath() throws Exception
	{
		launch();
		File song = tmp.newFile("song.ogg");
		// Six bytes are written so the song is a non-empty file on disk rather than an asset name
		// like effect.wav.
		Files.write(song.toPath(), new byte[] { 'O', 'g', 'g', 'S', 0, 2 });
		String file = song.getPath();
		// The map lives in the private static instance and is keyed by the path passed to
		// PlayMusic.
		Map<?, ?> map = (Map<?, ?>) field(MusicPlayer.class, "m_playerInfoMap", field(MusicPlayer.class, "instance", null));
		MusicPlayer.PlayMusic(file, true);
		MusicPlayer.PlayMusic("effect.wav", false);
		ShadowMediaPlayer a = player(map, file), b = player(map, "effect.wav");
		assertEquals(State.PREPARED, a.getState());
		assertTrue(media(map, file).isLooping());
		assertFalse(media(map, "effect.wav").isLooping());
		// A new player's left and right volume are checked at 0.5.
		assertEquals(0.5f, a.getLeftVolume(), 0f);
		assertEquals(0.5f, b.getRightVolume(), 0f);
		MusicPlayer.PlayMusic(file, false);
		// Playing a path that already has a player reuses that player instead of making a second
		// one.
		assertSame(a, player(map, file));
		MusicPlayer.ResumeAll();
		assertEquals(State.STARTED, b.getState());
		MusicPlayer.Pause(file);
		assertEquals(State.PAUSED, a.getState());
		MusicPlayer.Resume(file);
		assertEquals(State.STARTED, a.getState());
		MusicPlayer.PauseAll();
		assertEquals(State.PAUSED, b.getState());
		MusicPlayer.Stop(file, false);
		assertEquals(State.END, a.getState());
		// Stop ends the player and removes its entry, so the next PlayMusic of that path builds a
		// new player.
		assertFalse(map.containsKey(file));
		MusicPlayer.PlayMusic(file, false);
		assertNotSame(a, player(map, file));
		MusicPlayer.StopAll();
		assertEquals(State.END, b.getState());
		// StopAll ends the remaining players and leaves the map empty.
		assertTrue(map.isEmpty());
	}

	private static MediaPlayer media(Map<?, ?> map, String path) throws Exception
	{
		Object info = map.get(path);
		// Each map value holds its MediaPlayer in a private m_mediaPlayer field.
		return (MediaPlayer) field(info.getClass(), "m_mediaPlayer", info);
	}

	private static ShadowMediaPlayer player(Map<?, ?> map, String path) throws Exception
	{
		return shadowOf(media(map, path));
	}

	@Test
	public void durationOfAPlayingEffectAndOfAnUnknownStream()
	{
		launch();
		int stream = Cocos2dxHelper.playEffect("effect.wav", false);
		// The duration comes from the media info set in launch(); a stream id that was never
		// returned gives 0.
		assertEquals(1234, CocosSoundExtras.GetDurationInMs(stream));
		assertEquals(0, CocosSoundExtras.GetDurationInMs(stream + 99));
	}

	@Test
	public void audioFocusIsHeldLostRegainedReleasedAndDenied()
	{
		Activity game = launch();
		ShadowAudioManager am = shadowOf((AudioManager) game.getSystemService(AudioManager.class));
		// The launch has already requested music focus, and the listener of that request is taken
		// from the shadow so focus changes can be driven by hand.
		assertEquals(1, LaunchTest.logged("Music focus granted"));
		AudioManager.OnAudioFocusChangeListener listener = am.getLastAudioFocusRequest().listener;
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertEquals(1, LaunchTest.logged("Music focus lost"));
		// Losing focus abandons it with that same listener and reports onAudioFocusLost to native;
		// regaining it reports onAudioFocusGained.
		assertSame(listener, am.getLastAbandonedAudioFocusListener());
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(1, LaunchTest.logged("Music focus gained"));
		assertEquals(List.of("AudioService.onAudioFocusLost()", "AudioService.onAudioFocusGained()"), LaunchTest.nativeCalls);
		assertTrue(AudioService.RequestAudioFocus());
		// While focus is held, a new request succeeds at once and logs that focus is already held.
		assertEquals(1, LaunchTest.logged("Already have music focus"));
		AudioService.ReleaseAudioFocus();
		am.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
		assertFalse(AudioService.RequestAudioFocus());
		assertEquals(1, LaunchTest.logged("Music focus denied"));
		am.setIsMusicActive(true);
		// With other music active the request fails and writes its own log line.
		assertFalse(AudioService.RequestAudioFocus());
		assertEquals(1, LaunchTest.logged("Music is playing, focus denied"));
		am.setIsMusicActive(false);
		am.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		assertTrue(AudioService.RequestAudioFocus());
	}

	@Test
	public void fileUtilsCopiesAssetsAndCreatesDirectories() throws Exception
	{
		Activity game = launch();
		byte[] asset;
		try (InputStream in = game.getAssets().open("effect.wav"))
		{
			asset = in.readAllBytes();
		}
		File copy = tmp.newFile("copy.wav");
		// The target is first filled with 5000 bytes, so the equality check would catch any old
		// bytes the copy left behind.
		Files.write(copy.toPath(), new byte[5000]);
		assertTrue(FileUtils.CopyFileFromAssets("effect.wav", copy.getPath()));
		assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));
		assertFalse(FileUtils.CopyFileFromAssets("missing.wav", tmp.getRoot() + "/m.wav"));
		// A missing asset and a missing parent directory both make the copy fail; the directory is
		// not created for it.
		assertFalse(FileUtils.CopyFileFromAssets("effect.wav", tmp.getRoot() + "/no/dir/x.wav"));
		String nested = tmp.getRoot() + "/a/b/c";
		assertTrue(FileUtils.CreateDirectory(nested));
		assertTrue(new File(nested).isDirectory());
		// CreateDirectory makes the whole nested path, but it returns false once the path already
		// exists.
		assertFalse(FileUtils.CreateDirectory(nested));
		File files = game.getFilesDir();
		files.delete();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		FileUtils.CreateAppDirectory();
		// With storage unmounted, CreateAppDirectory does not make the files directory; once
		// storage is mounted it does.
		assertFalse(files.exists());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileUtils.CreateAppDirectory();
		assertTrue(files.isDirectory());
	}

	@Test
	public void timeIsNowInMsAndWholeSeconds()
	{
		launch();
		long before = System.currentTimeMillis();
		double ms = TimeUtils.GetCurrentTimeInMs(), s = TimeUtils.GetUnixTimestamp();
		long after = System.currentTimeMillis();
		assertTrue(ms >= before && ms <= after);
		assertEquals(Math.floor(s), s, 0);
		// Integer division floors both bounds to whole seconds, matching a timestamp that has no
		// fraction.
		assertTrue(s >= before / 1000 && s <= after / 1000);
	}

	@Test
	public void videoViewTouchGoesToTheGlView()
	{
		Activity game = launch();
		CocosGLSurfaceVideoView view = new CocosGLSurfaceVideoView(game);
		assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 3, 4, 0)));
		// ACTION_DOWN is logged as action 0 with the touch coordinates 3 and 4, and the event is
		// reported as handled.
		assertEquals(1, LaunchTest.logged("onTouchEvent 0 at 3.0,4.0"));
	}

	private static long events(String event)
	{
		// Counts the log lines under the tracking tag whose message is the event name followed by
		// a whole-millisecond time.
		return ShadowLog.getLogsForTag("MT UserTrackingUtils").stream().filter(l -> l.msg.matches("event: " + event + " at \\d+")).count();
	}

	@Test
	public void trackingLogsLoadStartPauseAndResume()
	{
		launch();
		assertEquals(1, events("app_load_start"));
		controller.pause();
		assertEquals(1, events("pause"));
		controller.resume();
		// The launch already logged one resume, so this second resume makes the count 2, while the
		// single pause logs once.
		assertEquals(2, events("resume"));
	}
}
