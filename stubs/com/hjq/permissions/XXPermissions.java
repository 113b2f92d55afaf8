/*
 * Stand-in for the XXPermissions library (not served): a permission request built as
 * XXPermissions.with(activity or fragment).permission(...).request(callback), asked through the
 * framework.
 * - Permissions already granted (ContextCompat.checkSelfPermission) are reported at once:
 *   onGranted(all of them, true).
 * - Otherwise, on a FragmentActivity (every activity of the app is one), a headless
 *   PermissionFragment asks for the missing ones with the framework's request dialog and gets the
 *   answer in its onRequestPermissionsResult, as the library itself does; the callback then gets
 *   onGranted(all, true), or onDenied(refused, never) followed by onGranted(granted, false) when
 *   some were granted. "never" = the system will not ask again (no rationale to show).
 * - With any other context there is no result hook: ActivityCompat.requestPermissions is still
 *   called when the context is an Activity, and the callback gets the state as it is now.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {

    private final Context context;
    private final Fragment fragment;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context, null);
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(null, fragment);
    }

    public XXPermissions permission(String permission) {
        if (permission != null && !permissions.contains(permission)) {
            permissions.add(permission);
        }
        return this;
    }

    public XXPermissions permission(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                permission(permission);
            }
        }
        return this;
    }

    public void request(OnPermissionCallback callback) {
        Context ctx = fragment != null ? fragment.getActivity() : context;
        if (ctx == null || permissions.isEmpty()) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(ctx, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGranted(new ArrayList<>(permissions), true);
            }
            return;
        }
        Activity activity = findActivity(ctx);
        if (activity instanceof FragmentActivity && !activity.isFinishing()) {
            FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
            if (!manager.isDestroyed()) {
                PermissionFragment.launch(manager, new ArrayList<>(permissions), missing, callback);
                return;
            }
        }
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PermissionFragment.nextRequestCode());
        }
        report(ctx, activity, permissions, false, callback);
    }

    static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hands the current state of the requested permissions to the callback.
     * askedNow: the framework has just asked, so a refusal without rationale means "never".
     */
    static void report(Context context, Activity activity, List<String> requested, boolean askedNow,
                       OnPermissionCallback callback) {
        if (callback == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : requested) {
            (isGranted(context, permission) ? granted : denied).add(permission);
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        boolean never = false;
        if (askedNow && activity != null) {
            for (String permission : denied) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    never = true;
                    break;
                }
            }
        }
        callback.onDenied(denied, never);
        if (!granted.isEmpty()) {
            callback.onGranted(granted, false);
        }
    }

    private static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
        return null;
    }
}
