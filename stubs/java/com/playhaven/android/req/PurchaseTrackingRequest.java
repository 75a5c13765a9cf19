// Stand-in for the PlayHaven ad SDK (no server): the tracking server is not here, so send only
// logs the purchase it would send.
package com.playhaven.android.req;

import android.content.Context;
import android.util.Log;

import com.playhaven.android.data.Purchase;

public class PurchaseTrackingRequest
{
	private static final String TAG = "PlayHaven";

	private final Purchase m_purchase;

	public PurchaseTrackingRequest( Purchase purchase )
	{
		m_purchase = purchase;
	}

	public void send( Context context )
	{
		Log.d(TAG, "PurchaseTrackingRequest (no server) SKU: " + m_purchase.getSKU()
				+ " quantity: " + m_purchase.getQuantity()
				+ " store: " + m_purchase.getStore()
				+ " result: " + m_purchase.getResult());
	}
}
