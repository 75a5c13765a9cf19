// Stand-in for the Google Play Store's in-app billing service (the store is not rebuilt).
// It answers as the store does for a user who has paid for nothing: no products, nothing owned.
// Only a test's own call to addProduct / recordPurchase adds a product or records a purchase;
// no start, setting or main code calls them.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingServiceStandIn extends IInAppBillingService.Stub
{
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	// Google Play billing response codes
	static final int OK = 0, BILLING_UNAVAILABLE = 3, DEVELOPER_ERROR = 5,
		ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

	private final Context m_context;
	private final Map<String, String> m_catalog = new LinkedHashMap<String, String>();	// productId -> details JSON
	private final Map<String, String> m_owned = new LinkedHashMap<String, String>();	// productId -> purchase JSON
	private int m_orders = 0;

	public BillingServiceStandIn(Context context)
	{
		m_context = context;
	}

	// Test only: put a product in the catalog
	public void addProduct(String productId, String title, String price)
	{
		m_catalog.put(productId, json("productId", productId, "type", "inapp", "title", title, "price", price));
	}

	// Test only: record that the user owns productId; returns the purchase data JSON
	public String recordPurchase(String productId)
	{
		if (!m_owned.containsKey(productId))
		{
			m_orders++;
			m_owned.put(productId, json("productId", productId,
				"orderId", "GPA.0000-0000-0000-" + m_orders,
				"purchaseToken", "token." + productId + "." + m_orders,
				"packageName", m_context.getPackageName(), "purchaseState", 0));
		}
		return m_owned.get(productId);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		Bundle result = new Bundle();
		ArrayList<String> ids = (skusBundle == null) ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (ids == null)
		{
			result.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
			return result;
		}
		ArrayList<String> details = new ArrayList<String>();
		for (String id : ids)
		{
			if (m_catalog.containsKey(id))
			{
				details.add(m_catalog.get(id));
			}
		}
		result.putInt("RESPONSE_CODE", OK);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle result = new Bundle();
		if (m_owned.containsKey(sku))
		{
			result.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
			return result;
		}
		// The store's purchase screen
		Intent intent = new Intent(ACTION_PURCHASE);
		intent.putExtra("sku", sku);
		intent.putExtra("developerPayload", developerPayload);
		result.putInt("RESPONSE_CODE", OK);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_context, 0, intent,
			PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return result;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", OK);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(m_owned.keySet()));
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(m_owned.values()));
		return result;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		for (Map.Entry<String, String> e : m_owned.entrySet())
		{
			if (field(e.getValue(), "purchaseToken").equals(purchaseToken))
			{
				m_owned.remove(e.getKey());
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}

	// {k1: v1, k2: v2, ...} as JSON text
	private static String json(Object... kv)
	{
		JSONObject o = new JSONObject();
		try
		{
			for (int i = 0; i < kv.length; i += 2)
			{
				o.put((String) kv[i], kv[i + 1]);
			}
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
		return o.toString();
	}

	private static String field(String json, String name)
	{
		try
		{
			return new JSONObject(json).optString(name);
		}
		catch (JSONException e)
		{
			return "";
		}
	}
}
