/*
 * Wraps the Android In-app Billing v3 service behind static methods that share one instance, and
 * reports results to native code through JNI callbacks. Init binds to the billing service, and
 * onServiceConnected stores the binder interface that the purchase, restore, consume and
 * product-query paths use. A purchase starts in PurchaseProduct, which launches a buy intent with
 * request code 1001. It ends when the host activity forwards its result to OnActivityResult, which
 * parses the purchase JSON, consumes the item unless it is a coin-doubler SKU, and calls
 * onPurchaseSuccess. Init must run first, and the context must be an Activity because the purchase
 * and pending-purchase flows cast it.
 */
package uk.co.alnoria.surgeon3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentService implements ServiceConnection {
	
	private native void onServiceConnectedJNI();
	
	private static String TAG = "MT PaymentService";

	/**
	 * Billing API version passed to every service call; all calls here assume version 3 bundle
	 * keys such as RESPONSE_CODE and INAPP_PURCHASE_DATA_LIST.
	 */
	private static int k_API_VERSION = 3;
	/**
	 * Item type for one-time managed products; subscriptions are never queried.
	 */
	private static String k_IN_APP = "inapp";
	/**
	 * Single shared instance behind all static methods; each static wrapper dereferences it
	 * directly, so calling one before Init or after Destroy throws a NullPointerException.
	 */
	private static PaymentService instance = null;
	
	/**
	 * Product of the buy flow now on screen; it is set only after the purchase UI launches and
	 * reset to "" once the activity result is handled, so the tracking calls in _onActivityResult
	 * can see "".
	 */
	private String m_currentPurchasingProductId;
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; methods check it to
	 * choose their not-connected branch.
	 */
	private IInAppBillingService m_iapBillingService;
	
	private boolean DO_PLAYHAVEN_TRACKING = false;
	private Context m_context = null;
	boolean m_isReady = false;
	
	/**
	 * Set true once a buy intent bundle comes back and set false when the activity result arrives.
	 */
	public static boolean m_isPurchaseActivityShowing = false;
	
	/**
	 * Lets onServiceConnected tell the first bind apart from later reconnects.
	 */
	private boolean m_firstConnect = true;
	
	/**
	 * Case-insensitive substring test, so both "abcVGP" and "vgpX" count; throws if productID is
	 * null.
	 */
	public static boolean IsVGPPurchase(String productID) {
		MTLog.Debug(TAG, "IsVGPPurchase: " + productID + " " + productID.toLowerCase().contains("vgp"));
		return productID.toLowerCase().contains("vgp");
	}
	
	public static void Init(Context context)
	{
		// Only checked when assertions are enabled; otherwise a second Init silently replaces the
		// instance while the first stays bound.
		assert(instance == null);
		instance = new PaymentService(context);
	}
	
	public static void Destroy()
	{
		// Unbinds before the context and instance are cleared, because _stop needs both.
		instance._stop();
		instance.m_context = null;
		instance = null;
	}
	
	public static String[] GetProductInfoArray(String[] productIDArray)
	{
		return instance._getProductInfoArray(productIDArray);
	}
	
	public static boolean CanMakePayments()
	{
		// The network check runs first, so billing support is never queried offline.
		if(!instance._hasInternetConnection())
		{
			return false;
		}
		
		return instance._isBillingSupported();
	}
	
	public static boolean HasInternetConnection()
	{
		return instance._hasInternetConnection();
	}
	
	public static void RestorePurchases()
	{
		instance._restorePurchases();
	}
	
	public static void CheckPendingPurchases()
	{
		instance._checkPendingPurchase();
	}
	
	public static void PurchaseProduct(String productID)
	{	
		instance._purchaseProduct(productID);
	}
	
	public static void OnActivityResult(int requestCode, int resultCode, Intent data)
	{	
		instance._onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	
	public PaymentService(Context context)
	{
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// setPackage makes the intent explicit, which bindService requires on newer Android
		// releases; the binder arrives later in onServiceConnected, not during this call.
		context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
		context.startService(serviceIntent);
		m_context = context;
	}
	
	private void _onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Reads the response code only to discard it; the outcome below is chosen from resultCode
		// and whether purchase data is present.
		data.getIntExtra("RESPONSE_CODE", 0);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		
		MTLog.Debug(TAG, "PURCHASE ACTIVITY RESULT");
		MTLog.Debug(TAG, "" + requestCode);
		MTLog.Debug(TAG, "" + resultCode);
		MTLog.Debug(TAG, "" + purchaseData);
		MTLog.Debug(TAG, "" + dataSignature);
		MTLog.Debug(TAG, "m_currentPurchasingProductId: " + m_currentPurchasingProductId);
		
		MTLog.Debug(TAG, "SETTING m_isPurchaseActivityShowing to false");
		m_isPurchaseActivityShowing = false;
		
		// Three outcomes: RESULT_OK with data is success, any other result code is a cancel, and
		// RESULT_OK without data is a failure; the tracking codes 0, 1 and 2 follow that order.
		if (resultCode == Activity.RESULT_OK && purchaseData != null) {
			try {
				JSONObject jo = new JSONObject(purchaseData);
				String currentSku = jo.getString("productId");
				
				final String productId = jo.getString("productId");
				final String orderId = jo.getString("orderId");
				final String purchaseToken = jo.getString("purchaseToken");
				
				MTLog.Debug(TAG, "Product id: " + currentSku + " with token:" + jo.getString("purchaseToken"));
				
				// The three coin-doubler SKUs are kept owned rather than consumed, so the store
				// keeps reporting them; all other products are consumed so they can be bought
				// again.
				if (!currentSku.equals("surgeon3coindoublervgp1") && !currentSku.equals("surgeon3coindoublervgp2") && !currentSku.equals("surgeon3coindoubler"))
				{
					_consumeProductByToken(jo.getString("purchaseToken"));
				}

				// Tracks with m_currentPurchasingProductId rather than the parsed productId; both
				// normally match because the field was set when this buy flow launched.
				AdUtils.TrackIAPPurchase(m_currentPurchasingProductId, 0);

				// Deliver the success callback after a short delay

				MTLog.Debug(TAG, "Waiting 100ms before calling onPurchaseSuccess");

				 // The Handler binds to the Looper of the calling thread, which must have one; the
				 // native success callback therefore runs on that thread about 100 ms later, after
				 // the field reset below has already happened.
				 Handler handler = new Handler();
				 handler.postDelayed(new Runnable()
				 { 
				     public void run()
				     {
				    	 MTLog.Debug(TAG, "Calling onPurchaseSuccess");
				    	 onPurchaseSuccess(productId, orderId, purchaseToken);
				     }
				 },100);
				
				
				
			} catch (JSONException ex) {
				// A malformed JSON or a missing key reports failure even though the store may have
				// charged; _checkPendingPurchase can still find such items later.
				MTLog.Debug(TAG, "Failed to parse purchase data.");
				MTLog.Debug(TAG, "Purchase failed");
				ex.printStackTrace();
				onPurchaseFailed();
				AdUtils.TrackIAPPurchase(m_currentPurchasingProductId, 2);
			}
		} else if (resultCode != Activity.RESULT_OK) {
			// Purchase was cancelled
			MTLog.Debug(TAG, "Purchase cancelled");
			onPurchaseCancelled();
			AdUtils.TrackIAPPurchase(m_currentPurchasingProductId, 1);
		} else {
			// Purchase failed
			MTLog.Debug(TAG, "Purchase failed");
			AdUtils.TrackIAPPurchase(m_currentPurchasingProductId, 2);
			onPurchaseFailed();
		}
		
		// Cleared on every path so a later disconnect log shows no transaction in progress.
		m_currentPurchasingProductId = "";
	}
	
	private void _purchaseProduct(String productId)
	{	
		if (m_iapBillingService == null) {
			MTLog.Error(TAG, "m_iapBillingService == null. No service connection, purchase failed");
			onPurchaseFailed();
		} else {
			// Cleared before the remote call, so a failed or rejected request leaves no stale
			// product behind.
			m_currentPurchasingProductId = "";
			try {
				MTLog.Debug(TAG, "Attempting to send buy intent for product id: " + productId);
				Bundle buyIntentBundle = m_iapBillingService.getBuyIntent(
						k_API_VERSION, m_context.getPackageName(), productId,
						k_IN_APP, "developerPayloadString");

				int response = buyIntentBundle.getInt("RESPONSE_CODE");
				
				MTLog.Debug(TAG, "Buy intent response " + response);
				
				MTLog.Debug(TAG, "SETTING m_isPurchaseActivityShowing to true");
				m_isPurchaseActivityShowing = true;
				
				// Response 0 launches the purchase UI; response 7 means the item is already owned,
				// so it is consumed (unless it is a coin doubler) and native code is told it is
				// owned; other codes only log.
				if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {

					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

					// Start purchase flow (this brings up the Google Play UI).
					// Result will be delivered through onActivityResult().
					((Activity) m_context).startIntentSenderForResult(
							pendingIntent.getIntentSender(), 1001,
							new Intent(), 0, 0, 0);
					// Assigned after launch, so a SendIntentException leaves the field empty.
					m_currentPurchasingProductId = productId;
				} else if (buyIntentBundle.getInt("RESPONSE_CODE") == 7) {
					MTLog.Debug(TAG, "Item already purchased");
					_consumeProductByProductId(productId);
					onPurchaseOwned();
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private void _checkPendingPurchase() {
		MTLog.Debug(TAG, "_checkPendingPurchase");
		// Does nothing silently when the service is not bound or Destroy has run.
		if(m_iapBillingService != null && m_context != null) {
			if(!instance._hasInternetConnection()) {
					MTLog.Debug(TAG, "no internet connection");
			} else {
				try {
					Bundle ownedItems = m_iapBillingService.getPurchases(k_API_VERSION, m_context.getPackageName(), k_IN_APP, null);
					int response = ownedItems.getInt("RESPONSE_CODE");
					
					
					// ownedItems is dereferenced before its null check, so that check never guards
					// anything; a nonzero response skips the whole pass.
					if (response == 0) {
						if (ownedItems != null) {
							ArrayList<String> ownedSkus =
							ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
							MTLog.Debug(TAG, "owned Skus: " + ownedSkus.toString());
							ArrayList<String>  purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
							MTLog.Debug(TAG, "INAPP_PURCHASE_DATA_LIST " + purchaseDataList.toString());

							ArrayList<String>  skuList = new ArrayList<String>();
							for (String currentSku : ownedSkus) {
								MTLog.Debug(TAG, "Attempting to get product information for: " + currentSku);
								// Uses contains, so any SKU that includes the text
								// "surgeon3coindoubler" is skipped, including both vgp variants.
								if(currentSku.contains("surgeon3coindoublervgp1") || currentSku.contains("surgeon3coindoublervgp2") || currentSku.contains("surgeon3coindoubler")) {
									MTLog.Debug(TAG, "Skip restore coin doubler");
									continue;
								}
								skuList.add(currentSku);
							}
							
							// Only asks for details and shows the dialog when at least one
							// consumable SKU is owned.
							if(skuList.size() > 0) {
								Bundle querySkus = new Bundle();
								querySkus.putStringArrayList("ITEM_ID_LIST",
						                skuList);
								final Bundle skuBundle =
								m_iapBillingService.getSkuDetails(k_API_VERSION, m_context.getPackageName(), k_IN_APP,
										querySkus);
								
								final int skuResponse = skuBundle.getInt("RESPONSE_CODE");
								MTLog.Debug(TAG, "response code IAB " + skuResponse);
								MTLog.Debug(TAG, "" + skuBundle);
								MTLog.Debug(TAG, "" + skuBundle.getStringArrayList("DETAILS_LIST"));	
								if (skuResponse == 0) {
									
									((Activity) m_context).runOnUiThread(
										new Runnable()
										{
											public void run()
											{
												ArrayList<String> skuDetailsList =
														skuBundle.getStringArrayList("DETAILS_LIST");
												_showPendingItemsToUser(skuDetailsList);
											}
										}
									);
								} else {
									MTLog.Error(TAG, "Problem retrieving product SKUs in _checkPendingPurchases");
								}
							}
						} else {
							// There were no owned items
							MTLog.Debug(TAG, "no owned items");
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void _showPendingItemsToUser(ArrayList<String> skuDetailsArray) {
		
		MTLog.Debug(TAG, "_showPendingItemsToUser " + skuDetailsArray.toString());
		
		// Each title parsed from a detail string adds one line; entries whose JSON fails to parse
		// are left out of the message but still stay in the list for the OK handler.
		String message = "The following items will be credited to your account:";
		
		for (String skuDetailJSON : skuDetailsArray) {
			try {
				JSONObject skuDetailsJSONObject = new JSONObject(skuDetailJSON);
				
				String productTitle = skuDetailsJSONObject.getString("title");
				if (productTitle != null && !productTitle.isEmpty()) {
					message += "\n" + productTitle;
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		new AlertDialog.Builder(m_context)
        .setTitle("You have pending transactions!")
		.setMessage(message)
        .setNeutralButton("OK",
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                /*
                 * We can consume all pending products here.
                 * Principle: if we can display a message to the user we allow them
                 * to consume the products.
                 */
                int skuDetailsArraySize = skuDetailsArray.size();
                // Sized to the detail list, so an entry whose JSON fails keeps a null slot and the
                // count passed on still includes it.
                String[] productIds = new String[skuDetailsArraySize];

                for (int i = 0; i < skuDetailsArraySize; i++) {
                    String skuDetails = skuDetailsArray.get(i);
                    JSONObject jo;
					try {
						jo = new JSONObject(skuDetails);
						String productId = jo.getString("productId");
						productIds[i] = productId;
						
						if(productId != null && !productId.isEmpty()) {
							// Consumes by product ID, which needs a fresh getPurchases lookup per
							// item to find its token.
							_consumeProductByProductId(productId);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    
                }
                
                // Runs on the UI thread, only after the user presses OK.
                onConsumedPendingProducts(productIds, skuDetailsArraySize);

            }
        }).show();
	}
	
	private void _stop() {
		// Uses the instance's context and unbinds this connection; it must run before Destroy
		// clears m_context.
		instance.m_context.stopService(new Intent(m_context, PaymentService.class));
		instance.m_context.unbindService(this);
	}
	
	private void _consumeProductByToken(String purchaseToken) {
		MTLog.Debug(TAG, "_consumeProductByToken token: " + purchaseToken);
		// Consuming is skipped without a callback when the service is not bound; the response code
		// is only logged.
		if (m_iapBillingService != null) {
			try {
				int response = m_iapBillingService.consumePurchase(k_API_VERSION, m_context.getPackageName(), purchaseToken);
				MTLog.Debug(TAG, "Consume RESPONSE " + response);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void _consumeProductByProductId(String productID) {
		MTLog.Debug(TAG, "consumeProduct: " + productID);
		// The token is looked up before the coin-doubler check, so a getPurchases call happens
		// even for SKUs that are not consumed.
		String purchaseToken = _getPurchaseToken(productID);
		
		if (productID.equals("surgeon3coindoublervgp1") || productID.equals("surgeon3coindoublervgp2") || productID.equals("surgeon3coindoubler"))
		{
			// don't consume
		} else {
			_consumeProductByToken(purchaseToken);	
		}
	}
	
	/**
	 * Returns the purchaseToken of the first owned-purchase JSON string that contains productID
	 * anywhere in its text, or null when none matches or a remote or JSON error occurs.
	 */
	private String _getPurchaseToken(String productID) {
		
		String foundToken = null;
		MTLog.Debug(TAG, "get purchase token " + productID);
		try {
			Bundle ownedItems = m_iapBillingService.getPurchases(k_API_VERSION, m_context.getPackageName(), k_IN_APP, null);
			
			ArrayList<String> dataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			
			String foundDataItem = null;
			
			// Matching is a plain substring search over the raw JSON, not a comparison of the
			// productId field.
			for (String dataItem : dataList ) {
				MTLog.Debug(TAG, "Get purchases item: " + dataItem);
				if (dataItem.contains(productID)) {
					foundDataItem = dataItem;
					break;
				}
			}
			
			if(foundDataItem == null) {
				return null;
			}
			
			JSONObject purchaseData = new JSONObject(foundDataItem);
			
			foundToken = purchaseData.getString("purchaseToken");
			
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return foundToken;
	}
	
	private boolean _isBillingSupported() {
		boolean supported = false;
		if (m_iapBillingService != null) {
			try {
				// Response 0 means supported; any other code, a RemoteException or an unbound
				// service gives false.
				supported = (m_iapBillingService.isBillingSupported(k_API_VERSION, m_context.getPackageName(), k_IN_APP) == 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return supported;
	}
	
	/**
	 * True only when the system reports an active network and one ping to the host named by the
	 * system property surgeon3.ping.host (or its default) exits with status 0. It blocks the
	 * calling thread until ping finishes.
	 */
	private boolean _hasInternetConnection() {
		try {
			ConnectivityManager cm = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			String pingHost = System.getProperty("surgeon3.ping.host", "www.google.com");
			Process ping = Runtime.getRuntime().exec("ping -c 1 " + pingHost);
			
			int pingOut = ping.waitFor();
			
			MTLog.Debug(TAG, "_hasInternetConnection ping " + pingHost + " result: " + pingOut);
			
			// Ping status 0 means a reply arrived; 1 or 2 from no reply or an unknown host makes
			// this false even with an active network.
			return activeNetwork != null && (pingOut == 0);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private void _restorePurchases() {
		if (m_iapBillingService == null) {
			onRestoreFailed();
			return;
		}
		
		MTLog.Debug(TAG, "_restorePurchases");
		
		if(!instance._hasInternetConnection()) {
			onRestoreFailed();
			return;
		}
		
		try {
			Bundle ownedItems = m_iapBillingService.getPurchases(k_API_VERSION, m_context.getPackageName(), k_IN_APP, null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> ownedSkus =
						ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				String continuationToken =
						ownedItems.getString("INAPP_CONTINUATION_TOKEN");
				
				// Reports every owned SKU, coin doublers included, with the array length as the
				// count; only the first page of results is used.
				onRestoreSuccess(ownedSkus.toArray(new String[ownedSkus.size()]), ownedSkus.size());
			} else {
				onRestoreFailed();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			onRestoreFailed();
		}
	}
	
	/**
	 * Returns the raw JSON detail strings in the order the store gives them, possibly fewer than
	 * were asked for. It returns null on a nonzero response or a RemoteException, and requires a
	 * bound service.
	 */
	private String[] _getProductInfoArray(String[] productIDArray) { 
		String[] productInfoArray = null;
		try {
			ArrayList<String>  skuList = new ArrayList<String> ();
			for(int i = 0; i < productIDArray.length; i++) {
				MTLog.Debug(TAG, "Attempting to get product information for: " + productIDArray[i]);
				skuList.add(productIDArray[i]);
			}
			
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST",
	                skuList);

			MTLog.Debug(TAG, "Get sku details " + m_context.getPackageName() + " type: " + k_IN_APP);
			Bundle skuDetails =
					m_iapBillingService.getSkuDetails(k_API_VERSION, m_context.getPackageName(), k_IN_APP,
							querySkus);
			
			int response = skuDetails.getInt("RESPONSE_CODE");
			MTLog.Debug(TAG, "response code IAB " + response);
			MTLog.Debug(TAG, "Bundle: " + skuDetails);
			if (response == 0) {
				ArrayList<String> skuDetailsList =
						skuDetails.getStringArrayList("DETAILS_LIST");
				// Presized so toArray fills this array instead of allocating a new one.
				productInfoArray = new String[skuDetailsList.size()];
				
				productInfoArray = skuDetailsList.toArray(productInfoArray);
				
				for (String skuDetailsArray : skuDetailsList) {
					MTLog.Debug(TAG, skuDetailsArray.toString());
				}
				return productInfoArray;
			}
		} catch (RemoteException e) {
			MTLog.Error(TAG, "Remote Exception in PaymentService._getProductInfoArray");
			e.printStackTrace();
		}
		
		return productInfoArray;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Converts the raw binder into the AIDL proxy that all later billing calls use.
		m_iapBillingService = IInAppBillingService.Stub.asInterface(service);
		
        /*
         * The first connection is a cold start; pending purchases are
         * only checked when the service reconnects.
         */
		if(!m_firstConnect) {
			_checkPendingPurchase();
		}
		// Cleared after the check, so every reconnect after the first bind runs
		// _checkPendingPurchase.
		m_firstConnect = false;
		
		MTLog.Debug(TAG, "SurgeonServiceConnection.onServiceConnected");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Cleared so later calls take their not-connected branches until the service binds again.
		m_iapBillingService = null;
		
		MTLog.Debug(TAG, "SurgeonServiceConnection.onServiceDisconnected");
		
		MTLog.Debug(TAG, "Payment service disconnected, current transaction: " + m_currentPurchasingProductId);
	}
	
	/*
	 * Native callbacks
	 */
	
	private native void onPurchaseFailed();
	/**
	 * Implemented in the native library; each callback runs on the thread that triggers it, for
	 * example the Handler's Looper thread for onPurchaseSuccess and the UI thread for
	 * onConsumedPendingProducts.
	 */
	private native void onPurchaseSuccess(String productId, String orderId, String token);
	private native void onPurchaseCancelled();
	private native void onPurchaseOwned();
	private native void onRestoreSuccess(String[] productIdArray, int count);
	private native void onRestoreFailed();
	private native void onConsumedPendingProducts(String[] productIds, int count);
}
