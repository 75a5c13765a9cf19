package uk.co.alnoria.surgeon3;

import android.app.Activity;
import android.view.View;

/**
 * Singleton bound to the activity and the game's view that videos are shown over.
 */
public class VideoUtils
{
    private static VideoUtils instance;
    private Activity m_activity;
    private View m_gameView;

    public static void Init(Activity a, View gameView)
    {
        assert instance == null;
        instance = new VideoUtils(a, gameView);
    }

    public static void Destroy()
    {
        instance = null;
    }

    public VideoUtils(Activity a, View gameView)
    {
        m_activity = a;
        m_gameView = gameView;
    }
}
