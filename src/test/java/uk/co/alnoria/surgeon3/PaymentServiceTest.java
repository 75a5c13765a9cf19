/*
 * Robolectric tests of PaymentService against the billing service that LaunchGame binds at launch.
 * Purchases are recorded there, and purchase results are fed back through onActivityResult with
 * request code 1001. Outcomes are read from the owned list, the log and LaunchTest.nativeCalls.
 * Delayed callbacks are reached by advancing the main looper's clock with idle.
 */
package uk.co.alnoria.surgeon3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.alnoria.surgeon3.LaunchTest.logged;
import static uk.co.alnoria.surgeon3.LaunchTest.nativeCalls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import com.android.vending.billing.BillingServiceStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentServiceTest
{
	/**
	 * These product ids stay owned after a purchase; every other id is consumed.
	 */
	private static final List<String> DOUBLERS = Arrays.asList("surgeon3coindoubler", "surgeon3coindoublervgp1",
			"surgeon3coindoublervgp2");
	private ActivityController<Surgeon3> controller;
	private BillingServiceStandIn billing;

	@Before
	public void setUp()
	{
		nativeCalls.clear();
		controller = LaunchGame.launch();
		billing = LaunchGame.billing;
	}

	@After
	public void tearDown()
	{
		LaunchGame.end(controller);
	}

	private void answer(int resultCode, String data)
	{
		controller.get().onActivityResult(1001, resultCode, new Intent().putExtra("INAPP_PURCHASE_DATA", data));
	}

	private List<String> owned()
	{
		// Asks the billing service (API 3, type inapp, no continuation token) for the ids that are
		// still owned.
		return billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	}

	private static void idle(long ms)
	{
		// Advances the main looper's clock by ms and runs whatever falls due, so delayed posts can
		// be checked just before their time and at it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void buyingOpensThePurchaseScreenAndTheCancelReachesTheGame()
	{
		PaymentService.PurchaseProduct("coins");
		IntentSenderRequest request = shadowOf(controller.get()).getLastIntentSenderRequest();
		assertEquals(1001, request.requestCode);
		answer(Activity.RESULT_CANCELED, null);
		assertEquals(List.of("PaymentService.onPurchaseCancelled()"), nativeCalls);
	}

	@Test
	public void paymentsAndRestoreNeedTheConnection()
	{
		billing.recordPurchase("coins");
		assertTrue(PaymentService.CanMakePayments());
		PaymentService.RestorePurchases();
		// CanMakePayments and RestorePurchases each ping once, which gives two log lines with
		// result 0.
		assertEquals(2, logged("_hasInternetConnection ping 127.0.0.1 result: 0"));
		assertEquals(Arrays.asList("coins"), owned());
		assertEquals(List.of("PaymentService.onRestoreSuccess([coins], 1)"), nativeCalls);
		System.setProperty("surgeon3.ping.host", "nohost.invalid");
		assertFalse(PaymentService.CanMakePayments());
		PaymentService.RestorePurchases();
		assertEquals(2, logged("_hasInternetConnection ping nohost.invalid result: 2"));
		// With the unresolvable host both calls ping with result 2, and the restore reports
		// failure as the second native call.
		assertEquals("PaymentService.onRestoreFailed()", nativeCalls.get(1));
	}

	@Test
	public void paidAnswerConsumesAllButDoublersAndSucceeds100msLaterBadDataFails()
	{
		String coins = billing.recordPurchase("coins");
		answer(Activity.RESULT_OK, coins);
		for (String doubler : DOUBLERS)
		{
			answer(Activity.RESULT_OK, billing.recordPurchase(doubler));
		}
		// coins was consumed, while all three doublers remain owned.
		assertEquals(DOUBLERS, owned());
		idle(99);
		assertEquals(0, logged("Calling onPurchaseSuccess"));
		idle(1);
		// Success is posted 100 ms after each answer: at 99 ms none has fired, and at 100 ms all
		// four have.
		assertEquals(4, logged("Calling onPurchaseSuccess"));
		// The first call carries the SKU, order id and token that the billing service recorded for
		// coins.
		assertEquals("PaymentService.onPurchaseSuccess(coins, GPA.0000-0000-0000-1, token.coins.1)", nativeCalls.get(0));
		answer(Activity.RESULT_OK, "not json");
		// Data that is not JSON reports failure, which is the fifth native call after the four
		// successes.
		assertEquals("PaymentService.onPurchaseFailed()", nativeCalls.get(4));
	}

	@Test
	public void ownedProductAnswers7IsConsumedAndReportedOwned()
	{
		billing.recordPurchase("coins");
		billing.recordPurchase("surgeon3coindoubler");
		PaymentService.PurchaseProduct("coins");
		PaymentService.PurchaseProduct("surgeon3coindoubler");
		// Response 7 means the item is already owned, so no purchase screen opens. Both purchases
		// report onPurchaseOwned, and only the non-doubler is consumed.
		assertNull(shadowOf(controller.get()).getLastIntentSenderRequest());
		assertEquals(2, logged("Buy intent response 7"));
		assertEquals(List.of("PaymentService.onPurchaseOwned()", "PaymentService.onPurchaseOwned()"), nativeCalls);
		assertEquals(Arrays.asList("surgeon3coindoubler"), owned());
	}

	@Test
	public void pendingPurchasesDialogListsTitlesAndOkConsumesAllButDoublers()
	{
		billing.addProduct("coins", "Bag of coins", "0.99");
		billing.addProduct("surgeon3coindoubler", "Coin doubler", "1.99");
		billing.recordPurchase("coins");
		billing.recordPurchase("surgeon3coindoubler");
		PaymentService.CheckPendingPurchases();
		idle(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You have pending transactions!", shadowOf(dialog).getTitle().toString());
		// Only non-doubler items are listed, each by its catalog title.
		assertEquals("The following items will be credited to your account:\nBag of coins",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(0);
		assertEquals(Arrays.asList("surgeon3coindoubler"), owned());
		// OK consumes coins and reports the consumed ids together with their count.
		assertEquals(List.of("PaymentService.onConsumedPendingProducts([coins], 1)"), nativeCalls);
	}

	@Test
	public void productInfoGivesTheCatalogJsonOfTheIdsAsked() throws Exception
	{
		billing.addProduct("coins", "Bag of coins", "0.99");
		billing.addProduct("gems", "Gems", "2.99");
		String[] info = PaymentService.GetProductInfoArray(new String[] { "gems", "unknown" });
		// Ids that are not in the catalog are dropped, so asking for two ids gives one entry.
		assertEquals(1, info.length);
		JSONObject gems = new JSONObject(info[0]);
		assertEquals("Gems", gems.getString("title"));
		assertEquals("2.99", gems.getString("price"));
	}
}
