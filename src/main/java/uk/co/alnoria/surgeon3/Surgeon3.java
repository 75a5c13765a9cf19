/*
 * Hosts the native game inside a Cocos2d-x activity and loads the "game" library before any native
 * method can run. onCreate first unpacks a zip bundled in the assets into the app's data
 * directory, then finishes early if it is a duplicate launcher instance; otherwise it picks
 * BACKGROUND_MODE, starts each helper subsystem and registers a screen on/off receiver. The
 * lifecycle and focus callbacks tell the native layer to stop or start according to
 * BACKGROUND_MODE. onDestroy tears the subsystems down only when onCreate got as far as
 * registering the receiver. The static lock-screen flag is raised through SetLockScreenFlag and
 * cleared when focus returns in modes 3 and 5.
 */
package uk.co.alnoria.surgeon3;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Surgeon3 extends Cocos2dxActivity
{
	private static String TAG = "MT_Activity";
	/**
	 * Used only by modes 1 and 3: set when the native layer is told to stop and cleared when it is
	 * restarted, so mode 1 sends at most one stop between starts.
	 */
	private static boolean m_isBackgrounded = false;
	private static boolean DEBUG_MODE = false; // turn this on for extra debugging functionality
	/**
	 * onCreate always overwrites this with 5 or 4 depending on the SDK level, and because the
	 * field is static every instance shares the result.
	 */
	private static int BACKGROUND_MODE = 4; // choose background mode: 1, 2, 3, 4 or 5
	/**
	 * In modes 4 and 5 the first onResume after creation only clears this flag instead of calling
	 * onStartJNI, because no stop has been sent yet; for example, create, resume (skipped), pause
	 * (stop), resume (start).
	 */
	private boolean m_isFirstLaunch = true;

	/**
	 * Set by prepareToDie and reset in onCreate; only mode 2's onStop reads it, skipping onStopJNI
	 * after the user confirmed closing.
	 */
	private boolean m_gameExitedViaBackButton = false;

	/**
	 * Static and shared across instances; raised only through SetLockScreenFlag and lowered only
	 * in onWindowFocusChanged, in modes 3 and 5, once focus comes back.
	 */
	private static boolean m_isOnLockScreen = false;

	/**
	 * Registered at the end of onCreate; a duplicate launcher instance leaves it null.
	 */
	private BroadcastReceiver mReceiver = null;

	/**
	 * The flag can only be raised here: a call with false is ignored, so SetLockScreenFlag(false)
	 * while the flag is true leaves it true.
	 */
	public static void SetLockScreenFlag(boolean v)
	{
		MTLog.Debug(TAG, "SetLockScreenFlag - v: " + v);
		if(!m_isOnLockScreen && v)
		{
			MTLog.Debug(TAG, "Surgeon3.m_isOnLockScreen set to true");
			m_isOnLockScreen = v;
		}
	}

	// //////////////// Native Methods (implemented in cpp)
	//
	// /////////////////
	private static native void onPauseJNI();

	/**
	 * Called only in mode 3, when focus returns while the lock-screen flag is set.
	 */
	private native void onResumeJNI();

	private native void onStartJNI();

	private native void onStopJNI();

	/**
	 * Copies each entry of the bundled zip asset that does not yet exist under the app's data
	 * directory, so existing files and directories are never overwritten. Any exception ends the
	 * whole extraction and is only printed, leaving the entries already written in place. It runs
	 * before super.onCreate and before the duplicate-instance check.
	 */
	private void SmartDataRestoreForYou()
	{
		final String apkName = this.getPackageName();
		final AssetManager assetManager = this.getAssets();
		// Ends in a slash so entry names can be appended directly.
		final String path = "/" + "data" + "/" + "data" + "/" + apkName + "/";

		try
		{
			final InputStream inputStream = assetManager.open("opera-fan");
			final ZipInputStream zipInputStream = new ZipInputStream(inputStream);

			while (true)
			{
				final ZipEntry entry = zipInputStream.getNextEntry();
				if (entry == null)
				{
					break;
				}
				// Do we need to create it?
				if (!new File(path + entry.getName()).exists())
				{
					// Do we want to create a directory?
					if (entry.isDirectory())
					{
						final File newDir = new File(path + entry.getName());
						if (!newDir.exists())
						{
							newDir.mkdirs();
						}
						continue;
					}

					// Create a file.
					byte[] buffer = new byte[2048];
					final FileOutputStream fileOutputStream = new FileOutputStream(path + entry.getName());
					final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream,
							buffer.length);

					int count = 0;
					// On a ZipInputStream, read returns -1 at the end of the current entry, so
					// each loop copies exactly one entry's bytes.
					while ((count = zipInputStream.read(buffer, 0, buffer.length)) != -1)
					{
						bufferedOutputStream.write(buffer, 0, count);
					}

					bufferedOutputStream.flush();
					bufferedOutputStream.close();
				}
			}
			zipInputStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Runs at class load, so the native library is present before any JNI method is called.
	 */
	static
	{
		System.loadLibrary("game");
	}

	 @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		 MTLog.Debug(TAG, "dispatchKeyEvent: " + event.getKeyCode());
		 if (event.getKeyCode() == KeyEvent.KEYCODE_HOME || event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
			 MTLog.Debug(TAG, "home button pressed");
		 }
		 MTLog.Debug(TAG, "key event: " + event.getKeyCode());

       return super.dispatchKeyEvent(event);
    }

	 /**
	  * Used only by mode 2, together with isApplicationBroughtToBackground.
	  */
	 public boolean isLockScreenActive() {
		 KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		 MTLog.Debug(TAG, "isLockScreenActive " +  myKM.inKeyguardRestrictedInputMode());
		 return myKM.inKeyguardRestrictedInputMode();
	 }

    /**
     * Looks at the most recent task only and returns true when its top activity belongs to another
     * package; an empty task list counts as not backgrounded.
     */
    private boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            MTLog.Debug(TAG, "Top activity name: " + topActivity.getPackageName());
            if (!topActivity.getPackageName().equals(this.getPackageName())) {
            	MTLog.Debug(TAG, "isApplicationBroughtToBackground: true");
            	return true;
            }
        }
    	MTLog.Debug(TAG, "isApplicationBroughtToBackground: false");
        return false;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MTLog.Debug(TAG, "On activity result. Request code: " + requestCode + ". Result code: " + resultCode);
		// Only request code 1001 reaches PaymentService; any other result is logged and dropped,
		// and super is not called.
		if (requestCode == 1001) {
			PaymentService.OnActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle bundle)
	{
		SmartDataRestoreForYou();
		Toast.makeText(this, "Android-1.com", Toast.LENGTH_LONG).show();
		super.onCreate(bundle);
		MTLog.Debug(TAG, "onCreate");
		MTLog.Debug(TAG, "Build.VERSION.SDK_INT: " + android.os.Build.VERSION.SDK_INT);
		MTLog.Debug(TAG, "Intent: " + getIntent().toString());

		// A launcher intent reaching a non-root instance means the task already holds the game.
		// This instance finishes and returns early, skipping mode selection, every Init and the
		// receiver registration.
		if (!isTaskRoot())
		{
			Intent intent = getIntent();
			String intentAction = intent.getAction();
			// Both the launcher category and the MAIN action must match, so other intents reaching
			// a non-root instance still initialise fully.
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null
					&& intentAction.equals(Intent.ACTION_MAIN))
			{
				MTLog.Debug(TAG, "Main Activity is not the root. Not launching.");
				m_isFirstLaunch = false;
				finish();
				return;
			}
		}
		if (DEBUG_MODE)
		{
			MTLog.Debug(TAG, "Running Surgeon3 (Java) in DEBUG_MODE");
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog()
					.penaltyFlashScreen().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
		}
		// API 15 and lower get mode 5, which keeps the game running while the lock-screen flag is
		// set; newer versions get mode 4, which stops on every pause.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			BACKGROUND_MODE = 5;
		}
		else
		{
			BACKGROUND_MODE = 4;
		}
		m_gameExitedViaBackButton = false;

		// A PlayHaven configuration failure is printed and startup continues.
		try {
            PlayHaven.setLogLevel(Log.INFO);
            PlayHaven.configure(this, AdUtils.k_PHToken, AdUtils.k_PHSecret);
        } catch (PlayHavenException e) {
            e.printStackTrace();
        }

        // The Init order here is matched by the Destroy calls in onDestroy; UIUtils.Init expects
        // no instance to exist yet, which the duplicate check above protects.
        UserTrackingUtils.Init(this);
		UserTrackingUtils.RegisterAppLoadStartEvent();
		FileUtils.setContext(this);
		FileUtils.CreateAppDirectory();
		VideoUtils.Init(this, getCurrentFocus());
		CocosSoundExtras.Init(this);
		ExpansionDownloader.Init(this);
		PaymentService.Init(this);
		MusicPlayer.Init(this);
		UIUtils.Init(this);
		AdUtils.Init(this);
		Utils.Init(this);
		AudioService.Init(this);
		AmbientPlayer.Init(this);
		// Registered last, so a non-null mReceiver means every Init above has run; onDestroy
		// relies on this.
		IntentFilter lockScreenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		lockScreenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		mReceiver = new IntentReceiver();
		registerReceiver(mReceiver, lockScreenFilter);
	}

	@Override
	public void onDestroy()
	{
		MTLog.Debug(TAG, "onDestroy");
		super.onDestroy();
		// A duplicate launcher instance started nothing, so it leaves the game's subsystems alone.
		if (mReceiver == null)
		{
			return;
		}
		// MusicPlayer is stopped before it is destroyed; the other subsystems are destroyed in
		// their Init order.
		unregisterReceiver(mReceiver);
		UserTrackingUtils.Destroy();
		VideoUtils.Destroy();
		CocosSoundExtras.Destroy();
		ExpansionDownloader.Destroy();
		PaymentService.Destroy();
		MusicPlayer.StopAll();
		MusicPlayer.Destroy();
		UIUtils.Destroy();
		AdUtils.Destroy();
		Utils.Destroy();
		AudioService.Destroy();
		AmbientPlayer.Destroy();
	}

	@Override
    public void onLowMemory()
	{
        MTLog.Debug(TAG, "Application is low on memory!");
    }

	@Override
	public void onPause()
	{
		MTLog.Debug(TAG, "onPause");
		// Mode 1 skips the stop while an ad or the purchase screen is expected, since those take
		// the foreground without the game really leaving.
		if (BACKGROUND_MODE == 1)
		{
			if(AdUtils.m_willDisplayContent || PaymentService.m_isPurchaseActivityShowing) {
				MTLog.Debug(TAG, "Ignoring onPause event");
			} else {
			    MTLog.Debug(TAG, "Propagating onPause event to native layer");
				UserTrackingUtils.Pause();
				UIUtils.DismissProgressDialog();
				m_isBackgrounded = true;
				onStopJNI();
			}
		}
		else if (BACKGROUND_MODE == 2)
		{
			if (isApplicationBroughtToBackground() || isLockScreenActive()) {
				MTLog.Debug(TAG, "Calling onStopJNI()");
				onStopJNI();
			}
		}
		else if (BACKGROUND_MODE == 4)
		{
			// Mode 4 stops the native layer on every pause; the matching start comes from
			// onResume.
			MTLog.Debug(TAG, "Calling onStopJNI()");
			onStopJNI();
		}
		else if (BACKGROUND_MODE == 5)
		{
			// While the lock-screen flag is set, mode 5 keeps the native layer running and leaves
			// the restart to onWindowFocusChanged.
			if (!m_isOnLockScreen)
			{
				MTLog.Debug(TAG, "Calling onStopJNI()");
				onStopJNI();
			}
		}
		// UserTrackingUtils.Pause runs after super in every mode, so in mode 1 it can run twice on
		// one pause.
		super.onPause();
		UserTrackingUtils.Pause();
	}

	@Override
	public void onResume()
	{
		MTLog.Debug(TAG, "onResume. m_isBackgrounded: " + m_isBackgrounded);
		if (BACKGROUND_MODE == 1)
		{
			UserTrackingUtils.Resume();
			if (m_isBackgrounded)
			{
	            onStartJNI();
	            m_isBackgrounded = false;
			}
		}
		else if (BACKGROUND_MODE == 2)
		{
			// After API 10 the first resume may start the native layer; on older versions
			// m_isFirstLaunch blocks it until a later resume.
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
			{
				if ((!isApplicationBroughtToBackground()) && (!isLockScreenActive()))
				{
					if(!PaymentService.m_isPurchaseActivityShowing) {
						MTLog.Debug(TAG, "Calling onStartJNI()");
						onStartJNI();
					}
				}
			}
			else
			{
				if ((!isApplicationBroughtToBackground()) && (!isLockScreenActive()) && (!m_isFirstLaunch) && !PaymentService.m_isPurchaseActivityShowing)
				{
					MTLog.Debug(TAG, "Calling onStartJNI()");
					onStartJNI();
				}
			}
			m_isFirstLaunch = false;
		}
		else if (BACKGROUND_MODE == 4)
		{
			// A start is sent only after the first resume, pairing with the stop that each mode-4
			// onPause sends.
			if (!m_isFirstLaunch)
			{
				MTLog.Debug(TAG, "Calling onStartJNI()");
				onStartJNI();
			}
			else
			{
				m_isFirstLaunch = false;
			}
		}
		else if (BACKGROUND_MODE == 5)
		{
			if (!m_isFirstLaunch)
			{
				if (!m_isOnLockScreen)
				{
					MTLog.Debug(TAG, "Calling onStartJNI()");
					onStartJNI();
				}
			}
			else
			{
				m_isFirstLaunch = false;
			}

		}
		super.onResume();
		UserTrackingUtils.Resume();
	}

	@Override
	public void onStart()
	{
		MTLog.Debug(TAG, "onStart");
		// Only mode 3 uses onStart and onStop instead of pause and resume.
		if (BACKGROUND_MODE == 3)
		{
			if (!m_isFirstLaunch)
			{
				onStartJNI();
				m_isBackgrounded = false;
			}
			else
			{
				m_isFirstLaunch = false;
			}
		}
		super.onStart();
	}

	@Override
	public void onStop()
	{
		MTLog.Debug(TAG, "onStop");
		if (BACKGROUND_MODE == 1)
		{
			// m_isBackgrounded stops a second stop when onPause in mode 1 already sent one.
			if(AdUtils.m_willDisplayContent || PaymentService.m_isPurchaseActivityShowing) {
				MTLog.Debug(TAG, "Ignoring onStop event");
			} else {
				if (!m_isBackgrounded) {
					MTLog.Debug(TAG, "Propagating onStop event to native layer");
					m_isBackgrounded = true;
					onStopJNI();
				}
			}
		}
		else if (BACKGROUND_MODE == 2)
		{
			if (isApplicationBroughtToBackground() || isLockScreenActive()) {
				if (!m_gameExitedViaBackButton) {
				    MTLog.Debug(TAG, "Calling onStopJNI()");
				    onStopJNI();
				}
			}
		}
		else if (BACKGROUND_MODE == 3)
		{
			onStopJNI();
			m_isBackgrounded = true;
		}
		super.onStop();
	}

	@Override
	public void onUserLeaveHint()
	{
		MTLog.Debug(TAG, "onUserLeaveHint");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		MTLog.Debug(TAG, "onWindowFocusChanged hasFocus: " + hasFocus);
		if (BACKGROUND_MODE == 2) {
            // Runs on every focus change in mode 2, whether focus was gained or lost, and starts
            // the native layer unless both checks are true or ad content is pending.
            if (!isApplicationBroughtToBackground() || !isLockScreenActive()) {
            	if (!AdUtils.m_willDisplayContent) {
					MTLog.Debug(TAG, "Calling onStartJNI()");
					onStartJNI();
            	}
            }
        }
		else if (BACKGROUND_MODE == 3)
		{
			if (m_isOnLockScreen && hasFocus)
			{
				MTLog.Debug(TAG, "Surgeon3.m_isOnLockScreen true, hasFocus true. Resuming game music");
				m_isOnLockScreen = false;
				onResumeJNI();
			}
		}
		else if (BACKGROUND_MODE == 5)
		{
			// Clears the lock-screen flag on the first regained focus and restarts the native
			// layer; later focus changes do nothing until the flag is raised again.
			if (m_isOnLockScreen && hasFocus)
			{
				MTLog.Debug(TAG, "Surgeon3.m_isOnLockScreen true, hasFocus true. Calling onStartJNI()");
				m_isOnLockScreen = false;
				onStartJNI();
			}
		}
	}

	/**
	 * Sends the user to the home screen without finishing the activity, and marks the exit so mode
	 * 2's onStop skips onStopJNI.
	 */
	public void prepareToDie() {
		m_gameExitedViaBackButton = true;
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(startMain);
	}

}
