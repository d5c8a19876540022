/*
 * Shows a short toast on the application context, so it works without an activity. It needs
 * App.onCreate to have set the instance first.
 */
package com.ralrito.longjiu_siji.utils;

import android.widget.Toast;

import com.ralrito.longjiu_siji.App;

public class ToastUtil {
    public static void show(String text) {
        Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
