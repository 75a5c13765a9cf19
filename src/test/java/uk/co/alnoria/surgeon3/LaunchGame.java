package uk.co.alnoria.surgeon3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the game as Android does. It does the device's part only (storage mounted,
 * the billing stand-in bound for the billing intent), then builds the launcher activity.
 * Run it with: mvn -q test -Dtest=LaunchGame -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchGame
{
	public static BillingServiceStandIn billing;

	public static ActivityController<Surgeon3> launch()
	{
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		billing = new BillingServiceStandIn(app);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
		Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<Surgeon3> controller = Robolectric.buildActivity(Surgeon3.class, launchIntent);
		controller.create().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * Ends a test's game: destroys it if it was launched, points the ping back at this machine and
	 * removes what the launch restored under /data/data on this host.
	 */
	public static void end(ActivityController<Surgeon3> controller)
	{
		if (controller != null)
		{
			controller.pause().stop().destroy();
		}
		System.setProperty("surgeon3.ping.host", "127.0.0.1");
		File data = new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName());
		new File(data, "shared_prefs/Cocos2dxPrefsFile.xml").delete();
		new File(data, "shared_prefs").delete();
		data.delete();
	}

	@Test
	public void start()
	{
		launch();
		System.out.println("Toast shown: " + ShadowToast.getTextOfLatestToast());
	}
}
