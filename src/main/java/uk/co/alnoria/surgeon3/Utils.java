/*
 * Keeps one Activity in a static instance: Init creates it and asserts that none exists yet, and
 * Destroy clears it so Init may run again.
 */
package uk.co.alnoria.surgeon3;

import android.app.Activity;

/**
 * Singleton bound to one Activity, like UIUtils.
 */
public class Utils
{
    private static Utils instance;
    private Activity m_activity;

    public static void Init(Activity a)
    {
        assert instance == null;
        instance = new Utils(a);
    }

    public static void Destroy()
    {
        instance = null;
    }

    public Utils(Activity a)
    {
        m_activity = a;
    }
}
