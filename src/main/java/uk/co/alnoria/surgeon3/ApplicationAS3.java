/*
 * Application class that registers an activity lifecycle handler in onCreate. The handler counts
 * how many activities have been created, destroyed, started, stopped, resumed and paused across
 * the process and logs each event. The counters only grow. Configuration changes are logged and
 * nothing more.
 */
package uk.co.alnoria.surgeon3;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

public class ApplicationAS3 extends Application
{
	private String TAG = "ApplicationAS3";

	public void onCreate()
	{
		// Registered in Application.onCreate, which runs before any activity is created, so every
		// activity's events are counted.
		registerActivityLifecycleCallbacks( new LifecycleHandler() );
		super.onCreate();
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		MTLog.Debug( TAG, "onConfigurationChanged " + newConfig );
	}

	/**
	 * Counters add up over the whole process and are never reset. Their pairwise differences give
	 * the number of activities currently in each state.
	 */
	private class LifecycleHandler implements ActivityLifecycleCallbacks
    {
    	private int started = 0;
    	private int stopped = 0;
    	private int created = 0;
    	private int destroyed = 0;
    	private int resumed	= 0;
    	private int paused	= 0;

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState)
		{
			++created;
			MTLog.Debug( TAG, "onActivityCreated " + activity.getLocalClassName() );
			MTLog.Debug( TAG, "no. activites created: " + created+" no. destroyed: "+destroyed );
		}

		@Override
		public void onActivityDestroyed(Activity activity)
		{
			++destroyed;
			MTLog.Debug( TAG, "onActivityDestroyed " + activity.getLocalClassName()  );
			MTLog.Debug( TAG, "no. activites created: " + created+" no. destroyed: "+destroyed );

			// Example: the main activity is created (1/0), a second one is created (2/0), then
			// both are destroyed (2/2). The counts now match, and the handler logs that no
			// activity is alive. It only logs.
			if( created == destroyed )
			{
				MTLog.Debug( TAG, "No activities. App must be in background" );
			}
		}

		@Override
		public void onActivityResumed(Activity activity)
		{
			++resumed;
			MTLog.Debug( TAG, "onActivityResumed " + activity.getLocalClassName() );
			MTLog.Debug( TAG, "no. activites resumed: " + resumed+" no. paused: "+paused );
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState)
		{
			MTLog.Debug( TAG, "onActivitySaveInstanceState " + activity.getLocalClassName() );
		}

		@Override
		public void onActivityStarted(Activity activity)
		{
			++started;
			MTLog.Debug( TAG, "onActivityStarted " + activity.getLocalClassName() );
			MTLog.Debug( TAG, "no. activites started: " + started+" no. stopped: "+stopped );
		}

		@Override
		public void onActivityStopped(Activity activity)
		{
			++stopped;
			MTLog.Debug( TAG, "onActivityStopped " + activity.getLocalClassName() );
			MTLog.Debug( TAG, "no. activites started: " + started+" no. stopped: "+stopped );
		}

		@Override
		public void onActivityPaused(Activity activity)
		{
			++paused;
			MTLog.Debug( TAG, "onActivityPaused " + activity.getLocalClassName() );
			MTLog.Debug( TAG, "no. activites resumed: " + resumed+" no. paused: "+paused );
		}
    }

    private native void onStopJNI();
    private native void onResumeJNI();
}
