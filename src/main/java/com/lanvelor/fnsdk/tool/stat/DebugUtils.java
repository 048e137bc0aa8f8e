/*
 * Shows a short toast for each reported purchase, but only on builds flagged debuggable; init
 * records that flag.
 */
package com.lanvelor.fnsdk.tool.stat;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

/**
 * Shows the reported purchases on a debuggable build.
 */
public class DebugUtils {

    private static boolean isDebuggable;

    public static void init(Activity activity) {
        // Until init runs, the flag stays false and no toast appears.
        isDebuggable = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void toastPurChaseDebugInfo(final Activity activity, final int count, final String productName,
                                              final String productId) {
        if (!isDebuggable || activity == null) {
            return;
        }
        // A toast needs the UI thread, so calls from any thread are posted here.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "purchase reported: " + productName + "(" + productId + ") x" + count,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
