/*
 * Stand-in for the XXPermissions library (not served): the headless fragment that asks the
 * framework for the missing permissions and reports the answer (see XXPermissions).
 * It removes itself once the answer is in. Restored by the system without a pending request
 * (after the process was recreated), it just removes itself.
 */
package com.hjq.permissions;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class PermissionFragment extends Fragment {

    private static final AtomicInteger REQUEST_CODES = new AtomicInteger(0);

    private List<String> requested;
    private List<String> missing;
    private OnPermissionCallback callback;
    private int requestCode;
    private boolean asked;

    /** Request codes stay in 1..255, which the framework and androidx fragments accept. */
    static int nextRequestCode() {
        return REQUEST_CODES.incrementAndGet() % 255 + 1;
    }

    static void launch(FragmentManager manager, List<String> requested, List<String> missing,
                       OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.requested = requested;
        fragment.missing = missing;
        fragment.callback = callback;
        fragment.requestCode = nextRequestCode();
        manager.beginTransaction().add(fragment, "permission:" + fragment.requestCode).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (requested == null) {
            remove();
            return;
        }
        if (!asked) {
            asked = true;
            requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        if (code != requestCode || requested == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        List<String> all = requested;
        OnPermissionCallback cb = callback;
        requested = null;
        callback = null;
        remove();
        if (activity != null) {
            XXPermissions.report(activity, activity, all, true, cb);
        }
    }

    private void remove() {
        FragmentManager manager = getFragmentManager();
        if (manager != null && !manager.isDestroyed()) {
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
