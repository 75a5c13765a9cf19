package uk.co.alnoria.surgeon3;

import android.content.Context;

/**
 * Singleton for the user tracking events. No tracking service is named, so each event goes to
 * the log with the time it happened.
 */
public class UserTrackingUtils
{
    private static UserTrackingUtils instance;
    private static String TAG = "MT UserTrackingUtils";
    private Context m_context;

    public static void Init(Context context)
    {
        assert instance == null;
        instance = new UserTrackingUtils(context);
    }

    public static void Destroy()
    {
        instance = null;
    }

    public static void RegisterAppLoadStartEvent()
    {
        assert instance != null;
        instance._logEvent("app_load_start");
    }

    public static void Pause()
    {
        assert instance != null;
        instance._logEvent("pause");
    }

    public static void Resume()
    {
        assert instance != null;
        instance._logEvent("resume");
    }

    public UserTrackingUtils(Context context)
    {
        m_context = context;
    }

    private void _logEvent(String event)
    {
        MTLog.Debug(TAG, "event: " + event + " at " + (long) TimeUtils.GetCurrentTimeInMs());
    }
}
