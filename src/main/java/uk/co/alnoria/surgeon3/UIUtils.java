/*
 * A single static instance holds the activity passed to Init, which must run before any static
 * entry point. Each public call posts its work with runOnUiThread, and the posted runnable checks
 * instance again because Destroy may have cleared it in between. A flag tracks the progress
 * dialog, so a dismiss without a show does nothing. The close-app dialog's Yes button calls
 * Surgeon3.prepareToDie.
 */
package uk.co.alnoria.surgeon3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class UIUtils {
    private static UIUtils instance;
    private ProgressDialog m_progressDialog;
    /**
     * Touched only on the UI thread through the posted runnables, except by Destroy, which runs on
     * the caller's thread.
     */
    private boolean m_progressDialogIsShowing = false;
    private Activity m_activity;

    public static void Init(Activity a)
    {
        // Java asserts only run when enabled, so otherwise a second Init silently replaces the
        // instance.
        assert instance == null;
        instance = new UIUtils(a);
    }

    public static void OpenURL(String url)
    {
        assert instance != null;
        instance._openUrl(url);
    }

    public static void ShowProgressDialog()
    {
        assert instance != null;
        MTLog.Debug("MT UiUtils", "ShowProgressDialog");
        instance.m_activity.runOnUiThread(new Runnable() {
            public void run() {
                MTLog.Debug("MT UiUtils", "ShowProgressDialog run");
                // Destroy may have run since this was posted.
                if (instance != null) {
                    instance._showProgressDialog();
                }
            }
        });
    }

    public static void DismissProgressDialog()
    {
        assert instance != null;
        MTLog.Debug("MT UiUtils", "DismissProgressDialog");
        instance.m_activity.runOnUiThread(new Runnable() {
            public void run() {
                if (instance != null) {
                    instance._dismissProgressDialog();
                }
            }
        });
    }

    /**
     * Dismisses directly rather than posting, then clears instance so runnables still queued skip
     * their work.
     */
    public static void Destroy()
    {
        instance._dismissProgressDialog();
        instance = null;
    }

    public static void ShowAlertDialog(final String title, final String msg)
    {
        assert instance != null;
        instance.m_activity.runOnUiThread(new Runnable() {
            public void run() {
                if (instance != null) {
                    instance._showAlertDialog(title, msg);
                }
            }
        });
    }

    /**
     * Unlike the other entry points it has no assert, so instance must already be set when this is
     * called.
     */
    public static void ShowCloseAppDialog()
    {
        MTLog.Debug("MT UiUtils", "ShowCloseAppDialog");
        instance.m_activity.runOnUiThread(new Runnable() {
            public void run() {
                if (instance != null) {
                    instance._showCloseAppDialog();
                }
            }
        });
    }

    public UIUtils(Activity a)
    {
        m_activity = a;
    }

    private void _dismissProgressDialog()
    {
        if(m_progressDialogIsShowing)
        {
            MTLog.Debug("MT UiUtils", "_dismissProgressDialog");
            // The flag keeps dismiss from running on a dialog that was never shown or was already
            // dismissed.
            m_progressDialog.dismiss();
            m_progressDialogIsShowing = false;
        }
        else
        {
            MTLog.Debug("MT UiUtils", "not doing _dismissProgressDialog");
        }
    }

    private void _openUrl(String url)
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        m_activity.startActivity(i);
    }

    private void _showAlertDialog(String title, String msg)
    {
        MTLog.Debug("MT JNI", "Show alert dialog");
        new AlertDialog.Builder(m_activity).setTitle(title).setMessage(msg).setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    MTLog.Debug("MT JNI", "on click yes " + whichButton);
                }
            }).show();
    }

    /**
     * Yes is attached as the negative button and Cancel as the positive one.
     */
    private void _showCloseAppDialog() {
        MTLog.Debug("MT JNI", "_showCloseAppDialog");
        new AlertDialog.Builder(m_activity).setTitle("Close application").setMessage("Are you sure?")
                .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        MTLog.Debug("MT JNI", "on click yes "
                                + whichButton);
                        // Requires the activity passed to Init to be a Surgeon3; otherwise the
                        // cast fails.
                        Surgeon3 surgeon3 = (Surgeon3) m_activity;
                        surgeon3.prepareToDie();
                    }
                }).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        MTLog.Debug("MT JNI", "on click cancel "
                                + whichButton);
                    }
                }).show();
    }

    private void _showProgressDialog()
    {
        // Each call creates a new dialog and replaces the stored reference.
        m_progressDialog = ProgressDialog.show(m_activity, "", "Connecting..");
        m_progressDialogIsShowing = true;
    }
}
