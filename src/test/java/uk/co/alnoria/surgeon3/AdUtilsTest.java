/*
 * Robolectric tests of AdUtils run against a game launched fresh in setUp and ended in tearDown.
 * Each ad call is followed by idling the main looper, because the dialog appears only once queued
 * work has run. show() then returns the PlayHavenView inside the latest dialog. Native callbacks
 * are read from LaunchTest.nativeCalls and log lines through LaunchTest.logged.
 */
package uk.co.alnoria.surgeon3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.alnoria.surgeon3.LaunchTest.logged;
import static uk.co.alnoria.surgeon3.LaunchTest.nativeCalls;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.playhaven.android.data.Purchase;
import com.playhaven.android.view.PlayHavenView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest
{
	private ActivityController<Surgeon3> controller;

	@Before
	public void setUp()
	{
		// The list is static and shared by every test class, so it is emptied before the launch to
		// hold only this test's calls.
		nativeCalls.clear();
		controller = LaunchGame.launch();
	}

	@After
	public void tearDown()
	{
		LaunchGame.end(controller);
	}

	/** Shows the ad and returns the content view of the window, or null when nothing shows. */
	private static PlayHavenView show(String tag, boolean force)
	{
		AdUtils.ShowAd(tag, force);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed dialog still counts as the latest one, so isShowing is checked; the ad view
		// is the first child of the window's content frame.
		return d == null || !d.isShowing() ? null
				: (PlayHavenView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void preloadedAdShowsAndBackButtonReachesNative()
	{
		AdUtils.PreloadAd("my_tag");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("my_tag", show("my_tag", false).getPlacementTag());
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// One back press yields the dismiss callback twice, each with type 0, hence nCopies(2,
		// ...).
		assertEquals(Collections.nCopies(2, "AdUtils.jniOnDismissContent(my_tag, 0)"), nativeCalls);
		// The show uses up the preload, so an unforced show finds nothing until PreloadAd runs
		// again below.
		assertNull(show("my_tag", false));
		AdUtils.PreloadAd("my_tag");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("my_tag", show("my_tag", false).getPlacementTag());
	}

	@Test
	public void tagNeverLoadedShowsOnlyWhenForced()
	{
		assertNull(show("main_menu", false));
		assertEquals("main_menu", show("main_menu", true).getPlacementTag());
	}

	@Test
	public void purchaseFromAdForwardsEachSkuInOrder()
	{
		ArrayList<Purchase> purchases = new ArrayList<>();
		// The SKUs go in as b then a, so the expected order below shows that list order is kept
		// rather than sorted.
		for (String sku : new String[] { "b.sku", "a.sku" })
		{
			Purchase p = new Purchase();
			p.setSKU(sku);
			purchases.add(p);
		}
		Bundle data = new Bundle();
		data.putParcelableArrayList("data.purchase", purchases);
		show("store_open", true).dismiss(PlayHavenView.DismissType.Purchase, data);
		shadowOf(Looper.getMainLooper()).idle();
		// A purchase dismiss reports type 1 once before the SKUs and once after them.
		assertEquals(Arrays.asList("AdUtils.jniOnDismissContent(store_open, 1)", "AdUtils.jniMakePurchaseFromAd(b.sku)",
				"AdUtils.jniMakePurchaseFromAd(a.sku)", "AdUtils.jniOnDismissContent(store_open, 1)"), nativeCalls);
	}

	@Test
	public void offlineShowsNothingAndAShowPostedBeforeDestroyIsDropped() throws Exception
	{
		// The ping host comes from this property; an unresolvable name makes the internet check
		// fail, and the show is skipped.
		System.setProperty("surgeon3.ping.host", "nohost.invalid");
		assertNull(show("main_menu", true));
		assertEquals(1, logged("Show ad main_menu has internet: false"));
		System.setProperty("surgeon3.ping.host", "127.0.0.1");
		// Joining the thread makes sure the show has been queued before Destroy runs, so idling
		// afterwards must find no dialog.
		Thread t = new Thread(() -> AdUtils.ShowAd("main_menu", true));
		t.start();
		t.join();
		AdUtils.Destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void trackIapPurchaseMapsResults()
	{
		// Result codes map by index: 0 to Bought, 1 to Cancelled, 2 to Error, each logged with
		// quantity 1.
		String[] results = { "Bought", "Cancelled", "Error" };
		for (int i = 0; i < 3; i++)
		{
			AdUtils.TrackIAPPurchase("sku" + i, i);
			assertEquals(1, logged("PurchaseTrackingRequest (no server) SKU: sku" + i
					+ " quantity: 1 store: Google result: " + results[i]));
		}
	}
}
