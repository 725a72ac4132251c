// Small working replacement for the permission module's checker (not served).
package com.nat.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;

public class PermissionChecker {

    /**
     * Whether any of the permissions is not granted.
     */
    public static boolean lacksPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the dialog's "title" and "message" with a choice to allow or refuse. Allowing asks the
     * system for the permissions with requestCode; the listener gets the choice as a Boolean.
     */
    public static void requestPermissions(final Activity activity, HashMap<String, String> dialog,
            final ModuleResultListener listener, final int requestCode, final String... permissions) {
        new AlertDialog.Builder(activity)
                .setTitle(dialog.get("title"))
                .setMessage(dialog.get("message"))
                .setPositiveButton("允许", (d, which) -> {
                    activity.requestPermissions(permissions, requestCode);
                    listener.onResult(true);
                })
                .setNegativeButton("拒绝", (d, which) -> listener.onResult(false))
                .show();
    }
}
