/*
 * Connects native game code to PlayHaven ad placements through a singleton created by Init. The
 * static PreloadAd and ShowAd calls post to the activity's UI thread, then work on a per-tag
 * PlayHavenRequestState map. A preload creates a Placement with MTPlacementListener, and
 * contentLoaded marks that tag as loaded. A show puts the placement into the single shared
 * Windowed view, but only if it is loaded or forced, and then clears the flag. Dismissals,
 * failures and in-ad purchase SKUs reported by both listeners go back to native code through the
 * jni methods.
 */
package uk.co.alnoria.surgeon3;

import android.app.Activity;
import android.os.Bundle;

import com.playhaven.android.Placement;
import com.playhaven.android.PlacementListener;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.data.Purchase;
import com.playhaven.android.req.PurchaseTrackingRequest;
import com.playhaven.android.view.PlayHavenListener;
import com.playhaven.android.view.PlayHavenView;
import com.playhaven.android.view.Windowed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdUtils
{
	/**
	 * Set by Init and cleared by Destroy. Runnables posted to the UI thread check it again,
	 * because Destroy can run between posting and running.
	 */
	private static AdUtils 	instance = null;
	private static String   TAG      = "MT AdUtils";

	public static String 	k_PHToken 	= "YOUR_PLAYHAVEN_TOKEN";
	public static String 	k_PHSecret 	= "YOUR_PLAYHAVEN_SECRET";
	public static String 	k_PHGameID 	= "YOUR_PLAYHAVEN_GAME_ID";

	/**
	 * Public static flag, cleared when placement content is dismissed.
	 */
	public static boolean   m_willDisplayContent = false;

	private 	Activity 							m_activity;
	private 	MTPlacementListener 				m_placementListener;
	private 	MTPlayHavenListener 				m_playHavenListener;
	/**
	 * One window serves every placement. _showAd swaps the placement in before each show.
	 */
	private 	Windowed 							m_playhavenWindow					= null;
	/**
	 * Keyed by placement tag. The constructor seeds thirteen tags, and _preloadAd adds any other
	 * tag the first time it is preloaded.
	 */
	private		Map<String, PlayHavenRequestState>	m_playHavenRequests					= null;

	public native void jniOnFailedRequest();
	/**
	 * dismissType is the PlayHavenView.DismissType ordinal, so native code depends on that enum's
	 * declaration order.
	 */
	public native void jniOnDismissContent( String placementTag, int dismissType );
	public native void jniOnDidDisplayContent( String placementTag );
	public native void jniMakePurchaseFromAd( String sku );

	/**
	 * m_loaded is set by contentLoaded and cleared when the placement is shown, so the next preload
	 * of the tag requests fresh content.
	 */
	private class PlayHavenRequestState
	{
		/**
		 * Null until the tag is preloaded or force-shown.
		 */
		public Placement m_placement = null;
		public boolean	 m_loaded	 = false;
	}

	private class MTPlacementListener implements PlacementListener
	{
		AdUtils m_adUtils = null;

		public MTPlacementListener( AdUtils adUtils )
		{
			m_adUtils = adUtils;
		}

		@Override
		public void contentDismissed(Placement placement, PlayHavenView.DismissType type, Bundle dismiss)
		{
			MTLog.Debug(TAG, "MTPlacementListener.contentDismissed. Placement tag: " + placement.getPlacementTag()
					+ " Dismiss type: " + type + " dismiss ordinal: "+type.ordinal());
			MTLog.Debug(TAG, "SETTING m_willDisplayContent to false");
			m_willDisplayContent = false;
			// Sends the enum ordinal, not the name. Reordering DismissType would change the
			// integers native code receives.
			jniOnDismissContent( placement.getPlacementTag(), type.ordinal() );
		}

		@Override
		public void contentFailed(Placement placement, PlayHavenException exception)
		{
			MTLog.Error(TAG, "MTPlacementListener.contentFailed. Placement tag: " + placement.getPlacementTag() );
			exception.printStackTrace();
			// No tag reaches native code, and m_loaded is left as it is.
			jniOnFailedRequest();
		}

		@Override
		public void contentLoaded(Placement placement)
		{
			MTLog.Debug(TAG, "MTPlacementListener.contentLoaded placement: " + placement.getPlacementTag() );
			// Reads the outer instance's live map. A tag with no entry is ignored, so it stays
			// unloaded.
			PlayHavenRequestState state = m_adUtils.getPlayHavenRequests().get( placement.getPlacementTag() );
			if( state != null )
			{
				state.m_loaded = true;
			}
		}
	}

	private class MTPlayHavenListener implements PlayHavenListener
	{
		public MTPlayHavenListener()
		{
		}

		@Override
		public void viewDismissed(PlayHavenView view, PlayHavenView.DismissType type, Bundle dismiss)
		{
			MTLog.Debug(TAG, "viewDismissed - tag: "+view.getPlacementTag()+" dismissType: "+type+" ordinal: "+type.ordinal());
			jniOnDismissContent( view.getPlacementTag(), type.ordinal() );

			// Runs after jniOnDismissContent. For a purchase dismissal the bundle holds a Purchase
			// list under "data.purchase", and each SKU is passed to native code in list order.
			if( type == PlayHavenView.DismissType.Purchase )
			{
				ArrayList<Purchase> purchases = dismiss.getParcelableArrayList("data.purchase");
				for (Purchase purchase : purchases)
				{
					MTLog.Debug(TAG, "Purchase - SKU: "+purchase.getSKU()+" "+purchase.getTitle() );
					jniMakePurchaseFromAd(purchase.getSKU());
				}

			}

		}

		@Override
		public void viewFailed(PlayHavenView view, PlayHavenException exception)
		{
			MTLog.Error(TAG, "MTPlayHavenListener.viewFailed - tag: "+view.getPlacementTag());
			exception.printStackTrace();
		}
	}


	public AdUtils( Activity activity )
	{
		m_activity 			= activity;
		m_placementListener = new MTPlacementListener( this );
		m_playHavenListener = new MTPlayHavenListener();
		// Both listeners must exist first, because Windowed is built with the view listener.
		m_playhavenWindow = new Windowed( m_activity, m_playHavenListener );
	    m_playHavenRequests = new HashMap<String, PlayHavenRequestState>();
	    // Because these tags are seeded, _showAd finds a state for them even if they were never
	    // preloaded, so a forced show works on first use.
	    m_playHavenRequests.put( "area_open", new PlayHavenRequestState() );
	    m_playHavenRequests.put( "currency_upg_exit_np", new PlayHavenRequestState() );
	    m_playHavenRequests.put( "dialog_open", new PlayHavenRequestState() );
	    m_playHavenRequests.put( "shop_exit_np", new PlayHavenRequestState() );
	    m_playHavenRequests.put( "upgrades_exit_np", new PlayHavenRequestState() );
	    m_playHavenRequests.put( "game_launch", new PlayHavenRequestState() );
	    m_playHavenRequests.put( "partner_open", new PlayHavenRequestState() );
	    m_playHavenRequests.put( "store_open", new PlayHavenRequestState() );
	    m_playHavenRequests.put( "level_failed", new PlayHavenRequestState() );
	    m_playHavenRequests.put( "level_complete", new PlayHavenRequestState() );
	    m_playHavenRequests.put( "upgrades_open", new PlayHavenRequestState() );
	    m_playHavenRequests.put( "main_menu", new PlayHavenRequestState() );
	    m_playHavenRequests.put( "world_open", new PlayHavenRequestState() );
	}

	public static void Init(Activity activity)
	{
		// Only checked when assertions are enabled. Otherwise a second Init silently replaces the
		// instance and its map.
		assert( instance == null );
		instance = new AdUtils(activity);
	}

	public static void Destroy()
	{
		instance = null;
	}

	/**
	 * Can be called from any thread. The Placement work itself happens on the UI thread.
	 */
	public static void PreloadAd( final String adLocation )
	{
		assert( instance != null );
		MTLog.Debug(TAG, "Preload ad " + adLocation);

		instance.m_activity.runOnUiThread( new Runnable()
		{
		    @Override
		    public void run()
		    {
		    	// Destroy may have run since this was posted.
		    	if( instance != null )
		    	{
		    		instance._preloadAd( adLocation );
		    	}
		    }
		});
	}

	public static void ShowAd( final String adLocation, final boolean force )
	{
		assert( instance != null );
        // Checked on the caller's thread before posting. With no connection the call is dropped,
        // even if force is true.
        boolean hasInternetConnection = PaymentService.HasInternetConnection();
		MTLog.Debug(TAG, "Show ad " + adLocation + " has internet: " + hasInternetConnection);
        if( hasInternetConnection )
        {
			instance.m_activity.runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					if( instance != null )
					{
						instance._showAd( adLocation, force );
					}
				}
			});
        }
	}

	/**
	 * Unlike preload and show, this runs on the caller's thread and is not posted.
	 */
	public static void TrackIAPPurchase( String productId, int result )
	{
		instance._trackIAPPurchase( productId, result );
	}

	/**
	 * Example: the first preload of "main_menu" builds and preloads a Placement. Calling again
	 * before contentLoaded still sees m_loaded false and replaces it with a new Placement. After
	 * contentLoaded, further calls do nothing until a show clears the flag.
	 */
	private void _preloadAd( String adLocation )
	{
		PlayHavenRequestState state = m_playHavenRequests.get(adLocation);
		// A loaded placement that has not been shown is not requested again. Any other tag gets a
		// new Placement, which replaces any earlier one.
		if( state == null || !state.m_loaded )
		{
			if( state == null )
			{
				state = new PlayHavenRequestState();
				m_playHavenRequests.put( adLocation, state );
			}
			state.m_placement = new Placement( adLocation );
			state.m_placement.setListener( m_placementListener );
			state.m_placement.preload( m_activity );
		}
	}

	private void _showAd( String adLocation, boolean force )
	{
		PlayHavenRequestState state = m_playHavenRequests.get(adLocation);

		MTLog.Debug(TAG, "_showAd: " + adLocation + " force: " + force + " preloaded: " + state.m_loaded );
		// Without force, an unloaded tag shows nothing. With force, an existing placement is
		// reused even if it is still loading; if there is none, a fresh Placement is created
		// without preloading.
		if( force || state.m_loaded )
		{
			if( state.m_placement == null )
			{
				state.m_placement = new Placement( adLocation );
				state.m_placement.setListener( m_placementListener );
			}
			m_playhavenWindow.setPlacement( state.m_placement );
			m_playhavenWindow.show();
			// Cleared so the next PreloadAd for this tag requests new content rather than reusing
			// what was shown.
			state.m_loaded = false;
		}
	}

	private void _trackIAPPurchase( String productId, int resultState )
	{
		MTLog.Debug(TAG, "_trackIAPPurchase - productId: " + productId + " status: " + resultState);
		// Each tracked purchase has quantity 1 and the Google store.
		Purchase purchase = new Purchase();
		purchase.setSKU(productId);
		purchase.setQuantity(1);
		purchase.setStore(Purchase.Store.Google);

		// 0 = bought, 1 = cancelled, 2 = error
		if( resultState == 0 )
		{
			purchase.setResult(Purchase.Result.Bought);
		}
		else if( resultState == 1 )
		{
			purchase.setResult(Purchase.Result.Cancelled);
		}
		else if( resultState == 2 )
		{
			purchase.setResult(Purchase.Result.Error);
		}

		PurchaseTrackingRequest purchaseRequest = new PurchaseTrackingRequest( purchase );
		purchaseRequest.send( m_activity );
	}

	/**
	 * Gives the listener direct access to the live map, so changes made through it affect preload
	 * and show decisions.
	 */
	public final Map<String, PlayHavenRequestState> getPlayHavenRequests()
	{
		return m_playHavenRequests;
	}
}
