/*
 * Shares one static loading dialog across the app. showProgressDialog closes this activity's
 * earlier dialog, opens a new one and records the activity as its owner. cancelProgressDialog
 * closes it only when the same activity asks.
 */
package com.ralrito.longjiu_siji.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class CProgressDialogUtils {
    private static ProgressDialog sDialog;

    public static void showProgressDialog(Activity activity) {
        // Stops a second dialog from stacking over this activity.
        cancelProgressDialog(activity);
        sDialog = ProgressDialog.show(activity, null, "加载中…");
        // The owner is what cancelProgressDialog compares against.
        sDialog.setOwnerActivity(activity);
    }

    /** Closes the dialog that showProgressDialog opened over this activity. */
    public static void cancelProgressDialog(Activity activity) {
        if (sDialog != null && sDialog.getOwnerActivity() == activity) {
            sDialog.dismiss();
            sDialog = null;
        }
    }
}
