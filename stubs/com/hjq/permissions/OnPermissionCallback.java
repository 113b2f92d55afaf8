/*
 * Stand-in for the XXPermissions library (not served): the result callback of a request.
 * onGranted gets the granted permissions and whether that is all of them; onDenied gets the
 * refused ones and whether the system will no longer ask for any of them ("never").
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean never) {
    }
}
